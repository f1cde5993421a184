/*
 * WorkManager job that runs one cloud sync pass through CloudUtils.exec, serving as its stop
 * signal and context; it also stores the dashboard's upload configuration in preferences.
 */
package com.ralrevan.camera;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralrevan.common.PrefsManager;

public class CloudWorker extends Worker implements CloudUtils.SyncTerminator {

    static final String PREF_GLOBAL_UPLOAD_CONFIG = "com.ralrevan.PREF_GLOBAL_UPLOAD_CONFIG";

    static void setGlobalUploadConfig(Context context, String newValue) {
        PrefsManager.getInstance(context).putValue(CloudWorker.PREF_GLOBAL_UPLOAD_CONFIG, newValue);
    }

    public CloudWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

    }

    @Override
    public Result doWork() {
        // A job cancelled before the pass starts reports failure. Once exec has run, the job
        // reports success even if the pass stopped early.
        if (isStopped()) {
            return Result.failure();
        }

        CloudUtils.exec(this);

        return Result.success();
    }

}
