/*
 * WorkManager job that syncs with the dashboard through a ServiceDispatcher. It deletes users,
 * then syncs users, then syncs sessions, checking for cancellation before and after each step.
 * Whether deletions are reported to the server comes from the markForDeletionEnabled boolean
 * resource.
 */
package com.ralrevan.camera;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralrevan.face.R;

public class DashboardWorker extends Worker implements CloudUtils.SyncTerminator {

    public DashboardWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        ServiceDispatcher sd = new ServiceDispatcher(getApplicationContext(), this);

        if (isStopped()) {
            return Result.failure();
        }

        final boolean shouldInformServer = getApplicationContext().getResources().getBoolean(R.bool.markForDeletionEnabled);
        sd.deleteUsers(shouldInformServer);

        if (isStopped()) {
            return Result.failure();
        }

        sd.syncUsers();

        if (isStopped()) {
            return Result.failure();
        }

        sd.syncSessions();

        // A cancellation after the last step still reports failure, although all steps ran.
        if (isStopped()) {
            return Result.failure();
        }

        return Result.success();
    }

}
