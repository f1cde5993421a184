/*
 * SQLite helper for element.db at schema version 6. It holds a userInfo table of per-app user
 * names and extras, and a userMeta table of per-user flags with one feature blob and one extras
 * column per modality. SDK_USER joins the two, so a query sees each user with its meta. An upgrade
 * drops both tables and recreates them, which discards every stored user.
 */
package com.ralrevan.camera;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.whitecryption.jcp.generated.scp;

public class ElementDatabase extends SQLiteOpenHelper {

    private static final String T_TAG = null;

    private Context context;

    private final static String DATABASE_NAME = null;
    private final static int DATABASE_VERSION = 0;
    private static final String VERSION_DELIMITER = null;
    private static final String VERSION_UPGRADE_SIGNAL = null;

    static {
        scp.initialize();
        __scpClassInit();
    }

    public ElementDatabase(Context ctx) {
        super(ctx, "element.db", null, 6);
        this.context = ctx;

    }

    static void __scpClassInit() {}

    public interface Tables {
        String USER_META = "userMeta";
        String USER_INFO = "userInfo";
        /**
         * userInfo joined with userMeta through userMeta.sdk_user_id
         */
        String SDK_USER = "userInfo AS ui LEFT OUTER JOIN userMeta AS um ON (ui.user_id = um.sdk_user_id)";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each app and user id pair has one row. Inserting a duplicate pair replaces the old row
        // through ON CONFLICT REPLACE.
        db.execSQL("CREATE TABLE " + Tables.USER_INFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UserInfo.UIC_APP_ID + " TEXT NOT NULL, " + UserInfo.USER_ID + " TEXT NOT NULL, "
                + UserInfo.NAME1 + " TEXT, " + UserInfo.NAME2 + " TEXT, " + UserInfo.EXTRAS + " TEXT, "
                + "UNIQUE (" + UserInfo.UIC_APP_ID + ", " + UserInfo.USER_ID + ") ON CONFLICT REPLACE)");
        // The user id key also replaces on conflict, and the three flags start at 0.
        db.execSQL("CREATE TABLE " + Tables.USER_META + " (" + SdkUser.USER_ID + " TEXT PRIMARY KEY ON CONFLICT REPLACE, "
                + SdkUser.IS_POSTED + " INTEGER NOT NULL DEFAULT 0, " + SdkUser.IS_DELETED + " INTEGER NOT NULL DEFAULT 0, "
                + SdkUser.NEED_TO_UPDATE_EXTRA_INFO + " INTEGER NOT NULL DEFAULT 0, " + SdkUser.EXTRAS + " TEXT, "
                + createModalityFeatureColumnsForDb() + ")");
    }

    /**
     * Creates the per-modality feature columns as a piece of a <b>CREATE TABLE</b> statement
     */
    private static String createModalityFeatureColumnsForDb() {
        final StringBuilder columns = new StringBuilder();
        // The two column arrays are paired by index. For example, modalities f1 and f2 with extras
        // e1 and e2 give "f1 BLOB, e1 TEXT, f2 BLOB, e2 TEXT".
        for (int i = 0; i < SdkUser.MODALITY_COLUMNS.length; i++) {
            columns.append(i == 0 ? "" : ", ").append(SdkUser.MODALITY_COLUMNS[i]).append(" BLOB, ")
                    .append(SdkUser.MODALITY_EXTRA_COLUMNS[i]).append(" TEXT");
        }
        return columns.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_META);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_INFO);
        onCreate(db);
    }

    private native void removeAllUserFeatures(SQLiteDatabase db);

    static native int[] getVersionUpgradeSignal(Context context, boolean save);

}
