/*
 * Generic page player. Both a 'pause' command and reset replace the page with about:blank and
 * clear history. A failed load asks the container to prepare a new player of the same type, and
 * loadUrl also records the last requested URL.
 */
package live.free.tv_tw.players;

import android.content.Context;

public class WebPlayer extends PlayerView {
    private String currentUrl = "about:blank";
    private PlayerContainer playerContainer;
    private int playerType;

    public WebPlayer(Context context, PlayerContainer container, int playerType) {
        super(context, playerType);
        this.playerContainer = container;
        this.playerType = playerType;
    }

    /**
     * Any command other than 'pause' is ignored.
     */
    public final void handleCommand(String commandName) {
        if (commandName.equals("pause")) {
            loadUrl("about:blank");
            clearHistory();
        }
    }

    public final void reset() {
        loadUrl("about:blank");
        clearHistory();
    }

    @Override
    public final void onLoadFailed() {
        this.playerContainer.preparePlayer(this.playerType);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        this.currentUrl = url;
    }
}
