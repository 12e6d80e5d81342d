/*
 * Connects the player to Cast framework sessions. When a session starts or resumes, attach stores
 * it, registers a MessageChannel under NAMESPACE and calls the player container's startCasting.
 * When the session ends, or release runs, detach unregisters the channel, clears both fields and
 * calls stopCasting if a channel had been registered. Receiver messages are parsed as JSON and
 * passed to the YouTube player. context must be the MainPage, since every callback casts it.
 */
package live.free.tv_tw.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import live.free.tv_tw.MainPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins PlayerContainer to a cast session. While a session is connected, PlayerContainer sends
 * the YouTube player's commands to the receiver over messageChannel; the receiver's messages
 * ({"name":..., "value":...}) go to the YouTube player as if its page had sent them. MainPage
 * attaches this listener on resume and detaches it on pause.
 */
public class CastController implements SessionManagerListener<CastSession> {
    /**
     * The receiver must send on this same namespace, or its messages never reach
     * onMessageReceived.
     */
    public static final String NAMESPACE = "urn:x-cast:live.free.tv_tw";

    public Context context;
    public SessionManager sessionManager;
    /**
     * Set by attach and cleared by detach; a non-null session can still be disconnected, which is
     * why isConnected checks both.
     */
    public CastSession castSession;
    /**
     * Non-null only after setMessageReceivedCallbacks succeeded; detach reads it to decide whether
     * stopCasting is due.
     */
    public MessageChannel messageChannel;

    private MediaRouteButton mediaRouteButton;

    public CastController(Context context, MediaRouteButton mediaRouteButton) {
        this.context = context;
        this.mediaRouteButton = mediaRouteButton;
    }

    public class MessageChannel implements Cast.MessageReceivedCallback {
        public final String namespace = NAMESPACE;

        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            try {
                // A body that is not a JSON object throws here and is dropped after the stack
                // trace; a missing "name" is passed as "" and a missing "value" as null.
                JSONObject jsonMessage = new JSONObject(message);
                ((MainPage) context).playerContainer.youTubePlayer.onPlayerMessage(
                        jsonMessage.optString("name"), jsonMessage.optString("value", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isConnected() {
        return castSession != null && castSession.isConnected();
    }

    /**
     * The route button shows only where casting is offered (the YouTube player).
     */
    public void setEnabled(boolean enabled) {
        mediaRouteButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void endSession() {
        if (isConnected())
            sessionManager.endCurrentSession(true);
    }

    public void release() {
        // If sessionManager was never set, only the local detach runs.
        if (sessionManager != null)
            sessionManager.removeSessionManagerListener(this, CastSession.class);
        detach();
    }

    /**
     * Opens the message channel and hands the playing episode over to the receiver.
     */
    private void attach(CastSession session) {
        castSession = session;
        MessageChannel channel = new MessageChannel();
        try {
            // If registration throws, messageChannel is left as it was, but startCasting below
            // still runs.
            session.setMessageReceivedCallbacks(channel.namespace, channel);
            messageChannel = channel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((MainPage) context).playerContainer.startCasting();
    }

    private void detach() {
        if (castSession != null && messageChannel != null) {
            try {
                // A failed removal is only printed, so the fields below are still cleared.
                castSession.removeMessageReceivedCallbacks(messageChannel.namespace);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Read before the fields are cleared; stopCasting is called only for a channel that was
        // actually registered.
        boolean wasCasting = messageChannel != null;
        castSession = null;
        messageChannel = null;
        if (wasCasting)
            ((MainPage) context).playerContainer.stopCasting();
    }

    /**
     * Only started, resumed and ended sessions change state; the other callbacks leave it as it
     * is.
     */
    @Override
    public void onSessionStarting(CastSession session) {
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        attach(session);
    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
    }

    @Override
    public void onSessionEnding(CastSession session) {
    }

    @Override
    public void onSessionEnded(CastSession session, int error) {
        // Runs whatever the error code is, so a session that ends abnormally still clears the
        // channel.
        detach();
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        // A resumed session gets a fresh channel and a new startCasting, as a newly started one
        // does.
        attach(session);
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
    }

    @Override
    public void onSessionSuspended(CastSession session, int reason) {
    }
}
