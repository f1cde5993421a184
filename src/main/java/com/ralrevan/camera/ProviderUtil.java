package com.ralrevan.camera;

import android.content.ContentValues;
import android.content.Context;

import com.whitecryption.jcp.generated.scp;

import java.util.List;

/**
 * Static access to stored users. Every operation is native and is bound when the class loads.
 */
public class ProviderUtil {
    private static final int MAX_QUERY_DEPTH = 0;

    native static void __scpClassInit();

    static {
        // Every class here calls scp.initialize() before its own __scpClassInit().
        scp.initialize();
        __scpClassInit();
    }

    /* ================================== UserInfo-related ================================== */
    public native static UserInfo getUser(Context context, String appId, String uniqueUserId);

    /**
     * The UserInfo methods take appId plus uniqueUserId. The SdkUser methods below take only
     * userId.
     */
    public native static boolean userExist(Context context, String appId, String uniqueUserId);

    public native static List<UserInfo> getUsers(Context context, String appId, String selection);

    public native static void insertUserInfo(final Context context, final UserInfo user);

    /**
     * This overload is limited to one appId. The one further down takes no appId.
     */
    public native static void deleteAllUsers(final Context context, final String appId);

    public native static boolean deleteUser(final Context context, final String appId, final String uniqueUserId);

    public native static int updateUserInfo(final Context context, final UserInfo user);

    private native static String getUserIdListSelection(List<String> userIdList);

    native static SdkUser getSdkUser(final Context context, final String userId);

    native static void insertSdkUser(final Context context, final SdkUser user);

    native static void insertSdkUser(final Context context, final SdkUser user, final ContentValues values);

    native static void deleteAllUsers(final Context context);

    /**
     * Three overloads of getSdkUsers: by id list, all users, or a raw selection string.
     */
    native static List<SdkUser> getSdkUsers(Context context, List<String> userIdList);

    native static List<SdkUser> getSdkUsers(Context context);

    native static List<SdkUser> getSdkUsers(Context context, final String selection);

    native static boolean deleteUser(final Context context, final String userId);

    native static EnrollStatus getEnrollStatus(final Context context, final String userId, final BaseModelMeta modelMeta);

    native static boolean isUserEnrolled(final Context context, final String userId, final BaseModelMeta modelMeta);

    native static byte[] getFeatureBytes(final Context context, final String userId, final BaseModelMeta modelMeta);

    native static float[][] getFeatures2d(final Context context, final String userId, final BaseModelMeta modelMeta);

    native static float[] getFeatures(final Context context, final String userId, final BaseModelMeta modelMeta);

    native static float[] getAvgFaceFeatures_CRITICAL(final Context context, final String userId, final BaseModelMeta modelMeta);
}
