package com.ralrevan.camera;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Content provider for SDK user records, each operation scoped to the app id of its uri:
 * BASE/userInfo/appId[/userId] for the users' info, BASE/sdkUser/appId[/userId] for the users with
 * their features and flags (userInfo joined with userMeta).
 */
public class ElementProvider extends ContentProvider {
    private static String CONTENT_AUTHORITY;
    public static Uri BASE_CONTENT_URI;
    /** the path of the SDK user URIs (SdkUser.buildUri); UserInfo.buildUri uses userInfo */
    static final String PATH_SDK_USER = "sdkUser";
    private static final String CONTENT_TYPE = null;
    private static final String CONTENT_ITEM_TYPE = null;

    /**
     * The logger and the content types stay null here.
     */
    static final Logger LOGGER = null;
    private static final int SDK_USER = 1;
    private static final int SDK_USER_ID = 2;
    private static final int USER_INFO = 3;
    private static final int USER_INFO_ID = 4;
    private UriMatcher uriMatcher;
    private ElementDatabase database;

    static {
        // initialize must run before __scpClassInit when the class loads.
        scp.initialize();
        __scpClassInit();
    }

    static void __scpClassInit() {}

    /**
     * Sets the authority and BASE_CONTENT_URI from this provider's entry in the manifest (the
     * package name when it has none). Runs from CameraInternal.init and onCreate.
     */
    static void initContentUri(final Context context) {
        String authority = context.getPackageName();
        try {
            authority = context.getPackageManager().getProviderInfo(new ComponentName(context, ElementProvider.class), 0)
                    .authority.split(";")[0];
        } catch (PackageManager.NameNotFoundException e) {
            // not declared: the package name
        }
        CONTENT_AUTHORITY = authority;
        BASE_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority);
    }

    @Override
    public boolean onCreate() {
        initContentUri(getContext());
        uriMatcher = buildUriMatcher();
        database = new ElementDatabase(getContext());
        return true;
    }

    private UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(CONTENT_AUTHORITY, ElementDatabase.Tables.USER_INFO + "/*", USER_INFO);
        matcher.addURI(CONTENT_AUTHORITY, ElementDatabase.Tables.USER_INFO + "/*/*", USER_INFO_ID);
        matcher.addURI(CONTENT_AUTHORITY, PATH_SDK_USER + "/*", SDK_USER);
        matcher.addURI(CONTENT_AUTHORITY, PATH_SDK_USER + "/*/*", SDK_USER_ID);
        return matcher;
    }

    private int match(final Uri uri) {
        final int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return match;
    }

    /**
     * Inserts (or replaces) the user's userInfo row from values and, when metaValues is given,
     * its userMeta row.
     */
    private long insertUser(SQLiteDatabase db, ContentValues values, final ContentValues metaValues) {
        db.beginTransaction();
        try {
            final long id = db.insertOrThrow(ElementDatabase.Tables.USER_INFO, null, values);
            if (metaValues != null) {
                metaValues.put(SdkUser.USER_ID, getUserId(values));
                db.insertOrThrow(ElementDatabase.Tables.USER_META, null, metaValues);
            }
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = match(uri);
        final String appId = getAppIdOrThrow(uri);
        final ContentValues userValues = filterContentValues(values, UserInfo.COLUMN_LIST);
        // the row always belongs to the app of the uri, and to its user when the uri names one
        userValues.put(UserInfo.UIC_APP_ID, appId);
        if (getUserId(uri) != null) {
            userValues.put(UserInfo.USER_ID, getUserId(uri));
        }
        final boolean isSdkUser = match == SDK_USER || match == SDK_USER_ID;
        insertUser(database.getWritableDatabase(), userValues, isSdkUser ? filterContentValues(values, SdkUser.COLUMN_LIST) : null);
        notifyObservables(uri);
        final String userId = getUserId(userValues);
        return isSdkUser ? SdkUser.buildUri(appId, userId) : UserInfo.buildUri(appId, userId);
    }

    private static String getAppIdOrThrow(final Uri uri) {
        final List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            throw new IllegalArgumentException("no app id in " + uri);
        }
        return segments.get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = match(uri);
        final List<String> args = new ArrayList<>();
        final String scoped = scope(uri, selection, selectionArgs, args);
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        final String where;
        if (match == USER_INFO || match == USER_INFO_ID) {
            builder.setTables(ElementDatabase.Tables.USER_INFO + " AS ui");
            where = scoped;
        } else {
            builder.setTables(ElementDatabase.Tables.SDK_USER);
            where = appendDeletedClause(scoped);
        }
        final Cursor cursor = builder.query(database.getReadableDatabase(), projection, where,
                args.toArray(new String[0]), null, null, sortOrder);
        return setNotificationUriOnCursor(uri, cursor);
    }

    /**
     * The selection narrowed to the uri's app id (and user id), with the arguments in args.
     */
    private String scope(final Uri uri, final String selection, final String[] selectionArgs, final List<String> args) {
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        String scoped = appendAppIdClause(selection, getAppIdOrThrow(uri));
        args.add(getAppIdOrThrow(uri));
        if (getUserId(uri) != null) {
            scoped += " AND ui." + UserInfo.USER_ID + " = ?";
            args.add(getUserId(uri));
        }
        return scoped;
    }

    /**
     * The user ids that the scoped selection picks, over SDK_USER.
     */
    private List<String> selectUserIds(final SQLiteDatabase db, final Uri uri, final String selection, final String[] selectionArgs) {
        final List<String> args = new ArrayList<>();
        final String where = scope(uri, selection, selectionArgs, args);
        final List<String> ids = new ArrayList<>();
        try (Cursor c = db.query(ElementDatabase.Tables.SDK_USER, new String[]{"ui." + UserInfo.USER_ID}, where,
                args.toArray(new String[0]), null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    private Cursor setNotificationUriOnCursor(final Uri uri, final Cursor cursor) {
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        final int match = match(uri);
        final String base = match == USER_INFO || match == SDK_USER ? ContentResolver.CURSOR_DIR_BASE_TYPE : ContentResolver.CURSOR_ITEM_BASE_TYPE;
        return base + "/vnd." + CONTENT_AUTHORITY + "." + uri.getPathSegments().get(0);
    }

    /**
     * Deletes the users the selection picks within the uri's app (and user), both rows of each.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        match(uri);
        final String appId = getAppIdOrThrow(uri);
        final SQLiteDatabase db = database.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (String userId : selectUserIds(db, uri, selection, selectionArgs)) {
                db.delete(ElementDatabase.Tables.USER_META, SdkUser.USER_ID + " = ?", new String[]{userId});
                count += db.delete(ElementDatabase.Tables.USER_INFO, UserInfo.UIC_APP_ID + " = ? AND " + UserInfo.USER_ID + " = ?",
                        new String[]{appId, userId});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyObservables(uri);
        }
        return count;
    }

    /**
     * Updates the users the selection picks within the uri's app (and user): their userInfo
     * columns, and for SDK user uris their userMeta columns. Neither the app nor the user id moves.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        final int match = match(uri);
        final String appId = getAppIdOrThrow(uri);
        final ContentValues userValues = filterContentValues(contentValues, UserInfo.COLUMN_LIST);
        userValues.remove(UserInfo.UIC_APP_ID);
        userValues.remove(UserInfo.USER_ID);
        final ContentValues metaValues = filterContentValues(contentValues, SdkUser.COLUMN_LIST);
        metaValues.remove(SdkUser.USER_ID);
        final SQLiteDatabase db = database.getWritableDatabase();
        final List<String> userIds = selectUserIds(db, uri, selection, selectionArgs);
        db.beginTransaction();
        try {
            for (String userId : userIds) {
                if (userValues.size() > 0) {
                    db.update(ElementDatabase.Tables.USER_INFO, userValues, UserInfo.UIC_APP_ID + " = ? AND " + UserInfo.USER_ID + " = ?",
                            new String[]{appId, userId});
                }
                if ((match == SDK_USER || match == SDK_USER_ID) && metaValues.size() > 0
                        && db.update(ElementDatabase.Tables.USER_META, metaValues, SdkUser.USER_ID + " = ?", new String[]{userId}) == 0) {
                    final ContentValues row = new ContentValues(metaValues);
                    row.put(SdkUser.USER_ID, userId);
                    db.insertOrThrow(ElementDatabase.Tables.USER_META, null, row);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (!userIds.isEmpty()) {
            notifyObservables(uri);
        }
        return userIds.size();
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                insert(uri, value);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return values.length;
    }

    /**
     * Used when building selections so that a query is narrowed to one app id.
     * @return the selection narrowed to rows of the app id, which the caller passes as the next
     * argument
     */
    private String appendAppIdClause(final String selection, final String appId) {
        final String clause = "ui." + UserInfo.UIC_APP_ID + " = ?";
        return TextUtils.isEmpty(selection) ? clause : "(" + selection + ") AND " + clause;
    }

    /**
     * Keeps only the entries whose keys are in allowedColumns.
     */
    static ContentValues filterContentValues(final ContentValues values, final List<String> allowedColumns) {
        final ContentValues filtered = new ContentValues(values);
        for (String key : values.keySet()) {
            if (!allowedColumns.contains(key)) {
                filtered.remove(key);
            }
        }
        return filtered;
    }

    private String getUserId(final ContentValues values) {
        return values.containsKey(UserInfo.USER_ID) ? values.getAsString(UserInfo.USER_ID) : values.getAsString(SdkUser.USER_ID);
    }

    private void notifyObservables(final Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Adds a condition on deleted rows to a selection before it is used.
     */
    private String appendDeletedClause(final String selection) {
        // a selection on the deleted flag itself (e.g. users marked for deletion) stays as it is
        if (selection != null && selection.contains(SdkUser.IS_DELETED)) {
            return selection;
        }
        final String clause = "(" + SdkUser.IS_DELETED + " IS NULL OR " + SdkUser.IS_DELETED + " = 0)";
        return TextUtils.isEmpty(selection) ? clause : "(" + selection + ") AND " + clause;
    }

    /**
     * @return the user id segment of a user uri, or null for an app uri
     */
    public static String getUserId(final Uri uri) {
        final List<String> segments = uri.getPathSegments();
        return segments.size() > 2 ? segments.get(2) : null;
    }
}
