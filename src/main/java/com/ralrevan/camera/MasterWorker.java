package com.ralrevan.camera;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

/**
 * Nearly all behaviour is native. Each load of this class runs scp.initialize() before its own
 * __scpClassInit(), and that order must stay.
 */
public class MasterWorker extends Worker {
	private static final int PERIOD_IN_MINUTE = 0;
	private static final String KEY_DISPATCH_MS = null;
	private static Delegate sDelegate;
	static final Logger LOGGER = null;

	static
	{
		scp.initialize();
		__scpClassInit();
	}

	static native void __scpClassInit();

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

		native void handle (Worker worker);
		static native void __scpClassInit ();
	}

	public MasterWorker(Context appContext, WorkerParameters params) {
		super(appContext, params);
	}

	/**
	 * Check to see if there is an active master worker.
	 *
	 * @return true if there is an active master worker enqueued.
	 */
	static native boolean isActive();

	/**
	 * Dispatch the master worker.
	 */
	static native void dispatch();

	/**
	 * Cancel the master worker.
	 */
	static native void cancel();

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
	private static native WorkInfo getActive();

	/**
	 * Represent the default constraints for the master worker.
	 */
	private static native Constraints getConstraints();

	/**
	 * WorkManager invokes doWork on a background thread, not the UI thread.
	 */
	@Override
	public native ListenableWorker.Result doWork();
}
