/*
 * Two static entry points send HTTP requests over HttpURLConnection. sendPost wraps one payload in
 * encryption and Base64 and fails on any non-2xx status. process applies optional settings from a
 * map-based request description and returns status, headers and body as a JSONObject whatever the
 * status. Both share writeBody and readAll and disconnect in a finally block, on return and on
 * exception alike.
 */
package app.device;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The HTTP calls of the flutter_core channel.
 */
public class HttpRequests {

    /**
     * POSTs data encrypted with aesKey, as Base64, and returns the reply decrypted with the same key.
     */
    public static String sendPost(String protocol, String host, String path, String aesKey, String data) throws IOException {
        // The URL is plain concatenation, so path must start with a slash or it runs into the host
        // name.
        HttpURLConnection conn = (HttpURLConnection) new URL(protocol + "://" + host + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            // The payload is encrypted as UTF-8 bytes and sent as Base64 text without line breaks.
            byte[] encrypted = CryptoUtils.encryptAes(data.getBytes(StandardCharsets.UTF_8), aesKey);
            writeBody(conn, Base64.encode(encrypted, Base64.NO_WRAP));
            int status = conn.getResponseCode();
            // Integer division keeps only the class of the status: 204 gives 2 and passes, while
            // 301 gives 3 and throws.
            if (status / 100 != 2) {
                throw new IOException("HTTP status " + status);
            }
            byte[] reply = Base64.decode(readAll(conn.getInputStream()), Base64.DEFAULT);
            return new String(CryptoUtils.decryptAes(reply, aesKey), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Sends a request as Dart describes it and returns its status, headers and body, error statuses included.
     * An argument left out (null) keeps HttpURLConnection's default.
     */
    public static JSONObject process(String requestUri, HashMap urlParams, String method, HashMap headerParams,
                                     Integer bodyType, String body, Boolean autoRedirect, Integer connTimeout,
                                     Integer rwTimeout, Boolean ignoreSSL, Boolean isBinaryResult)
            throws IOException, JSONException, GeneralSecurityException {
        HttpURLConnection conn = (HttpURLConnection) new URL(withQuery(requestUri, urlParams)).openConnection();
        try {
            // Every setting below must come before writeBody or getResponseCode, because those
            // open the connection and HttpURLConnection rejects changes after that.
            if (method != null) {
                conn.setRequestMethod(method);
            }
            if (headerParams != null) {
                for (Object header : headerParams.entrySet()) {
                    Map.Entry entry = (Map.Entry) header;
                    // Keys and values go through String.valueOf, so a null value is sent as the
                    // text null.
                    conn.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            if (autoRedirect != null) {
                conn.setInstanceFollowRedirects(autoRedirect);
            }
            if (connTimeout != null) {
                conn.setConnectTimeout(connTimeout);
            }
            if (rwTimeout != null) {
                conn.setReadTimeout(rwTimeout);
            }
            // Takes effect only when ignoreSSL is exactly TRUE and the URL is HTTPS; plain HTTP
            // connections ignore it.
            if (Boolean.TRUE.equals(ignoreSSL) && conn instanceof HttpsURLConnection) {
                trustAll((HttpsURLConnection) conn);
            }
            if (body != null) {
                // bodyType 1 marks the body as Base64 to decode into raw bytes; any other value,
                // null included, sends it as UTF-8 text.
                writeBody(conn, Integer.valueOf(1).equals(bodyType)
                        ? Base64.decode(body, Base64.DEFAULT) : body.getBytes(StandardCharsets.UTF_8));
            }

            int status = conn.getResponseCode();
            // Statuses from 400 up are read from the error stream, which can be null, so the body
            // is then empty instead of throwing.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] content = in == null ? new byte[0] : readAll(in);

            JSONObject headers = new JSONObject();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                // The status line is listed under a null key, which JSONObject refuses, so it is
                // skipped; repeated headers are joined with commas.
                if (header.getKey() != null) {
                    headers.put(header.getKey(), String.join(",", header.getValue()));
                }
            }
            JSONObject result = new JSONObject();
            result.put("statusCode", status);
            result.put("headers", headers);
            // With isBinaryResult TRUE the body comes back as Base64 text; otherwise it is decoded
            // as UTF-8.
            result.put("body", Boolean.TRUE.equals(isBinaryResult)
                    ? Base64.encodeToString(content, Base64.NO_WRAP) : new String(content, StandardCharsets.UTF_8));
            return result;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Starts with ? or, when the URI already has one, with &; for example p?a=1 plus b mapped to x
     * y gives p?a=1&b=x+y. HashMap iteration decides the parameter order.
     */
    private static String withQuery(String requestUri, Map<?, ?> urlParams) throws IOException {
        if (urlParams == null || urlParams.isEmpty()) {
            return requestUri;
        }
        StringBuilder url = new StringBuilder(requestUri);
        char separator = requestUri.contains("?") ? '&' : '?';
        for (Map.Entry<?, ?> param : urlParams.entrySet()) {
            url.append(separator)
                    .append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            separator = '&';
        }
        return url.toString();
    }

    // Accepts every certificate and host name.
    private static void trustAll(HttpsURLConnection conn) throws GeneralSecurityException {
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        conn.setSSLSocketFactory(ssl.getSocketFactory());
        conn.setHostnameVerifier((hostname, session) -> true);
    }

    private static void writeBody(HttpURLConnection conn, byte[] body) throws IOException {
        // setDoOutput must precede getOutputStream, and closing the stream finishes the body
        // before the response is read.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Closes the stream it is given, reading 8192 bytes at a time until the end of the stream.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
