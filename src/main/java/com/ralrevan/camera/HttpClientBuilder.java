/*
 * Sends one GET or POST to a fixed url with the stored headers and timeouts, and returns the
 * status code and body text as an HttpResponse. doGet and doPost go through request, which opens
 * the connection, writes any body as UTF-8, then reads the response stream or the error stream
 * line by line. Any failure on that path is caught and returned as code -1 with the exception text
 * as body, so callers get a response rather than an exception. The chaining setters are native.
 */
package com.ralrevan.camera;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpClientBuilder {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String HTTP_T_TAG = null;

    private static final String GET = "GET";
    private static final String POST = "POST";

    /**
     * Both timeouts default to 120 s (120000 ms); createConnection casts them to int.
     */
    private long connectTimeout = TimeUnit.SECONDS.toMillis(120);
    private long readTimeout = TimeUnit.SECONDS.toMillis(120);

    private final String url;
    private final HashMap<String, String> headers;
    private final HashMap<String, String> queries;
    private final HttpClientBuilder instance;
    private Integer reqEncKeyId;
    private Integer resEncKeyId;

    // loads the native bindings of this class
    static {
        scp.initialize();
        __scpClassInit();
    }

    public HttpClientBuilder(String url) {
        this(url, new HashMap<String, String>());
    }

    /**
     * The url string is built from its parts by the native getUrl.
     */
    public HttpClientBuilder(String scheme, String host, int port, String path, HashMap<String, String> headers) {
        this(getUrl(scheme, host, port, path), headers);
    }

    public HttpClientBuilder(String url, HashMap<String, String> headers) {
        this.url = url;
        // A non-null map is stored as it is, not copied, so later changes the caller makes to it
        // show up in later requests.
        this.headers = headers == null ? new HashMap<String, String>() : headers;
        this.queries = new HashMap<>();
        instance = this;
    }

    static void __scpClassInit() {}

    private static native String getUrl(String scheme, String host, int port, String path);

    public native HttpClientBuilder setIOTimeout(long timeout);

    public native HttpClientBuilder setConnectTimeout(long connectTimeout);

    public native HttpClientBuilder addHeader(String key, String value);

    public native HttpClientBuilder addQuery(String key, String value);

    public native HttpClientBuilder enableRequestEncryption(int keyId);

    public native HttpClientBuilder enableResponseEncryption(int keyId);

    /**
     * Synchronized on the builder, so one builder sends at most one request at a time.
     */
    public synchronized HttpResponse doGet() {
        return request(GET, null);
    }

    public synchronized HttpResponse doPost(String body) {
        return request(POST, body);
    }

    /**
     * A call that could not be made (no url, no connection) answers code -1 with the error's
     * message as its body.
     */
    private HttpResponse request(String method, String body) {
        // conn stays null when building the URL or opening the connection fails, so finally only
        // disconnects an opened connection.
        HttpURLConnection conn = null;
        try {
            conn = createConnection(buildUrl(reqEncKeyId), method);
            // doPost(null) sends no body; the output stream is closed before the response is read.
            if (body != null) {
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            final HttpResponse response = getHttpResponse(conn);
            LOGGER.debug("{} {}: {}", method, url, response.code);
            return response;
        } catch (Exception e) {
            LOGGER.error("{} {}: {}", method, url, e.toString());
            return new HttpResponse(-1, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpResponse getHttpResponse(HttpURLConnection conn) throws Exception {
        final int code = conn.getResponseCode();
        // Codes below 400 read the normal stream and 400 or above the error stream, so a 404 body
        // comes from getErrorStream, which may be null and then gives an empty body.
        final InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            return new HttpResponse(code, "");
        }
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return new HttpResponse(code, readBuffer(br));
        }
    }

    /**
     * No query is ever added, so the url is used as it is.
     */
    private URL buildUrl(Integer reqEncKeyId) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Lines are joined with '\n' and their terminators are dropped, so "a\r\nb\n" becomes "a\nb"
     * with no trailing newline.
     */
    private static String readBuffer(BufferedReader br) {
        final StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = br.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        } catch (IOException e) {
            // Wrapped so it can be thrown unchecked up to request's catch.
            throw new UncheckedIOException(e);
        }
        return sb.toString();
    }

    private HttpURLConnection createConnection(URL url, String method) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout((int) connectTimeout);
        conn.setReadTimeout((int) readTimeout);
        conn.setRequestMethod(method);
        // Set before the caller's headers, so a Content-Type entry in headers replaces this
        // default.
        conn.setRequestProperty("Content-Type", "application/json");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // Output is enabled only for POST, the only method that writes a body.
        conn.setDoOutput(POST.equals(method));
        return conn;
    }
}
