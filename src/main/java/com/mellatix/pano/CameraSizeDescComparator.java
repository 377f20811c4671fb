package com.mellatix.pano;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Compares camera sizes. The wider one is less.
 * 
 */
public final class CameraSizeDescComparator implements Comparator {
    /**
     * Owning camera preview.
     */
    private CameraPreview settings;

    /**
     * Constructor.
     */
    public CameraSizeDescComparator(final CameraPreview camera) {
	settings = camera;
    }

    /**
     * The wider size sorts first.
     */
    @Override
    public final int compare(final Object item1, final Object item2) {
	final Camera.Size size1 = (Camera.Size) item1;
	final Camera.Size size2 = (Camera.Size) item2;
	return size2.width - size1.width;
    }

}
