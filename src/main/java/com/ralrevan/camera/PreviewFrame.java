package com.ralrevan.camera;

import com.ralrevan.common.image.MatUtils;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Wraps one YUV preview Mat. gray() reuses an internal Mat, while the color methods return new
 * Mats.
 */
class PreviewFrame
{
	interface SingleFrameCallback
	{
		void onSingleFrame(Mat frame);
	}
	private    Mat yuvMat;
	private    Mat grayMat;
	private    int width;
	private    int height;

	PreviewFrame(Mat yuv, int width, int height)
	{
		this.yuvMat = yuv;
		this.grayMat = new Mat();
		this.width = width;
		this.height = height;
	}

	/**
	 * Rotates a landscape frame into portrait, releasing the original frame.
	 * @param liveFrame the image from feed
	 * @param isFrontFacing is camera front facing or not
	 * @param degreeToRotate rotation of the frame
	 * @return frame already in portrait
	 */
	static Mat getPortrait(Mat liveFrame, boolean isFrontFacing, int degreeToRotate)
	{
		if (MatUtils.isLandscape(liveFrame))
		{
			// Front camera rotates +90 unless the rotation is 270. Back camera rotates +90 only
			// when it is 270.
			boolean audiRotationFix = isFrontFacing ? (270 != degreeToRotate) : (270 == degreeToRotate);
			Mat rotated = audiRotationFix ? MatUtils.rotate90(liveFrame) : MatUtils.rotateM90(liveFrame);
			// The landscape input is released, so callers must use only the returned Mat. Portrait
			// input is returned unchanged.
			liveFrame.release();
			liveFrame = rotated;
		}
		return liveFrame;
	}

	/**
	 * Get a live frame, in BGR color, from the camera's NV21 layout.
	 * Each call creates a new Mat, so the caller owns the returned frame.
	 */
	Mat colorBgr()
	{
		Mat bgr = new Mat(width, height, CvType.CV_8UC3);
		Imgproc.cvtColor(yuvMat, bgr, Imgproc.COLOR_YUV2BGR_NV21);
		return bgr;
	}

	/**
	 * Get a live frame converted from the NV12 layout into 3 channels.
	 */
	Mat colorNv12()
	{
		Mat nv = new Mat();
		Imgproc.cvtColor(yuvMat, nv, Imgproc.COLOR_YUV2RGB_NV12, 3);
		return nv;
	}
	/**
	 * Get a live frame, in grey color by getting 8 bit data from color grey.
	 * PreviewFrame internally re uses grey Mat, so your BaseFaceActivity must NOT hold on this Mat
	 * reference (eg list.add(grey))
	 */
	Mat gray()
	{
		// An empty yuvMat has no channel to extract
		if (0 == yuvMat.cols() || 0 == yuvMat.rows())
		{
			// With an empty yuvMat, the previous or empty grayMat is returned uncropped.
			return grayMat;
		}
		Core.extractChannel(yuvMat, grayMat, 0);
		// Crops to height rows and width columns. The submat shares grayMat's data, so it changes
		// on the next gray() call and becomes invalid after release().
		return grayMat.submat(0, height, 0, width);
	}

	/**
	 * Call this when the preview frames are no longer used.
	 */
	void release()
	{
		// Mats returned by colorBgr or colorNv12 are not released here and belong to the caller.
		if (null != yuvMat) yuvMat.release();
		if (null != grayMat) grayMat.release();
	}
}
