/*
 * Orders camera sizes by width alone, in reverse, so a sorted list starts with the largest width;
 * heights never affect the order.
 */
package com.mellatix.pano;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Compares camera sizes. The wider one is less.
 * 
 */
public final class CameraSizeDescComparator implements Comparator<Camera.Size> {
    /**
     * Owning camera preview.
     */
    private CameraPreview preview;

    /**
     * Constructor.
     */
    public CameraSizeDescComparator(final CameraPreview cameraPreview) {
	preview = cameraPreview;
    }

    /**
     * The wider size sorts first.
     */
    @Override
    public final int compare(final Camera.Size size1, final Camera.Size size2) {
	// With the operands swapped, 640 against 1280 gives 640, so 1280 sorts first.
	return size2.width - size1.width;
    }

}
