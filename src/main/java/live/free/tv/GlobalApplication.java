/*
 * Application subclass that sets up process-wide services at startup and offers static helpers for
 * posting work to the main thread or to lazily started background threads. onCreate finds the
 * current process name, gives each process its own WebView data directory, and installs a crash
 * handler that logs a crash and may swallow it. It then sets Crashlytics keys, starts the
 * instance-ID request, device-dependent SDK setup, startup tasks and icon fonts, and finally
 * applies the stored night mode. The static appContext and mainHandler set here are shared with
 * the rest of the app.
 */
package live.free.tv;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.entypo_typeface_library.Entypo;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.foundation_icons_typeface_library.FoundationIcons;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.onesignal.r3_2;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.List;

import live.free.tv.utils.TvUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.clubroom.vlive.StartupTask;
import tasks.CrashKeysTask;
import support.AppSettings;
import support.HandlerProvider;
import support.PrefsStore;
import icons.IconFontRegistry;
import crash.CrashLogTask;

/**
 * Overridden Application class that makes it possible
 * to access the application context from contexts that
 * normally has no way of doing so
 * <p/>
 * Also provides a main handler, for obtaining a reference
 * to the main thread
 */

public class GlobalApplication extends Application {
    /**
     * Set in onCreate; null before the Application has been created.
     */
    public static Context appContext;
    public static Handler mainHandler;
    public static boolean appFlag;

    final public String appUuid = "YOUR_ONESIGNAL_APP_ID";

    public static Handler backgroundHandler;
    public static Handler pushHandler;

    /**
     * Starts a single HandlerThread on the first call; later tasks queue on its Looper and run one
     * at a time in posting order.
     */
    public static void postToBackground(Runnable runnable){
        if (backgroundHandler == null){
            HandlerThread handlerThread = new HandlerThread("applicationBackgroundHandlerThread");
            handlerThread.start();
            backgroundHandler = new Handler(handlerThread.getLooper());
        }
        backgroundHandler.post(runnable);
    }
    
    /**
     * new Handler() binds to the calling thread's Looper, so if mainHandler is still null this
     * must be called on the main thread; onCreate normally creates it first.
     */
    public static void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
        mainHandler.post(runnable);
    }

    public static void postToMainDelayed(Runnable runnable, long delay) {
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Though it takes no delay argument, each task runs at least 5000 ms after posting, on its own
     * thread separate from the background one.
     */
    public static void postToPushDelayed(Runnable runnable) {
        if (pushHandler == null) {
            HandlerThread handlerThread = new HandlerThread("pushHandlerThread");
            handlerThread.start();
            pushHandler = new Handler(handlerThread.getLooper());
        }
        pushHandler.postDelayed(runnable, 5000L);
    }

    public Thread.UncaughtExceptionHandler defaultCrashHandler;
    /**
     * Logs the crash through CrashLogTask and stores the session ID under lastCrashedSession, then
     * checks the stored list. For example, with the list ["Foo"] a crash whose toString contains
     * "Foo" returns early, and the previous default handler is never called for it.
     */
    public final Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            Context context = getApplicationContext();

            String exceptionMessage = ex.toString();
            // Class toString, for example "class java.lang.IllegalStateException".
            String exceptionName = ex.getClass().toString();


            HandlerProvider.getHandler(context).post(new CrashLogTask(1, context, exceptionName, exceptionMessage));

            PrefsStore.putSession(AppSettings.getSessionId(context), context, "lastCrashedSession");

            // Crashes whose message contains one of these strings are not passed on
            JSONArray shouldNotHandleCrashList = PrefsStore.getArray(context, "shouldNotHandleCrashList",  "[]");

            // An unreadable entry is skipped and the rest are still checked; an empty list
            // forwards every crash.
            for (int i = 0; i < shouldNotHandleCrashList.length(); i++) {
                try {
                    String check = shouldNotHandleCrashList.getString(i);
                    if (exceptionMessage.contains(check))
                        return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Hands the crash to the handler that was the default before crashHandler was
            // installed.
            defaultCrashHandler.uncaughtException(thread, ex);
        }
    };

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Both the AndroidX and the legacy support MultiDex installers run here, before onCreate,
        // so secondary dex files are loadable from the start.
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public final void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Llive/free/tv/GlobalApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        appContext = getApplicationContext();

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        String currentProcess = null;

        // The process name is found by matching this pid in the running list; it stays null if the
        // list is null or has no match.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();

        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    currentProcess = processInfo.processName;
                    break;
                }
            }
        }

        // separate WebView data directory per process
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && currentProcess != null) {
            // Since API 28 one WebView data directory cannot be shared by several processes, so
            // each process uses its name as a suffix.
            WebView.setDataDirectorySuffix(currentProcess);
        }

        // Created here on the main thread, so later postToMain calls reuse a main-thread handler.
        mainHandler = new Handler();

        // set app level crash handler
        defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default must be saved before replacing it, since crashHandler forwards
        // crashes it does not swallow.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        ActivityManager activityManager =
                (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            // Memory classes are in megabytes; a null process name is stored as an empty string
            // below.
            crashlytics.setCustomKey("heapSize", activityManager.getMemoryClass());
            crashlytics.setCustomKey("largeHeapSize", activityManager.getLargeMemoryClass());
            crashlytics.setCustomKey("deviceManufacturer", Build.MANUFACTURER);
            crashlytics.setCustomKey("deviceModel", Build.MODEL);
            if (currentProcess == null) { currentProcess = ""; };
            crashlytics.setCustomKey("process", currentProcess);
            // Further key setup is handed to CrashKeysTask on the background thread.
            GlobalApplication.postToBackground(new CrashKeysTask(8, this, crashlytics));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request the Firebase instance ID
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new androidx.core.view.a_2(this, 6));
        } catch (Exception e) {
            // A failure to start the request is reported to Crashlytics and startup continues.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // OneSignal initialization, skipped on some devices
        try {
            String manufacturer = Build.MANUFACTURER;
            // Setup is skipped when both the manufacturer match and TvUtils.isSpecialDevice hold,
            // or for three listed models of another manufacturer; any exception is only printed.
            if ((!manufacturer.equals("Alco") || !TvUtils.isSpecialDevice(getApplicationContext()))
                    && !(manufacturer.equals("TINNO")
                    && (Build.MODEL.equals("SUGAR T35")
                    || Build.MODEL.equals("SUGAR T30")
                    || Build.MODEL.equals("SUGAR T20")))) {
                r3_2.g = 6;
            r3_2.f = 1;
            r3_2.E(this);


            r3_2.V(appUuid);
        }
     } catch (Exception e) {
                e.printStackTrace();
            }
        // Both tasks queue on the same background thread, so they run in this order after any
        // CrashKeysTask posted above.
        GlobalApplication.postToBackground(new StartupTask(this, 5));
        GlobalApplication.postToBackground(new androidx.core.app.a_2(this, 7));
        // Register icon fonts
        try {
            // A font registration failure is printed and startup continues.
            IconFontRegistry.init(getApplicationContext());
            IconFontRegistry.registerFont(new GoogleMaterial());
            IconFontRegistry.registerFont(new FontAwesome());
            IconFontRegistry.registerFont(new Entypo());
            IconFontRegistry.registerFont(new CommunityMaterial());
            IconFontRegistry.registerFont(new FoundationIcons());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Night mode is forced only when dayConfig has a non-empty url: 1 forces dark, 0 forces
        // light, and any other value keeps the default.
        int mode = AppSettings.getNightMode(this);

        JSONObject day = AppSettings.dayConfig;

        if ((day.optString("url") != null) && (!day.optString("url").equals(""))) {

            if (mode == 1) {
                // dark mode
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_YES);

            } else if(mode == 0){
                // day mode
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_NO);

            }
        }
    }
}
