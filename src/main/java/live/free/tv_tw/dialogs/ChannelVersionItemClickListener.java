/*
 * Handles a tap in the channel version list dialog. The tapped option always becomes the settings
 * button label, but it is saved and the channels reloaded only when it differs from the stored
 * version. The dialog then closes.
 */
package live.free.tv_tw.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.utils.AppUtils;
import live.free.tv_tw.utils.PreferenceStore;

/**
 * Picks a channel version: stores it, shows it on the settings button and reloads the channel
 * lists when it changed.
 */
public class ChannelVersionItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Must match the list's rows in order, since position indexes it directly.
     */
    private final List<String> options;
    private final Context context;
    private final Dialog dialog;

    public ChannelVersionItemClickListener(List<String> options, Context context, Dialog dialog) {
        this.options = options;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String version = options.get(position);
        ((MainPage) context).settingsFragment.mChannelVersionButton.setText("Channel Version: " + version);
        if (!version.equals(PreferenceStore.getChannelVersion(context))) {
            PreferenceStore.setChannelVersion(context, version);
            AppUtils.notifyChannelsChanged(context);
        }
        dialog.dismiss();
    }
}
