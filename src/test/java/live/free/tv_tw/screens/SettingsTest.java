package live.free.tv_tw.screens;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Locale;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.TestSupport;
import live.free.tv_tw.utils.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings tab and what its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit builds a new instance for every test, so this captures the default before the test
     * body runs. restoreLocale then puts back that value and not the Spanish one set below.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void aChannelVersionAndACountryReloadTheListsTheyChoose() throws Exception {
        // A null country takes the first-launch path in Screens.start: no launch count or channel
        // country is stored.
        final MainPage main = open(null);
        // Position 2 of the channel-version dialog picks "coming". The Channels tab then reloads
        // with the sections that version names.
        pick(main, R.id.fragment_settings_channel_version_btn, 2);
        assertEquals("Channel Version: coming", text(main, R.id.fragment_settings_channel_version_btn));
        // The reload goes through the API, so this waits up to 10 s for the version's tab title
        // before checking the full list.
        TestSupport.idleUntil(() -> Screens.tabTitles(main.channelsFragment).contains("即將上架"), 10000);
        assertEquals(Arrays.asList("All", "即將上架"), Screens.tabTitles(main.channelsFragment));

        // us has no lists of that version: its usual ones
        pick(main, R.id.fragment_settings_select_country_btn, main.settingsFragment.countryCodes.indexOf("us"));
        // The label has two spaces after the colon, as the app builds it.
        assertEquals("Country:  United States", text(main, R.id.fragment_settings_select_country_btn));
        TestSupport.idleUntil(() -> Screens.tabTitles(main.channelsFragment).contains("Sports"), 10000);
        // The "us" lists come back with their own four tabs, and the version's tab is gone.
        assertEquals(Arrays.asList("All", "News", "Music", "Sports"), Screens.tabTitles(main.channelsFragment));
    }

    @Test
    public void sleepTimerIsSetAndCancelled() throws Exception {
        MainPage main = open(null);
        // The shadow records every alarm the app schedules, so the timer can be checked without
        // waiting for it.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        Screens.tap(main, R.id.fragment_settings_sleep_btn);
        ((EditText) Screens.inDialog(R.id.dialog_et)).setText("15");
        // Confirming with "15" has to close the dialog, set the label and schedule one alarm.
        Screens.tap(Screens.inDialog(R.id.dialog_positive_tv));
        assertFalse(Screens.dialog().isShowing());
        assertEquals("Sleep timer:  15 Minutes", text(main, R.id.fragment_settings_sleep_btn));
        long inFifteenMinutes = System.currentTimeMillis() + 15 * 60 * 1000L;
        // The alarm is allowed a minute either way, since the app reads the clock at a different
        // moment than this line.
        assertTrue(Math.abs(alarms.peekNextScheduledAlarm().getTriggerAtMs() - inFifteenMinutes) < 60 * 1000L);

        // A second tap on a running timer turns it off: the label reads Off, and no alarm is left
        // scheduled.
        Screens.tap(main, R.id.fragment_settings_sleep_btn);
        assertEquals("Sleep timer:  Off", text(main, R.id.fragment_settings_sleep_btn));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void faqAndCopyrightShowTheirPagesAndShareAndRateOpenOtherApps() throws Exception {
        MainPage main = open(null);
        Screens.tap(main, R.id.fragment_settings_faq_btn);
        // The shadow WebView records the last URL passed to it, so the loaded page can be compared
        // with the stored FAQ URL.
        assertEquals(PreferenceStore.getFaqUrl(main), shadowOf((WebView) Screens.inDialog(R.id.dialog_wv)).getLastLoadedUrl());
        Screens.tap(Screens.inDialog(R.id.dialog_negative_tv));
        assertFalse(Screens.dialog().isShowing());
        Screens.tap(main, R.id.fragment_settings_copyright_btn);
        assertEquals(PreferenceStore.getCopyrightUrl(main), shadowOf((WebView) Screens.inDialog(R.id.dialog_wv)).getLastLoadedUrl());

        Screens.tap(main, R.id.fragment_settings_share_btn);
        // Share starts a chooser, and the share intent itself travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // startsWith allows the app to add text after the share message.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_msg)));

        Screens.tap(main, R.id.fragment_settings_rate_btn);
        // Rate opens the store page through a market URI with the app's package id.
        assertEquals("market://details?id=live.free.tv_tw", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionLabelTogglesAndPushBadgeCountsNewPushes() throws Exception {
        // One stored push with the current time makes both badges read "1".
        JSONArray history = new JSONArray().put(new JSONObject().put("title", "News").put("time", System.currentTimeMillis()));
        PreferenceStore.setNotificationHistory(RuntimeEnvironment.getApplication(), history.toString());
        // Spanish in the US: this build has no "es_us", so the US comes first
        Locale.setDefault(new Locale("es", "US"));
        MainPage main = open(null);
        // With es_US as the default, "us" has to head the country codes.
        assertEquals("us", main.settingsFragment.countryCodes.get(0));
        assertEquals("1", text(main, R.id.main_setting_badge_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_settings_push_center_badge_tv).getVisibility());
        assertEquals("1", text(main, R.id.fragment_settings_push_center_badge_tv));

        // The label first shows the version.
        assertEquals("v 2.32", text(main, R.id.fragment_settings_version_number_tv));
        Screens.tap(main, R.id.fragment_settings_version_number_tv);
        Screens.tap(main, R.id.fragment_settings_version_number_tv);
        // After the two taps above, the label shows the stored UUID as the troubleshooting ID.
        assertEquals("Troubleshooting ID: " + PreferenceStore.getUuid(main), text(main, R.id.fragment_settings_version_number_tv));
    }

    private static MainPage open(String country) throws Exception {
        MainPage main = Screens.start(country);
        // The Settings tab has to be visible before any of its buttons are tapped.
        Screens.tap(main, R.id.main_setting_tab_rl);
        assertTrue(main.settingsFragment.isVisible());
        return main;
    }

    /** Opens a settings list dialog and picks an option. */
    private static void pick(MainPage main, int buttonId, int position) {
        Screens.tap(main, buttonId);
        // The tap has to have opened a dialog with a list; assertNotNull fails early if it did
        // not.
        ListView options = (ListView) Screens.inDialog(R.id.dialog_lv);
        assertNotNull(options);
        // The click is given the drawn row view at that position, as a real tap would be.
        options.performItemClick(Screens.row(options, position), position, 0);
        Screens.idle();
        // Picking an option has to close the dialog, so the next pick opens a fresh one.
        assertFalse(Screens.dialog().isShowing());
    }

    private static String text(MainPage main, int id) {
        // This fails with a cast error if the id is not a TextView.
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
