package com.ralrevan.camera;

/**
 * What a Session records: an enrollment or a verification.
 */
enum SessionType {
    ENROLL,
    AUTH
}
