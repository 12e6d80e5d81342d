package live.free.tv_tw.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by PlayerContainer while a channel plays. PlayerContainer builds the now-playing
 * notification and, with the first one, puts this service in the foreground (id 415); once the
 * player unbinds, the service leaves the foreground and the notification goes with it.
 */
public class TvNowPlayingService extends Service {
    public boolean isForeground = false;

    private final IBinder binder = new NowPlayingBinder();

    public class NowPlayingBinder extends Binder {
        public TvNowPlayingService getService() {
            return TvNowPlayingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopForeground(true);
        isForeground = false;
        return false;
    }
}
