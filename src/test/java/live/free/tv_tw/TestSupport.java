package live.free.tv_tw;

import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.services.TvNowPlayingService;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the API replacement of stubs/ (one per test JVM), the app pointed at it
 * through its "api_base_url" setting, the host's part that Robolectric leaves to the test
 * (binding TvNowPlayingService), and waiting for the app's asynchronous answers.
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

    /** The host binds TvNowPlayingService as the manifest declares it; Robolectric leaves that to the test. */
    public static TvNowPlayingService bindNowPlayingService() {
        TvNowPlayingService service = Robolectric.setupService(TvNowPlayingService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), TvNowPlayingService.class), service.onBind(null));
        return service;
    }

    /** The app as the host starts it, with the API replacement running; waits for both channel lists. */
    public static ActivityController<MainPage> launch() throws IOException {
        startApi();
        bindNowPlayingService();
        final ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class).setup();
        idleUntil(() -> !controller.get().channels.isEmpty() && !controller.get().dramaChannels.isEmpty(), 10000);
        return controller;
    }

    /** What a tap on a row of the Channels tab does; waits until the first episode is asked for. */
    public static Channel play(MainPage page, String id) {
        for (Channel channel : page.channels) {
            if (channel.id.equals(id)) {
                page.selectChannelList(page.getString(R.string.channel_list_name_channel));
                page.playerContainer.playChannel(channel, null);
                idleUntil(() -> page.playerContainer.currentEpisode != null, 10000);
                return channel;
            }
        }
        throw new AssertionError(id);
    }
}
