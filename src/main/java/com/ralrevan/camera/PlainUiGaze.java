package com.ralrevan.camera;

import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrevan.common.CountDownTicker;
import com.ralrevan.face.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sequence: pulse the dot, fade out the curtain, call startDoingGaze, then for each requested
 * corner move the dot there and run a countdown on that corner.
 */
class PlainUiGaze extends PlainUiBase implements IGazeUiDelegate {
    private IGazeUiDelegate.GazeConfig config;

    //value tracks the current ongoing gaze, value range between 0 and 3, representing all 4 corners
    //-1 means no current gaze
    private int currGazeCorner = -1;
    //flag indicating if the current gaze is the last in all
    private boolean isCurrLastGaze = false;
    //callback interface to notify BaseFaceActivity facial frame needs to be collected
    private IGazeUiDelegate.Callback callback;
    //Following fields are used for gaze animation
    //List of 4 corner View to tick down count for each gaze
    private List<TextView> cornerViewList;
    //circle gaze dot indicating current gaze position
    private View gazeTransitionDot;
    //absolute starting and ending coordinate of gazeTransitionDot, should be calculated once only
    private int gazeOriginX;
    private int gazeOriginY;
    //current x y coordinate, relative to gazeOriginX & gazeOriginY
    private int gazeX;
    private int gazeY;
    //internal implementation of CountDownTicker
    private GazeTimer gazeTimer;

    /**
     * Constructor
     *
     * @param activity instance of Activity
     */
    PlainUiGaze(BaseFaceActivity activity) {
        super(activity);
    }

    @Override
    public void init(IGazeUiDelegate.Callback callback, IGazeUiDelegate.GazeConfig config) {
        this.callback = callback;
        this.config = config;
    }

    @Override
    public void initUi() {
        super.initUi();
        activity.includeLayout(R.layout.layout_gaze);
        Point screenSize = activity.getScreenSize();
        int deviceX = screenSize.x;
        int deviceY = screenSize.y;
        //init gaze coordinate and also gazeTransitionDot
        int dotSize = activity.getResources().getDimensionPixelSize(R.dimen.gaze_dot_size);
        int dotTopOffset = activity.getResources().getDimensionPixelSize(R.dimen.gaze_dot_top_offset);
        // Centres the dot horizontally, and vertically shifted down by dotTopOffset. For example,
        // 1080x1920 with dotSize 40 and offset 100 gives origin (520, 1040).
        gazeOriginX = (deviceX - dotSize) / 2;
        gazeOriginY = dotTopOffset + (deviceY - dotSize) / 2;
        //The red dot is added to the same parent as 4 corner counters
        FrameLayout.LayoutParams r = new FrameLayout.LayoutParams(dotSize, dotSize);
        r.leftMargin = gazeOriginX;
        r.topMargin = gazeOriginY;
        gazeTransitionDot = new View(activity.getBaseContext());
        gazeTransitionDot.setLayoutParams(r);
        gazeTransitionDot.setBackgroundResource(R.drawable.gaze_dot);
        // Tags hold absolute positions. moveGazeDot subtracts the dot's tag from a corner's tag to
        // get a translation relative to the dot's layout position.
        gazeTransitionDot.setTag(R.id.coordinate_x, gazeOriginX);
        gazeTransitionDot.setTag(R.id.coordinate_y, gazeOriginY);
        gazeTransitionDot.setVisibility(View.GONE);
        ViewGroup mainLayoutView = activity.findViewById(R.id.elementCameraRoot);
        mainLayoutView.addView(gazeTransitionDot);

        //init coordinate of 4 Views for each corners
        TextView cornerTopLeftView = activity.findViewById(R.id.cornerTL);
        TextView cornerTopRightView = activity.findViewById(R.id.cornerTR);
        TextView cornerBottomLeftView = activity.findViewById(R.id.cornerBL);
        TextView cornerBottomRightView = activity.findViewById(R.id.cornerBR);
        cornerTopLeftView.setTag(R.id.coordinate_x, 0);
        cornerTopLeftView.setTag(R.id.coordinate_y, 0);
        // The right-hand and bottom corners stop dotSize short of the width and height so the dot
        // stays on screen.
        cornerTopRightView.setTag(R.id.coordinate_x, (deviceX - dotSize));
        cornerTopRightView.setTag(R.id.coordinate_y, 0);
        cornerBottomLeftView.setTag(R.id.coordinate_x, 0);
        cornerBottomLeftView.setTag(R.id.coordinate_y, (deviceY - dotSize));
        cornerBottomRightView.setTag(R.id.coordinate_x, (deviceX - dotSize));
        cornerBottomRightView.setTag(R.id.coordinate_y, (deviceY - dotSize));

        // The list order defines corner numbers 0 to 3. All corner lookups index by that number.
        cornerViewList = new ArrayList<>();
        cornerViewList.add(cornerTopLeftView);
        cornerViewList.add(cornerTopRightView);
        cornerViewList.add(cornerBottomLeftView);
        cornerViewList.add(cornerBottomRightView);

        gazeTimer = new GazeTimer();
    }

    @Override
    public void destroyUi() {
        if (null != gazeTimer) {
            // stopCountDown runs doCountDownFinish while activity and callback are still set, so
            // the callback receives one more onOneGazeDone before both are cleared.
            gazeTimer.stopCountDown();
        }
        callback = null;
        super.destroyUi();
    }

    @Override
    public void doOnFaceDetected() {
        super.doOnFaceDetected();
        stencilText.setText(R.string.msg_gaze_follow_dot);
        stencilText.setTextSize(TypedValue.COMPLEX_UNIT_SP , 32);
        stencilText.setAlpha(1.0f);
        activity.findViewById(R.id.gaze_curtain).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.gaze_curtain).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
        doPrepAnim();
    }

    @Override
    public void doOnFaceMovedAway() {
        super.doOnFaceMovedAway();
        stencilText.setTextSize(TypedValue.COMPLEX_UNIT_SP , 24);
        stencilText.setAlpha(0.7f);
        //reset ball
        gazeX = 0;
        gazeY = 0;
        gazeTransitionDot.setTag(R.id.coordinate_x, gazeOriginX);
        gazeTransitionDot.setTag(R.id.coordinate_y, gazeOriginY);
        gazeTransitionDot.setVisibility(View.GONE);
        hideCurrentDotIfThereIs();
    }

    @Override
    public void showDotAtCorner(int corner, int currGazeCount, int totalGazeCount) {
        // currGazeCount is zero-based: the last gaze is totalGazeCount - 1.
        moveGazeDot(corner, currGazeCount == totalGazeCount - 1);
    }

    @Override
    public void stopGaze() {
        gazeTimer.stopCountDown();
    }

    /**
     * This method is called after onFaceDetected: pulses the dot, fades out the curtain, then starts doing gazes
     */
    private void doPrepAnim() {
        //start new gaze transition on the dot
        gazeTransitionDot.setVisibility(View.VISIBLE);
        Animation animPulse = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.gaze_dot_pulse);
        animPulse.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
				// activity is null after destroyUi, and this listener may still fire after that.
				if (null == activity)
				{
					return;
				}
                Animation animFadeOut = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.fade_out);
                animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
						if (null == activity)
						{
							return;
						}
                        //fade out gaze mask
                        activity.findViewById(R.id.gaze_curtain).setVisibility(View.GONE);
                        // destroyUi clears callback before activity, so the activity check above
                        // also covers this call.
                        callback.startDoingGaze();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                activity.findViewById(R.id.gaze_curtain).startAnimation(animFadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        gazeTransitionDot.startAnimation(animPulse);
    }

    private void hideCurrentDotIfThereIs() {
        if (currGazeCorner != -1) {
            //hide current ongoing countdown
            TextView ongoingCornerView = cornerViewList.get(currGazeCorner);
            ongoingCornerView.clearAnimation();
            ongoingCornerView.setVisibility(View.GONE);
        }
    }

    /**
     * This is the main method for gaze transitioning
     *
     * @param cornerNumber this int ranges between 0 and 3, representing 4 corners
     * @param isLastGaze   this boolean tells this will be the last gaze if it is set to be true
     */
    private void moveGazeDot(int cornerNumber, boolean isLastGaze) {
		final int toIndex = cornerNumber;
		// An out-of-range corner is ignored and no state changes.
		if (toIndex < 0 || toIndex >= cornerViewList.size()) return;
		final TextView currentCorner = cornerViewList.get(toIndex);
        //clean up current corner if there is
        hideCurrentDotIfThereIs();
        //start new gaze transition on the dot
        if (gazeTransitionDot.getVisibility() != View.VISIBLE) {
            gazeTransitionDot.setVisibility(View.VISIBLE);
        }
        int toX = (int) currentCorner.getTag(R.id.coordinate_x) - (int) gazeTransitionDot.getTag(R.id.coordinate_x);
        int toY = (int) currentCorner.getTag(R.id.coordinate_y) - (int) gazeTransitionDot.getTag(R.id.coordinate_y);

        // Starts from the previous target (gazeX, gazeY). setFillBefore shows that start position
        // before the move begins.
        TranslateAnimation anim = new TranslateAnimation(gazeX, toX, gazeY, toY);
        anim.setFillBefore(true);
        anim.setDuration(config.waveDotMoveDuration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
				if (null == activity)
				{
					return;
				}
                //do corner countdown after
                startGazeCountdown(toIndex);
				// doCountDownFinish reads this flag only when the countdown just started ends or
				// is stopped.
				isCurrLastGaze = isLastGaze;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        gazeTransitionDot.startAnimation(anim);
        // The target is stored right away, not at the animation's end. A move issued mid-flight
        // therefore starts from the previous target, not from where the dot currently is.
        gazeX = toX;
        gazeY = toY;
    }

    /**
     * Start one single gaze with the same length.
     *
     * @param nextCorner The next corner we are starting at
     */
    private void startGazeCountdown(int nextCorner) {
        //clean up current corner if there is
        hideCurrentDotIfThereIs();
        currGazeCorner = nextCorner;
        //corners are numbered 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right
        final TextView currentGazeView = cornerViewList.get(currGazeCorner);

        //def timer
        gazeTransitionDot.setVisibility(View.GONE);
        int maxTicks = config.myTicks;
        int interval = config.myTickInterval;
        // The product is computed in int before widening to long. For example, 3 ticks × 1000 ms +
        // 200 + 50 gives 3250 ms.
        long duration = maxTicks * interval + config.waveTickIntervalExt + 50;
        // The first argument is the total duration in ms, not a tick count.
        gazeTimer.startTickingOnView(duration, interval);
        int gazeCornerDotWidth = activity.getResources().getDimensionPixelSize(R.dimen.gaze_corner_size);

        // Corners at coordinate 0 pivot on their own edge, and the others pivot at
        // gaze_corner_size. Each corner therefore shrinks toward the screen edge it sits on.
        float pivotx = ((int) currentGazeView.getTag(R.id.coordinate_x) == 0) ? 0f : gazeCornerDotWidth;
        float pivoty = ((int) currentGazeView.getTag(R.id.coordinate_y) == 0) ? 0f : gazeCornerDotWidth;
        currentGazeView.setPivotX(pivotx);
        currentGazeView.setPivotY(pivoty);

        // Normal mode shrinks the corner from 1 to 0.7 over the whole duration. Enhanced mode
        // holds it at 0.75 and shows no digits.
        if (!config.waveEnhanced) {
			currentGazeView.setScaleX (1f);
			currentGazeView.setScaleY (1f);
			ObjectAnimator scaleDown = ObjectAnimator.ofFloat(currentGazeView, "scaleX", 0.7f);
			scaleDown.setDuration(duration);
			scaleDown.start();
			ObjectAnimator scaleDown2 = ObjectAnimator.ofFloat(currentGazeView, "scaleY", 0.7f);
			scaleDown2.setDuration(duration);
			scaleDown2.start();
		} else {
			currentGazeView.setScaleX (0.75f);
			currentGazeView.setScaleY (0.75f);
		}

		currentGazeView.setText("");
        currentGazeView.setVisibility(View.VISIBLE);
    }

    class GazeTimer extends CountDownTicker {
        //current tick count within one gaze, used to compute the displayed countdown
        private int currTick;

        @Override
        protected void onTicking(long msUntilFinish) {
            // The tick index is passed before the increment, so the first tick sees 0.
            doCountDownTick(currTick);
            currTick++;
        }

        @Override
        protected void onFinishing() {
            doCountDownFinish();
        }

        /**
         * Start the count down timer
         *
         * @param duration total duration of the countdown
         * @param interval tick interval
         */
        void startTickingOnView(long duration, long interval) {
            // Stops any previous countdown so its ticks cannot mix with the new gaze.
            stop();
            currTick = 0;
            start(duration, interval);
        }

        void stopCountDown() {
            // A stopped countdown still reports completion through doCountDownFinish.
            stop();
            doCountDownFinish();
        }
    }

    private void doCountDownTick(int currTick) {
        // Counts down from myTicks. With myTicks 3 the labels are 3, 2, 1, then blank.
        int displayTick = config.myTicks - currTick;
        LOGGER.debug("GazeTimer is ticking at {}", displayTick);
        // Ticks only come after startGazeCountdown, so currGazeCorner is not -1 here.
        final TextView currentGazeView = cornerViewList.get(currGazeCorner);
        if (config.waveEnhanced) {
            currentGazeView.setText("");
        } else
            currentGazeView.setText(displayTick >= 1 ? String.valueOf(displayTick) : "");

        //poke callback to notify start collecting face when the count down reaches 2
        if (displayTick == 2) {
            // A frame is requested once per gaze, when the display reads 2. With myTicks below 2
            // it is never requested.
            if (null != callback) {
                callback.captureFaceFrame();
            }
        }
    }

    private void doCountDownFinish() {
		if (null == activity)
		{
			return;
		}
        // Enroll mode pulses the finished corner indefinitely. Otherwise only the last gaze hides
        // its corner and shows the spinner.
        if (isEnroll) {
            if (currGazeCorner != -1) {
                //if in the enroll mode, presenting one single mask animation to indication gazing is taking place
				activity.runOnUiThread (new Runnable() {
					@Override
					public void run() {
						// currGazeCorner is read when the runnable runs, not when it was posted.
						final TextView currentGazeView = cornerViewList.get(currGazeCorner);
						currentGazeView.setText(null);
						Animation alphaAnim = new AlphaAnimation(1.0f, 0.5f);
						alphaAnim.setDuration(400);
						alphaAnim.setRepeatMode(Animation.REVERSE);
						alphaAnim.setRepeatCount(Animation.INFINITE);
						alphaAnim.setFillEnabled(false);
						currentGazeView.startAnimation(alphaAnim);
					}
				});
            }
        } else if (isCurrLastGaze) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cornerViewList.get(currGazeCorner).setVisibility(View.GONE);
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            });
        }
        // onOneGazeDone fires for every finished or stopped gaze while activity is set.
        if (null != callback) {
            callback.onOneGazeDone();
        }
    }
}
