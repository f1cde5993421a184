package com.ralrevan.camera;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ralrevan.common.base.GsonBase;
import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stored user as seen by the SDK. Instances come from getInstance or getInstanceFromDb, because
 * the constructor is private.
 */
class SdkUser extends GsonBase {
    static final Logger LOGGER = null;

    static final String EXTRAS = null;
    static final List<String> COLUMN_LIST = null;

    static final String EXTRA_FLAG_PHOTO_KEYS = null;
    static final String EXTRA_FLAG_BIN_DOWNLOAD_PREFIX = null;
    static final String EXTRA_FLAG_APP_VERSION_USER_ENROLLED_ON = null;
    static final String EXTRA_FLAG_USER_LOCAL_BIN_PREFIX = null;
    static final String NEED_TO_UPDATE_EXTRA_INFO = null;
    static final String SELECTION_POST_USERS = null;
    private static native File getEnrollBaseDir(final String appId);

    private static native String getEnrollPhotoDirName(final String appId, final String userId);

    static native File getEnrollPhotoDir(final String appId, final String userId, final String photoKey);

    static native String getEnrollPhotoFullPath(final String appId, final String userId, final String photoKey, final String filename);

    static native String buildFlagSelection(String key);

    static native String buildFlagSelection(final String key, final String value);

    private static native int getOneOrZero(final boolean satisfied);

    private static native boolean getBoolean(final int oneOrZero);

    static final String USER_ID = null;
    static final String IS_POSTED = null;
    static final String IS_DELETED = null;
    static final String MODEL_DATA = null;

    static final String[] MODALITY_COLUMNS = null;

    static final String[] MODALITY_EXTRA_COLUMNS = null;

    /**
     * appId and userId are fixed once built, while name and name2 may change.
     */
    final String appId;
    final String userId;
    final Map<String, String> extra;
    private final Map<String, String> internalExtra;
    String name, name2;

    /**
     * Posted, deleted and update-needed all start false for a user built from UserInfo.
     */
    private boolean isPosted = false;
    private boolean isDeleted = false;
    private boolean needToUpdateExtraInfo = false;

    private SdkUser(final UserInfo userInfo) {
        this.appId = userInfo.appId;
        this.userId = userInfo.userId;
        this.name = userInfo.name;
        this.name2 = userInfo.name2;
        // The same map object as in userInfo, not a copy. Changes made through either object show
        // in both.
        this.extra = userInfo.extra;
        // Always starts empty. Nothing is taken from userInfo.
        this.internalExtra = new HashMap<>();
    }

    native String getInternalFlag(final String key);
    static native boolean isOmittedModalityInDb(final Map valuesMap);

    native static SdkUser getInstance(final UserInfo userInfo);

    /**
     * Three overloads: 2D features with an extra column name, raw feature bytes, or the user
     * fields alone.
     */
    native ContentValues getContentValues(final BaseModelMeta modelMeta, final float[][] features, final String extraColumnName);

    native ContentValues getContentValues(final BaseModelMeta modelMeta, final byte[] features);

    native ContentValues getContentValues();

    native static Uri buildUri(final String appId, final String userId);

    native boolean isPosted();

    native boolean isDeleted();

    native void setPostToDashboard(boolean download);

    native static String generateUniqueId();

    native static String toDashboardUserArrayJson(final List<SdkUser> sdkUserList);

    native static String getLocalBinFlag(final BaseModelMeta.Modality modality);

    native void onDeleted();

    native void putInternalFlag(final String featureKey, final String key);

    native void removeInternalFlag(final String key);

    native Set<String> getInternalFlagKeys();
    /**
     * Builds a user from the current row of the cursor. Cursor position is managed by the caller.
     */
    native static SdkUser getInstanceFromDb(final Cursor cursor);

    native static File getFeatureBinFile(final BaseModelMeta.Modality modality, final String binFilename);

    native static String getFeatureBinFilename(final BaseModelMeta.Modality modality, final String uniqueUserId);

    native boolean isNeedToUpdateExtraInfo();

    native void setNeedToUpdateExtraInfo(boolean needToUpdateExtraInfo);

    native static void __scpClassInit();

    static {
        scp.initialize();
        __scpClassInit();
    }
}
