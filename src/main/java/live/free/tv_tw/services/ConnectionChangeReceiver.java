/*
 * Watches connectivity broadcasts and acts only when the state flips between connected and
 * disconnected, tracked in the static networkAvailable flag. When the receiving context is a
 * MainPage, going offline shows the no-network error, hides the video, shows the controls and
 * pauses an active player. Coming back online clears those errors and, for an active player,
 * reloads the embedded players that did not finish loading, restarts a channel that was playing
 * and sends a connection check command.
 */
package live.free.tv_tw.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.players.PlayerContainer;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Starts true, so an initial connected broadcast does nothing and only a first disconnected
     * one triggers the offline path; it is static, so every receiver instance shares it.
     */
    public static boolean networkAvailable = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No default network, or one that is not connected, is treated as offline here.
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        if(activeNetwork != null && activeNetwork.isConnected()) {
            // Acting only on a change keeps repeated connected broadcasts from reloading the
            // players again; the flag flips even when the context is not a MainPage, so that
            // transition is consumed with no UI change.
            if(!networkAvailable) {
                networkAvailable = true;
                if (context instanceof MainPage) {
                    ((MainPage)context).showChannelsTab();
                    ((MainPage)context).hideError();
                    PlayerContainer player = ((MainPage)context).playerContainer;

                    player.mErrorNoInternetTextView.setVisibility(View.GONE);
                    if (player.isActive) {
                        // Reload the players that did not finish loading while offline
                        if (!player.youTubePlayer.loaded) {
                            player.youTubePlayer.reload();
                        }
                        if (!player.vimeoPlayer.loaded) {
                            player.vimeoPlayer.reload();
                        }
                        if (!player.facebookPlayer.loaded) {
                            player.facebookPlayer.reload();
                        }
                        if (!player.livestreamPlayer.loaded) {
                            player.livestreamPlayer.reload();
                        }
                        // The channel is replayed only if it was playing before the outage; a
                        // paused one stays paused.
                        if (player.currentChannel != null && player.isPlaying) {
                            player.playChannel(player.currentChannel, null);
                        }
                        player.sendCommand("checkConnection", null);
                    }
                }
            }

        } else {
            // Mirrors the online branch: a second disconnected broadcast in a row is ignored.
            if(networkAvailable) {
                networkAvailable = false;
                if(context instanceof MainPage) {
                    ((MainPage) context).showError(((MainPage) context).context.getString(R.string.error_no_network));
                    PlayerContainer player = ((MainPage)context).playerContainer;
                    player.mErrorNoInternetTextView.setVisibility(View.VISIBLE);
                    player.setVideoShowing(false);
                    player.showControlsNow();
                    // An inactive player has nothing to pause, but its error text and controls are
                    // still updated above.
                    if (player.isActive) {
                        player.pause();
                    }
                }
            }
        }
    }
}
