// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (the library is served by no registry).
// Own code, written from the SDK's callers: new HttpUtils(), configCookieStore(CookieStore) and
// send(HttpMethod, url, RequestParams, RequestCallBack<String>). It does real HTTP with
// HttpURLConnection on a background thread and calls back on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    private static final int TIMEOUT_MS = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public HttpUtils() {
    }

    /** The SDK hands in its cookie store, which stays null; no cookies are sent or kept. */
    public HttpUtils configCookieStore(CookieStore cookieStore) {
        return this;
    }

    /**
     * Sends the request on a background thread. The reply body (UTF-8) goes to
     * onSuccess when the status is below 300, anything else to onFailure; both on the main looper.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        // Unlike xUtils, whose send returns an HttpHandler that can cancel the request and which
        // calls onStart and progress callbacks, this stub returns nothing, gives no way to cancel,
        // and reports only through onSuccess or onFailure.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute(method, url, params, callBack);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                                    final RequestCallBack<T> callBack) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());

            HttpEntity entity = params == null ? null : params.getBodyEntity();
            if (entity != null && method.hasBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                entity.writeTo(body);
                byte[] bytes = body.toByteArray();
                Header type = entity.getContentType();
                if (type != null) {
                    conn.setRequestProperty("Content-Type", type.getValue());
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }

            final int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = "";
            if (in != null) {
                text = readUtf8(in);
            }

            if (status < 300) {
                final ResponseInfo<T> info = new ResponseInfo<T>((T) text);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(info);
                    }
                });
            } else {
                String reason = conn.getResponseMessage();
                final String msg = text.length() > 0 ? text : (reason == null ? "HTTP " + status : reason);
                final HttpException error = new HttpException(status, msg);
                Log.w(TAG, method + " " + url + " -> " + status);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(error, msg);
                    }
                });
            }
        } catch (final IOException | RuntimeException e) {
            Log.w(TAG, method + " " + url + " failed: " + e);
            final String msg = String.valueOf(e.getMessage());
            final HttpException error = new HttpException(msg, e);
            deliver(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(error, msg);
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void deliver(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String readUtf8(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
