package com.ralrevan.camera;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ralrevan.common.io.ResourceIOUtils;
import com.ralrevan.face.R;
import com.whitecryption.jcp.generated.scp;

import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.List;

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

    /** the last countdown ended; the holders' results are verified once */
    private boolean gazesDone;
    private boolean verifying;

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

    static void __scpClassInit() {
    }

    // accessors for GazeController$1 and $DataHolder$1; the others are native
    static native void access$001(GazeController controller);

    static IGazeUiDelegate.GazeConfig access$100(GazeController controller) {
        return controller.config;
    }

    static native long access$200(GazeController controller);

    static boolean access$300(GazeController controller) {
        return controller.ultraActive;
    }

    static native long access$400(GazeController controller);

    static native long access$402(GazeController controller, long value);

    static int access$500(GazeController controller) {
        return controller.ultraGazeCurDhIndex;
    }

    static native int access$508(GazeController controller);

    /**
     * One holder a corner of the sequence, or in the ultra mode one a frame that fits a corner's
     * countdown at ultraFrameInterval; each holder is told the corner it is taken at.
     */
    private DataHolder[] initDataHolders() {
        final int[] sequence = config.sequence;
        final int perDot = config.isUltra()
                ? Math.max(1, (config.waveTicks - 1) * config.waveTickInterval / config.ultraFrameInterval) : 1;
        final DataHolder[] holders = initDataHolders(sequence.length * perDot);
        for (int i = 0; i < holders.length; i++) {
            holders[i].cornerNumber = sequence[i / perDot];
        }
        return holders;
    }

    /**
     * Also called by FaceController's constructor, before the config is read.
     */
    DataHolder[] initDataHolders(int size) {
        final DataHolder[] holders = new DataHolder[size];
        for (int i = 0; i < size; i++) {
            holders[i] = new DataHolder(RunType.ALL, i, this);
        }
        return holders;
    }

    private int holdersPerDot() {
        return dhArray.length / config.sequence.length;
    }

    /**
     * A new face starts the gaze over: the frame itself is not used, the holders are new and
     * the UI starts the first dot (startDoingGaze) once its animation ends.
     */
    @Override
    synchronized void onFaceDetected(Mat image) {
        image.release();
        currGazeDotIndex = -1;
        gazesDone = false;
        verifying = false;
        dhArray = initDataHolders();
        curDh = dhArray[0];
    }

    /**
     * Called when the countdown of a dot has ended, count being the dots done so far: moves to the
     * next dot, and after the last one verifies the holders.
     */
    protected void onCountdownFinish(int count) {
        if (count < config.sequence.length) {
            moveToNextGazeDot();
            return;
        }
        synchronized (this) {
            if (gazesDone) {
                return;
            }
            gazesDone = true;
        }
        controllerReport.put("gazeMs", SystemClock.elapsedRealtime() - gazeInitialTime);
        verifyWhenReady();
    }

    /**
     * Verifies once, after the last countdown and once no holder's frame is still being run.
     */
    private void verifyWhenReady() {
        synchronized (this) {
            if (!gazesDone || verifying) {
                return;
            }
            if (!config.isUltra()) {
                for (FaceController.DataHolder dh : dhArray) {
                    if (dh.mat != null && dh.faceRecResult == null) {
                        return;
                    }
                }
            }
            verifying = true;
        }
        verifyFeatures();
    }

    /**
     * Ultra frames are run now, in UltraGazeVerificationTask; others were run as they came.
     */
    @Override
    void verifyFeatures() {
        if (!config.isUltra()) {
            verifyGaze();
            return;
        }
        final int perDot = holdersPerDot();
        final List<FaceController.DataHolder> filled = new ArrayList<>();
        for (int i = 0; i < dhArray.length; i++) {
            if (dhArray[i].mat != null) {
                filled.add(dhArray[i]);
            } else if (i % perDot == 0) {
                // a corner without any frame
                verifyGaze();
                return;
            }
        }
        dhArray = filled.toArray(new FaceController.DataHolder[0]);
        new UltraGazeVerificationTask(this, new GazeController$2(this)).execute();
    }

    /**
     * The gaze rule first (every corner's frame has a face looking at that corner), then the
     * features against the enrolled user's.
     */
    void verifyGaze() {
        if (isNoError()) {
            super.verifyFeatures();
        }
    }

    /**
     * The first error of the holders, in the order the corners were shown; a holder that got no
     * frame counts as no face.
     */
    Error gazeError() {
        for (FaceController.DataHolder dh : dhArray) {
            final Error error = dh.mat == null ? Error.NO_FACE : dh.error;
            if (error != Error.NO_ERROR) {
                LOGGER.debug("gaze DH{} at corner {}: {}", dh.index, ((DataHolder) dh).cornerNumber, error);
                return error;
            }
        }
        return Error.NO_ERROR;
    }

    boolean isNoError() {
        final Error error = gazeError();
        if (error == Error.NO_ERROR) {
            return true;
        }
        if (error == Error.NO_FACE) {
            ((AuthCallback) recognitionCallback).noFace();
        } else {
            ((AuthCallback) recognitionCallback).fakeFace();
        }
        return false;
    }

    /**
     * Shows the next dot of the sequence; past the last one it stays.
     */
    final void moveToNextGazeDot() {
        if (currGazeDotIndex + 1 >= config.sequence.length) {
            return;
        }
        currGazeDotIndex++;
        curDh = dhArray[currGazeDotIndex * holdersPerDot()];
        host.runOnUiThread(new GazeController$1(this));
    }

    /**
     * The UI asks for the frame of the current dot; in the ultra mode the frames of the dot follow
     * one another at ultraFrameInterval until the dot's countdown ends.
     */
    @Override
    public void captureFaceFrame() {
        if (currGazeDotIndex < 0) {
            return;
        }
        if (config.isUltra()) {
            ultraGazeCurDhIndex = currGazeDotIndex * holdersPerDot();
            ultraActive = true;
        }
        recognitionCallback.setSingleFrameCallback(curDh);
    }

    @Override
    public void onOneGazeDone() {
        ultraActive = false;
        // a countdown stopped before the gaze started counts for nothing
        if (currGazeDotIndex >= 0) {
            onCountdownFinish(currGazeDotIndex + 1);
        }
    }

    /**
     * The UI is ready: the countdowns start at the current dot (the first one unless an
     * enrollment keeps its place).
     */
    @Override
    public void startDoingGaze() {
        config.reset();
        gazeInitialTime = SystemClock.elapsedRealtime();
        if (currGazeDotIndex < 0) {
            currGazeDotIndex = 0;
        }
        curDh = dhArray[currGazeDotIndex * holdersPerDot()];
        host.runOnUiThread(new GazeController$1(this));
    }

    /**
     * A holder's frame has been run (count holders so far); the last one may complete the gaze.
     */
    void onCompleted(DataHolder dh, int count) {
        LOGGER.debug("gaze DH{} of {} at corner {}: {}", dh.index, count, dh.cornerNumber, dh.error);
        verifyWhenReady();
    }

    static class DataHolder extends FaceController.DataHolder<GazeController> {
        int cornerNumber;

        static {
            scp.initialize();
            __scpClassInit();
        }

        DataHolder(RunType runType, int index, GazeController controller) {
            super(runType, index, controller);
        }

        static void __scpClassInit() {
        }

        /**
         * The frame is run through the engine at once; in the ultra mode it is kept for
         * UltraGazeVerificationTask and the next frame of the corner is asked for later.
         */
        @Override
        public void onSingleFrame(Mat frame) {
            mat = frame;
            final GazeController ctrl = faceController;
            if (!ctrl.config.isUltra()) {
                ctrl.runDataHolderCall(new FaceController.DataHolder[]{this});
                ctrl.onCompleted(this, index + 1);
                return;
            }
            ctrl.ultraGazeCurDhIndex++;
            if (ctrl.ultraActive && ctrl.ultraGazeCurDhIndex % ctrl.holdersPerDot() != 0) {
                new Handler(Looper.getMainLooper()).postDelayed(new GazeController$DataHolder$1(this),
                        ctrl.config.ultraFrameInterval);
            }
        }

        @Override
        String getFileNameSuffix() {
            return "gaze_" + index + "_corner" + cornerNumber;
        }
    }
}
