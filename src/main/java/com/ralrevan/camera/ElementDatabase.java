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
        // Raising the version literal makes SQLiteOpenHelper call onUpgrade with the old and new
        // versions on the next open.
        super(ctx, "element.db", null, 6);
        this.context = ctx;

    }

    static native void __scpClassInit();

    public interface Tables {
        String USER_META = "userMeta";
        String USER_INFO = "userInfo";
        /**
         * userInfo joined with userMeta through userMeta.sdk_user_id
         */
        String SDK_USER = "userInfo AS ui LEFT OUTER JOIN userMeta AS um ON (ui.user_id = um.sdk_user_id)";
    }

    @Override
    public native void onCreate(SQLiteDatabase db);

    /**
     * Creates the per-modality feature columns as a piece of a <b>CREATE TABLE</b> statement
     */
    private static native String createModalityFeatureColumnsForDb();

    @Override
    public native void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    private native void removeAllUserFeatures(SQLiteDatabase db);

    static native int[] getVersionUpgradeSignal(Context context, boolean save);

}
