/*
 * Reads and writes stored users through the app's content resolver. It handles two kinds of row:
 * UserInfo rows under any app id, and SdkUser rows, which are always under CameraInternal.APP_ID.
 * Each URI comes from the row type's buildUri: with a user id it addresses one row, without one it
 * addresses the whole collection. An SdkUser's features sit as an encoded blob in the column of
 * their modality. getFeatureBytes reads that blob, and the enrollment checks and getFeatures2d are
 * built on top of it.
 */
package com.ralrevan.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ralrevan.common.bytes.Converter;
import com.ralrevan.common.bytes.DictionaryDecoder;
import com.ralrevan.common.bytes.DictionaryEncoder;
import com.whitecryption.jcp.generated.scp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static access to stored users, through ElementProvider.
 */
public class ProviderUtil {
    private static final int MAX_QUERY_DEPTH = 0;

    static void __scpClassInit() {}

    static {
        scp.initialize();
        __scpClassInit();
    }

    /* ================================== UserInfo-related ================================== */
    /**
     * @return the user, or null when there is none (or no id is given)
     */
    public static UserInfo getUser(Context context, String appId, String uniqueUserId) {
        // Returning early keeps an empty id from reaching buildUri, which would drop it and query
        // the whole collection.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(uniqueUserId)) {
            return null;
        }
        // The URI already names one user, so only the first row counts, and an empty result
        // becomes null.
        final List<UserInfo> users = getUsers(context, UserInfo.buildUri(appId, uniqueUserId), null);
        return users.isEmpty() ? null : users.get(0);
    }

    private static List<UserInfo> getUsers(Context context, Uri uri, String selection) {
        final List<UserInfo> users = new ArrayList<>();
        // try-with-resources closes the cursor on every path. A null cursor stops the loop at
        // once, so the result is then an empty list rather than null.
        try (Cursor c = context.getContentResolver().query(uri, null, selection, null, null)) {
            while (c != null && c.moveToNext()) {
                users.add(new UserInfo(c));
            }
        }
        return users;
    }

    public static boolean userExist(Context context, String appId, String uniqueUserId) {
        return getUser(context, appId, uniqueUserId) != null;
    }

    public static List<UserInfo> getUsers(Context context, String appId, String selection) {
        // A null user id gives the collection URI, so the selection alone decides which of the
        // app's users come back.
        return getUsers(context, UserInfo.buildUri(appId, null), selection);
    }

    public static void insertUserInfo(final Context context, final UserInfo user) {
        context.getContentResolver().insert(UserInfo.buildUri(user.appId, user.userId), user.getContentValues());
    }

    public native static void deleteAllUsers(final Context context, final String appId);

    public static boolean deleteUser(final Context context, final String appId, final String uniqueUserId) {
        // True only when the provider reports at least one removed row; an unknown user gives
        // false.
        return context.getContentResolver().delete(UserInfo.buildUri(appId, uniqueUserId), null, null) > 0;
    }

    public static int updateUserInfo(final Context context, final UserInfo user) {
        // Returns the provider's count of updated rows; 0 means no stored row matched the user.
        return context.getContentResolver().update(UserInfo.buildUri(user.appId, user.userId), user.getContentValues(), null, null);
    }

    private native static String getUserIdListSelection(List<String> userIdList);

    native static SdkUser getSdkUser(final Context context, final String userId);

    private static List<SdkUser> getSdkUsers(Context context, Uri uri, String selection, String[] args) {
        final List<SdkUser> users = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(uri, null, selection, args, null)) {
            while (c != null && c.moveToNext()) {
                users.add(SdkUser.getInstanceFromDb(c));
            }
        }
        return users;
    }

    native static void insertSdkUser(final Context context, final SdkUser user);

    /**
     * The caller supplies the values. ServiceDataStore.save reaches this only after an update
     * touched no row.
     */
    static void insertSdkUser(final Context context, final SdkUser user, final ContentValues values) {
        context.getContentResolver().insert(SdkUser.buildUri(user.appId, user.userId), values);
    }

    native static void deleteAllUsers(final Context context);

    native static List<SdkUser> getSdkUsers(Context context, List<String> userIdList);

    static List<SdkUser> getSdkUsers(Context context) {
        // The cast picks the String selection overload; a bare null would be ambiguous against the
        // List<String> overload.
        return getSdkUsers(context, (String) null);
    }

    static List<SdkUser> getSdkUsers(Context context, final String selection) {
        return getSdkUsers(context, SdkUser.buildUri(CameraInternal.APP_ID, null), selection, null);
    }

    static boolean deleteUser(final Context context, final String userId) {
        return context.getContentResolver().delete(SdkUser.buildUri(CameraInternal.APP_ID, userId), null, null) > 0;
    }

    static EnrollStatus getEnrollStatus(final Context context, final String userId, final BaseModelMeta modelMeta) {
        // Enrollment means nothing more than a non-null feature blob in the meta's modality
        // column.
        return getFeatureBytes(context, userId, modelMeta) == null ? EnrollStatus.NOT_ENROLLED : EnrollStatus.ENROLLED;
    }

    static boolean isUserEnrolled(final Context context, final String userId, final BaseModelMeta modelMeta) {
        return getEnrollStatus(context, userId, modelMeta) == EnrollStatus.ENROLLED;
    }

    /**
     * @return the user's stored features for the meta's modality, or null when there are none
     */
    static byte[] getFeatureBytes(final Context context, final String userId, final BaseModelMeta modelMeta) {
        if (TextUtils.isEmpty(userId) || modelMeta == null) {
            return null;
        }
        // MODALITY_COLUMNS is filled in ordinal order, so indexing by ordinal gives this
        // modality's column.
        final String column = SdkUser.MODALITY_COLUMNS[modelMeta.modality.ordinal()];
        try (Cursor c = context.getContentResolver().query(SdkUser.buildUri(CameraInternal.APP_ID, userId),
                new String[]{column}, null, null, null)) {
            // The projection holds only this column, so index 0 is the blob. No cursor or no row
            // gives null, which getEnrollStatus reports as NOT_ENROLLED.
            return c != null && c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    static float[][] getFeatures2d(final Context context, final String userId, final BaseModelMeta modelMeta) {
        final byte[] bytes = getFeatureBytes(context, userId, modelMeta);
        if (bytes == null) {
            return null;
        }
        // Decodes with the same keys SdkUser.getContentValues encodes with.
        final Map<String, Object> map = new DictionaryDecoder(bytes).getMap();
        final int[] dim = (int[]) map.get(DictionaryEncoder.KEY_DIM);
        // The flat array is reshaped by the stored dimensions: dim {2, 128} turns 256 floats into
        // 2 rows of 128.
        return Converter.convert2d((float[]) map.get(DictionaryEncoder.KEY_DATA), dim[0], dim[1]);
    }

    native static float[] getFeatures(final Context context, final String userId, final BaseModelMeta modelMeta);

    native static float[] getAvgFaceFeatures_CRITICAL(final Context context, final String userId, final BaseModelMeta modelMeta);
}
