package com.ralrevan.facesdk;

import android.graphics.Point;

import com.ralrevan.common.base.GsonBase;
import com.whitecryption.jcp.generated.fcam;

import java.util.ArrayList;

/**
 * One face's box, landmarks, features and scores. The engine fills it; Java code here sets only
 * the label.
 */
public class FaceRecResult extends GsonBase {
	public static final int FEATURE_SIZE = 0;

	private ArrayList<Point> mLandmarkPoints = new ArrayList<>();
	private int mTop;
	private int mLeft;
	private int mBottom;
	private int mRight;
	/**
	 * Each instance allocates 256 floats up front.
	 */
	private float[] mFeatures = new float[256];

	/**
	 * Scores set to -1 start there by default. mRealFace, mHeadPoseAngle and mBlurryValue start at
	 * 0.
	 */
	private float mGazeScreenRatioY = -1;
	private float mGazeScreenRatioX = -1;
	private String mLabel;

	private float mRealFace;
	private float mFASCutout = -1;
	private float mFASScreen = -1;
	private float mFASPrint = -1;
	private float mQAScore = -1;
	private float mHeadPoseAngle;
	private float mFASReflection = -1;
	private float mBlurryValue;

	/** a liveness score at or above this counts as real */
	private static final float REAL_THRESHOLD = 0.5f;
	/** how far from the middle a gaze must lie towards a corner */
	private static final float GAZE_MARGIN = 0.04f;

	static {
		// Runs once at class load, before any native method here can be called. initialize runs
		// before __scpClassInit.
		fcam.initialize();
		__scpClassInit();
	}

	public FaceRecResult() {

	}

	/**
	 * The label is stored as given and may be null.
	 */
	public FaceRecResult(String label) {
		mLabel = label;
	}

	static void __scpClassInit() {}

	//Getter/Setter
	public boolean isFaceDetected() {
		return mRight > mLeft && mBottom > mTop;
	}

	public float[] getFaceFeatures() {
		return mFeatures;
	}

	public boolean setFaceFeatures(int idx, float val) {
		if (idx < 0 || idx >= mFeatures.length) {
			return false;
		}
		mFeatures[idx] = val;
		return true;
	}

	public boolean isFaceFeaturesAvailable() {
		for (float f : mFeatures) {
			if (f != 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isFASGazeAvailable() {
		return mGazeScreenRatioX >= 0 && mGazeScreenRatioY >= 0;
	}

	public int[] getFaceRectangle() {
		return new int[]{mLeft, mTop, mRight, mBottom};
	}

	public native ArrayList<Point> getFaceLandmarks();

	public float getGazeY() {
		return mGazeScreenRatioY;
	}

	public float getGazeX() {
		return mGazeScreenRatioX;
	}

	public float getFaceHeadPose() {
		return mHeadPoseAngle;
	}

	public float getBlurryValue() {
		return mBlurryValue;
	}

	public boolean setGazeScreenRatioY(float ratio) {
		mGazeScreenRatioY = ratio;
		return true;
	}

	public boolean setGazeScreenRatioX(float ratio) {
		mGazeScreenRatioX = ratio;
		return true;
	}

	public boolean setRealFace(float real_face) {
		mRealFace = real_face;
		return true;
	}

	/**
	 * Corners are numbered as the gaze UIs place their dots (0 top left, 1 top right, 2 bottom
	 * left, 3 bottom right). The gaze is real for a corner when it lies on that corner's side of
	 * the middle on both axes.
	 */
	public boolean isFaceRealGaze(int ref) {
		if (!isFASGazeAvailable() || ref < 0 || ref > 3) {
			return false;
		}
		final boolean right = ref == 1 || ref == 3, bottom = ref == 2 || ref == 3;
		return (right ? mGazeScreenRatioX - 0.5f : 0.5f - mGazeScreenRatioX) >= GAZE_MARGIN
				&& (bottom ? mGazeScreenRatioY - 0.5f : 0.5f - mGazeScreenRatioY) >= GAZE_MARGIN;
	}

	public boolean isFASCutoutAvailable() {
		return mFASCutout >= 0;
	}

	public boolean setFASCutout(float fas) {
		mFASCutout = fas;
		return true;
	}

	public float getRealFace() {
		return mRealFace;
	}

	public boolean isFaceRealCutout() {
		return mFASCutout >= REAL_THRESHOLD;
	}

	public native float getFASCutout();

	public boolean isFASScreenAvailable() {
		return mFASScreen >= 0;
	}

	public boolean setFASScreen(float fas) {
		mFASScreen = fas;
		return true;
	}

	public native float getFASScreen();

	public boolean isFaceRealScreen() {
		return mFASScreen >= REAL_THRESHOLD;
	}

	public boolean isFASPrintAvailable() {
		return mFASPrint >= 0;
	}

	public boolean setFASPrint(float fas) {
		mFASPrint = fas;
		return true;
	}

	public native float getFASPrint();

	public boolean isFaceRealPrint() {
		return mFASPrint >= REAL_THRESHOLD;
	}

	public boolean setQAScore(float score) {
		mQAScore = score;
		return true;
	}

	public float getQAScore() {
		return mQAScore;
	}

	public native boolean setFASReflection(float fas);

	public native float getFASReflection();

	public native String getLabel();

	public boolean addLandmark(int x, int y) {
		return mLandmarkPoints.add(new Point(x, y));
	}

	/**
	 * The engine's side (the native code set these fields directly): the face box, head pose and
	 * blur.
	 */
	void setFace(int left, int top, int right, int bottom, float headPose, float blurryValue) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
		mHeadPoseAngle = headPose;
		mBlurryValue = blurryValue;
	}
}
