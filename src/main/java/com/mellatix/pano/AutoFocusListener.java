/*
 * Fires the shutter once auto-focus completes: the host's preview takes a picture whether focusing
 * succeeded or not.
 */
package com.mellatix.pano;

import android.hardware.Camera;

final class AutoFocusListener implements Camera.AutoFocusCallback {
	private PanoControlPanel host;
	AutoFocusListener(final PanoControlPanel host) {
		this.host = host;
	}
	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		this.host.preview.takePicture();
	}
}
