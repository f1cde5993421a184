package com.ralrevan.camera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

import java.util.List;

/**
 * Content provider for SDK user records. All query, insert, update and delete handling lives in
 * native methods.
 */
public class ElementProvider extends ContentProvider {
    private static final String CONTENT_AUTHORITY = null;
    public static final Uri BASE_CONTENT_URI = null;
    private static final String CONTENT_TYPE = null;
    private static final String CONTENT_ITEM_TYPE = null;

    /**
     * These constants are plain null or 0 here. Any other values must come from native code.
     */
    static final Logger LOGGER = null;
    private static final int SDK_USER = 0;
    private static final int SDK_USER_ID = 0;
    private static final int USER_INFO = 0;
    private static final int USER_INFO_ID = 0;
    private UriMatcher uriMatcher;
    private ElementDatabase database;

    static {
        // initialize must run before __scpClassInit when the class loads.
        scp.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();

    @Override
    public native boolean onCreate();

    private native UriMatcher buildUriMatcher();

    private native long insertUser(SQLiteDatabase db, ContentValues values, final ContentValues contentValues);

    @Override
    public native Uri insert(Uri uri, ContentValues values);

    private static native String getAppIdOrThrow(final Uri uri);

    @Override
    public native Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    private native Cursor setNotificationUriOnCursor(final Uri uri, final Cursor cursor);

    @Override
    public native String getType(Uri uri);

    @Override
    public native int delete(Uri uri, String s, String[] strings);

    @Override
    public native int update(Uri uri, ContentValues contentValues, String s, String[] strings);

    @Override
    public native int bulkInsert(Uri uri, ContentValues[] values);

    /**
     * Used when building selections so that a query is narrowed to one app id.
     */
    private native String appendAppIdClause(final String selection, final String auth_app_id);

    /**
     * Keeps only the entries whose keys are in allowedColumns.
     */
    static native ContentValues filterContentValues(final ContentValues values, final List<String> allowedColumns);

    private native String getUserId(final ContentValues values);

    private native void notifyObservables(final Uri uri);

    /**
     * Adds a condition on deleted rows to a selection before it is used.
     */
    private native String appendDeletedClause(final String selection);

    public static native String getUserId(final Uri uri);
}
