// Stand-in for the game shell's HTTP helper: POSTs form-url-encoded (UTF-8) parameters with
// HttpURLConnection and hands the response code and body to a callback.
package com.gardenia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpConnection {
    private static final int TIMEOUT_MS = 10000;

    private final String url;
    private final List<NameValuePair> params;
    private final CallbackListener listener;

    public interface CallbackListener {
        void callBack(int code, String result);
    }

    private HttpConnection(String url, List<NameValuePair> params, CallbackListener listener) {
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    public static HttpConnection create(String url, List<NameValuePair> params, CallbackListener listener) {
        return new HttpConnection(url, params, listener);
    }

    public void exec(boolean async) {
        if (async) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doPost();
                }
            }, "HttpConnection").start();
        } else {
            doPost();
        }
    }

    private void doPost() {
        int code;
        String body;
        HttpURLConnection conn = null;
        try {
            byte[] form = encodeForm().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(form.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(form);
            } finally {
                out.close();
            }
            code = conn.getResponseCode();
            InputStream in = (code >= 200 && code < 300) ? conn.getInputStream() : conn.getErrorStream();
            body = in == null ? "" : readAll(in);
        } catch (IOException e) {
            code = -1;
            body = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (listener != null) {
            listener.callBack(code, body);
        }
    }

    private String encodeForm() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getName(), "UTF-8"));
                sb.append('=');
                String value = p.getValue();
                sb.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
