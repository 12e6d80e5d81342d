package live.free.tv_tw.classes.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import live.free.tv_tw.MainPage;

/**
 * Opens an mbfreetv:// link by reopening MainPage with it as data, where its deep link handling
 * takes it. A null or empty link does nothing.
 */
public class NavigateClickListener implements View.OnClickListener {
    private final Context context;
    private final String uri;

    public NavigateClickListener(Context context, String uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void onClick(View v) {
        if (uri == null || uri.equals("")) {
            return;
        }
        Intent intent = new Intent(context, MainPage.class);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }
}
