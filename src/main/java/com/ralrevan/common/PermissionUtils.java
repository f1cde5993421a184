package com.ralrevan.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;

import java.util.Arrays;
import java.util.HashSet;

public class PermissionUtils {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared by verifyPermissions and isShowingSystemAppSettings. Results carrying any other
     * request code are ignored.
     */
    private static final int MY_PERMISSIONS_REQUEST = 0x1011;

    /** Check if the specified permission is granted */
    public static boolean isGranted(Context context, String permission) {
        // A missing context is treated as granted.
        if (context == null) {
            LOGGER.debug("!!NO context");
            return true;
        }
        // Below API 23, permissions are granted at install time, so only newer versions are
        // checked at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            LOGGER.debug("!!NO {}", permission);
            return false;
        }
        LOGGER.debug("!!YES {}", permission);
        return true;
    }

    /** Check if the all of the specified permissions are granted */
    public static boolean isGranted(Context context, String[] permissions) {
        for (String permission: permissions) {
            if (!isGranted(context, permission)) return false;
        }
        return true;
    }

    /**
     * The call back from onRequestPermissionsResult of an activity.
     * If the permission is rejected, it shows the app's settings to allow enabling it.
     *
     * @return true if the permission rejected and the app's settings shown.
     */
    public static boolean isShowingSystemAppSettings(
            final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
                // The first denied result opens this app's details page in system settings. An
                // empty grantResults returns false.
                for (int r: grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package" URI with this app's package name selects its own settings
                        // page.
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    public static boolean verifyPermissions(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        HashSet<String> permissionsGranted = new HashSet<>();
        HashSet<String> allPermissions = new HashSet<>();
        // The set drops repeated permissions, so each one is checked and requested once.
        allPermissions.addAll(Arrays.asList(permissions));

        Context c = activity.getBaseContext();
        // check all required dynamic permissions
        for (String req : allPermissions) {
            if (isGranted(c, req)) {
                permissionsGranted.add(req);
            }
        }
        allPermissions.removeAll(permissionsGranted);

        if (allPermissions.size() == 0) {
            // if there is no permission request to make, we are finished.
            return true;
        } else {
            // Make a request for the permissions
            String[] params = new String[allPermissions.size()];
            allPermissions.toArray(params);

            // Display UI and wait for user interaction
            ActivityCompat.requestPermissions(activity, params, MY_PERMISSIONS_REQUEST);
        }
        // False means either a request was made or some permissions are still missing. The answer
        // arrives in the activity's onRequestPermissionsResult, which can forward it to
        // isShowingSystemAppSettings.
        return false;
    }
}
