/*
 * Sends each HTTP request on its own new background thread, so the caller returns at once. The
 * result arrives later through the HttpListener callback, which runs on that worker thread. doGet
 * turns a map into a URL-encoded query string and doPost sends a body the caller has already
 * built; both read the whole response into a UTF-8 string. Any failure is printed and reported
 * through the same callback, with status -1 and null data when no response was read.
 */
package com.zenranex.stat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class HttpTask {

    /**
     * Uses UTF-8 form encoding, so a space becomes "+" and "a&b" becomes "a%26b". Returns "" if
     * encoding throws, for example on a null input.
     */
    public static String getURLEncode(String src) {
        String dst = "";

        try {
            dst = URLEncoder.encode(src, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dst;
    }

    /**
     * param must not be null. It is iterated before the try block, so a null map ends the thread
     * without the listener ever being called.
     */
    public static void doGet(final String url, final Map<String, String> param, final HttpListener listener) {
        Thread update = new Thread() {
            public void run() {
                String parameters = "";
                // Values are encoded but keys are not, and each pair ends in "&", so {a: "x y"}
                // yields "a=x+y&". Pairs appear in the map's iteration order, which for a HashMap
                // is unspecified.
                Iterator<Entry<String, String>> iter = param.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    parameters += entry.getKey() + "=" + HttpTask.getURLEncode(entry.getValue()) + "&";
                }

                int code = -1;
                String msg = "";
                String data = null;

                HttpURLConnection httpConnection;
                InputStream is = null;
                ByteArrayOutputStream os = null;

                try {
                    // The "?" is always appended, so an empty map gives "url?".
                    URL uri = new URL(url + "?" + parameters);

                    httpConnection = (HttpURLConnection) uri.openConnection();
                    httpConnection.setRequestProperty("charset", "utf-8");
                    httpConnection.setDoInput(true);
                    httpConnection.connect();
                    code = httpConnection.getResponseCode();
                    msg = httpConnection.getResponseMessage();
                    is = (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK && httpConnection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP && httpConnection.getResponseCode() != HttpURLConnection.HTTP_MOVED_PERM) ? httpConnection
                            .getErrorStream() : httpConnection.getInputStream();
                    os = new ByteArrayOutputStream();

                    int count = 0;
                    byte[] buf = new byte[1024];
                    // Reads in 1024-byte chunks until end of stream, so the whole body is buffered
                    // in memory before it is decoded.
                    while ((count = is.read(buf)) != -1) {
                        os.write(buf, 0, count);
                    }
                    data = new String(os.toByteArray(), "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The listener is called from finally, so it runs once per request whether the
                    // request succeeded or threw. code stays -1 if no status was read.
                    if (listener != null) {
                        listener.onHttpResponse(code, msg, data);
                    }
                }
            }
        };
        update.start();
    }

    /**
     * param is sent verbatim as an x-www-form-urlencoded body, so the caller must encode it, for
     * example with getURLEncode. content-length is its UTF-8 byte count, which can exceed its
     * character count.
     */
    public static void doPost(final String url, final String param, final HttpListener listener) {
        Thread update = new Thread() {
            public void run() {
                int code = -1;
                String msg = "";
                String data = null;

                HttpURLConnection httpConnection;
                InputStream is = null;
                ByteArrayOutputStream os = null;

                try {
                    URL uri = new URL(url);
                    httpConnection = (HttpURLConnection) uri.openConnection();
                    httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpConnection.setRequestProperty("charset", "utf-8");
                    httpConnection.setRequestProperty("content-length", String.valueOf(param.getBytes("utf-8").length));
                    httpConnection.setRequestMethod("POST");

                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);
                    httpConnection.connect();
                    
                    // The body is written after connect and before the response code is read,
                    // because reading the status completes the request.
                    OutputStream os1 = httpConnection.getOutputStream();
                    os1.write(param.getBytes("utf-8"));
                    os1.flush();
                    os1.close();
                    
                    code = httpConnection.getResponseCode();
                    msg = httpConnection.getResponseMessage();
                    is = (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK && httpConnection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP && httpConnection.getResponseCode() != HttpURLConnection.HTTP_MOVED_PERM) ? httpConnection
                            .getErrorStream() : httpConnection.getInputStream();
                    os = new ByteArrayOutputStream();

                    int count = 0;
                    byte[] buf = new byte[1024];
                    while ((count = is.read(buf)) != -1) {
                        os.write(buf, 0, count);
                    }
                    data = new String(os.toByteArray(), "utf-8");

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    if (listener != null) {
                        listener.onHttpResponse(code, msg, data);
                    }
                }
            }
        };
        update.start();
    }

    /**
     * Receives the status code (-1 if none), the status message ("" if none) and the decoded body
     * (null if it could not be read). It is invoked on the worker thread, not the caller's thread.
     */
    public interface HttpListener {
        public void onHttpResponse(int status, String msg, String data);
    }

}
