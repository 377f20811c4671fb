/*
 * Orders camera sizes by width alone, so a sorted list starts with the smallest width; heights
 * never affect the order.
 */
package com.mellatix.pano;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Compares camera sizes. The narrower one is less.
 * 
 */
public final class CameraSizeAscComparator implements Comparator<Camera.Size> {
	/**
	 * Owning camera preview.
	 */
	private CameraPreview preview;
	
	/**
	 * Constructor.
	 */
	public CameraSizeAscComparator(final CameraPreview cameraPreview){
		preview= cameraPreview;
	}

	/**
	 * The narrower size sorts first.
	 */
	@Override
	public final int compare(final Camera.Size size1, final Camera.Size size2) {
		// For example 640 against 1280 gives -640, so 640 sorts first; equal widths compare as
		// equal.
		return size1.width - size2.width;
	}

}
