package live.free.tv_tw.ads;

import android.os.Handler;

/**
 * Counts the seconds of playback of an episode while running is true and tickRunnable is
 * posted. At delay seconds, and every interval seconds after that, it tells the listener that
 * it is time for a mid-roll ad.
 */
public class AdCountdown {
    public interface ACListener {
        void onAdLoaded(String adProvider);
    }

    public ACListener listener;
    public int tickCount = 0;
    public boolean running = false;
    public Handler handler = new Handler();

    private int delay, interval;

    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running)
                return;
            tickCount++;
            if (listener != null && tickCount >= delay
                    && (tickCount == delay || (interval > 0 && (tickCount - delay) % interval == 0)))
                listener.onAdLoaded("native");
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Both values are in seconds.
     */
    public void setTimer(int delay, int interval) {
        this.delay = delay;
        this.interval = interval;
    }
}
