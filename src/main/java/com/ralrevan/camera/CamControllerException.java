package com.ralrevan.camera;

/**
 * Thrown by CamController when the camera refuses an operation.
 */
class CamControllerException extends Exception {

    CamControllerException(String message, Throwable cause) {
        super(message, cause);
    }
}
