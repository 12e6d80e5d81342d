// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteButton (not the real library):
// a plain View, as no media route (cast device) is ever found here.
package android.support.v7.app;

import android.content.Context;
import android.view.View;

public class MediaRouteButton extends View {
    public MediaRouteButton(Context context) {
        super(context);
    }
}
