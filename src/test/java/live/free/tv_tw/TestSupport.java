package live.free.tv_tw;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the API replacement of stubs/ (one per test JVM), the app pointed at it
 * through its "api_base_url" setting, and waiting for the app's asynchronous answers.
 */
public final class TestSupport {
    private static ApiServer server;

    private TestSupport() {
    }

    /** Starts the API replacement once and points the app's API setting at it. */
    public static ApiServer startApi() throws IOException {
        if (server == null) {
            server = ApiServer.start();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_base_url", server.baseUrl()).commit();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The app as the host starts it, with the API replacement running; waits for both channel lists. */
    public static ActivityController<MainPage> launch() throws IOException {
        startApi();
        final ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class).setup();
        idleUntil(() -> !controller.get().channels.isEmpty() && !controller.get().dramaChannels.isEmpty(), 10000);
        return controller;
    }
}
