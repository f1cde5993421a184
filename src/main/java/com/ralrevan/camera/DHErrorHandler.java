/*
 * Checks a data holder's face recognition result and records the first failed check on it as an
 * error. NO_FACE means no face was found, INVALID means a check gave no usable result, and FAKE
 * means a check judged the face not real. handleErrors chooses the checks from the holder's run
 * type, and the combined runs chain the single checks. Each single check returns true once it has
 * set an error.
 */
package com.ralrevan.camera;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.ralrevan.facesdk.FaceRecResult;

/**
 * A {@link FaceController.DataHolder} error handler for both {@link FaceAuthController.DataHolder} and
 * {@link GazeController.DataHolder}.
 */
class DHErrorHandler {

    protected static final Logger LOGGER = LogUtils.getLogger();

    static void handleErrors(final FaceController.DataHolder dh) {
        // Run types without a case here leave the holder untouched.
        switch (dh.runType) {
            // ALL runs passive and gaze liveness, then the feature check, even after a liveness
            // error, so setError can be called twice on one holder.
            case ALL:
                handleAllErrors(dh);
                break;
            // GAZE_PASSIVE runs the liveness checks only, with no feature check.
            case GAZE_PASSIVE:
                handleFASAllErrors(dh);
                break;
            case PASSIVE:
                handleFASPassiveError(dh);
                break;
            case FEATURE:
                handleFeatureError(dh);
                break;
            case GAZE:
                handleGazeError(dh);
                break;
            default:
                break;
        }
    }

    static void handleAllErrors(final FaceController.DataHolder dh) {
        handleFASAllErrors(dh);
        handleFeatureError(dh);
    }

    /**
     * Gaze is checked only when every passive check passes, so this pair sets at most one error.
     */
    static void handleFASAllErrors(final FaceController.DataHolder dh) {
        if (handleFASPassiveError(dh)) {
            return;
        }
        handleGazeError(dh);
    }

    /**
     * The order is fixed: cutout, then screen, then print, and each must first be available and
     * then real. The first failure wins. For example, a valid cutout that is not real gives FAKE,
     * and the screen and print results are never read.
     */
    static boolean handleFASPassiveError(final FaceController.DataHolder dh) {
        final FaceRecResult faceRecRes = dh.faceRecResult;

        if (!faceRecRes.isFaceDetected()) {
            FaceController.LOGGER.debug("cutout on DH{}, Face Detection failed on the frame", dh.index);
            dh.setError(FaceController.Error.NO_FACE);
        } else if (!faceRecRes.isFASCutoutAvailable()) {
            FaceController.LOGGER.debug("cutout on DH{}, cutout results are not valid", dh.index);
            dh.setError(FaceController.Error.INVALID);
        } else if (!faceRecRes.isFaceRealCutout()) {
            FaceController.LOGGER.debug("cutout on DH{}, cutout not real", dh.index);
            dh.setError(FaceController.Error.FAKE);
        } else if (!faceRecRes.isFASScreenAvailable()) {
            FaceController.LOGGER.debug("cutout on DH{}, screen results are not valid", dh.index);
            dh.setError(FaceController.Error.INVALID);
        } else if (!faceRecRes.isFaceRealScreen()) {
            FaceController.LOGGER.debug("cutout on DH{}, screen not real", dh.index);
            dh.setError(FaceController.Error.FAKE);
        } else if (!faceRecRes.isFASPrintAvailable()) {
            FaceController.LOGGER.debug("cutout on DH{}, print results are not valid", dh.index);
            dh.setError(FaceController.Error.INVALID);
        } else if (!faceRecRes.isFaceRealPrint()) {
            FaceController.LOGGER.debug("cutout on DH{}, print not real", dh.index);
            dh.setError(FaceController.Error.FAKE);
        } else {
            // No error
            return false;
        }

        return true;
    }

    /**
     * Features are required only when the run type declares them, so a detected face passes in a
     * run type without features.
     */
    static boolean handleFeatureError(final FaceController.DataHolder dh) {
        final FaceRecResult faceRecRes = dh.faceRecResult;

        if (!faceRecRes.isFaceDetected()) {
            FaceController.LOGGER.debug("feature on DH{}, Face Feature failed on the frame", dh.index);
            dh.setError(FaceController.Error.NO_FACE);
        } else if (dh.runType.isFeatureAvailable() && !faceRecRes.isFaceFeaturesAvailable()) {
            FaceController.LOGGER.debug("feature on DH{}, Face Features are all nil on the frame", dh.index);
            dh.setError(FaceController.Error.INVALID);
        } else {
            // No error
            return false;
        }

        return true;
    }

    /**
     * Only GazeController holders carry a corner number, so only they get the realness check.
     * Other holders pass once gaze results are available.
     */
    static boolean handleGazeError(final FaceController.DataHolder dh) {
        final FaceRecResult faceRecRes = dh.faceRecResult;

        if (!faceRecRes.isFaceDetected()) {
            FaceController.LOGGER.debug("gaze on DH{}, Gaze Face Detection failed on the frame", dh.index);
            dh.setError(FaceController.Error.NO_FACE);
        } else if (!faceRecRes.isFASGazeAvailable()) {
            // The gaze coordinates are joined into the message text, so only the holder index
            // fills the placeholder.
            FaceController.LOGGER.debug("gaze on DH{}, Gaze results are not valid: (X, Y) = " + faceRecRes.getGazeX()
                    + ", " + faceRecRes.getGazeY(), dh.index);
            dh.setError(FaceController.Error.INVALID);
        } else if (dh instanceof GazeController.DataHolder) {
            final int cornerNumber = ((GazeController.DataHolder) dh).cornerNumber;
            if (!faceRecRes.isFaceRealGaze(cornerNumber)) {
                FaceController.LOGGER.debug("gaze on DH{}, not real", dh.index);
                dh.setError(FaceController.Error.FAKE);
            } else {
                // No error
                return false;
            }
        } else {
            // No error
            return false;
        }

        return true;
    }
}
