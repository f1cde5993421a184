/*
 * A TextureView that lets CamPreview decide its measured size so it keeps the preview aspect
 * ratio. It registers CamPreview's surface texture listener when constructed and hands its
 * SurfaceTexture to a controller.
 */
package com.ralrevan.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

class CamTextureView extends TextureView {
    private final int[] measure_spec = new int[2];
    private final CamPreview preview;

    CamTextureView(Context context, CamPreview camPreview) {
        super(context);
        this.preview = camPreview;
        this.setSurfaceTextureListener(preview.getSurfaceTextureListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        preview.getMeasureSpec(measure_spec, widthMeasureSpec, heightMeasureSpec);
        int width = measure_spec[0];
        int height = measure_spec[1];
        super.onMeasure(width, height);
    }

    void setPreviewDisplay(CamController camController) {
        try {
            SurfaceTexture surfaceTexture = this.getSurfaceTexture();
            camController.setPreviewTexture(surfaceTexture);
        } catch (CamControllerException e) {
            CamPreview.LOGGER.error("Failed to set preview display", e);
        }
    }
}
