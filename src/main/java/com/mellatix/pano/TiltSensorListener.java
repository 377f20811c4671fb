/*
 * Reads accelerometer events and calls toggleOrientation when the way the phone is held no longer
 * matches the orientation, but only on step 1, while nothing is being shot and landscape is not
 * forced.
 */
package com.mellatix.pano;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * On step 1, turns the orientation to how the phone is held: upright is portrait, sideways landscape.
 */
final class TiltSensorListener implements SensorEventListener {
	private final Pano pano;

	TiltSensorListener(final Pano pano) {
		this.pano = pano;
	}

	@Override
	public final void onSensorChanged(final SensorEvent event) {
		// Gravity mostly along the phone's long side (y) when upright, along its short side (x) when
		// sideways; near the diagonal nothing changes.
		final float across = Math.abs(event.values[0]);
		final float along = Math.abs(event.values[1]);
		// The 3 m/s² margin ignores holds near the diagonal. (along > across) == isLandscape means
		// held one way but shown the other: x 9.8, y 0.5 while in portrait gives false == false,
		// so it toggles to landscape.
		if ((this.pano.panoView.stepIndex == 1) && !this.pano.panoView.shutterBusy && !Pano.forcedLandscape
				&& (Math.abs(along - across) > 3f) && ((along > across) == Pano.isLandscape)) {
			this.pano.toggleOrientation();
		}
	}

	@Override
	public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}
}
