/*
 * Handles a tap in the country list dialog. The label at the tapped position goes on the settings
 * button. The code at that position is saved and the channels reloaded only when it differs from
 * the stored country, and then the dialog closes.
 */
package live.free.tv_tw.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.utils.AppUtils;
import live.free.tv_tw.utils.PreferenceStore;

/**
 * Picks a channel country: stores it, shows it on the settings button and reloads the channel
 * lists when it changed. codes and labels are index-aligned.
 */
public class CountryItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Read at the tapped position, like labels, so both lists must be at least as long as the
     * dialog's rows.
     */
    private final List<String> codes;
    private final Context context;
    private final List<String> labels;
    private final Dialog dialog;

    public CountryItemClickListener(List<String> codes, Context context, List<String> labels, Dialog dialog) {
        this.codes = codes;
        this.context = context;
        this.labels = labels;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String code = codes.get(position);
        ((MainPage) context).settingsFragment.mSelectCountryButton.setText(
                context.getString(R.string.settings_btn_select_country) + ":  " + labels.get(position));
        if (!code.equals(PreferenceStore.getCountry(context))) {
            PreferenceStore.setChannelCountry(context, code);
            AppUtils.notifyChannelsChanged(context);
        }
        dialog.dismiss();
    }
}
