package com.ralrevan.camera;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralrevan.common.log.Logger;
import com.ralrevan.pipeline.CompanyConfig;
import com.whitecryption.jcp.generated.scp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Consolidates configuration values, keys and endpoints used by the SDK.
 */
class CameraInternal {

    /**
     * These values are fixed once the static block below has run, except APP_ID and APP_VERSION,
     * which init takes from the Context.
     */
    static final String ANDROID_OS_VERSION = null;
    static String APP_ID;
    /**
     * APP_VERSION is not final, so it can change after class setup.
     */
    static String APP_VERSION;
    static final String DEVICE_ID = null;
    static final String DEVICE_LABEL = null;
    static final String DEVICE_MODEL = null;
    static final String ELEMENT_EAK = null;
    // Logging and service
    static final String ENDPOINT_BulkCreateSdkUsers = "ENDPOINT_BulkCreateSdkUsers";
    static final String ENDPOINT_BulkIdentification = "ENDPOINT_BulkIdentification";
    static final String ENDPOINT_BulkVerification = "ENDPOINT_BulkVerification";
    static final String ENDPOINT_DeleteSdkUser = "ENDPOINT_DeleteSdkUser";
    static final String ENDPOINT_GetConfiguration = "ENDPOINT_GetConfiguration";
    static final String ENDPOINT_MarkForDeleteSdkUser = "ENDPOINT_MarkForDeleteSdkUser";
    static final String ENDPOINT_UsersTrained = "ENDPOINT_UsersTrained";
    // API
    static final String KEY_API_KEY = "KEY_API_KEY";
    static final String KEY_API_URL = "KEY_API_URL";
    static final String KEY_AUTH_BUCKET = "KEY_AUTH_BUCKET";
    static final String KEY_COMPANY_CODE = null;
    static final String KEY_COMPANY_CONFIG = null;
    static final String KEY_ENROLL_BUCKET = "KEY_ENROLL_BUCKET";
    static final String KEY_MODALITIES = null;
    // Keys for Element Authenticator
    static final Eak MAIN_EAK = new Eak();
    static final String MANUFACTURER = null;
    /**
     * DataInspector.getQueuedUserCount iterates the values of this map, one entry per model meta.
     */
    static final Map<String, BaseModelMeta> META_MAP = new HashMap<>();

    // Values and method bodies are provided by the native protection layer
    static {
        // scp.initialize() must run before __scpClassInit(), and both finish before any static
        // member of this class is first used.
        scp.initialize();
        __scpClassInit();
    }

    static void __scpClassInit() {}

    /**
     * The settings that the protected key holds come from Java system properties named
     * sdk.&lt;key&gt;, e.g. -Dsdk.KEY_API_URL=http://127.0.0.1:8080 (init copies them into MAIN_EAK).
     */
    private static final String SETTING_PREFIX = "sdk.";

    static native HttpClientBuilder createHttpClientBuilderByPath(String path);

    static HttpClientBuilder createHttpClientBuilderByUrl(String url) {
        return new HttpClientBuilder(url, getHttpHeaders(new HashMap<String, String>()));
    }

    static native Eak decodeEak(byte[] encrypted);

    static String getApiKey() {
        return MAIN_EAK.getString(KEY_API_KEY);
    }

    static String getApiUrl() {
        return MAIN_EAK.getString(KEY_API_URL);
    }

    static String getAuthBucket() {
        return MAIN_EAK.getString(KEY_AUTH_BUCKET);
    }

    static native CompanyConfig getCompanyConfig();

    static String getEnrollBucket() {
        return MAIN_EAK.getString(KEY_ENROLL_BUCKET);
    }

    static native String getFlag(Map modalityFlags, String key);

    /**
     * The input headers plus the API key, under its setting's name, when one is set.
     */
    static HashMap<String, String> getHttpHeaders(Map<String, String> input) {
        final HashMap<String, String> headers = new HashMap<>(input);
        final String apiKey = getApiKey();
        if (apiKey != null) {
            headers.put(KEY_API_KEY, apiKey);
        }
        return headers;
    }

    static S3ClientBuilder getS3ClientBuilder() {
        return S3ClientBuilder.getInstance(new HashMap<String, Object>(MAIN_EAK));
    }

    /**
     * A random id made on first use and kept in the SDK's storage.
     */
    static String getUniqueDeviceId() {
        final File file = new File(DiskUtils.Dir.STORAGE.getDir(), "device_id");
        if (!file.isFile()) {
            IOUtils.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8), file);
        }
        return new String(IOUtils.getDataFromFile(file), StandardCharsets.UTF_8);
    }

    /**
     * @param what an endpoint's setting name (ENDPOINT_*), whose setting holds its path
     * @return the API url and that path, or null while either is unset
     */
    static String getUrl(String what) {
        final String apiUrl = getApiUrl();
        final String path = MAIN_EAK.getString(what);
        return apiUrl == null || path == null ? null : apiUrl + path;
    }

    static void init(Context context) {
        APP_ID = context.getPackageName();
        try {
            APP_VERSION = context.getPackageManager().getPackageInfo(APP_ID, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            APP_VERSION = null;
        }
        DiskUtils.init(context);
        Logger.setHandler(new LogHandler());
        ElementProvider.initContentUri(context);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(SETTING_PREFIX)) {
                MAIN_EAK.put(name.substring(SETTING_PREFIX.length()), System.getProperty(name));
            }
        }
    }

    static native boolean isFlagOn(String tag, String key);

    static boolean isTest() {
        return MAIN_EAK.getBoolean("isTest", false);
    }

    /**
     * Eak is a HashMap of string keys to object values, read through the typed getters
     * below.
     */
    static class Eak extends HashMap<String, Object> {

        static {
            // The nested class has its own static block, so it runs the same setup sequence on its
            // own first use.
            scp.initialize();
            __scpClassInit();
        }

        static void __scpClassInit() {}

        // Gets the boolean value based on key
        boolean getBoolean(String key, boolean defaultValue) {
            final Object value = get(key);
            return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
        }

        native CompanyConfig getCompanyConfig();

        String getString(String key) {
            return getString(key, null);
        }

        String getString(String key, String defaultValue) {
            final Object value = get(key);
            return value == null ? defaultValue : String.valueOf(value);
        }
    }
}
