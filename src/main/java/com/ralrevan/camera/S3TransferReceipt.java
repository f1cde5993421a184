/*
 * Reports the outcome of one S3 step as a Result, with optional returned bytes and free-form tags.
 */
package com.ralrevan.camera;

import java.util.HashMap;
import java.util.Map;

// a class for transferring receipt within a process
class S3TransferReceipt {
    /**
     * STARTED also serves as the pass value of the upload checks, not only as a state in progress.
     */
    enum Result {
        STARTED,
        SUCCESSFUL,
        CANCELED,
        FAILED,
        ERROR_MISSING_BUCKET,
        ERROR_MISSING_KEY,
        ERROR_MISSING_CONTENT_TYPE,
        INVALID_FILE,
        INVALID_CLIENT,
        INVALID_UPLOAD,
        TIMEOUT,
        EXCEPTION,
        KEY_UPDATED,        // data exists but modified
        KEY_NO_CHANGE,      // data exists with the same
        EXISTS,             // key exists
        NOT_AVAILABLE
    }

    int id;
    Result result;
    byte[] data;
    final Map<String, Object> tags;

    S3TransferReceipt() {
        this(Result.STARTED);
    }

    S3TransferReceipt(final Result result) {
        // -1 marks a receipt that has no transfer id.
        this.id = -1;
        this.result = result;
        this.tags = new HashMap<>();
    }

    boolean isMissing() {
        // Only a missing key counts; a missing bucket is a different Result.
        return result == Result.ERROR_MISSING_KEY;
    }

    boolean isSuccessful() {
        return result == Result.SUCCESSFUL;
    }

    boolean isTimeout() {
        return result == Result.TIMEOUT;
    }
}
