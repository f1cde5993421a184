/*
 * Models an SDK-side user stored through the content provider. Its identity, names and public
 * extras come from a UserInfo. On top of these it adds posting and deletion flags, a map of
 * internal flags kept as JSON in the EXTRAS column, and one feature column plus one meta column
 * per modality. getContentValues flattens a user, and optionally its features, into provider
 * values, and getInstanceFromDb rebuilds a user from a cursor row. Booleans are stored as 1 or 0,
 * and feature matrices are encoded with their dimensions.
 */
package com.ralrevan.camera;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrevan.common.base.GsonBase;
import com.ralrevan.common.bytes.Converter;
import com.ralrevan.common.bytes.DictionaryEncoder;
import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class SdkUser extends GsonBase {
    static final Logger LOGGER = null;

    static final String EXTRAS = "EXTRAS";
    /**
     * userMetaColumns calls modalityColumns itself and does not read MODALITY_COLUMNS. That field
     * comes later in textual order, so it would still be null while this one is being initialized.
     */
    static final List<String> COLUMN_LIST = userMetaColumns();

    static final String EXTRA_FLAG_PHOTO_KEYS = "EXTRA_FLAG_PHOTO_KEYS";
    static final String EXTRA_FLAG_BIN_DOWNLOAD_PREFIX = null;
    static final String EXTRA_FLAG_APP_VERSION_USER_ENROLLED_ON = "EXTRA_FLAG_APP_VERSION_USER_ENROLLED_ON";
    static final String EXTRA_FLAG_USER_LOCAL_BIN_PREFIX = null;
    static final String NEED_TO_UPDATE_EXTRA_INFO = "NEED_TO_UPDATE_EXTRA_INFO";
    /**
     * Matches users that are neither posted nor deleted, the two flags being stored as 0 or 1.
     */
    static final String SELECTION_POST_USERS = SdkUser.IS_POSTED + " = 0 AND " + SdkUser.IS_DELETED + " = 0";
    private static native File getEnrollBaseDir(final String appId);

    private static native String getEnrollPhotoDirName(final String appId, final String userId);

    static native File getEnrollPhotoDir(final String appId, final String userId, final String photoKey);

    static native String getEnrollPhotoFullPath(final String appId, final String userId, final String photoKey, final String filename);

    static native String buildFlagSelection(String key);

    static native String buildFlagSelection(final String key, final String value);

    private static int getOneOrZero(final boolean satisfied) {
        return satisfied ? 1 : 0;
    }

    private static boolean getBoolean(final int oneOrZero) {
        // Any non-zero value reads as true, not only 1.
        return oneOrZero != 0;
    }

    /** the userMeta column that SDK_USER joins on (ElementDatabase.Tables) */
    static final String USER_ID = "sdk_user_id";
    static final String IS_POSTED = "IS_POSTED";
    static final String IS_DELETED = "IS_DELETED";
    static final String MODEL_DATA = null;

    /** the feature column of each modality, by ordinal */
    static final String[] MODALITY_COLUMNS = modalityColumns("");

    /** the column of each modality that records the model meta its features were made with */
    static final String[] MODALITY_EXTRA_COLUMNS = modalityColumns("_" + EXTRAS);

    private static String[] modalityColumns(final String suffix) {
        final BaseModelMeta.Modality[] modalities = BaseModelMeta.Modality.values();
        final String[] columns = new String[modalities.length];
        for (int i = 0; i < columns.length; i++) {
            // The result follows the enum's ordinal order, so columns[m.ordinal()] belongs to
            // modality m. A modality named X gives X, or X_EXTRAS with the extras suffix.
            columns[i] = modalities[i].name() + suffix;
        }
        return columns;
    }

    private static List<String> userMetaColumns() {
        // Five fixed columns come first, then every feature column, then every meta column.
        final List<String> columns = new ArrayList<>(Arrays.asList(USER_ID, IS_POSTED, IS_DELETED, NEED_TO_UPDATE_EXTRA_INFO, EXTRAS));
        columns.addAll(Arrays.asList(modalityColumns("")));
        columns.addAll(Arrays.asList(modalityColumns("_" + EXTRAS)));
        return columns;
    }

    final String appId;
    final String userId;
    final Map<String, String> extra;
    private final Map<String, String> internalExtra;
    String name, name2;

    private boolean isPosted = false;
    private boolean isDeleted = false;
    private boolean needToUpdateExtraInfo = false;

    private SdkUser(final UserInfo userInfo) {
        this.appId = userInfo.appId;
        this.userId = userInfo.userId;
        this.name = userInfo.name;
        this.name2 = userInfo.name2;
        // The UserInfo's extra map itself is assigned here, while internalExtra always starts
        // empty.
        this.extra = userInfo.extra;
        this.internalExtra = new HashMap<>();
    }

    String getInternalFlag(final String key) {
        return internalExtra.get(key);
    }
    /**
     * True when the meta's modality has no feature column in the database.
     */
    static boolean isOmittedModalityInDb(final Map valuesMap) {
        // A missing "modality" entry becomes the string "null", which matches no column and so
        // counts as omitted.
        return !Arrays.asList(MODALITY_COLUMNS).contains(String.valueOf(valuesMap.get("modality")));
    }

    static SdkUser getInstance(final UserInfo userInfo) {
        return new SdkUser(userInfo);
    }

    ContentValues getContentValues(final BaseModelMeta modelMeta, final float[][] features, final String extraColumnName) {
        final DictionaryEncoder encoder = new DictionaryEncoder();
        // The dimensions are stored as {rows, columns}; an empty matrix gives {0, 0}, so
        // features[0] is never read. A 2 x 128 matrix gives {2, 128} with 256 flat values.
        encoder.add(DictionaryEncoder.KEY_DIM, new int[]{features.length, features.length == 0 ? 0 : features[0].length});
        encoder.add(DictionaryEncoder.KEY_DATA, Converter.convert1d(features));
        final ContentValues values = getContentValues(modelMeta, encoder.get());
        if (extraColumnName != null) {
            // The meta goes in as JSON only when a column name is given.
            values.put(extraColumnName, new Gson().toJson(modelMeta));
        }
        return values;
    }

    ContentValues getContentValues(final BaseModelMeta modelMeta, final byte[] features) {
        final ContentValues values = getContentValues();
        // The features go in the modality's column by ordinal, next to the user's other values.
        values.put(MODALITY_COLUMNS[modelMeta.modality.ordinal()], features);
        return values;
    }

    ContentValues getContentValues() {
        final UserInfo userInfo = new UserInfo(appId, userId, name, name2);
        // The public extras are copied into a fresh UserInfo, whose values then carry them.
        userInfo.extra.putAll(extra);
        final ContentValues values = userInfo.getContentValues();
        values.put(USER_ID, userId);
        values.put(IS_POSTED, getOneOrZero(isPosted));
        values.put(IS_DELETED, getOneOrZero(isDeleted));
        values.put(NEED_TO_UPDATE_EXTRA_INFO, getOneOrZero(needToUpdateExtraInfo));
        // The internal flags are kept as one JSON object; getInstanceFromDb reads them back from
        // the same column.
        values.put(EXTRAS, new Gson().toJson(internalExtra));
        return values;
    }

    /**
     * BASE/sdkUser/appId, or BASE/sdkUser/appId/userId for one user.
     */
    static Uri buildUri(final String appId, final String userId) {
        final Uri.Builder builder = ElementProvider.BASE_CONTENT_URI.buildUpon().appendEncodedPath(ElementProvider.PATH_SDK_USER)
                .appendEncodedPath(appId);
        if (!TextUtils.isEmpty(userId)) {
            // An empty or null id leaves the collection URI. The segments are appended as already
            // encoded and are not escaped again.
            builder.appendEncodedPath(userId);
        }
        return builder.build();
    }

    boolean isPosted() {
        return isPosted;
    }

    native boolean isDeleted();

    /**
     * @param posted true for a user the dashboard already has, so it needs no posting
     */
    void setPostToDashboard(boolean posted) {
        isPosted = posted;
    }

    static String generateUniqueId() {
        // A random UUID string, new on each call.
        return UUID.randomUUID().toString();
    }

    static String toDashboardUserArrayJson(final List<SdkUser> sdkUserList) {
        final List<Map<String, Object>> users = new ArrayList<>();
        for (SdkUser user : sdkUserList) {
            final Map<String, Object> map = new HashMap<>();
            map.put("userId", user.userId);
            map.put("appId", user.appId);
            map.put("name", user.name);
            map.put("name2", user.name2);
            // Only these five fields are sent; the internal flags and the posting state are not.
            map.put("extra", user.extra);
            users.add(map);
        }
        return new Gson().toJson(users);
    }

    native static String getLocalBinFlag(final BaseModelMeta.Modality modality);

    native void onDeleted();

    void putInternalFlag(final String key, final String value) {
        internalExtra.put(key, value);
    }

    native void removeInternalFlag(final String key);

    Set<String> getInternalFlagKeys() {
        // This is the map's live key set, so removing a key from it also removes that flag.
        return internalExtra.keySet();
    }
    static SdkUser getInstanceFromDb(final Cursor cursor) {
        final SdkUser user = new SdkUser(new UserInfo(cursor));
        // getColumnIndexOrThrow throws when the cursor does not hold these columns, so the query
        // must include them.
        user.isPosted = getBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(IS_POSTED)));
        user.isDeleted = getBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(IS_DELETED)));
        user.needToUpdateExtraInfo = getBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(NEED_TO_UPDATE_EXTRA_INFO)));
        final Map<String, String> flags = new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(EXTRAS)),
                new TypeToken<Map<String, String>>() {}.getType());
        // A null EXTRAS value parses to null, and the user then keeps an empty flag map.
        if (flags != null) {
            user.internalExtra.putAll(flags);
        }
        return user;
    }

    native static File getFeatureBinFile(final BaseModelMeta.Modality modality, final String binFilename);

    native static String getFeatureBinFilename(final BaseModelMeta.Modality modality, final String uniqueUserId);

    native boolean isNeedToUpdateExtraInfo();

    native void setNeedToUpdateExtraInfo(boolean needToUpdateExtraInfo);

    static void __scpClassInit() {}

    static {
        scp.initialize();
        __scpClassInit();
    }
}
