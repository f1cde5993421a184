package com.ralrevan.camera;

/**
 * Implemented by enrollment screens; the UI calls it once the enrolled account is shown as created.
 */
interface IEnrollDelegateCallback {
    void onAccountCreated();
}
