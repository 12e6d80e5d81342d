/*
 * Shows the list of received push notifications, with a back button and a toggle for
 * notifications. Opening the fragment clears the push badge; the PushAdapter loads its data and
 * reports each change so the empty message follows its count. Turning notifications off asks for
 * confirmation in a dialog first, while turning them on happens at once; both paths log an event,
 * update the icon, store the preference and send a OneSignal tag with the new state as a string.
 * The back button and the click handlers cast the context to MainPage and Activity, so the host
 * must be a MainPage.
 */
package live.free.tv_tw.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.adapters.PushAdapter;
import live.free.tv_tw.dialogs.DialogFactory;
import live.free.tv_tw.utils.AppUtils;
import live.free.tv_tw.utils.PreferenceStore;

public class PushCenterFragment extends Fragment {
    @BindView(R.id.fragment_push_center_list_view)
    ListView mListView;
    @BindView(R.id.fragment_push_center_notification_iv)
    ImageView mNotificationImageView;
    @BindView(R.id.fragment_push_center_back_iv)
    ImageView mBackImageView;
    @BindView(R.id.fragment_push_center_empty_tv)
    TextView mEmptyTextView;

    public PushAdapter adapter;

    private Context activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        // The badge is cleared each time the fragment is created, before any list is drawn.
        AppUtils.clearPushBadge(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_push_center, container, false);
        ButterKnife.bind(this, view);

        adapter = new PushAdapter(activity, new PushAdapter.DataChangeListener() {
            @Override
            public void onDataChanged() {
                // The listener reads the adapter field, which is already assigned when loadData
                // runs on the next line.
                if (adapter.getCount() == 0) {
                    mEmptyTextView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyTextView.setVisibility(View.GONE);
                }
            }
        });

        adapter.loadData();
        mListView.setAdapter(adapter);

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainPage) activity).popFragment();
            }
        });

        // The icon starts from the stored preference, and each toggle below updates the icon and
        // the preference together.
        updateNotificationIcon(PreferenceStore.isNotificationEnabled(activity));
        mNotificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceStore.isNotificationEnabled(activity)) {
                    final Runnable turnOffNotification = new Runnable() {
                        @Override
                        public void run() {
                            // The order in turnOffNotification is: log the event, change the icon,
                            // store the preference, then send the OneSignal tag.
                            Map<String, Object> params = new HashMap<>();
                            params.put("val", "off");
                            com.mixerboxlabs.commonlib.EventLogger.logEvent("action:set_notification", params);
                            updateNotificationIcon(false);
                            PreferenceStore.setNotificationEnabled(activity, false);

                            OneSignal.sendTag("notificationEnable", "false");
                        }
                    };
                    View dialogView = DialogFactory.createDialogView(activity, activity.getString(R.string.notification_turn_off_title), activity.getString(R.string.notification_turn_off_message), activity.getString(R.string.dialog_cancel), activity.getString(R.string.dialog_yes));
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    // The window background is made transparent so that only the dialog view's own
                    // layout is drawn.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ((TextView) dialogView.findViewById(R.id.dialog_positive_tv)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap on the dialog_positive view only closes the dialog and leaves
                            // notifications on.
                            dialog.dismiss();
                        }
                    });
                    ((TextView) dialogView.findViewById(R.id.dialog_negative_tv)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The dialog_negative view closes the dialog and then runs
                            // turnOffNotification.
                            turnOffNotification.run();
                        }
                    });
                    // The dialog is not shown when the activity is finishing, since a window
                    // cannot be added to an activity that is closing.
                    if (!((Activity) activity).isFinishing()) {
                        dialog.show();
                    }
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("val", "on");
                    com.mixerboxlabs.commonlib.EventLogger.logEvent("action:set_notification", params);
                    updateNotificationIcon(true);
                    PreferenceStore.setNotificationEnabled(activity, true);

                    // The tag value is the string "true", matching the "false" sent when
                    // notifications are turned off.
                    OneSignal.sendTag("notificationEnable", "true");
                }
            }
        });

        return view;
    }

    private void updateNotificationIcon(boolean isEnabled) {
        if (isEnabled) {
            AppUtils.setIcon(mNotificationImageView, GoogleMaterial.Icon.gmd_notifications);
        } else {
            AppUtils.setIcon(mNotificationImageView, GoogleMaterial.Icon.gmd_notifications_off);
        }
    }
}
