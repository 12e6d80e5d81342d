package live.free.tv_tw.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import live.free.tv_tw.R;
import live.free.tv_tw.classes.items.NavigateClickListener;
import live.free.tv_tw.utils.AppUtils;
import live.free.tv_tw.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's dialog views: a title (dialog_title_tv), a body, and text buttons dialog_positive_tv
 * and dialog_negative_tv. A null text hides its view. The returned views come without listeners;
 * callers attach their own and wrap the view in a v7 AlertDialog with a transparent window. The
 * returned dialogs come wrapped so, their buttons set.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static View setupDialogView(View view, String title, String positiveText, String negativeText) {
        setText((TextView) view.findViewById(R.id.dialog_title_tv), title);
        setText((TextView) view.findViewById(R.id.dialog_positive_tv), positiveText);
        setText((TextView) view.findViewById(R.id.dialog_negative_tv), negativeText);
        return view;
    }

    /**
     * A list dialog: dialog_lv above one negative button.
     */
    public static View createDialogView(Context context, String title, String negativeText) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
        return setupDialogView(view, title, null, negativeText);
    }

    /**
     * A message dialog: dialog_content_tv with up to two buttons.
     */
    public static View createDialogView(Context context, String title, String content, String positiveText, String negativeText) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_text, null);
        setText((TextView) view.findViewById(R.id.dialog_content_tv), content);
        return setupDialogView(view, title, positiveText, negativeText);
    }

    /**
     * "No network" with an OK that closes it.
     */
    public static Dialog createNoConnectionDialog(Context context) {
        View view = createDialogView(context, null, context.getString(R.string.error_no_network), context.getString(R.string.dialog_ok), null);
        AlertDialog dialog = wrap(context, view);
        view.findViewById(R.id.dialog_positive_tv).setOnClickListener(new OkDialogListener(dialog));
        return dialog;
    }

    /**
     * A page in a WebView (dialog_wv) under the title; each given button closes the dialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static Dialog createWebViewDialog(Context context, String title, String positiveText, String negativeText, String url, boolean javaScriptEnabled) {
        View view = setupDialogView(LayoutInflater.from(context).inflate(R.layout.dialog_webview, null), title, positiveText, negativeText);
        WebView webView = (WebView) view.findViewById(R.id.dialog_wv);
        webView.getSettings().setJavaScriptEnabled(javaScriptEnabled);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        AlertDialog dialog = wrap(context, view);
        view.findViewById(R.id.dialog_positive_tv).setOnClickListener(new OkDialogListener(dialog));
        view.findViewById(R.id.dialog_negative_tv).setOnClickListener(new CancelDialogListener(dialog));
        return dialog;
    }

    /**
     * The push the app was opened from (the pending payload, which MainPage clears right after):
     * its channel title, and OK opening its link. Null when no such push is pending.
     */
    public static Dialog createLastPushDialog(Context context) {
        JSONObject payload;
        try {
            payload = new JSONObject(PreferenceStore.getPendingPayload(context));
        } catch (JSONException e) {
            return null;
        }
        String title = payload.optString("default_channel_title");
        if (title.equals("")) {
            return null;
        }
        View view = createDialogView(context, null, title, context.getString(R.string.dialog_ok), context.getString(R.string.dialog_cancel));
        final AlertDialog dialog = wrap(context, view);
        final NavigateClickListener navigate = new NavigateClickListener(context, AppUtils.getNotificationUri(payload));
        view.findViewById(R.id.dialog_positive_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                navigate.onClick(v);
            }
        });
        view.findViewById(R.id.dialog_negative_tv).setOnClickListener(new CancelDialogListener(dialog));
        return dialog;
    }

    private static AlertDialog wrap(Context context, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private static void setText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
