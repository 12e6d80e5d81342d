/*
 * Renders one channel's episodes as rows and turns each tap into a call on MainPage's
 * playerContainer. The context must be a MainPage, because both the highlight check and the tap
 * handler cast it. The three-argument constructor passes a null dialog, which gives white text and
 * nothing to dismiss. With a dialog, the text is black and the dialog closes after a tap.
 */
package live.free.tv_tw.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.classes.Episode;
import live.free.tv_tw.players.PlayerContainer;

/**
 * Episodes of one channel, in the episode page (dark, no dialog) or the player's episode picker
 * (light, closed after a pick). The playing episode is drawn in the app's blue; a tap plays the
 * episode (web channels load it).
 */
public class EpisodeAdapter extends ArrayAdapter<Episode> {
    private final Context context;
    private final Channel channel;
    /**
     * Null outside a dialog; it chooses the plain text colour and whether a tap dismisses
     * anything.
     */
    private final Dialog dialog;
    private final LayoutInflater inflater;

    public EpisodeAdapter(Context context, Channel channel, List<Episode> episodes) {
        this(context, channel, episodes, null);
    }

    public EpisodeAdapter(Context context, Channel channel, List<Episode> episodes, Dialog dialog) {
        super(context, 0, episodes);
        this.context = context;
        this.channel = channel;
        this.dialog = dialog;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given, so every per-row property below must be reset on each
        // call.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_episode, parent, false);
        final Episode episode = getItem(position);
        TextView titleTextView = (TextView) view.findViewById(R.id.listitem_episode_title_tv);
        titleTextView.setText(episode.title);
        // Read again on every getView, so after notifyDataSetChanged the blue highlight moves to
        // the episode now playing. When nothing is playing, every row takes the plain colour.
        Episode playing = ((MainPage) context).playerContainer.getPlayingEpisode();
        // Episodes match by id with equals, not by object identity, so the id of the playing
        // episode must be non-null.
        if (playing != null && playing.id.equals(episode.id)) {
            titleTextView.setTextColor(context.getResources().getColor(R.color.freetv_blue));
        } else {
            titleTextView.setTextColor(context.getResources().getColor(dialog == null ? R.color.white : R.color.black));
        }
        // The listener is replaced on every call, so a recycled row plays the episode now at its
        // position rather than the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerContainer playerContainer = ((MainPage) context).playerContainer;
                // Only a channel whose type equals webChannel goes through loadEpisode(episode,
                // false); every other type calls playEpisode(episode, 0). channel.type must be
                // non-null.
                if (channel.type.equals("webChannel")) {
                    playerContainer.loadEpisode(episode, false);
                } else {
                    playerContainer.playEpisode(episode, 0);
                }
                // The dialog is closed only after the player call has been made.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        return view;
    }
}
