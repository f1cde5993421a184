package com.ralrevan.camera;

import android.app.Activity;

import com.ralrevan.common.io.ResourceIOUtils;
import com.ralrevan.face.R;
import com.whitecryption.jcp.generated.scp;

import org.opencv.core.Mat;

class GazeController extends FaceController implements IGazeUiDelegate.Callback {

    private final IGazeUiDelegate.GazeConfig config;
    private long gazeInitialTime = 0;
    /**
     * -1 means no gaze dot has started yet. GazeEnrollController turns it into 0 on the first
     * detected face.
     */
    int currGazeDotIndex = -1;
    private long gazeFrameTime = 0;

    private int ultraGazeCurDhIndex = 0;

    private boolean ultraActive;

    final Activity host;

    // loads the native bindings of this class
    static {
        scp.initialize();
        __scpClassInit();
    }

    /**
     * Uses the gaze_auth raw resource as the gaze config.
     */
    GazeController(FDController.RecognitionCallback recognitionCallback, IFaceUiDelegate uiDelegate) {
        this(recognitionCallback, uiDelegate, R.raw.gaze_auth);
    }

    GazeController(FDController.RecognitionCallback recognitionCallback, IFaceUiDelegate uiDelegate, int id) {
        super(recognitionCallback, uiDelegate, 1);

        // Fails before any config is read if the delegate cannot run gaze UI.
        if (!(uiDelegate instanceof IGazeUiDelegate)) {
            throw new RuntimeException("must implement IGazeUiDelegate");
        }

        // Activity
        host = recognitionCallback.getActivity();
        // config
        byte[] gazeConfigBytes = ResourceIOUtils.readRawResource(host.getBaseContext(), id);
        // The resource bytes are decoded with the platform default charset.
        IGazeUiDelegate.GazeConfig c = IGazeUiDelegate.GazeConfig.fromJson(new String(gazeConfigBytes),
                IGazeUiDelegate.GazeConfig.class);
        // The parsed config is copied into a fresh instance through initWith. That draws myDots
        // and fills sequence when the JSON leaves it out.
        config = new IGazeUiDelegate.GazeConfig();
        config.initWith(c);
        // ui
        ((IGazeUiDelegate) uiDelegate).init(this, config);

        // dh
        dhArray = initDataHolders();
        // curDh starts at the first holder. initDataHolders must return at least one element, or
        // this throws.
        curDh = dhArray[0];
    }

    static native void __scpClassInit();

    // accessors called from the native runnables
    static native void access$001(GazeController controller);

    static native IGazeUiDelegate.GazeConfig access$100(GazeController controller);

    static native long access$200(GazeController controller);

    static native boolean access$300(GazeController controller);

    static native long access$400(GazeController controller);

    static native long access$402(GazeController controller, long value);

    static native int access$500(GazeController controller);

    static native int access$508(GazeController controller);

    private native DataHolder[] initDataHolders();

    native DataHolder[] initDataHolders(int size);

    @Override
    synchronized native void onFaceDetected(Mat image);

    protected native void onCountdownFinish(int count);

    @Override
    native void verifyFeatures();

    native boolean isNoError();

    final native void moveToNextGazeDot();

    @Override
    public native void captureFaceFrame();

    @Override
    public native void onOneGazeDone();

    @Override
    public native void startDoingGaze();

    native void onCompleted(DataHolder dh, int ret);

    static class DataHolder extends FaceController.DataHolder<GazeController> {
        int cornerNumber;

        static {
            scp.initialize();
            __scpClassInit();
        }

        DataHolder(RunType runType, int cornerNumber, GazeController controller) {
            super(runType, cornerNumber, controller);
        }

        static native void __scpClassInit();

        @Override
        public native void onSingleFrame(Mat frame);

        @Override
        native String getFileNameSuffix();
    }
}
