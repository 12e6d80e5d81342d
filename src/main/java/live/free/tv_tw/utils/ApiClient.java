package live.free.tv_tw.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Requests to the app's API. The base URL is a setting (PreferenceStore.getApiBaseUrl). A URL of
 * another host (the log, push and launch-ping hosts the code names) goes to the base URL with its
 * path, so that the setting points every request at one server.
 */
public class ApiClient {
    private static AsyncHttpClient client = new AsyncHttpClient() {
        /**
         * Each request runs in an HttpContext of its own on top of the client's shared one. HttpClient
         * keeps a request's connection, route and target host in its context, so requests running at
         * once in the shared context read each other's: a finished request's released connection
         * then fails a running one ("Connection has been shut down", not retried).
         */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    /** The base URL, ending in "/". */
    public static String getApiHost(Context context) {
        return PreferenceStore.getApiBaseUrl(context);
    }

    /** The launch sync: POST with getApiKey. */
    public static String getBaseUrl(Context context) {
        return getApiHost(context) + "launchSync";
    }

    public static String getSettingsUrl(Context context) {
        return getApiHost(context) + "getClientSettings?country=" + PreferenceStore.getCountry(context);
    }

    /** tab is "channels" or "dramas"; the channel version chosen in Settings goes along, if any. */
    public static String getChannelsUrl(Context context, String tab) {
        String version = PreferenceStore.getChannelVersion(context);
        return getApiHost(context) + "getChannels?country=" + PreferenceStore.getCountry(context) + "&tab=" + tab
                + (version.equals("(none)") ? "" : "&version=" + version);
    }

    public static String getVectorUrl(Context context) {
        return getApiHost(context) + "getVector";
    }

    public static String getSyncUrl(Context context) {
        return getApiHost(context) + "sync";
    }

    public static String buildSearchPath(String query, int page) {
        try {
            return "searchVideo?q=" + URLEncoder.encode(query, "utf-8") + "&page=" + page;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's uuid and channel country. */
    public static RequestParams getApiKey(Context context) {
        RequestParams params = new RequestParams();
        params.put("uuid", PreferenceStore.getUuid(context));
        params.put("country", PreferenceStore.getCountry(context));
        return params;
    }

    public static RequestParams buildPlaylistParams(String ref) {
        RequestParams params = new RequestParams();
        params.put("type", "playlist");
        params.put("id", ref);
        return params;
    }

    public static RequestParams buildChannelParams(String category, String ref) {
        RequestParams params = new RequestParams();
        params.put("type", "channel");
        params.put("category", category);
        params.put("ref", ref);
        return params;
    }

    /**
     * GET url, with path (may be null) appended. A null handler ignores the answer.
     */
    public static void get(String url, String path, AsyncHttpResponseHandler handler) {
        if (path != null) {
            url = url + path;
        }
        client.get(resolve(url), orIgnore(handler));
    }

    /**
     * POST params (may be null) to url. A null handler ignores the answer.
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(resolve(url), params, orIgnore(handler));
    }

    /**
     * Other hosts are served by the API: http://log.example/a/b becomes base + "a/b".
     */
    private static String resolve(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // The callers of get and post hand in no context: the application's gives the setting.
        Context appContext = ActivityThread.currentApplication();
        if (host != null && appContext != null && !url.startsWith(PreferenceStore.getApiBaseUrl(appContext))) {
            String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            String query = uri.getEncodedQuery();
            return PreferenceStore.getApiBaseUrl(appContext) + path + (query != null ? "?" + query : "");
        }
        return url;
    }

    private static AsyncHttpResponseHandler orIgnore(AsyncHttpResponseHandler handler) {
        if (handler != null) {
            return handler;
        }
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        };
    }
}
