package com.ralrevan.camera;

import android.content.Context;

import com.whitecryption.jcp.generated.scp;

import java.util.List;

/**
 * Builds its own ServiceDataStore and SessionDataStore from one context. They are package-visible,
 * so callers can reach the same stores.
 */
class ServiceDispatcher {
    static final String T_TAG = null;
    private static final int POST_USERS_TRAINED_SIZE_CAP_ONE_MEGA_BITS_IN_BYTES = 0;
    private Context context;
    private CloudUtils.SyncTerminator syncTerminator;
    ServiceDataStore serviceDataStore;
    SessionDataStore sessionDataStore;

    ServiceDispatcher(Context context, CloudUtils.SyncTerminator syncTerminator) {
        this.context = context;
        this.syncTerminator = syncTerminator;
        serviceDataStore = new ServiceDataStore(context);
        sessionDataStore = new SessionDataStore(context);
    }

    protected native void onUpdatePosted(SdkUser sdkUser);

    private native void postUsers();

    native void syncSessions();

    /**
     * Takes both the JSON and the sessions it was built from. The returned response is left to the
     * caller.
     */
    native HttpResponse postSessions(final String strJson, final List<Session> sessionList);

    native void syncUsers();

    private native void postUsersTrained(final BaseModelMeta modelMeta, final String uniqueIdsString, final List<SdkUser> userList);

    private native void cleanPostedSessions();

    /**
     * Two forms: an explicit user list, or no list. Both take the geo-specific flag.
     */
    native void deleteUsers(final List<SdkUser> userList, boolean isGeoSpecific);

    native void deleteUsers(boolean isGeoSpecific);

    private native boolean isCanceled();

    native static void __scpClassInit();

    static {
        scp.initialize();
        __scpClassInit();
    }

}
