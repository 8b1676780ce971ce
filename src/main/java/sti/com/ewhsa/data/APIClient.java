/*
 * Sends the app's HTTP requests through one shared asynchronous client, resolving each relative
 * path against BASE_URL and passing the result through Utility.outsideUrl. Both clients get a
 * thirty-second timeout when the class loads. jsonPost and get hand each response to the caller's
 * handler. cancelAllRequests is package-private, so APIService is how the rest of the app reaches
 * it.
 */
package sti.com.ewhsa.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.joda.time.Duration;

import sti.com.ewhsa.utility.Utility;

public class APIClient {
    // This secret is used in the request Signature
    public static final String secret = "YOUR_API_SECRET";
    public static final String BASE_URL = "https://api.example/SmokeSense3/";

    /**
     * The cast binds before the multiply, so 1000 ms from getMillis is made an int and then
     * multiplied: 1000 * 30 = 30000 ms, thirty seconds.
     */
    private static final int DEFAULT_TIMEOUT = (int) Duration.standardSeconds(1).getMillis() * 30;

    private static final SyncHttpClient syncHttpClient = new SyncHttpClient();
    private static final AsyncHttpClient asyncHttpClient = new AsyncHttpClient() {
        // Each request runs in its own context over the client's shared one, so that requests
        // running at once don't read each other's connection from it.
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };


    static {
        // This runs once, when the class loads, so every request sent later already has this
        // timeout.
        syncHttpClient.setTimeout(DEFAULT_TIMEOUT);
        asyncHttpClient.setTimeout(DEFAULT_TIMEOUT);
    }

    public static void jsonPost(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The application context is used rather than a caller's, and the relative url is resolved
        // by getAbsoluteUrl first.
        asyncHttpClient.post(Utility.getApplicationContext(), getAbsoluteUrl(url), params, responseHandler);
    }

    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        asyncHttpClient.get(Utility.getApplicationContext(), getAbsoluteUrl(url), responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation: relativeUrl is appended directly after BASE_URL, query string
        // included, so it should not start with a slash.
        return Utility.outsideUrl(BASE_URL + relativeUrl);
    }


    /**
     * Passing true lets requests that are already running be interrupted as well as queued ones.
     */
    static void cancelAllRequests() {
        asyncHttpClient.cancelAllRequests(true);
    }


}
