/*
 * Sends form-encoded GET or POST requests and delivers the results on the main thread. post and
 * get both go to request, which runs execute on the cached pool. execute builds the query,
 * redirects the url through resolveUrl, makes the call and reads the body. request then posts
 * either the result or the exception text to the main-looper handler. Nothing is retried, and no
 * state is kept between requests apart from the pool and the handler.
 */
package com.meta.android.mpg.common.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests run on a background pool and every callback is posted to the main looper. A 200 body is
 * parsed with Gson into the given class, or handed over as text when the class is null; any other
 * status, I/O or parse error reaches onFail.
 */
public final class HttpClient {

    /**
     * Cached pool: each request gets an idle thread or a new one, so concurrent requests do not
     * queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so both callback methods run on the UI thread whichever thread
     * started the request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <T> void post(String url, Map<String, String> params, ResultCallback<T> callback, Class<T> clazz) {
        request("POST", url, params, callback, clazz);
    }

    public static <T> void get(String url, Map<String, String> params, ResultCallback<T> callback, Class<T> clazz) {
        request("GET", url, params, callback, clazz);
    }

    /**
     * The system property mpg.server (e.g. http://127.0.0.1:8080), when set, replaces the scheme
     * and host of the url.
     */
    private static String resolveUrl(String url) throws java.net.MalformedURLException {
        String server = System.getProperty("mpg.server");
        // getFile keeps the path and query, so a url with path /a/b?c=1 becomes the server value
        // followed by /a/b?c=1. A url that cannot be parsed throws here, and the request ends in
        // onFail.
        return server == null || server.isEmpty() ? url : server + new URL(url).getFile();
    }

    private static <T> void request(final String method, final String url, final Map<String, String> params,
            final ResultCallback<T> callback, final Class<T> clazz) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any Exception thrown by execute, a non-200 status included, is caught below
                    // and turned into an onFail call.
                    final T result = execute(method, url, params, clazz);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // The message is the exception's toString, for example
                                // java.io.IOException: http status 500 for a server error.
                                callback.onFail(e.toString());
                            }
                        }
                    });
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T execute(String method, String url, Map<String, String> params, Class<T> clazz) throws Exception {
        String query = encode(params);
        String address = resolveUrl(url);
        // Only GET carries the query in the address. If the address already has a query, the
        // parameters join it with &, so /x?y=1 plus k=v gives /x?y=1&k=v.
        if ("GET".equals(method) && !query.isEmpty()) {
            address += (address.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setRequestMethod(method);
            // Connecting and reading each time out after 10 seconds, and the resulting exception
            // ends in onFail.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // POST sends the same encoded query as the body. The output stream is closed before
            // the response code is read.
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(query.getBytes("UTF-8"));
                }
            }
            int status = conn.getResponseCode();
            // Only 200 counts as success; other 2xx codes such as 204 are reported as failures
            // too.
            if (status != 200) {
                throw new java.io.IOException("http status " + status);
            }
            String body = read(conn.getInputStream());
            // With a null class the raw text is returned through an unchecked cast, so the
            // caller's T must then be String.
            return clazz == null ? (T) body : new Gson().fromJson(body, clazz);
        } finally {
            // disconnect runs on success and failure alike, after the body has been fully read.
            conn.disconnect();
        }
    }

    /**
     * Null params give an empty string, and a null value becomes an empty one. URLEncoder turns a
     * space into +, so name mapped to "a b" gives name=a+b. Pairs follow the map's iteration
     * order.
     */
    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * All bytes are collected before decoding, so a UTF-8 character split across two 4096-byte
     * reads still decodes whole. The stream is closed when done.
     */
    private static String read(InputStream in) throws Exception {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
