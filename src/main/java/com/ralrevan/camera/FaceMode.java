package com.ralrevan.camera;

/**
 * Capture flow, chosen from EXTRA_FACE_MODE or EXTRA_LIVENESS_DETECTION (BaseFaceActivity.getMode).
 */
enum FaceMode {
    ORIGINAL,
    GAZE,
    RANGE
}
