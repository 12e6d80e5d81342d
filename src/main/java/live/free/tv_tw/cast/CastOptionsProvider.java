/*
 * Supplies the Cast framework with its options: a fixed receiver application ID and no extra
 * session providers.
 */
package live.free.tv_tw.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    public CastOptionsProvider() {
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        // Builds a new options object on each call; only the receiver application ID is set, and
        // every other option keeps the builder default.
        return (new CastOptions.Builder()).setReceiverApplicationId("YOUR_CAST_RECEIVER_APP_ID").build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
