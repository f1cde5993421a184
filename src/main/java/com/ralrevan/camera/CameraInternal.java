package com.ralrevan.camera;

import android.content.Context;

import com.ralrevan.pipeline.CompanyConfig;
import com.whitecryption.jcp.generated.scp;

import java.util.HashMap;
import java.util.Map;

/**
 * Consolidates configuration values, keys and endpoints used by the SDK.
 */
class CameraInternal {

    /**
     * These values are fixed once the static block below has run; ANDROID_OS_VERSION through
     * MANUFACTURER are never reassigned after that.
     */
    static final String ANDROID_OS_VERSION = null;
    static final String APP_ID = null;
    /**
     * APP_VERSION is the only field here that is not final, so it can change after class setup.
     */
    static String APP_VERSION;
    static final String DEVICE_ID = null;
    static final String DEVICE_LABEL = null;
    static final String DEVICE_MODEL = null;
    static final String ELEMENT_EAK = null;
    // Logging and service
    static final String ENDPOINT_BulkCreateSdkUsers = null;
    static final String ENDPOINT_BulkIdentification = null;
    static final String ENDPOINT_BulkVerification = null;
    static final String ENDPOINT_DeleteSdkUser = null;
    static final String ENDPOINT_GetConfiguration = null;
    static final String ENDPOINT_MarkForDeleteSdkUser = null;
    static final String ENDPOINT_UsersTrained = null;
    // API
    static final String KEY_API_KEY = null;
    static final String KEY_API_URL = null;
    static final String KEY_AUTH_BUCKET = null;
    static final String KEY_COMPANY_CODE = null;
    static final String KEY_COMPANY_CONFIG = null;
    static final String KEY_ENROLL_BUCKET = null;
    static final String KEY_MODALITIES = null;
    // Keys for Element Authenticator
    static final Eak MAIN_EAK = null;
    static final String MANUFACTURER = null;
    /**
     * DataInspector.getQueuedUserCount iterates the values of this map, one entry per model meta.
     */
    static final Map<String, BaseModelMeta> META_MAP = null;

    // Values and method bodies are provided by the native protection layer
    static {
        // scp.initialize() must run before __scpClassInit(), and both finish before any static
        // member of this class is first used.
        scp.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();

    static native HttpClientBuilder createHttpClientBuilderByPath(String path);

    static native HttpClientBuilder createHttpClientBuilderByUrl(String url);

    static native Eak decodeEak(byte[] encrypted);

    static native String getApiKey();

    static native String getApiUrl();

    static native String getAuthBucket();

    static native CompanyConfig getCompanyConfig();

    static native String getEnrollBucket();

    static native String getFlag(Map modalityFlags, String key);

    static native HashMap<String, String> getHttpHeaders(Map<String, String> input);

    static native S3ClientBuilder getS3ClientBuilder();

    static native String getUniqueDeviceId();

    static native String getUrl(String what);

    static native void init(Context context);

    static native boolean isFlagOn(String tag, String key);

    static native boolean isTest();

    /**
     * Eak is a HashMap of string keys to object values, read through the typed native getters
     * below.
     */
    static class Eak extends HashMap<String, Object> {

        static {
            // The nested class has its own static block, so it runs the same setup sequence on its
            // own first use.
            scp.initialize();
            __scpClassInit();
        }

        static native void __scpClassInit();

        // Gets the boolean value based on key
        native boolean getBoolean(String key, boolean defaultValue);

        native CompanyConfig getCompanyConfig();

        native String getString(String key);

        native String getString(String key, String defaultValue);
    }
}
