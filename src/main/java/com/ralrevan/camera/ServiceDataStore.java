package com.ralrevan.camera;

import android.content.ContentValues;
import android.content.Context;

import com.whitecryption.jcp.generated.scp;

import java.util.List;
import java.util.Map;

/**
 * Holds the context for its whole life.
 */
class ServiceDataStore {
    private Context context;

    ServiceDataStore(Context context) {
        this.context = context;
    }

    /**
     * The create methods and the first two save overloads lock this instance. The remaining save
     * overloads, get and update do not take that lock.
     */
    synchronized native SdkUser create(final UserInfo userInfo);

    synchronized native SdkUser create(final UserInfo info, final boolean isPosted);

    synchronized native void save(final SdkUser sdkUser);

    synchronized native void save(final SdkUser sdkUser, final ContentValues contentValues);

    native void save(final SdkUser sdkUser, final BaseModelMeta modelMeta, final byte[] bytes);

    native void save(final SdkUser sdkUser, final BaseModelMeta modelMeta, final float[][] fvs, final String photoKey);

    native SdkUser get(final String userId);

    native void update(final String appId, final String userId, final Map<String, String> inMap);

    native void deletionList(List<SdkUser> users);

    // ========================== methods related to syncing ========================== //
    native void updateOnPostUsersTrained(BaseModelMeta metaData, List<String> userId, boolean isStart);

    native void updatePostedSdkUsers(List<SdkUser> sdkUserList, ServiceDispatcher dispatcher);

    native List<SdkUser> getUsersTrained(final BaseModelMeta modelMeta);

    native Map<String, List<SdkUser>> getUsersTrainedByAppVersion(final BaseModelMeta modelMeta);

    native static void __scpClassInit();

    static {
        scp.initialize();
        __scpClassInit();
    }
}
