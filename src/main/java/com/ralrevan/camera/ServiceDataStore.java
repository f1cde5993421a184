package com.ralrevan.camera;

import android.content.ContentValues;
import android.content.Context;

import com.whitecryption.jcp.generated.scp;

import java.util.ArrayList;
import java.util.HashMap;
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

    synchronized void save(final SdkUser sdkUser) {
        save(sdkUser, sdkUser.getContentValues());
    }

    /**
     * Updates the stored user's columns that contentValues holds (its features stay unless given),
     * or inserts the user when it is not stored yet.
     */
    synchronized void save(final SdkUser sdkUser, final ContentValues contentValues) {
        if (context.getContentResolver().update(SdkUser.buildUri(sdkUser.appId, sdkUser.userId), contentValues, null, null) == 0) {
            ProviderUtil.insertSdkUser(context, sdkUser, contentValues);
        }
    }

    native void save(final SdkUser sdkUser, final BaseModelMeta modelMeta, final byte[] bytes);

    native void save(final SdkUser sdkUser, final BaseModelMeta modelMeta, final float[][] fvs, final String photoKey);

    native SdkUser get(final String userId);

    native void update(final String appId, final String userId, final Map<String, String> inMap);

    native void deletionList(List<SdkUser> users);

    // ========================== methods related to syncing ========================== //
    native void updateOnPostUsersTrained(BaseModelMeta metaData, List<String> userId, boolean isStart);

    void updatePostedSdkUsers(List<SdkUser> sdkUserList, ServiceDispatcher dispatcher) {
        for (SdkUser user : sdkUserList) {
            user.setPostToDashboard(true);
            save(user);
            dispatcher.onUpdatePosted(user);
        }
    }

    /**
     * The queued users (not posted, not deleted) that hold features of the meta's modality.
     */
    List<SdkUser> getUsersTrained(final BaseModelMeta modelMeta) {
        return ProviderUtil.getSdkUsers(context, "(" + SdkUser.SELECTION_POST_USERS + ") AND "
                + SdkUser.MODALITY_COLUMNS[modelMeta.modality.ordinal()] + " IS NOT NULL");
    }

    /**
     * getUsersTrained grouped by the app version each user was enrolled on (the current one when
     * not recorded).
     */
    Map<String, List<SdkUser>> getUsersTrainedByAppVersion(final BaseModelMeta modelMeta) {
        final Map<String, List<SdkUser>> byVersion = new HashMap<>();
        for (SdkUser user : getUsersTrained(modelMeta)) {
            final String appVersion = getAppVersionEnrolledOn(user);
            if (!byVersion.containsKey(appVersion)) {
                byVersion.put(appVersion, new ArrayList<SdkUser>());
            }
            byVersion.get(appVersion).add(user);
        }
        return byVersion;
    }

    /**
     * The app version the user was enrolled on, or the current one when it is not recorded.
     */
    static String getAppVersionEnrolledOn(final SdkUser user) {
        final String appVersion = user.getInternalFlag(SdkUser.EXTRA_FLAG_APP_VERSION_USER_ENROLLED_ON);
        return appVersion == null ? CameraInternal.APP_VERSION : appVersion;
    }

    static void __scpClassInit() {}

    static {
        scp.initialize();
        __scpClassInit();
    }
}
