package com.mellatix.pano;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Compares camera sizes. The narrower one is less.
 * 
 */
public final class CameraSizeAscComparator implements Comparator {
	/**
	 * Owning camera preview.
	 */
	private CameraPreview settings;
	
	/**
	 * Constructor.
	 */
	public CameraSizeAscComparator(final CameraPreview camera){
		settings= camera;
	}

	/**
	 * The narrower size sorts first.
	 */
	@Override
	public final int compare(final Object item1, final Object item2) {
		final Camera.Size size1 = (Camera.Size) item1;
		final Camera.Size size2 = (Camera.Size) item2;
		return size1.width - size2.width;
	}

}
