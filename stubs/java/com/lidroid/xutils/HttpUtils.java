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
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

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

    private CookieStore cookieStore;

    public HttpUtils() {
    }

    /** Cookies of this store go out with each request, and Set-Cookie replies are kept in it. Null: no cookies. */
    public HttpUtils configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    /**
     * Sends the request on a background thread. The reply body (UTF-8, gunzipped if needed) goes to
     * onSuccess when the status is below 300, anything else to onFailure; both on the main looper.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final CookieStore store = cookieStore;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute(method, url, params, store, callBack);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                                    CookieStore store, final RequestCallBack<T> callBack) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            conn.setRequestProperty("Accept-Encoding", "gzip");

            if (store != null) {
                String cookieHeader = cookieHeader(store, u);
                if (cookieHeader != null) {
                    conn.setRequestProperty("Cookie", cookieHeader);
                }
            }

            HttpEntity entity = params == null ? null : params.getBodyEntity();
            if (entity != null && method.hasBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                entity.writeTo(body);
                byte[] bytes = body.toByteArray();
                Header type = entity.getContentType();
                if (type != null) {
                    conn.setRequestProperty("Content-Type", type.getValue());
                }
                Header encoding = entity.getContentEncoding();
                if (encoding != null) {
                    conn.setRequestProperty("Content-Encoding", encoding.getValue());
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
            if (store != null) {
                storeCookies(store, conn);
            }
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = "";
            if (in != null) {
                if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                text = readUtf8(in);
            }

            if (status < 300) {
                final ResponseInfo<T> info = new ResponseInfo<T>((T) text, status);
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

    /** "a=1; b=2" of the unexpired cookies of the store whose domain, path and secure flag fit the URL; null if none. */
    private static String cookieHeader(CookieStore store, URL u) {
        Date now = new Date();
        String host = u.getHost().toLowerCase();
        String path = u.getPath().isEmpty() ? "/" : u.getPath();
        boolean https = "https".equalsIgnoreCase(u.getProtocol());
        StringBuilder sb = new StringBuilder();
        for (Cookie c : store.getCookies()) {
            if (c.isExpired(now) || (c.isSecure() && !https)) {
                continue;
            }
            if (!domainMatches(c.getDomain(), host)) {
                continue;
            }
            if (c.getPath() != null && !path.startsWith(c.getPath())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(c.getName()).append('=').append(c.getValue() == null ? "" : c.getValue());
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static boolean domainMatches(String domain, String host) {
        if (domain == null || domain.isEmpty()) {
            return true;
        }
        String d = domain.toLowerCase();
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        return host.equals(d) || host.endsWith("." + d);
    }

    private static void storeCookies(CookieStore store, HttpURLConnection conn) {
        URL u = conn.getURL();
        String path = u.getPath();
        int slash = path.lastIndexOf('/');
        String defaultPath = slash > 0 ? path.substring(0, slash) : "/";
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if (header.getKey() == null || !"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            for (String value : header.getValue()) {
                List<HttpCookie> parsed;
                try {
                    parsed = HttpCookie.parse(value);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "bad Set-Cookie: " + value);
                    continue;
                }
                for (HttpCookie hc : parsed) {
                    BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
                    c.setDomain(hc.getDomain() != null ? hc.getDomain() : u.getHost());
                    c.setPath(hc.getPath() != null ? hc.getPath() : defaultPath);
                    c.setSecure(hc.getSecure());
                    long maxAge = hc.getMaxAge();
                    if (maxAge >= 0) {
                        c.setExpiryDate(new Date(System.currentTimeMillis() + maxAge * 1000L - (maxAge == 0 ? 1000L : 0L)));
                    }
                    store.addCookie(c);
                }
            }
        }
        store.clearExpired(new Date());
    }
}
