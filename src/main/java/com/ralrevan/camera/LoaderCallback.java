package com.ralrevan.camera;

/**
 * Told when a model has finished loading.
 */
interface LoaderCallback {
    void onLoaded();
}
