package com.ralrevan.facesdk;

import android.graphics.Point;

import com.ralrevan.common.base.GsonBase;
import com.whitecryption.jcp.generated.fcam;

import java.util.ArrayList;

/**
 * One face's box, landmarks, features and scores. Every accessor is native, and Java code here
 * sets only the label.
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
	public FaceRecResult(String lable) {
		mLabel = lable;
	}

	static native void __scpClassInit();

	//Getter/Setter
	public native boolean isFaceDetected();

	public native float[] getFaceFeatures();

	public native boolean setFaceFeatures(int idx, float val);

	public native boolean isFaceFeaturesAvailable();

	public native boolean isFASGazeAvailable();

	public native int[] getFaceRectangle();

	public native ArrayList<Point> getFaceLandmarks();

	public native float getGazeY();

	public native float getGazeX();

	public native float getFaceHeadPose();

	public native float getBlurryValue();

	public native boolean setGazeScreenRatioY(float ratio);

	public native boolean setGazeScreenRatioX(float ratio);

	public native boolean setRealFace(float real_face);

	public native boolean isFaceRealGaze(int ref);

	public native boolean isFASCutoutAvailable();

	public native boolean setFASCutout(float fas);

	public native float getRealFace();

	public native boolean isFaceRealCutout();

	public native float getFASCutout();

	public native boolean isFASScreenAvailable();

	public native boolean setFASScreen(float fas);

	public native float getFASScreen();

	public native boolean isFaceRealScreen();

	public native boolean isFASPrintAvailable();

	public native boolean setFASPrint(float fas);

	public native float getFASPrint();

	public native boolean isFaceRealPrint();

	public native boolean setQAScore(float score);

	public native float getQAScore();

	public native boolean setFASReflection(float fas);

	public native float getFASReflection();

	public native String getLabel();

	public native boolean addLandmark(int index, int angle);

}
