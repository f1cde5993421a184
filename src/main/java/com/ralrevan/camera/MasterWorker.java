package com.ralrevan.camera;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

/**
 * Nearly all behaviour is native. Each load of this class runs scp.initialize() before its own
 * __scpClassInit(), and that order must stay.
 */
public class MasterWorker extends Worker {
	private static final int PERIOD_IN_MINUTE = 0;
	private static final String KEY_DISPATCH_MS = "KEY_DISPATCH_MS";
	private static Delegate sDelegate;
	static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * The master worker's request carries its class name as a tag; the work it queues is tagged
	 * the same.
	 */
	private static final String WORK_TAG = MasterWorker.class.getName();

	static
	{
		scp.initialize();
		__scpClassInit();
	}

	static void __scpClassInit() {}

	/**
	 * Delegate repeats the same static initialisation because it is a separate class and can be
	 * loaded independently.
	 */
	static class Delegate {

		static
		{
			scp.initialize();
			__scpClassInit();
		}

		/**
		 * Queues the dashboard sync, then the uploads, under the master worker's tag, so that
		 * cancel stops them too.
		 */
		void handle (Worker worker) {
			WorkManager.getInstance(worker.getApplicationContext())
					.beginWith(taggedRequest(DashboardWorker.class))
					.then(taggedRequest(CloudWorker.class))
					.enqueue();
		}

		private static OneTimeWorkRequest taggedRequest(Class<? extends ListenableWorker> workerClass) {
			return new OneTimeWorkRequest.Builder(workerClass).setConstraints(getConstraints()).addTag(WORK_TAG).build();
		}
		static void __scpClassInit () {}
	}

	public MasterWorker(Context appContext, WorkerParameters params) {
		super(appContext, params);
	}

	/**
	 * Check to see if there is an active master worker.
	 *
	 * @return true if there is an active master worker enqueued.
	 */
	static boolean isActive() {
		return getActive() != null;
	}

	/**
	 * Dispatch the master worker.
	 */
	static void dispatch() {
		if (isActive()) {
			LOGGER.debug("master worker already active");
			return;
		}
		try {
			WorkManager.getInstance().enqueue(new OneTimeWorkRequest.Builder(MasterWorker.class)
					.setConstraints(getConstraints())
					.setInputData(new Data.Builder().putLong(KEY_DISPATCH_MS, System.currentTimeMillis()).build())
					.build());
		} catch (IllegalStateException e) {
			// WorkManager is not initialized in this process
			LOGGER.warn("dispatch: {}", e.getMessage());
		}
	}

	/**
	 * Cancel the master worker.
	 */
	static void cancel() {
		try {
			WorkManager.getInstance().cancelAllWorkByTag(WORK_TAG);
		} catch (IllegalStateException e) {
			LOGGER.warn("cancel: {}", e.getMessage());
		}
	}

	/**
	 * Return the work tag of the master worker if any.
	 */
	static native String getWorkTag();

	/**
	 * Set delegate for the master worker.
	 */
	static native void setDelegate(Delegate delegate);

	/**
	 * Get the current active master worker.
	 */
	private static WorkInfo getActive() {
		try {
			for (WorkInfo info : WorkManager.getInstance().getWorkInfosByTag(WORK_TAG).get()) {
				if (!info.getState().isFinished()) {
					return info;
				}
			}
		} catch (Exception e) {
			LOGGER.error("getActive: {}", e.toString());
		}
		return null;
	}

	/**
	 * Represent the default constraints for the master worker.
	 */
	private static Constraints getConstraints() {
		return new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
	}

	/**
	 * WorkManager invokes doWork on a background thread, not the UI thread.
	 */
	@Override
	public ListenableWorker.Result doWork() {
		LOGGER.debug("dispatched at {}", getInputData().getLong(KEY_DISPATCH_MS, 0));
		if (sDelegate == null) {
			sDelegate = new Delegate();
		}
		sDelegate.handle(this);
		return ListenableWorker.Result.success();
	}
}
