package live.free.tv.utils;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class TvUtils {

    private static final Pattern OG_TITLE = Pattern.compile("<meta[^>]+property=\"og:title\"[^>]+content=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);
    private static final Pattern OG_IMAGE = Pattern.compile("<meta[^>]+property=\"og:image\"[^>]+content=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    public static void hideKeyboard(Activity activity, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void focusView(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Callers pass no context, so the toast goes through the running application. */
    public static void showToast(int duration, String text) {
        Toast.makeText(ActivityThread.currentApplication(), text, duration).show();
    }

    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * Marks each web link in text (from start on) with a URLSpan on spannable, and returns the
     * first one, or "" when there is none. from and tag name the caller; they are not used here.
     */
    public static String extractLink(Activity activity, Spannable spannable, String text, int start, String from, Object tag) {
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            spannable.removeSpan(span);
        }
        String link = "";
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        int at = start;
        while (at <= text.length() && matcher.find(at)) {
            if (link.isEmpty()) {
                link = matcher.group();
            }
            spannable.setSpan(new URLSpan(matcher.group()), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            at = matcher.end();
        }
        return link;
    }

    /**
     * Shows url as the title at once, then fetches the page: its og:title (or title) replaces
     * it, the icon shows, and its og:image loads into photoImageView. preview is not used here.
     * An answer for a link that is no longer the shown one is dropped.
     */
    public static void loadLinkPreview(final Activity activity, final String url, final TextView titleTextView,
                                       final ImageView iconImageView, final ImageView photoImageView, final JSONObject preview) {
        titleTextView.setText(url);
        titleTextView.setTag(url);
        String pageUrl = url.contains("://") ? url : "http://" + url;
        new AsyncHttpClient().get(pageUrl, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String html) {
                if (html == null || !url.equals(titleTextView.getTag())) {
                    return;
                }
                String title = find(OG_TITLE, html);
                if (title.isEmpty()) {
                    title = find(TITLE, html);
                }
                String image = find(OG_IMAGE, html);
                if (!title.isEmpty()) {
                    titleTextView.setText(title.trim());
                }
                iconImageView.setVisibility(View.VISIBLE);
                if (!image.isEmpty()) {
                    Picasso.with(activity).load(image).into(photoImageView);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String html, Throwable throwable) {
            }
        });
    }

    private static String find(Pattern pattern, String html) {
        Matcher matcher = pattern.matcher(html);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** Path of the file the image picker answered with: a file: uri, or a media content uri. */
    public static String getFilePath(Activity activity, Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
