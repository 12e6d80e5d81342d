package live.free.tv_tw.classes;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Response handler for the app's API calls. Subclasses override onSuccess and onFailure and call
 * super; the answers arrive on the thread that made the request.
 */
public class JsonResponseHandler extends AsyncHttpResponseHandler {
    public Context context;

    public JsonResponseHandler(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    }

    /**
     * Logs the failed request's status.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.w("JsonResponseHandler", "request failed: " + statusCode, error);
    }
}
