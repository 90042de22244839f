package com.brataro.adfairs.expoxxi.utils;

import android.hardware.Camera;

import java.util.List;

import timber.log.Timber;

/**
 * Holds the device camera for a scanning screen: opens the back camera (or the first one there
 * is), starts its preview at the supported size that best matches the preview view, and releases
 * it. camera is null while no camera is open.
 */
@SuppressWarnings("deprecation")
public class CameraProvider {

    public Camera camera;

    /**
     * Does nothing when a camera is already open; throws when none can be opened.
     */
    public void openCamera() {
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        if (camera == null && Camera.getNumberOfCameras() > 0) {
            // No back-facing camera: take the first one.
            camera = Camera.open(0);
        }
        if (camera == null) {
            throw new RuntimeException("No camera can be opened");
        }
    }

    public void closeCamera() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * Sets the preview size closest to the view's shape (then to its size) and starts the
     * preview. The camera's sizes are landscape, so a portrait view is compared turned sideways.
     */
    public void startPreview(Camera camera, int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes(),
                Math.max(width, height), Math.min(width, height));
        if (size != null) {
            Timber.d("Preview size %sx%s for view %sx%s", size.width, size.height, width, height);
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
        }
        camera.startPreview();
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes, int longSide, int shortSide) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        if (longSide <= 0 || shortSide <= 0) {
            // The view has no size yet: the largest preview.
            Camera.Size largest = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (size.width * size.height > largest.width * largest.height) {
                    largest = size;
                }
            }
            return largest;
        }
        double targetRatio = (double) longSide / shortSide;
        Camera.Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        int bestSizeDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int sizeLong = Math.max(size.width, size.height);
            int sizeShort = Math.min(size.width, size.height);
            double ratioDiff = Math.abs((double) sizeLong / sizeShort - targetRatio);
            int sizeDiff = Math.abs(sizeShort - shortSide);
            // Shapes within 0.05 of each other count as equal; the closer size then decides.
            if (ratioDiff < bestRatioDiff - 0.05
                    || (Math.abs(ratioDiff - bestRatioDiff) <= 0.05 && sizeDiff < bestSizeDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestSizeDiff = sizeDiff;
            }
        }
        return best;
    }
}
