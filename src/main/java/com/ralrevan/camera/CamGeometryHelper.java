/*
 * Holds the geometry of the camera preview: it picks preview and picture sizes from the camera's
 * supported lists, keeps the chosen preview size and the texture size, and maps between camera
 * driver coordinates and view pixels. It receives both SurfaceHolder and TextureView surface
 * events, records surface availability and texture size, and forwards each event to CamPreview.
 * The expected order is init with the camera features, then setPreviewAndPictureSizes before the
 * preview starts. That sets the aspect ratio and requests a layout, which getMeasureSpec then uses
 * to size the view. configureTransform does nothing until both the preview size and the texture
 * size are known, and orientation events keep the rotation that getImageVideoRotation reports.
 */
package com.ralrevan.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import static com.ralrevan.camera.CamPreview.LOGGER;

class CamGeometryHelper implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    private final CamPreview camPreview;

    /**
     * Set true by surfaceCreated and onSurfaceTextureAvailable, and false by the matching destroy
     * callbacks.
     */
    boolean hasSurface;
    // Features of the opened camera
    CamController.CameraFeatures cameraFeatures;
    // this stores the supported picture sizes
    private List<CamController.Size> pictureSizes;
    // this stores the supported preview sizes
    private List<CamController.Size> previewSizes;
    // Stores the actual preview size last used; is null if not available (e.g., not open, or preview not started yet)
    private Integer previewW;
    /**
     * Paired with previewW: both are set together by setPreviewSize and cleared together by reset.
     */
    private Integer previewH;
    /**
     * Size of the TextureView's surface texture, null until onSurfaceTextureAvailable and again
     * after onSurfaceTextureDestroyed; translateRectInPreview unboxes these, so they must be set
     * before it is called.
     */
    private Integer texW;
    private Integer texH;
    // Stores the aspect ratio (width:height) of the camera preview; null if not known yet
    private Double aspectRatio;
    // Mapping between camera and canvas(preview)  coordinates
    private final Matrix camToPreviewMatrix = new Matrix();
    /**
     * Inverse of camToPreviewMatrix, rebuilt on every getAreas call from the current view size and
     * orientation.
     */
    private final Matrix previewToCamMatrix = new Matrix();
    // Current rotation for images and videos, updated on orientation changes
    private Integer rotation = 0;
    // called once with the new preview size, then cleared
    CamController.PreviewSizeCallback previewSizeCallback;

    CamGeometryHelper(CamPreview camPreview) {
        this.camPreview = camPreview;
    }

    /**
     * Builds the camera-to-view mapping as mirror, then rotate, then scale, then translate, so the
     * order of the post* calls matters. For example, with no mirror, no rotation and a 1080x1920
     * view, camera point (1000, 1000) scales to (540, 960) and translates to (1080, 1920), the
     * bottom-right corner. API 1 mirrors the x axis before rotating, while API 2 mirrors y.
     */
    private void calculateCameraToPreviewMatrix() {
        LOGGER.debug("calculateCameraToPreviewMatrix");
        if (camPreview.camController == null)
            return;

        camToPreviewMatrix.reset();
        if (!camPreview.isCameraApi2) {
            // Need to take into account mirror effect and rotation of display.
            boolean mirror = camPreview.camController.isFrontFacing();
            camToPreviewMatrix.setScale(mirror ? -1 : 1, 1);
            // This is the value for android.hardware.Camera.setDisplayOrientation.
            int displayOrientation = camPreview.camController.getDisplayOrientation();
            LOGGER.debug("orientation of display relative to camera orientation: {}", displayOrientation);
            camToPreviewMatrix.postRotate(displayOrientation);
        } else {
            // for the mirror
            boolean mirror = camPreview.camController.isFrontFacing();
            camToPreviewMatrix.setScale(1, mirror ? -1 : 1);
            int display_rotation = getDisplayRotationDegrees();
            // To get the relative orientation from the display to the camera, we subtract the display
            // rotation from the sensor orientation.
            int relative = (cameraFeatures.sensorOrientation - display_rotation + 360) % 360;
            LOGGER.debug("orientation of display relative to natural orientation: {}", display_rotation);
            LOGGER.debug("orientation of display relative to camera orientation: {}", relative);
            // the matrix should act as if rotating from the camera's coordinate system to the device's
            // (so that it's relative to the device's current orientation)
            camToPreviewMatrix.postRotate(relative);
        }

        // Camera coordinates range from -1000 to 1000 on both axes, so scale them to the view size.
        camToPreviewMatrix.postScale(camPreview.camTextureView.getWidth() / 2000.0f, camPreview.camTextureView.getHeight() / 2000.0f);
        // Camera (0, 0) is the centre of the view, not the top-left.
        camToPreviewMatrix.postTranslate(camPreview.camTextureView.getWidth() / 2.0f, camPreview.camTextureView.getHeight() / 2.0f);
    }

    /**
     * Recomputes the forward matrix first so the inverse reflects the current view size. A
     * zero-width or zero-height view makes the scale zero and the matrix singular; invert then
     * returns false and leaves previewToCamMatrix holding its previous value.
     */
    private void calculatePreviewToCameraMatrix() {
        if (camPreview.camController == null)
            return;

        calculateCameraToPreviewMatrix();
        if (!camToPreviewMatrix.invert(previewToCamMatrix))
            LOGGER.debug("calculatePreviewToCameraMatrix failed to invert matrix!?");
    }

    /**
     * The configuration orientation is landscape while the display sits at 0 or 180, or it is
     * portrait while the display sits at 90 or 270. In either case, the natural orientation must
     * be landscape; every other combination is reported as portrait.
     */
    private int getDeviceDefaultOrientation() {
        // gets the "natural default orientation" for the device. Most devices have this in portrait mode,
        // however, some (notably tablets) have landscape mode.
        // It should be unaffected by user rotation - ie, remain the same if user rotates the device.

        WindowManager windowManager = (WindowManager) camPreview.getContext().getSystemService(Context.WINDOW_SERVICE);
        Configuration config = camPreview.getContext().getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                        config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Returns a Surface.ROTATION_* constant rather than degrees. The preference must be non-null
     * because equals is called on it, and a value of "180" flips the rotation by half a turn, e.g.
     * ROTATION_90 becomes ROTATION_270.
     */
    private int getDisplayRotation() {
        int rotation = camPreview.getCamConfig().activity.getWindowManager().getDefaultDisplay().getRotation();
        String rotate_preview = camPreview.camConfig.getPreviewRotationPref();
        LOGGER.debug("    rotate_preview = {}", rotate_preview);
        if (rotate_preview.equals("180")) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    rotation = Surface.ROTATION_180;
                    break;
                case Surface.ROTATION_90:
                    rotation = Surface.ROTATION_270;
                    break;
                case Surface.ROTATION_180:
                    rotation = Surface.ROTATION_0;
                    break;
                case Surface.ROTATION_270:
                    rotation = Surface.ROTATION_90;
                    break;
                default:
                    break;
            }
        }
        return rotation;
    }

    /**
     * Returns the degrees that the preview should be rotated.
     * For Camera API 1, it is also the value to be used for Camera.setDisplayOrientation()
     */
    private int getDisplayRotationDegrees() {
        // Short-circuit: when the display is at ROTATION_90 and the preference is "-90", the
        // result is 0 and the "180" flip is never consulted.
        boolean rotatePreviewUseDeviceDefault =
                camPreview.getCamConfig().activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90;
        String rotate_preview = camPreview.camConfig.getPreviewRotationPref();
        if (rotatePreviewUseDeviceDefault && rotate_preview.equals("-90"))
            return 0;

        LOGGER.debug("getDisplayRotationDegrees");
        // The display rotation, including any 180 flip, is converted from a Surface constant to
        // degrees; an unrecognised constant leaves degrees at 0.
        int rotation = getDisplayRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                // landscape, when device default orientation is portrait
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                // inverse portrait, when device default orientation is portrait
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                // inverse landscape, when device default orientation is portrait
                degrees = 270;
                break;
            default:
                break;
        }
        LOGGER.debug("    degrees = " + degrees);
        return degrees;
    }

    /// Return the best FPS
    static int[] getOptimalPreviewFps(List<int[]> fps_ranges) {
        LOGGER.debug("getOptimalPreviewFps()");
        int selected_min_fps;
        int selected_max_fps;
        int selected_diff = -1;
        // Among ranges reaching 30fps, pick the lowest minimum, then the highest maximum
        {
            boolean found = false;
            // Despite its name, this threshold is compared against each range's maximum, not its
            // minimum.
            int max_min_fps = 30000;
            selected_max_fps = selected_min_fps = -1;
            for (int[] f : fps_ranges) {
                LOGGER.debug("    supported fps range: {} to {}", f[0], f[1]);
                int this_min_fps = f[0];
                int this_max_fps = f[1];
                // only the maximum has to reach 30fps, the minimum may be lower
                if (this_max_fps < max_min_fps)
                    continue;

                if (!found
                        || (this_min_fps < selected_min_fps)
                        || (this_min_fps == selected_min_fps && this_max_fps > selected_max_fps)) {
                    found = true;
                    selected_min_fps = this_min_fps;
                    selected_max_fps = this_max_fps;
                    // Only meaningful when a range was found; the fallback loop runs only when
                    // none was, so it always starts from -1 and takes the first range it sees.
                    selected_diff = selected_max_fps - selected_min_fps;
                }
            }
            if (found)
                LOGGER.debug("    chosen fps range: {} to {}", selected_min_fps, selected_max_fps);

            // if still not found, pick the widest range
            if (!found) {
                for (int[] f : fps_ranges) {
                    int this_min_fps = f[0];
                    int this_max_fps = f[1];
                    int diff = this_max_fps - this_min_fps;
                    if (selected_diff == -1
                            || diff > selected_diff
                            || (diff == selected_diff && this_max_fps > selected_max_fps)) {
                        selected_min_fps = this_min_fps;
                        selected_max_fps = this_max_fps;
                        selected_diff = diff;
                    }
                }
                LOGGER.debug("    can't find fps range 30fps or better, so picked widest range: {} to {}", selected_min_fps, selected_max_fps);
            }
        }
        return new int[]{selected_min_fps, selected_max_fps};
    }

    /**
     * @param aspectRatio The target aspect ratio. Set to 0.0 to not filter by aspect ratio.
     * @return Returns the index of the size whose longer side is closest to targetSide among the sizes
     * matching the given aspect ratio, or -1 if none matches.
     */
    static int getOptimalSizeIndex(List<CamController.Size> sizes, double aspectRatio, int targetSide) {
        final double ASPECT_TOLERANCE = 0.1;
        int min_diff = Integer.MAX_VALUE;
        CamController.Size optimalSize = null;
        int index = 0;
        int optimalIndex = -1;
        for (CamController.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // look for the size that matches the supplied aspect ratio
            if (aspectRatio == 0.0 || Math.abs(ratio - aspectRatio) < ASPECT_TOLERANCE) {
                int side = Math.max(size.width, size.height);
                int diff = Math.abs(targetSide - side);
                if (optimalSize == null || diff < min_diff) {
                    min_diff = diff;
                    optimalSize = size;
                    optimalIndex = index;
                }
            }
            index++;
        }

        if (optimalSize != null) {
            LOGGER.debug("chose optimalSize: {} x {}", optimalSize.width, optimalSize.height);
            LOGGER.debug("optimalSize ratio: {}", (double) optimalSize.width / optimalSize.height);
        }
        return optimalIndex;
    }

    /**
     * Rejects zero and negative ratios, and skips the relayout when the ratio is unchanged.
     * requestLayout leads the view to measure again, which runs getMeasureSpec with the new ratio.
     */
    private void setAspectRatio(double ratio) {
        if (ratio <= 0.0)
            throw new IllegalArgumentException();

        if (aspectRatio != null && aspectRatio == ratio)
            return;

        this.aspectRatio = ratio;
        LOGGER.debug("new aspect ratio: {}", this.aspectRatio);

        camPreview.camTextureView.requestLayout();
    }

    private void setPictureSize() {
        // set picture size
        double targetRatio = camPreview.getCamConfig().getAspectRatio();
        int targetSide = camPreview.getCamConfig().getMaxPictureSide();

        // Uses the maximum picture side, while setPreviewSize uses the maximum frame side, so
        // picture and preview can differ in resolution while sharing the configured ratio.
        int optimalIndex = getOptimalSizeIndex(pictureSizes, targetRatio, targetSide);
        // The index goes straight into get, so at least one picture size must match the configured
        // ratio; -1 makes get throw IndexOutOfBoundsException.
        CamController.Size desired_size = pictureSizes.get(optimalIndex);
        LOGGER.debug("set picture size: {} x {}", desired_size.width, desired_size.height);
        camPreview.camController.setPictureSize(desired_size.width, desired_size.height);
    }

    private void setPreviewSize() {
        LOGGER.debug("setPreviewSize()");
        if (camPreview.camController == null) {
            LOGGER.debug("camera not opened!");
            return;
        }
        // The preview size may only change while the preview is stopped, so callers must stop it
        // first.
        if (camPreview.is_preview_started) {
            LOGGER.debug("setPreviewSize() shouldn't be called when camPreview is running");
            throw new RuntimeException(); // this is a programming error
        }

//        calculated:
//        1) preview size
//        2) aspectRatio
        if (!camPreview.isCameraApi2)
            camPreview.cancelAutoFocus();

        double targetRatio = camPreview.getCamConfig().getAspectRatio();
        int targetSide = camPreview.getCamConfig().getMaxFrameSide();
        // The index is used directly as with picture sizes, so a ratio that no preview size
        // matches makes get(-1) throw.
        int optimalIndex = getOptimalSizeIndex(previewSizes, targetRatio, targetSide);
        CamController.Size optimalSize = previewSizes.get(optimalIndex);
        camPreview.camController.setPreviewSize(optimalSize.width, optimalSize.height);
        previewW = optimalSize.width;
        previewH = optimalSize.height;
        // The ratio comes from the chosen size, not the configured target, so the view is laid out
        // to the real buffer shape, which may be within 0.1 of the target rather than equal to it.
        setAspectRatio((double) optimalSize.width / (double) optimalSize.height);
        // The frame worker is built with the size just chosen, so it is created after previewW and
        // previewH are assigned.
        camPreview.camController.addPreviewFrameWorker(new PreviewFrameWorker(camPreview, previewW, previewH));

        // The callback fires once; a later setPreviewSize call will not invoke it again unless it
        // is reassigned.
        if (previewSizeCallback != null) {
            previewSizeCallback.onPreviewSize(previewW, previewH);
            previewSizeCallback = null;
        }
    }


    /**
     * Used only for API 2. For ROTATION_90 or ROTATION_270, it centres a buffer rect with width
     * and height swapped over the view and maps view to buffer. It then scales by the larger of
     * the two view/preview ratios so the preview fills the view, cropping any overflow. Finally it
     * rotates by 90 * (rotation - 2): -90 for ROTATION_90 and +90 for ROTATION_270. For 0 and 180
     * the identity matrix is set, which clears any earlier transform.
     */
    void configureTransform() {
        LOGGER.debug("configureTransform");
        if (camPreview.camController == null || previewW == null || previewH == null || texW == null || texH == null) {
            LOGGER.debug("nothing to do");
            return;
        }

        LOGGER.debug("textureView size: {} x {}", texW, texH);
        int rotation = getDisplayRotation();

        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, texW, texH);
        RectF bufferRect = new RectF(0, 0, previewH, previewW);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) texW / previewW,
                    (float) texH / previewH);
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        camPreview.camTextureView.setTransform(matrix);
    }

    /**
     * Maps a point in view coordinates to a focus area in camera driver coordinates,
     * which range from -1000 to 1000 on both axes.
     */
    ArrayList<CamController.Area> getAreas(float x, float y) {
        float[] coords = new float[]{x, y};

        calculatePreviewToCameraMatrix();
        previewToCamMatrix.mapPoints(coords);
        float focus_x = coords[0];
        float focus_y = coords[1];

        LOGGER.debug("x, y: {} x {}", x, y);
        LOGGER.debug("focus x, y: {} x {}", focus_x, focus_y);

        int focus_size = 50;
        Rect rect = new Rect();
        rect.left = (int) focus_x - focus_size;
        rect.right = (int) focus_x + focus_size;
        rect.top = (int) focus_y - focus_size;
        rect.bottom = (int) focus_y + focus_size;
        if (rect.left < -1000) {
            rect.left = -1000;
            rect.right = rect.left + 2 * focus_size;
        } else if (rect.right > 1000) {
            rect.right = 1000;
            rect.left = rect.right - 2 * focus_size;
        }
        if (rect.top < -1000) {
            rect.top = -1000;
            rect.bottom = rect.top + 2 * focus_size;
        } else if (rect.bottom > 1000) {
            rect.bottom = 1000;
            rect.top = rect.bottom - 2 * focus_size;
        }

        ArrayList<CamController.Area> areas = new ArrayList<>();
        areas.add(new CamController.Area(rect, 1000));
        return areas;
    }

    /**
     * With no lock preference, this returns the rotation tracked by onOrientationChanged. A
     * landscape lock starts from the sensor orientation and, on natural-portrait devices, adds 90
     * for front cameras or 270 for back cameras; a back sensor at 90 gives (90 + 270) % 360 = 0. A
     * portrait lock adjusts only on natural-landscape devices, adding 270 for front or 90 for
     * back. Any other value falls back to the tracked rotation.
     */
    int getImageVideoRotation() {
        LOGGER.debug("getImageVideoRotation() from current_rotation {}", rotation);
        String lock_orientation = camPreview.camConfig.getLockOrientationPref();
        if (TextUtils.isEmpty(lock_orientation)) {
            return rotation;
        } else if (lock_orientation.equals("landscape")) {
            int result = cameraFeatures.sensorOrientation;
            int device_orientation = getDeviceDefaultOrientation();
            if (device_orientation == Configuration.ORIENTATION_PORTRAIT) {
                boolean is_front_facing = camPreview.camController.isFrontFacing();
                if (is_front_facing)
                    result = (result + 90) % 360;
                else
                    result = (result + 270) % 360;
            }
            LOGGER.debug("getImageVideoRotation() lock to landscape, returns " + result);
            return result;
        } else if (lock_orientation.equals("portrait")) {
            int result = cameraFeatures.sensorOrientation;
            int device_orientation = getDeviceDefaultOrientation();
            if (device_orientation != Configuration.ORIENTATION_PORTRAIT) {
                boolean is_front_facing = camPreview.camController.isFrontFacing();
                if (is_front_facing)
                    result = (result + 270) % 360;
                else
                    result = (result + 90) % 360;
            }
            LOGGER.debug("getImageVideoRotation() lock to portrait, returns " + result);
            return result;
        }
        LOGGER.debug("getImageVideoRotation() returns current_rotation " + rotation);
        return rotation; // if not recognised, fall back to current rotation
    }

    /**
     * Writes results into measureSpecs[0] and [1]. Until a ratio is known, the incoming specs pass
     * through unchanged; afterwards the long side / short side of the padded-out area is forced to
     * aspectRatio whichever side is longer. Example: 1080x1920 with no padding and ratio 1.333:
     * the long side 1920 exceeds 1080 * 1.333 = 1440, so the result is 1080 wide by 1440 high. The
     * spec mode is ignored and both outputs are EXACTLY.
     */
    void getMeasureSpec(int[] measureSpecs, int widthSpec, int heightSpec) {
        if (aspectRatio == null) {
            measureSpecs[0] = widthSpec;
            measureSpecs[1] = heightSpec;
            return;
        }

        int previewWidth = View.MeasureSpec.getSize(widthSpec);
        int previewHeight = View.MeasureSpec.getSize(heightSpec);

        // Get the padding of the border background.
        int hPadding = camPreview.camTextureView.getPaddingLeft() + camPreview.camTextureView.getPaddingRight();
        int vPadding = camPreview.camTextureView.getPaddingTop() + camPreview.camTextureView.getPaddingBottom();

        // Resize the preview frame with correct aspect ratio.
        previewWidth -= hPadding;
        previewHeight -= vPadding;

        boolean widthLonger = previewWidth > previewHeight;
        int longSide = (widthLonger ? previewWidth : previewHeight);
        int shortSide = (widthLonger ? previewHeight : previewWidth);
        if (longSide > shortSide * aspectRatio) {
            longSide = (int) ((double) shortSide * aspectRatio);
        } else {
            shortSide = (int) ((double) longSide / aspectRatio);
        }
        if (widthLonger) {
            previewWidth = longSide;
            previewHeight = shortSide;
        } else {
            previewWidth = shortSide;
            previewHeight = longSide;
        }

        // Add the padding of the border.
        previewWidth += hPadding;
        previewHeight += vPadding;
        measureSpecs[0] = View.MeasureSpec.makeMeasureSpec(previewWidth, View.MeasureSpec.EXACTLY);
        measureSpecs[1] = View.MeasureSpec.makeMeasureSpec(previewHeight, View.MeasureSpec.EXACTLY);
    }

    /**
     * Must run before setPreviewAndPictureSizes, onOrientationChanged or getImageVideoRotation,
     * which read these lists and the sensor orientation.
     */
    void init(CamController.CameraFeatures cameraFeatures) {
        // Get size capability from Camera
        this.pictureSizes = cameraFeatures.picture_sizes;
        this.previewSizes = cameraFeatures.preview_sizes;
        this.cameraFeatures = cameraFeatures;
    }

    /**
     * Rounds to the nearest multiple of 90: 50 becomes (95 / 90) * 90 = 90, and 350 becomes 360
     * and then 0. Back cameras add the sensor orientation, and front cameras subtract the device
     * orientation from it. For example, back with sensor 90 at 90 gives 180, and front with sensor
     * 270 at 90 gives 180. Unknown orientation, or no open camera, leaves rotation unchanged.
     */
    void onOrientationChanged(int orientation) {
        LOGGER.debug("onOrientationChanged()");
        LOGGER.debug("orientation: {}", orientation);
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
            return;
        if (camPreview.camController == null)
            return;

        int diff = 45;
        orientation = ((orientation + diff) / 90) * 90;
        orientation = orientation % 360;
        int relative_orientation = (orientation + cameraFeatures.sensorOrientation) % 360;
        boolean is_front_facing = camPreview.camController.isFrontFacing();
        if (is_front_facing) {
            relative_orientation = (cameraFeatures.sensorOrientation - orientation + 360) % 360;
        }

        // save
        if (rotation != relative_orientation) {
            LOGGER.debug("    current_orientation is {}", orientation);
            LOGGER.debug("    info orientation is {}", cameraFeatures.sensorOrientation);
            LOGGER.debug("    set Camera rotation from {} to {}", rotation, relative_orientation);
            rotation = relative_orientation;
        }
    }

    /**
     * Clears only the picture sizes and preview size, so configureTransform is a no-op until
     * setPreviewSize runs again. previewSizes, the texture size and aspectRatio keep their values.
     */
    void reset() {
        this.pictureSizes = null;
        this.previewW = this.previewH = null;
    }

    void setCameraDisplayOrientation() {
        LOGGER.debug("setCameraDisplayOrientation()");
        if (camPreview.camController == null) {
            LOGGER.debug("camera not opened!");
            return;
        }

        // API 2 rotates through the TextureView transform, while API 1 passes degrees to the
        // controller's display orientation.
        if (camPreview.isCameraApi2) {
            this.configureTransform();
        } else {
            int degrees = getDisplayRotationDegrees();
            LOGGER.debug("    degrees = {}", degrees);
            camPreview.camController.setDisplayOrientation(degrees);
        }
    }

    void setPreviewAndPictureSizes() {
        // Null lists are only logged; the calls below still run and will fail on them.
        if (previewSizes == null)
            LOGGER.error("empty previewSizes");
        if (pictureSizes == null)
            LOGGER.error("empty pictureSizes");

        // first set picture and preview sizes
        this.setPreviewSize();
        // Preview must be chosen before picture; setPreviewSize throws if the preview is running.
        this.setPictureSize();
        // This should be done after setting picture and preview widths/heights.
        camPreview.setCenterFocus();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        LOGGER.debug("surfaceChanged {} x {}", w, h);
        // A callback with no surface is ignored and nothing is forwarded.
        if (holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }
        camPreview.onSurfaceChanged();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LOGGER.debug("surfaceCreated()");
        // The Surface has been created, acquire the camera and tell it where to draw.
        this.hasSurface = true;
        camPreview.onSurfaceCreated();
        camPreview.camTextureView.setWillNotDraw(false);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LOGGER.debug("surfaceDestroyed()");
        // Surface will be destroyed when we return, so stop the preview.
        this.hasSurface = false;
        camPreview.onSurfaceDestroyed();
    }

    /**
     * Stores the texture size before forwarding, so configureTransform has both dimensions once a
     * preview size exists.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        LOGGER.debug("onSurfaceTextureAvailable()");
        this.texW = width;
        this.texH = height;
        this.hasSurface = true;
        camPreview.onSurfaceCreated();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        LOGGER.debug("onSurfaceTextureDestroyed()");
        this.texW = null;
        this.texH = null;
        this.hasSurface = false;
        camPreview.onSurfaceDestroyed();
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        LOGGER.debug("onSurfaceTextureSizeChanged {} x {}", width, height);
        // The new size is stored before configureTransform so the transform is computed for the
        // resized texture.
        this.texW = width;
        this.texH = height;
        camPreview.onSurfaceChanged();
        this.configureTransform();
    }

    /**
     * No per-frame work is done here.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {

    }

    /**
     * Scales a rect from preview-buffer pixels to texture pixels, matching the shorter preview
     * side to the texture width when the texture is portrait. Example: a 540x960 texture with a
     * 1920x1080 preview gives maxP 1080 and maxT 1920, so left 100 becomes 540 * 100 / 1080 = 50.
     * Multiplying before dividing keeps integer precision, and all four sizes must be non-null.
     */
    void translateRectInPreview(Rect rect) {
        boolean texturePortrait = texH > texW;
        int previewW = this.previewW;
        int previewH = this.previewH;
        int maxP = texturePortrait ? Math.min(previewW, previewH) : Math.max(previewW, previewH);
        int maxT = texturePortrait ? Math.max(previewW, previewH) : Math.min(previewW, previewH);
        rect.left = texW * rect.left / maxP;
        rect.top = texH * rect.top / maxT;
        rect.right = texW * rect.right / maxP;
        rect.bottom = texH * rect.bottom / maxT;
    }
}
