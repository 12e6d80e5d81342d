// Stand-in for the Google Cast framework (not the real SDK): no cast device is ever found here.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

public class CastButtonFactory {
    /** There are no routes to offer, so the button is left as it is. */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
