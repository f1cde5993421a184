package com.ralrevan.camera;

/**
 * The step of an enrollment that EnrollApi reports.
 */
enum EnrollStage {
    CAPTURE,
    PROCESS,
    SAVE
}
