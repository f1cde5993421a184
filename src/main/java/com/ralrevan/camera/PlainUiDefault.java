package com.ralrevan.camera;

/**
 * The plain UI of the original mode: the shared stencil, gradient and spinner of PlainUiBase.
 * It is no IOriginalUiDelegate, so frames are used as soon as a face appears.
 */
class PlainUiDefault extends PlainUiBase {

    PlainUiDefault(BaseCameraActivity activity) {
        super(activity);
    }
}
