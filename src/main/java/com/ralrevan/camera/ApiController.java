package com.ralrevan.camera;

import android.app.Activity;
import android.content.Intent;

import com.ralrevan.common.log.Logger;
import com.ralrevan.common.text.ComTextUtils;
import com.whitecryption.jcp.generated.scp;

/**
 * Base for each API flow. The constructor resolves the user, then runs the id, API and action
 * checks in that order.
 */
@SuppressWarnings("unused")
class ApiController {

    final BaseModelMeta meta;
    final UserInfo userInfo;
    final String api;

    static final Logger LOGGER = null;

    Intent resultIntent;
    String result;

    private int messageResId;

    static {
        // Native setup must finish before any native method of this class is called.
        scp.initialize();
        __scpClassInit();
    }

    ApiController(final Activity activity, final String api, final BaseModelMeta meta) {
        this.api = api;
        this.meta = meta;

        final String element_user_id = activity.getIntent().getStringExtra("com.ralrevan.EXTRA_ELEMENT_USER_ID");

        String access_app_key = activity.getIntent().getStringExtra("com.ralrevan.EXTRA_USER_APP_ID");

        // A blank app id falls back to the package name. It is written back to the intent so later
        // reads see the same value.
        if( ComTextUtils.isEmptyOrWhitespace(access_app_key)){
            access_app_key = activity.getPackageName();
            activity.getIntent().putExtra("com.ralrevan.EXTRA_USER_APP_ID", access_app_key);
        }

        // May yield null, and AuthApi then takes the user id from the intent.
        userInfo = ProviderUtil.getUser(activity.getBaseContext(), access_app_key, element_user_id);

        // The checks run last so they see the final userInfo and intent extras.
        checkIds(activity);
        checkApiSupport();
        checkAction(activity);
    }

    static native void __scpClassInit();

    private native void checkAction(final Activity activity);

    private native void checkApiSupport();

    // ensure we have/got values from Client App (INTENT)
    private native void checkIds(final Activity activity);

    native void onActivityFinish(final Activity activity);

    native void onActivityResume(final Activity activity);

    native void setResult(final Activity activity, final int resultCode, final String resultString, final int toast);
}
