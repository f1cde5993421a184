package com.ralrevan.camera;

/**
 * Whether a user is enrolled for a modality in the local store (ProviderUtil.getEnrollStatus).
 */
enum EnrollStatus {
    NOT_ENROLLED,
    ENROLLED
}
