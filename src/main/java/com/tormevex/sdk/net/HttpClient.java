/*
 * Sends GET and POST requests off the calling thread. Each public request method ends in enqueue,
 * which hands a job to ThreadPool's enqueueIfAbsent. That job runs execute synchronously and gets
 * back an AdHttpResponse that carries the caller's code and the raw body, plus either the parsed
 * data or an error. The result is then posted to the main handler, where the error field alone
 * decides between onSuccess and onFailure.
 */
package com.tormevex.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.tormevex.sdk.ad2.BaseParser;
import com.tormevex.sdk.log.Logger;

import org.apache.http.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP requests on the ThreadPool; the callback, which may be null, is called on the main thread.
 */
public class HttpClient {
    /**
     * Used as both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * GET url.
     */
    public static void request(String url, int code, Map<String, String> headers,
                               BaseParser<?> parser, AdHttpResponse.AdHttpCallback callback) {
        // A null entity is what makes execute send a GET.
        enqueue(url, null, headers, code, parser, callback);
    }

    /**
     * POST entity to url.
     */
    public static void request(String url, StringEntity entity, Map<String, String> headers, int code,
                               BaseParser<?> parser, AdHttpResponse.AdHttpCallback callback) {
        enqueue(url, entity, headers, code, parser, callback);
    }

    /**
     * GET url with params added to its query.
     */
    public static void requestUrl(String url, Map<String, String> params, int code,
                                  BaseParser<?> parser, AdHttpResponse.AdHttpCallback callback) {
        if (params != null && !params.isEmpty()) {
            // Adds "&" when the URL already has a query: "index?key=a" with {event=show} becomes
            // "index?key=a&event=show".
            StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8")).append('&');
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Drops the trailing "&" left by the loop.
            url = sb.substring(0, sb.length() - 1);
        }
        enqueue(url, null, null, code, parser, callback);
    }

    private static void enqueue(final String url, final StringEntity entity, final Map<String, String> headers,
                                final int code, final BaseParser<?> parser,
                                final AdHttpResponse.AdHttpCallback callback) {
        ThreadPool.getInstance().enqueueIfAbsent(new Runnable() {
            @Override
            public void run() {
                // execute catches its own exceptions, so the job always reaches the callback step.
                final AdHttpResponse response = execute(url, entity, headers, code, parser);
                // Without a callback the request is still sent, and its result is dropped.
                if (callback == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.error == null) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(response);
                        }
                    }
                });
            }
        });
    }

    private static AdHttpResponse execute(String url, StringEntity entity, Map<String, String> headers,
                                          int code, BaseParser<?> parser) {
        AdHttpResponse response = new AdHttpResponse();
        response.code = code;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only the presence of an entity selects POST, and the content type is always JSON.
            if (entity != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            int status = conn.getResponseCode();
            // Codes of 400 and above are read from the error stream, which may be null; the body
            // is then "".
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            response.body = in == null ? "" : readText(in);
            // Any status outside 2xx, such as 304 or 404, becomes an error holding the status and
            // body; the parser runs only on 2xx.
            if (status < 200 || status >= 300) {
                response.error = new AdHttpResponse.ResponseError(status, "HTTP " + status + " " + response.body);
            } else if (parser != null) {
                response.data = parser.parse(response.body);
            }
        } catch (Exception e) {
            Logger.logException(e);
            // Status -1 marks an exception, including one thrown by the parser; a null message
            // becomes the text "null".
            response.error = new AdHttpResponse.ResponseError(-1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, after the body has been read.
                conn.disconnect();
            }
        }
        return response;
    }

    /**
     * Reads the stream to its end, closes it, and decodes the bytes as UTF-8.
     */
    private static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
