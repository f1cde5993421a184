/*
 * Range-check variant of the plain face UI that adds a timed animation sequence on top of the base
 * fade when a face is detected. The range ring fills to half, the face gradient and three stuffing
 * layers then shrink around their centres to nested sizes, and the stencil prompt is swapped for a
 * move-camera message. showProcessingUi ends the sequence, filling the ring to full on success or
 * hiding it on failure. initUi must run first so the ring layout and the base views exist.
 */
package com.ralrevan.camera;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevan.face.R;

class PlainUiRange extends PlainUiBase implements IRangeUiDelegate {
    /**
     * Constructor
     *
     * @param activity instance of Activity
     */
    PlainUiRange(BaseFaceActivity activity) {
        super(activity);
    }

    @Override
    public void initUi() {
        super.initUi();
        activity.includeLayout(R.layout.layout_range_ring);
    }

    @Override
    public void doOnFaceDetected() {
        super.doOnFaceDetected();
        activity.findViewById(R.id.rangeRingContainer).setVisibility(View.VISIBLE);


        // The ring goes from 0 to 50 starting 400 ms after detection and finishing at 600 ms;
        // showProcessingUi picks up from 50.
        ObjectAnimator animation = ObjectAnimator.ofInt(activity.findViewById(R.id.rangeRing), "progress", 0, 50);
        animation.setStartDelay(400);
        animation.setDuration(200); // 0.2 second
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        View gradientStuffing = activity.findViewById(R.id.faceGapStuffing);
        View gradientStuffing2 = activity.findViewById(R.id.faceGapStuffing2);
        View gradientStuffing3 = activity.findViewById(R.id.faceGapStuffing3);
        View gradientStuffing4 = activity.findViewById(R.id.faceGapStuffing4);
        // Each layer scales around its own centre; targets 0.52, 0.65, 0.75 and 0.85 leave the
        // four layers nested, the gradient innermost.
        Animation gradientAnim = new ScaleAnimation(1.0f, 0.52f, 1.0f, 0.52f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Fill-after holds the shrunk size once the animation ends instead of snapping back to
        // full size.
        gradientAnim.setFillAfter(true);
        // The 800 ms offset starts the shrink after the ring fill ends at 600 ms, so it runs until
        // 2000 ms.
        gradientAnim.setStartOffset(800);
        gradientAnim.setDuration(1200);
        gradientAnim.setInterpolator(new DecelerateInterpolator());

        Animation gradientAnim2 = new ScaleAnimation(1.0f, 0.65f, 1.0f, 0.65f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        gradientAnim2.setFillAfter(true);
        gradientAnim2.setStartOffset(800);
        gradientAnim2.setDuration(1200);
        gradientAnim2.setInterpolator(new DecelerateInterpolator());

        Animation gradientAnim3 = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        gradientAnim3.setFillAfter(true);
        gradientAnim3.setStartOffset(800);
        gradientAnim3.setDuration(1200);
        gradientAnim3.setInterpolator(new DecelerateInterpolator());

        Animation gradientAnim4 = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        gradientAnim4.setFillAfter(true);
        gradientAnim4.setStartOffset(800);
        gradientAnim4.setDuration(1200);
        gradientAnim4.setInterpolator(new DecelerateInterpolator());
        //range UI swaps in the face gradient image
        ((ImageView) faceGradient).setImageResource(R.drawable.face_gradient);
        faceGradient.startAnimation(gradientAnim);
        gradientStuffing.setVisibility(View.VISIBLE);
        gradientStuffing2.setVisibility(View.VISIBLE);
        gradientStuffing2.startAnimation(gradientAnim2);
        gradientStuffing3.setVisibility(View.VISIBLE);
        gradientStuffing3.startAnimation(gradientAnim3);
        gradientStuffing4.setVisibility(View.VISIBLE);
        gradientStuffing4.startAnimation(gradientAnim4);

        Animation animFade = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.fade_out);
        // The old prompt fades out while stencilText2 fades in with the move-camera text,
        // cross-fading the two messages.
        stencilText.startAnimation(animFade);

        TextView stencilText2 = activity.findViewById(R.id.stencilText2);
        stencilText2.setVisibility(View.VISIBLE);
        stencilText2.setText(R.string.msg_move_camera);
        animFade = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.fade_in);
        stencilText2.startAnimation(animFade);
    }

    @Override
    public void showProcessingUi(boolean success) {
        // This local shadows the inherited stencilText field and refers to the second text view.
        TextView stencilText = activity.findViewById(R.id.stencilText2);
        stencilText.setText(R.string.processing);
        if (success) {
            stencilText.setTextColor(activity.getResources().getColor(android.R.color.holo_green_dark));
            ObjectAnimator animation = ObjectAnimator.ofInt(activity.findViewById(R.id.rangeRing), "progress", 50, 100);
            animation.setDuration(500); // 0.5 second
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            // On failure only the ring is hidden; the processing text stays in its current colour.
            activity.findViewById(R.id.rangeRingContainer).setVisibility(View.GONE);
        }
    }
}
