/*
 * Shared base for the plain face-camera UI delegates, holding the activity and the views they
 * animate. initUi must run first: it includes the stencil layout, caches the stencil text, face
 * gradient, loading bar and fade animations, and also includes the progress ring when the activity
 * implements IEnrollDelegateCallback. Detecting a face fades the gradient in, and losing it fades
 * the gradient out and restores the match prompt. Enrollment progress is animated onto the ring,
 * and reaching 100 tells the activity the account is created once that animation ends. destroyUi
 * clears the activity, which pending listeners check before calling back.
 */
package com.ralrevan.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.ralrevan.face_cam.R;

abstract class PlainUiBase implements IFaceUiDelegate {
	protected static final Logger LOGGER = LogUtils.getLogger();

	BaseCameraActivity activity;
	//for FaceGradient UI
	TextView stencilText;
	View faceGradient;
	ProgressBar loadingProgressBar;
	boolean isEnroll = false;
	//for Fade-in Fade-out animation
	private Animation animFadeIn;
	private Animation animFadeOut;
	//for Enroll UI
	private ProgressBar enrollProgressBar;

	PlainUiBase(BaseCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_element_camera;
	}

	@Override
	public void initUi() {
		activity.includeLayout(R.layout.layout_face_stencil);
		stencilText = activity.findViewById(R.id.stencilText);
		stencilText.setText(R.string.msg_matchFace);

		animFadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		animFadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		faceGradient = activity.findViewById(R.id.faceGradient);
		loadingProgressBar = activity.findViewById(R.id.loadingProgressBar);
		loadingProgressBar.bringToFront();
	    // Enroll mode is decided once, by the activity's type; enrollProgressBar is only assigned
	    // in this mode, so onEnrollProgressUpdated relies on it.
	    isEnroll = (activity instanceof IEnrollDelegateCallback);
        if (isEnroll) {
            activity.includeLayout(R.layout.layout_progress_ring);
            enrollProgressBar = activity.findViewById(R.id.progressBar);
            enrollProgressBar.setMax(100);
        }
	}

	@Override
	public void destroyUi() {
		activity = null;
	}

	@Override
	public void onDetectionBoundReady (Rect bound) {
		//not in use for this UI app
	}

	@Override
	public void doOnFaceMovedAway() {
		// Resetting and clearing before starting lets a new fade interrupt one already running
		// instead of continuing from its midpoint.
		animFadeOut.reset();
		faceGradient.clearAnimation();
		faceGradient.startAnimation(animFadeOut);
		stencilText.setText(R.string.msg_matchFace);
	}

	@Override
	public void doOnFaceDetected() {
		animFadeIn.reset();
		faceGradient.setVisibility(View.VISIBLE);
		faceGradient.clearAnimation();
		faceGradient.startAnimation(animFadeIn);
	}

	@Override
	public void onEnrollProgressUpdated (int progress) {
		// Create smooth animation for the progress bar
		ObjectAnimator animation = ObjectAnimator.ofInt(enrollProgressBar, "progress", enrollProgressBar.getProgress(), progress);
		// Each update animates from the bar's current progress, e.g. 40 to 70 over 300 ms, so
		// successive updates chain smoothly.
		animation.setDuration(300); // 0.3 second
		animation.setInterpolator(new DecelerateInterpolator());
		animation.start();
		//notify account creation once the final progress animation ends
		if (progress >= 100) {
			animation.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (null != activity && activity instanceof IEnrollDelegateCallback)
					{
						((IEnrollDelegateCallback)activity).onAccountCreated();
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}
	}
}
