/*
 * Holds one user record keyed by app id and user id, and converts it between a content-provider
 * Cursor row, ContentValues for storage and a content Uri. The extra map is kept as JSON text in a
 * single column: getContentValues writes it with Gson and the Cursor constructor parses it back.
 * enrollNewUser and enrollUser build an instance, copy the given extras into it, pass it to
 * ProviderUtil.insertUserInfo and then return it.
 */
package com.ralrevan.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ralrevan.common.base.GsonBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfo extends GsonBase {

    static final String NAME1 = "name1";
    static final String NAME2 = "name2";
    static final String USER_ID = "user_id";
    static final String UIC_APP_ID = "app_id";
    static final String EXTRAS = "app_extras";
    /**
     * Names the five columns that the Cursor constructor reads and getContentValues writes.
     */
    static final List<String> COLUMN_LIST = Arrays.asList(UIC_APP_ID, USER_ID, NAME1, NAME2, EXTRAS);

    public final String userId;
    public final String appId;
    public final String name;
    public final String name2;
    public final Map<String, String> extra;

    /**
     * Reads the row the cursor is on by column name, so the cursor must already be moved to a row;
     * extra is whatever Gson parses from the JSON in the extras column.
     */
    public UserInfo(Cursor c) {
        userId = c.getString(c.getColumnIndex(USER_ID));
        appId = c.getString(c.getColumnIndex(UIC_APP_ID));
        name = c.getString(c.getColumnIndex(NAME1));
        name2 = c.getString(c.getColumnIndex(NAME2));
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        extra = new Gson().fromJson(c.getString(c.getColumnIndex(EXTRAS)), type);
    }

    public UserInfo(String appId, String userId, String name, String name2) {
        this.appId = appId;
        this.userId = userId;
        this.name = name;
        this.name2 = name2;
        this.extra = new HashMap<>();
    }

    /**
     * Builds the path userInfo/appId and adds uid only when it is non-empty; for example appId
     * "a1" and uid "u7" give .../userInfo/a1/u7, and a null uid gives .../userInfo/a1. The parts
     * go in as already-encoded path segments.
     */
    static Uri buildUri(String appId, String uid) {
        Uri.Builder builder = ElementProvider.BASE_CONTENT_URI.buildUpon().appendEncodedPath("userInfo").build()
                .buildUpon().appendEncodedPath(appId);
        if (!TextUtils.isEmpty(uid)) {
            builder.appendEncodedPath(uid);
        }
        return builder.build();
    }

    /** Enroll a new user */
    public static UserInfo enrollNewUser(Context ctx, String appId, String name, String name2, Map<String, String> extras) {
        // Same as enrollUser, but the user id comes from SdkUser.generateUniqueId().
        return enrollUser(ctx, appId, SdkUser.generateUniqueId(), name, name2, extras);
    }

    /** Enroll a new user */
    public static UserInfo enrollUser(Context ctx, String appId, String userId, String name, String name2, Map<String, String> extras) {
        UserInfo user = new UserInfo(appId, userId, name, name2);
        // A null extras leaves the empty map from the constructor. Otherwise the entries are
        // copied, so the caller's map is not kept.
        if (extras != null) {
            user.extra.putAll(extras);
        }
        ProviderUtil.insertUserInfo(ctx, user);
        return user;
    }

    ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(UIC_APP_ID, appId);
        cv.put(USER_ID, userId);
        cv.put(NAME1, name);
        cv.put(NAME2, name2);
        Gson gson = new Gson();
        cv.put(EXTRAS, gson.toJson(extra));
        return cv;
    }

    public String getFullName() {
        // trim drops the joining space when a part is empty; for example "Ann" and "" give "Ann".
        return (name + " " + name2).trim();
    }
}
