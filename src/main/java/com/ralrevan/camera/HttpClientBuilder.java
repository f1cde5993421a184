package com.ralrevan.camera;

import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * doGet and doPost are synchronized, so requests on one instance never overlap.
 */
public class HttpClientBuilder {
    private static final Logger LOGGER = null;
    private static final String HTTP_T_TAG = null;

    private static final String GET = null;
    private static final String POST = null;

    /**
     * Both timeouts default to 120 seconds, that is 120000 ms.
     */
    private long connectTimeout = TimeUnit.SECONDS.toMillis(120);
    private long readTimeout = TimeUnit.SECONDS.toMillis(120);

    private final String url;
    private final HashMap<String, String> headers;
    private final HashMap<String, String> queries;
    private final HttpClientBuilder instance;
    /**
     * Boxed, so null marks a key id that was never set.
     */
    private Integer reqEncKeyId;
    private Integer resEncKeyId;

    // loads the native bindings of this class
    static {
        scp.initialize();
        __scpClassInit();
    }

    public HttpClientBuilder(String url) {
        // This constructor starts with its own empty header map.
        this(url, new HashMap<String, String>());
    }

    public HttpClientBuilder(String scheme, String host, int port, String path, HashMap<String, String> headers) {
        this(getUrl(scheme, host, port, path), headers);
    }

    public HttpClientBuilder(String url, HashMap<String, String> headers) {
        this.url = url;
        // A null map is replaced with an empty one. A non-null map is kept by reference, so the
        // caller's later changes to it are seen here.
        this.headers = headers == null ? new HashMap<String, String>() : headers;
        // Queries always start empty, whichever constructor is used.
        this.queries = new HashMap<>();
        instance = this;
    }

    static native void __scpClassInit();

    private static native String getUrl(String scheme, String host, int port, String path);

    public native HttpClientBuilder setIOTimeout(long timeout);

    public native HttpClientBuilder setConnectTimeout(long connectTimeout);

    public native HttpClientBuilder addHeader(String key, String value);

    public native HttpClientBuilder addQuery(String key, String value);

    public native HttpClientBuilder enableRequestEncryption(int keyId);

    public native HttpClientBuilder enableResponseEncryption(int keyId);

    public synchronized native HttpResponse doGet();

    public synchronized native HttpResponse doPost(String body);

    private native HttpResponse getHttpResponse(HttpURLConnection conn) throws Exception;

    private native URL buildUrl(Integer reqEncKeyId);

    private static native String readBuffer(BufferedReader br);

    private native HttpURLConnection createConnection(URL url, String method) throws IOException;
}
