/*
 * Handles each JPEG the camera delivers. It decodes the image, turns it a quarter turn when it
 * arrives wider than tall in portrait, and scales it down when Pano.scalePictures is set. The
 * bitmaps go to a background SavePanelImageTask and the state is saved. Below step 17 the cropped
 * frame then becomes the overlay for the next shot, controls are re-enabled and preview restarts;
 * from step 17 on, preview stops and capture begins. host must be set first, as
 * CameraPreview.setHost does.
 */
package com.mellatix.pano;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.View;

final class PictureCallbackHandler implements Camera.PictureCallback {
	PanoControlPanel host;

	@Override
	public final void onPictureTaken(final byte[] jpeg, final Camera camera) {

		final Bitmap originalBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		boolean rotated = false;
		boolean scaled = false;
		Bitmap rotatedBitmap = null;
		Bitmap scaledBitmap = null;

		if (!Pano.isLandscape && (originalBitmap.getWidth() > originalBitmap.getHeight())) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// Makes a rotated copy and recycles the source, so only rotatedBitmap is usable for
			// display afterwards.
			rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true); // rotating bitmap
			originalBitmap.recycle();
			rotated = true;
		} else if (Pano.isLandscape && (originalBitmap.getHeight() > originalBitmap.getWidth())) {
			// Still good
		}

		// scalePictures is set by CameraPreview when the picture size is larger than the target. Frames
		// are then scaled to 1024x768 or 640x480, with sides swapped in portrait.
		if (Pano.scalePictures) {
			if (Pano.memoryKb > 256000) { // on devices with more memory capture at 1024x768 resolution
				if (rotated) {
					if (Pano.isLandscape) {
						scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, 1024, 768, true);
					} else {
						scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, 768, 1024, true);
					}
					rotatedBitmap.recycle();
				} else {
					if (Pano.isLandscape) {
						scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 1024, 768, true);
					} else {
						scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 768, 1024, true);
					}
					originalBitmap.recycle();
				}
				// The host's dimensions are recorded as 1024x768 in either orientation.
				this.host.previewWidth = 1024;
				this.host.previewHeight = 768;
			} else {
				if (rotated) {
					if (Pano.isLandscape) {
						scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, 640, 480, true);
					} else {
						scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, 480, 640, true);
					}
					rotatedBitmap.recycle();
				} else {
					if (Pano.isLandscape) {
						scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 480, true);
					} else {
						scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 480, 640, true);
					}
					originalBitmap.recycle();
				}
				// The host's dimensions are recorded as 640x480 in either orientation.
				this.host.previewWidth = 640;
				this.host.previewHeight = 480;
			}
			scaled = true;
		}

		// Saving runs on its own thread, while the state save and overlay below continue on this
		// one.
		final Thread savePanelImageThread = new Thread(new SavePanelImageTask(this, scaled, scaledBitmap, rotated, rotatedBitmap, originalBitmap));
		savePanelImageThread.start();

		((Pano) (this.host.context)).saveState(this.host.stepIndex, false, this.host.portrait);

		// The overlay uses the most processed image: scaled, else rotated, else the original
		// decode.
		if (this.host.stepIndex < 17) {
			if (scaled) {
				this.host.showOverlay(this.host.cropBitmap(scaledBitmap));
			} else if (rotated) {
				this.host.showOverlay(this.host.cropBitmap(rotatedBitmap));
			} else {
				this.host.showOverlay(this.host.cropBitmap(originalBitmap));
			}

			this.host.instructionImage.setVisibility(View.VISIBLE);
			this.host.busySpinner.setVisibility(View.INVISIBLE);
			this.host.makePanoButton.setEnabled(true);
			this.host.shutterButton.setEnabled(true);
			this.host.orientationButton.setEnabled(true);
			this.host.shutterBusy = false;
			// Restarting the preview on the passed camera is needed because taking a picture stops
			// it.
			camera.startPreview();
		} else {
			this.host.preview.camera.stopPreview();
			this.host.busySpinner.setVisibility(View.INVISIBLE);
			this.host.startCapture();
		}
	}
}
