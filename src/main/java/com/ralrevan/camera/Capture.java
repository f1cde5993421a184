package com.ralrevan.camera;

/**
 * One captured image: its encoded image data and the tag it was taken under.
 */
public class Capture {

    /**
     * Receives the captures of one session together with its status.
     */
    public interface CaptureCallback extends FDController.RecognitionCallback {
        void imageCaptured(Capture[] captures, String status);
    }

    public String tag;
    public byte[] data;
}
