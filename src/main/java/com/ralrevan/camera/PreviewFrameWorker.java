package com.ralrevan.camera;

import android.os.Process;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;

import java.lang.ref.WeakReference;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Hands camera preview bytes to a background thread and passes the resulting frame to the
 * callback. Frames are dropped while the callback is gone or the thread is stopped.
 */
class PreviewFrameWorker {
    private static final Logger LOGGER = LogUtils.getLogger();

    interface FrameCallback {
        void onCameraFrame(final PreviewFrame frames);
    }

    private WeakReference<FrameCallback> frameCallbackRef;
    // Two frame buffers: the camera writes into one while the worker thread processes the other.
    private volatile boolean mStopThread;
    private Mat[] mFrameMatChain;
    private int mChainIdx = 0;
    private PreviewFrame[] previewFrames;
    private final Object lock = new Object();

    PreviewFrameWorker(FrameCallback callback, int previewWidth, int previewHeight) {
        // Held weakly so the worker thread does not keep the callback alive. Once it has been
        // collected, frames are skipped without notice.
        frameCallbackRef = new WeakReference<>(callback);
        mStopThread = false;
        mFrameMatChain = new Mat[2];
        // Each buffer has height * 3/2 rows of single bytes. For 640x480 that is 720 rows x 640 =
        // 460800 bytes, so each data array should match that size.
        mFrameMatChain[0] = new Mat(previewHeight + previewHeight / 2, previewWidth, CvType.CV_8UC1);
        mFrameMatChain[1] = new Mat(previewHeight + previewHeight / 2, previewWidth, CvType.CV_8UC1);
        // One frame on each buffer; a callback receives the one of the buffer being processed.
        previewFrames = new PreviewFrame[]{new PreviewFrame(mFrameMatChain[0], previewWidth, previewHeight),
                new PreviewFrame(mFrameMatChain[1], previewWidth, previewHeight)};
        // Started from the constructor. The timestamp keeps names distinct between workers.
        new Thread(new CameraWorker(), "CameraWorker_" + System.currentTimeMillis()).start();
    }

    void onPreviewFrameAvailable(byte[] data) {
        synchronized (lock) {
            // Writes into the buffer the worker is not reading. The write happens under the same
            // lock the worker waits on.
            mFrameMatChain[1 - mChainIdx].put(0, 0, data);
            // A notify is not queued. If the worker is busy in the callback, this wakeup is lost
            // and the next frame may overwrite this buffer first.
            lock.notify();
        }
    }

    /**
     * Frees native buffer memory without stopping the thread, so call stop() first.
     */
    void release() {
        if (mFrameMatChain != null) {
            mFrameMatChain[0].release();
            mFrameMatChain[1].release();
        }
        if (previewFrames != null) {
            previewFrames[0].release();
            previewFrames[1].release();
        }
    }

    void stop() {
        // Volatile, and written before the lock is taken: the worker checks it under that lock
        // before it waits, so the notify below can't be lost.
        mStopThread = true;
        LOGGER.debug("Notify thread");
        synchronized (lock) {
            lock.notify();
        }
    }

    private class CameraWorker implements Runnable {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            do {
                // block current thread to wait for new data available
                synchronized (lock) {
                    try {
                        if (!mStopThread) lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!mStopThread) {
                    if (!mFrameMatChain[mChainIdx].empty()) {
                        if (frameCallbackRef.get() != null) {
                            frameCallbackRef.get().onCameraFrame(previewFrames[mChainIdx]);
                        }
                    }

                    // update frame index to switch processing frame
                    mChainIdx = 1 - mChainIdx;
                }

            } while (!mStopThread);
            LOGGER.debug("Finish processing thread");
        }
    }
}
