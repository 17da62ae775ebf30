/*
 * Builds an HTTP GET or POST from a URL and ordered form parameters, runs it on a new thread, and
 * hands the outcome back on the main thread. execute posts to the main looper, checks the network,
 * shows the optional progress dialog, then starts a thread that calls send. send opens the
 * connection through openConnection and reads the body. It routes success, connection failures and
 * other errors to the response, network or exception listener. finish posts that call back to the
 * main thread after dismissing the dialog. The URL, the parameters and the listener that will be
 * called must be set before execute.
 */
package valritia.framework.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import valritia.framework.interfaces.WebServiceInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends a request to a web service off the main thread and reports the result to exactly one of
 * its listeners on the main thread.
 */
public class WebServiceRequest {

    private static final String TAG = WebServiceRequest.class.getSimpleName();

    protected final Context mContext;
    private final Method mMethod;
    /**
     * Bound to the main looper, so the checks in execute and every listener call in finish run on
     * the UI thread, whichever thread called execute.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps insertion order, so parameters are encoded in the order addParams was called. A
     * repeated key replaces the earlier value but keeps its original position.
     */
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
    private String mURL;
    private String mProgressMessage;
    /**
     * Created only in execute and dismissed only in finish, both on the main thread, so the worker
     * thread never touches it.
     */
    private ProgressDialog mProgressDialog;

    private WebServiceInterface.onResponseListener mResponseListener;
    private WebServiceInterface.onExceptionListener mExceptionListener;
    private WebServiceInterface.onNetworkExceptionListener mNetworkExceptionListener;

    public WebServiceRequest(Context context, Method method) {
        mContext = context;
        mMethod = method;
    }

    public void setURL(String url) {
        mURL = url;
    }

    public String getURL() {
        return mURL;
    }

    public void addParams(String key, String value) {
        mParams.put(key, value);
    }

    /**
     * Returns the live map itself, so changes made through it alter what will be sent.
     */
    public Map<String, String> getParam() {
        return mParams;
    }

    /**
     * Shows a progress dialog with the message while the request runs.
     */
    public void setProgressDialog(String message) {
        // Only stored here; while it is null, execute shows no dialog.
        mProgressMessage = message;
    }

    public void setOnResponseListener(WebServiceInterface.onResponseListener listener) {
        mResponseListener = listener;
    }

    public void setOnExceptionListener(WebServiceInterface.onExceptionListener listener) {
        mExceptionListener = listener;
    }

    public void setOnNetworkExceptionListener(WebServiceInterface.onNetworkExceptionListener listener) {
        mNetworkExceptionListener = listener;
    }

    /**
     * Sends the request. Without a network only the network exception listener is called.
     */
    public void execute() {
        // Posted rather than run directly, so ProgressDialog.show always runs on the main thread;
        // execute therefore returns before the network check happens.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!WebServiceHelper.isNetworkAvailable(mContext)) {
                    // Returns before any dialog or thread is created, so this path has nothing to
                    // dismiss.
                    mNetworkExceptionListener.onNetworkException();
                    return;
                }
                if (mProgressMessage != null) {
                    // Indeterminate and not cancelable, so the dialog stays up until finish
                    // dismisses it.
                    mProgressDialog = ProgressDialog.show(mContext, null, mProgressMessage, true, false);
                }
                // Network I/O runs on its own thread because Android rejects it on the main
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        send();
                    }
                }).start();
            }
        });
    }

    private void send() {
        try {
            HttpURLConnection connection = openConnection();
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null, hence
            // the empty-body fallback. For example, a 404 reads the error stream and then fails
            // below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            final String body = in == null ? "" : read(in);
            connection.disconnect();
            // Checked only after reading and disconnecting, so the connection is closed on both
            // outcomes. The error body is dropped, and the general catch reports the status.
            if (status >= 400) {
                throw new IOException("server returned status " + status);
            }
            finish(new Runnable() {
                @Override
                public void run() {
                    mResponseListener.onResponse(body);
                }
            });
        } catch (ConnectException | UnknownHostException e) {
            Log.e(TAG, "no connection to " + mURL, e);
            finish(new Runnable() {
                @Override
                public void run() {
                    mNetworkExceptionListener.onNetworkException();
                }
            });
        } catch (final Exception e) {
            Log.e(TAG, "request to " + mURL + " failed", e);
            finish(new Runnable() {
                @Override
                public void run() {
                    // Receives the exception plus a message prefixed with the class tag, for
                    // example "WebServiceRequest: server returned status 500".
                    mExceptionListener.onException(e, TAG + ": " + e.getMessage());
                }
            });
        }
    }

    /**
     * Opens the connection and writes the request body.
     */
    protected HttpURLConnection openConnection() throws IOException {
        // The same encoded string is used for both methods: appended to the URL for GET, written
        // as the body for POST.
        String query = encode(mParams);
        // A URL that already has a query gets & instead of ?, so a/b?x=1 with parameter y=2
        // becomes a/b?x=1&y=2. With no parameters, the URL is used as is.
        String url = mMethod == Method.GET && !query.isEmpty()
                ? mURL + (mURL.contains("?") ? "&" : "?") + query : mURL;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Method.name() yields GET or POST, exactly the strings HttpURLConnection accepts.
        connection.setRequestMethod(mMethod.name());
        if (mMethod == Method.POST) {
            // Must be set before getOutputStream, which opens the request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        return connection;
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // String.valueOf turns a null value into the text null, so such a parameter is sent as
            // key=null.
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the stream in 4096-byte chunks until read returns -1, then decodes the bytes as
        // UTF-8 whatever charset the response declares.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private void finish(final Runnable listenerCall) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Also checks isShowing, so a dialog that is already gone is not dismissed again;
                // when no dialog was requested, this step is skipped.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Runs after the dismissal, so a listener that opens a new dialog or screen does
                // not find the progress dialog still showing.
                listenerCall.run();
            }
        });
    }
}
