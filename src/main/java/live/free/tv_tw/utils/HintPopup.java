package live.free.tv_tw.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import live.free.tv_tw.R;
import live.free.tv_tw.classes.GuideView;

/**
 * Shows a one-time coach mark (GuideView) over the activity: type 0 channel (centred), 1 country
 * (around the button), 2 HD and 3 search (a circle around the view). The hint is marked shown
 * when it is shown; a tap dismisses it.
 */
public class HintPopup {

    /**
     * Returns the overlay, already attached; performClick() dismisses it. The anchor may be null
     * for type 0.
     */
    public static View show(final Context context, View anchor, final int type) {
        final ViewGroup root = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        int width = root.getWidth();
        int height = root.getHeight();
        String[] messages = {
                context.getString(R.string.hint_channel),
                context.getString(R.string.hint_country),
                context.getString(R.string.hint_hd),
                context.getString(R.string.hint_search)
        };
        String message = messages[type];

        final GuideView guideView;
        if (anchor == null) {
            guideView = new GuideView(context, width, height, message);
        } else {
            // The anchor's position inside the root.
            int[] anchorLocation = new int[2];
            int[] rootLocation = new int[2];
            anchor.getLocationInWindow(anchorLocation);
            root.getLocationInWindow(rootLocation);
            int left = anchorLocation[0] - rootLocation[0];
            int top = anchorLocation[1] - rootLocation[1];
            // Below the anchor when it is in the upper half, else above it.
            int alignment = top < height / 2 ? GuideView.ALIGN_BELOW : GuideView.ALIGN_ABOVE;
            if (type == 1) {
                guideView = new GuideView(context, width, height, new int[]{left, top},
                        anchor.getWidth(), anchor.getHeight(), message, alignment);
            } else {
                int radius = Math.max(anchor.getWidth(), anchor.getHeight()) / 2 + AppUtils.dpToPx(context, 4);
                int[] center = {left + anchor.getWidth() / 2, top + anchor.getHeight() / 2};
                guideView = new GuideView(context, width, height, center, radius, message, alignment);
            }
        }

        guideView.setClickable(true);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(guideView);
            }
        });
        root.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        GuideSettings.setHintShown(context, type);
        return guideView;
    }
}
