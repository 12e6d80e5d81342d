package live.free.tv_tw.fragments;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mixerboxlabs.commonlib.CommonLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.adapters.DialogOptionAdapter;
import live.free.tv_tw.dialogs.CancelChannelVersionListener;
import live.free.tv_tw.dialogs.CancelCountryListener;
import live.free.tv_tw.dialogs.CancelSleepTimerListener;
import live.free.tv_tw.dialogs.ChannelVersionItemClickListener;
import live.free.tv_tw.dialogs.CountryItemClickListener;
import live.free.tv_tw.dialogs.DialogFactory;
import live.free.tv_tw.dialogs.SelectTextRunnable;
import live.free.tv_tw.dialogs.SleepTimerOkListener;
import live.free.tv_tw.services.ConnectionChangeReceiver;
import live.free.tv_tw.utils.AppUtils;
import live.free.tv_tw.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class SettingsFragment extends Fragment {
	/**
	 * These two lists run in parallel: the code at index i goes with the label at index i, so
	 * every add, remove or insert must touch both lists at the same position.
	 */
	public List<String> countryCodes = new ArrayList<>();
	public List<String> countryLabels = new ArrayList<>();
	/**
	 * Holds the last count passed to updateBadge, so the badge can be drawn when the view is
	 * created later.
	 */
	private int pushBadgeCount = 0;
	/**
	 * Set in onCreate to the attached activity and used as the context for every dialog, toast,
	 * preference read and MainPage cast below.
	 */
	public Context hostContext;
	@BindView(R.id.fragment_settings_channel_version_btn)
	public Button mChannelVersionButton;
	@BindView(R.id.fragment_settings_sleep_btn)
	public Button mSleepButton;
	@BindView(R.id.fragment_settings_select_country_btn)
	public Button mSelectCountryButton;
	@BindView(R.id.fragment_settings_sv)
	public ScrollView mScrollView;
	@BindView(R.id.fragment_settings_push_center_badge_tv)
	TextView mPushCenterBadgeTextView;
	@BindView(R.id.fragment_settings_announce_btn)
	Button mAnnounceButton;
	@BindView(R.id.fragment_settings_push_center_btn)
	Button mPushCenterButton;
	@BindView(R.id.fragment_settings_like_btn)
	Button mLikeButton;
	@BindView(R.id.fragment_settings_copyright_btn)
	Button mCopyrightButton;
	@BindView(R.id.fragment_settings_faq_btn)
	Button mFaqButton;
	@BindView(R.id.fragment_settings_rate_btn)
	Button mRateButton;
	@BindView(R.id.fragment_settings_share_btn)
	Button mShareButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostContext = getActivity();

		countryCodes.add("us");
		countryLabels.add(getString(R.string.settings_country_option_us));
		if (!"live.free.tv_tw".contains("_tw")) {
			countryCodes.add("es_us");
			countryLabels.add(getString(R.string.settings_country_option_es_us));
		}
		countryCodes.add("jp");
		countryLabels.add(getString(R.string.settings_country_option_jp));
		countryCodes.add("tw");
		countryLabels.add(getString(R.string.settings_country_option_tw));
		countryCodes.add("cn");
		countryLabels.add(getString(R.string.settings_country_option_cn));
		countryCodes.add("gb");
		countryLabels.add(getString(R.string.settings_country_option_gb));
		if (!"live.free.tv_tw".contains("_tw")) {
			countryCodes.add("th");
			countryLabels.add(getString(R.string.settings_country_option_th));
		}

		// Picks the device's country if it is in the list, otherwise "us". Spanish with country US
		// maps to "es_us" where the list has it.
		String country, language, defaultCountry = "us";
		language = Locale.getDefault().getLanguage();
		country = Locale.getDefault().getCountry().toLowerCase(Locale
			.getDefault());
		if (language.equals("es") && country.equals("us") && countryCodes.contains("es_us"))
			defaultCountry = "es_us";
		else
			for (int i = 0; i < countryCodes.size(); i++)
				if (country.equals(countryCodes.get(i)))
					defaultCountry = countryCodes.get(i);

		// Moves the chosen default to the front of both lists together. Example: with codes us,
		// jp, tw, cn, gb and device country "jp", index 1 is removed from both lists and
		// reinserted at 0, giving jp, us, tw, cn, gb. The index is always valid, because
		// defaultCountry is either "us" or a code taken from the list.
		int defaultCountryIndex = countryCodes.indexOf(defaultCountry);
		String
			defaultCountryCode =
			countryCodes.remove(defaultCountryIndex),
			defaultCountryLabel =
			countryLabels.remove(defaultCountryIndex);
		countryCodes.add(0, defaultCountryCode);
		countryLabels.add(0, defaultCountryLabel);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		// Fills every @BindView field from rootView; all the view work below depends on it, so
		// this call must come first.
		ButterKnife.bind(this, rootView);

		// The announcement button is shown only when CommonLib reports an announcement. Otherwise
		// it is set to GONE and takes no space. The click handler casts hostContext to MainPage to
		// pass its URL handler.
		if (CommonLib.hasAnnouncement(hostContext)) {
			mAnnounceButton.setText(CommonLib.getAnnouncementText(hostContext));
			mAnnounceButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					CommonLib.showAnnouncement(hostContext, ((MainPage) hostContext).urlOverrideHandler);
				}
			});
		} else {
			mAnnounceButton.setVisibility(View.GONE);
		}

		// Draws any count that reached updateBadge before this view existed.
		updateBadge(pushBadgeCount);
		mPushCenterButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				CommonLib.logEvent("action:push_center");
				final MainPage host = (MainPage) hostContext;
				// Navigation happens only while the host reports itself resumed; a tap at any
				// other time does nothing.
				if (host.resumed) {
					host.pushCenterFragment = new PushCenterFragment();
					host.currentTab = 9;
					host.showFragment(host.pushCenterFragment, true);
				}
			}
		});

		// The label doubles as the timer's state. This exact "sleep timer:  off" text means off,
		// and the click handler compares against it to choose a branch.
		mSleepButton.setText(getString(R.string.settings_btn_sleep_timer) + ":  "
		                     + getString(R.string.settings_off));
		mSleepButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
				// An off label starts the dialog for entering minutes, and the OK button's
				// listener gets the input field. Any other label means a timer is set, so the else
				// branch cancels it.
				if (((Button) v).getText().toString().equals(getString(R.string.settings_btn_sleep_timer) + ":  " + getString(R.string.settings_off))) {
					Map<String, Object> keyValues = new HashMap<>();
					keyValues.put("val", "on");
					CommonLib.logEventWithParams("action:set_sleep_timer", keyValues);

					android.support.v7.app.AlertDialog dialog;
					final Context context = hostContext;

					String title = context.getString(R.string.settings_btn_sleep_timer);
					String content = context.getString(R.string.sleep_min);
					String
						positiveText =
						context.getString(R.string.dialog_ok),
						negativeText =
						context.getString(R.string.dialog_cancel);
					// The field is prefilled with this value. The posted SelectTextRunnable runs
					// on the UI thread once the field is attached.
					String defaultInput = "30";

					LayoutInflater inflater = LayoutInflater.from(context);
					View dialogLayout = inflater.inflate(R.layout.dialog_edittext, null);
					View view = DialogFactory.setupDialogView(dialogLayout, title, positiveText, negativeText);
					TextView dialogContentTV = (TextView) view.findViewById(R.id.dialog_content_tv);
					final EditText dialogET = (EditText) view.findViewById(R.id.dialog_et);

					if (content == null || content.equals(""))
						dialogContentTV.setVisibility(View.GONE);
					else
						dialogContentTV.setText(content);

					if (!defaultInput.equals("")) {
						dialogET.setText(defaultInput);
						dialogET.post(new SelectTextRunnable(dialogET));
					}

					dialogET.setHint("");

					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
					builder.setView(view);
					dialog = builder.create();
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

					final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) dialogContentTV.getLayoutParams();
					final RelativeLayout.LayoutParams inputParams = (RelativeLayout.LayoutParams) dialogET.getLayoutParams();

					// Places the content text to the right of the input and stretches it to the
					// input's height, so the number and its unit read as one row.
					contentParams.addRule(RelativeLayout.RIGHT_OF, R.id.dialog_et);
					contentParams.addRule(RelativeLayout.ALIGN_TOP, R.id.dialog_et);
					contentParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.dialog_et);
					contentParams.setMargins(0, 0, 0, 0);
					dialogContentTV.setLayoutParams(contentParams);
					dialogContentTV.setGravity(Gravity.CENTER);

					// The width is in pixels. A BELOW rule with anchor 0 clears any BELOW rule
					// from the layout file, so the input can be centered horizontally instead.
					inputParams.width = 200;
					inputParams.addRule(RelativeLayout.BELOW, 0);
					inputParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					dialogET.setLayoutParams(inputParams);
					dialogET.setMaxLines(1);
					// The field takes at most four characters on a numeric keyboard, so the entry
					// is empty or between 0 and 9999.
					dialogET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
					dialogET.setGravity(Gravity.CENTER_HORIZONTAL);
					dialogET.setInputType(InputType.TYPE_CLASS_NUMBER);
					dialogET.setImeOptions(EditorInfo.IME_ACTION_DONE);

					TextView positiveButton = (TextView) view.findViewById(R.id.dialog_positive_tv);
					positiveButton.setOnClickListener(new SleepTimerOkListener(dialogET, context, dialog));
					TextView negativeButton = (TextView) view.findViewById(R.id.dialog_negative_tv);
					negativeButton.setOnClickListener(new CancelSleepTimerListener(dialog));

					// Showing a dialog for a finishing activity can fail with a bad window token,
					// so every show in this fragment is guarded this way.
					if (!getActivity().isFinishing())
						dialog.show();
				} else {
					// change button text to off

					Map<String, Object> keyValues = new HashMap<>();
					keyValues.put("val", "off");
					CommonLib.logEventWithParams("action:set_sleep_timer", keyValues);

					// The cancel matches an alarm only if its broadcast PendingIntent is equal:
					// same action "SleepService" and request code 0 (extras are not compared). The
					// label is then reset to off, and a toast confirms it.
					AlarmManager mAlarmManager = (AlarmManager) hostContext
						.getSystemService(Context.ALARM_SERVICE);
					Intent intent = new Intent("SleepService");
					PendingIntent
						pendingIntent =
						PendingIntent.getBroadcast(hostContext, 0, intent, 0);
					mAlarmManager.cancel(pendingIntent);

					((Button) v).setText(getString(R.string.settings_btn_sleep_timer) + ":  " +
					                     getString(R.string.settings_off));
					AppUtils.showToast(hostContext, getString(R.string.settings_btn_sleep_timer) + ":  " +
					                        getString(R.string.settings_off), Toast.LENGTH_LONG);
				}
			}
		});

		// The stored country must be one of countryCodes. Otherwise indexOf returns -1, and
		// get(-1) throws IndexOutOfBoundsException while the view is being created.
		int countryCodeIndex = countryCodes.indexOf(PreferenceStore.getCountry(hostContext));
		mSelectCountryButton.setText(getString(R.string.settings_btn_select_country) + ":  " +
		                             countryLabels.get(countryCodeIndex));
		mSelectCountryButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				android.support.v7.app.AlertDialog.Builder builder;
				android.support.v7.app.AlertDialog dialog;
				Context context = hostContext;
				String title = context.getString(R.string.settings_btn_select_country);
				String negativeText = context.getString(R.string.dialog_cancel);
				View dialogLayout;
				dialogLayout = DialogFactory.createDialogView(context, title, negativeText);
				builder = new android.support.v7.app.AlertDialog.Builder(context);
				builder.setView(dialogLayout);
				dialog = builder.create();
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				// The adapter gets the labels and the stored country's index in the reordered
				// list. CountryItemClickListener gets both parallel lists and the dialog, so it
				// can map a tapped row back to its code and close the dialog.
				DialogOptionAdapter
					countryAdapter =
					new DialogOptionAdapter(context, countryLabels,
					                    countryCodes.indexOf(PreferenceStore
						                                         .getCountry(hostContext)));
				ListView dialogListView = (ListView) dialogLayout.findViewById(R.id.dialog_lv);
				dialogListView.setAdapter(countryAdapter);
				dialogListView.setOnItemClickListener(new CountryItemClickListener(countryCodes, context, countryLabels, dialog));
				TextView
					dialogCancelView =
					(TextView) dialogLayout.findViewById(R.id.dialog_negative_tv);
				dialogCancelView.setOnClickListener(new CancelCountryListener(dialog));
				if (!getActivity().isFinishing()) dialog.show();
			}
		});

		mFaqButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				CommonLib.logEvent("settings:faq");
				// When offline with the activity alive, the handler shows the no-connection dialog
				// and stops. When offline with the activity finishing, it goes on to build the web
				// dialog, and the final check keeps that dialog hidden.
				if (!ConnectionChangeReceiver.networkAvailable && !getActivity().isFinishing()) {
					Dialog
						dialogDisconnected =
						DialogFactory.createNoConnectionDialog(hostContext);
					dialogDisconnected.show();
					return;
				}
				Dialog
					dialogFaq =
					DialogFactory.createWebViewDialog(hostContext,
					                getString(R.string.settings_btn_faq),
					                null,
					                getString(R.string.dialog_close), PreferenceStore.getFaqUrl(hostContext),
					                false);
				if (!getActivity().isFinishing()) dialogFaq.show();
			}
		});

		mCopyrightButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				CommonLib.logEvent("settings:copyright");
				if (!ConnectionChangeReceiver.networkAvailable && !getActivity().isFinishing()) {
					Dialog
						dialogDisconnected =
						DialogFactory.createNoConnectionDialog(hostContext);
					dialogDisconnected.show();
					return;
				}
				Dialog
					dialogCopyright =
					DialogFactory.createWebViewDialog(hostContext,
					                getString(R.string.settings_btn_copyright),
					                null,
					                getString(R.string.dialog_close), PreferenceStore.getCopyrightUrl(hostContext),
					                false);
				if (!getActivity().isFinishing()) dialogCopyright.show();
			}
		});

		mLikeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				CommonLib.logEvent("action:fan_page");
				// There is no early return here. The else branch runs whenever the network is up,
				// and also when offline with the activity finishing.
				if (!ConnectionChangeReceiver.networkAvailable && !getActivity().isFinishing()) {
					Dialog
						dialogDisconnected =
						DialogFactory.createNoConnectionDialog(hostContext);
					dialogDisconnected.show();
				} else {
					AppUtils.openFanPage(hostContext);
				}
			}
		});

		mRateButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Context context = hostContext;
				// Any "debug" in the package literal is removed before it is used as the store
				// listing id. The literal shown contains none, so it passes unchanged.
				String
					appPackageName =
					"live.free.tv_tw".replace("debug", "");
				// The market: scheme needs an installed store app. Without one, startActivity
				// throws ActivityNotFoundException, and the web store page is opened instead.
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
				                                 Uri
					                                 .parse("market://details?id=" + appPackageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					  .parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		});

		mShareButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				CommonLib.logEvent("action:share");
				String msg = getString(R.string.share_msg);
				// The links appended depend on which suffix the package literal contains, checked
				// in the order _tw, _us, _jp. The first match wins, and if none matches a single
				// Android link is added.
				if ("live.free.tv_tw".contains("_tw")) {
					msg = msg + "\nAndroid: https://goo.gl/9i2KAk"
								+ "\niOS: http://goo.gl/5k2Nic";
				} else if ("live.free.tv_tw".contains("_us")) {
					msg = msg + "\nAndroid: https://goo.gl/bvftyn"
								+ "\niOS: https://goo.gl/czs5CT";
				} else if ("live.free.tv_tw".contains("_jp")) {
					msg = msg + "\nAndroid: https://goo.gl/Nz9XXc"
								+ "\niOS: http://goo.gl/JjVIOv";
				} else {
					msg = msg + "\nAndroid: https://goo.gl/ujRmvc";
				}
				// A share message stored in preferences replaces the default text only when its
				// msg, click and impression fields are all non-empty; the text then becomes msg, a
				// space, and the click value. Stored text that is not a JSON object throws
				// JSONException, which is printed, and the default text is kept.
				try {
					JSONObject jsonObject = new JSONObject(PreferenceStore.getAbTestShareMsg
					  (hostContext));
					String promoMsg, click, impression;
					promoMsg = jsonObject.optString("msg", "");
					click = jsonObject.optString("click", "");
					impression = jsonObject.optString("impression", "");
					if (!promoMsg.equals("") && !click.equals("") &&
					    !impression.equals("")) {
						msg = promoMsg + " " + click;
						// The impression URL loads in a WebView that is never added to any layout,
						// and is destroyed once it has loaded.
						WebView webView = new WebView(hostContext);
						webView.setWebViewClient(new WebViewClient() {
							@Override public void onPageFinished(WebView view, String url) {
								view.destroy();
							}
						});
						webView.loadUrl(impression);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Plain-text ACTION_SEND wrapped in a chooser, so the user picks the receiving app
				// each time.
				Intent i = new Intent();
				i.setAction(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_TEXT, msg);
				i.setType("text/plain");
				startActivity(Intent.createChooser(i, getString(R.string.share_title)));
			}
		});

		// The label and the dialog title for the channel version are fixed English strings, not
		// resources, so they are not translated.
		mChannelVersionButton.setText("Channel Version: " + PreferenceStore
			.getChannelVersion
				(hostContext));
		mChannelVersionButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				android.support.v7.app.AlertDialog.Builder builder;
				android.support.v7.app.AlertDialog dialog;
				Context context = hostContext;
				String title = "Select Channel Version";
				String negativeText = context.getString(R.string.dialog_cancel);
				View dialogLayout;
				dialogLayout = DialogFactory.createDialogView(context, title, negativeText);
				builder = new android.support.v7.app.AlertDialog.Builder(context);
				builder.setView(dialogLayout);
				dialog = builder.create();
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// A fixed option list. The stored version's position in it is passed to the
				// adapter, and indexOf gives -1 for a stored value not in the list.
				// ChannelVersionItemClickListener gets the same list to resolve the tapped row.
				List<String> options = new ArrayList<>();
				options.add("(none)");
				options.add("basic");
				options.add("coming");
				options.add("adv");
				DialogOptionAdapter
					versionAdapter =
					new DialogOptionAdapter(context, options,
					                    options
						                    .indexOf(PreferenceStore
							                             .getChannelVersion
									                             (hostContext)));
				ListView dialogListView = (ListView) dialogLayout.findViewById(R.id.dialog_lv);
				dialogListView.setAdapter(versionAdapter);
				dialogListView.setOnItemClickListener(new ChannelVersionItemClickListener(options, context, dialog));
				TextView
					dialogCancelView =
					(TextView) dialogLayout.findViewById(R.id.dialog_negative_tv);
				dialogCancelView.setOnClickListener(new CancelChannelVersionListener(dialog));
				if (!getActivity().isFinishing()) dialog.show();
			}
		});

		final TextView mVersionNumberTV = (TextView) rootView.findViewById(R.id
			                                                                   .fragment_settings_version_number_tv);
		String version = "v 2.32";
		mVersionNumberTV.setText(version);
		// The tag holds a Boolean that each tap negates. After a tap it is true exactly when the
		// troubleshooting ID is on screen; the cast below requires the tag to stay a Boolean.
		mVersionNumberTV.setTag(true);
		// toggles between the version and the troubleshooting ID
		mVersionNumberTV.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				boolean flag = (Boolean) view.getTag(), showId = !flag;
				String text;
				// When showId is true the stored UUID is shown; when it is false the version
				// string is restored.
				if (showId)
					text = "Troubleshooting ID: " + PreferenceStore.getUuid(hostContext);
				else
					text = version;
				mVersionNumberTV.setText(text);
				view.setTag(showId);
			}
		});

		return rootView;
	}

	/**
	 * Records the count first, so a later onCreateView can draw it, then returns while the
	 * fragment is not attached to an activity. Zero hides the badge; any other number, negative
	 * ones included, is shown as text.
	 */
	public final void updateBadge(int number) {
		pushBadgeCount = number;
		if (!isAdded()) return;
		if (number == 0) mPushCenterBadgeTextView.setVisibility(View.GONE);
		else {
			mPushCenterBadgeTextView.setText(String.valueOf(number));
			mPushCenterBadgeTextView.setVisibility(View.VISIBLE);
		}
	}
}
