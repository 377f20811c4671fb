/*
 * Runs after a stitched panorama has been saved and touches views, so it must run on the UI
 * thread. When the Pano activity reports ready, it asks the media scanner to index the saved JPEG
 * and writes make, model, flash and optional GPS EXIF tags into it. It then resets the session to
 * step 1. A landscape session returns to the camera screen; a portrait session gets a result
 * screen with a downsampled thumbnail in a horizontal scroller. Both paths end by dismissing the
 * progress dialog and cancelling the ProgressTask.
 */
package com.mellatix.pano;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.io.IOException;

final class PostSaveRunnable implements Runnable {
	private PanoStitchRunnable host;
	private final Resources resources;
	/**
	 * Child position in the session layout where the result views go; they occupy index to index +
	 * 4.
	 */
	private final int index;
	private final ProgressTask task;

	PostSaveRunnable(final PanoStitchRunnable host, final Resources resources, final int index, final ProgressTask task) {
		this.host = host;
		this.resources = resources;
		this.index = index;
		this.task = task;
	}

	@Override
	public final void run() {
		Bitmap image;
		// Updates the progress text before the EXIF work, which reads and rewrites the saved file.
		this.host.session.progressDialog.setMessage("Saving...");
		// Scanning and tagging happen only when the activity reports ready; otherwise the saved
		// file is neither scanned nor tagged.
		if (((Pano) (this.host.session.context)).isReady()) {
			// Asks the media scanner to pick up the new file.
			this.host.session.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
					+ ((Pano) (this.host.session.context)).getSavePath() + PanoControlPanel.imageName + ".jpg")));
			// GPS tags are written only when both gpsLatitude and gpsLongitude are non-null. The
			// reference letters come from gpsLatitudeRef and gpsLongitudeRef.
			if (Pano.geotagEnabled) {
				try {
					ExifInterface exif;

					// Opens the same path that was just broadcast. An IOException is printed, and
					// the session reset below still runs.
					exif = new ExifInterface((((Pano) (this.host.session.context)).getSavePath() + PanoControlPanel.imageName + ".jpg"));
					exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
					exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
					exif.setAttribute(ExifInterface.TAG_FLASH, "0");
					if ((((Pano) (this.host.session.context)).gpsLatitude != null)
							&& (((Pano) (this.host.session.context)).gpsLongitude != null)) {
						exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, ((Pano) (this.host.session.context)).gpsLatitude);
						exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, ((Pano) (this.host.session.context)).gpsLatitudeRef);
						exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, ((Pano) (this.host.session.context)).gpsLongitude);
						exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, ((Pano) (this.host.session.context)).gpsLongitudeRef);
					}
					exif.saveAttributes();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			} else {
				// Same tags as the branch above without GPS, used when geotagging is off.
				try {
					ExifInterface exif;

					exif = new ExifInterface((((Pano) (this.host.session.context)).getSavePath() + PanoControlPanel.imageName + ".jpg"));
					exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
					exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
					exif.setAttribute(ExifInterface.TAG_FLASH, "0");
					exif.saveAttributes();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Resets the session to its first step and first instruction image, with the make-pano
		// button shown greyed.
		this.host.session.stepIndex = 1;
		this.host.session.instructionImage.setImageDrawable(this.resources.getDrawable(R.drawable.instruction1));
		this.host.session.makePanoButton.setBackgroundDrawable(this.resources.getDrawable(R.drawable.makepano_greyed));
		this.host.session.instructionImage.setVisibility(View.VISIBLE);
		// Landscape sessions go straight back to capture: the activity is forced to landscape, the
		// camera reset, mode 1 applied unflipped, and any held wake lock released.
		if (this.host.session.portrait == false) {
			((Pano) (this.host.session.context)).forceLandscape();
			this.host.session.flipped = false;
			this.host.session.resetCamera();
			this.host.session.switchMode(1, false, this.host.session.flipped);
			// isHeld is checked first because releasing a reference-counted WakeLock that is not
			// held throws.
			if (Pano.wakeLock.isHeld()) {
				Pano.wakeLock.release();
			}
		} else {
			// Portrait sessions build a result screen over the capture layout instead.
			this.host.session.flipped = true;
			final RelativeLayout.LayoutParams bottomFinalBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			bottomFinalBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bottomFinalBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			this.host.session.bottomFinalBar = new ImageView(this.host.session.context);
			this.host.session.bottomFinalBar.setImageDrawable(this.resources.getDrawable(R.drawable.bottomfinal));
			this.host.session.bottomFinalBar.setScaleType(ScaleType.FIT_XY);
			final RelativeLayout.LayoutParams topBarSnippedParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			topBarSnippedParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			topBarSnippedParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			final RelativeLayout.LayoutParams topBarRightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			topBarRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			topBarRightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			final RelativeLayout.LayoutParams topBarLeftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			topBarLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			topBarLeftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			this.host.session.topBarSnipped = new ImageView(this.host.session.context);
			this.host.session.topBarSnipped.setImageDrawable(this.resources.getDrawable(R.drawable.top_bar_snipped));
			this.host.session.topBarLeft = new ImageView(this.host.session.context);
			this.host.session.topBarLeft.setImageDrawable(this.resources.getDrawable(R.drawable.top_bar_blank));
			this.host.session.topBarLeft.setScaleType(ScaleType.FIT_XY);
			this.host.session.topBarRight = new ImageView(this.host.session.context);
			this.host.session.topBarRight.setImageDrawable(this.resources.getDrawable(R.drawable.top_bar_blank));
			final RelativeLayout.LayoutParams blackBackgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			blackBackgroundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.host.session.blackBackground = new ImageView(this.host.session.context);
			this.host.session.blackBackground.setBackgroundColor(Color.BLACK);
			final RelativeLayout.LayoutParams thumbnailScrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			thumbnailScrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			final Options imageOptions = new Options();
			// Decodes at one third of each side to limit memory: a 3000x1000 panorama becomes
			// about 1000x333.
			imageOptions.inSampleSize = 3;
			image = BitmapFactory.decodeFile(((Pano) (this.host.session.context)).getSavePath() + PanoControlPanel.imageName + ".jpg",
					imageOptions);
			// Without the ready state, the unlicensed dialog is shown over the result screen.
			if (!((Pano) (this.host.session.context)).isReady()) {
				this.host.session.unlicensedDialog.show();
			}
			// open scroll view here
			this.host.session.thumbnailScroll = new HorizontalScrollView(this.host.session.context);
			this.host.session.thumbnailImage = new ImageView(this.host.session.context);
			this.host.session.thumbnailImage.setImageBitmap(image);
			this.host.session.thumbnailImage.setAdjustViewBounds(true);
			// Caps thumbnail height at two thirds of the shorter screen side. On a 1280x720
			// screen, 720 * 0.6666 = 479.95, truncated to 479.
			final int maxHeight = (int) ((Pano.screenWidth > Pano.screenHeight) ? (Pano.screenHeight * 0.6666) : (Pano.screenWidth * 0.6666));
			this.host.session.thumbnailImage.setMaxHeight(maxHeight);
			this.host.session.thumbnailScroll.addView(this.host.session.thumbnailImage, 0);
			// Inserted at consecutive child positions from index, so each later view draws above
			// the earlier ones: background, scroller, bottom bar, left top bar, snipped top bar.
			this.host.session.addView(this.host.session.blackBackground, this.index, blackBackgroundParams);
			this.host.session.addView(this.host.session.thumbnailScroll, this.index + 1, thumbnailScrollParams);
			this.host.session.addView(this.host.session.bottomFinalBar, this.index + 2, bottomFinalBarParams);
			this.host.session.addView(this.host.session.topBarLeft, this.index + 3, topBarLeftParams);
			this.host.session.addView(this.host.session.topBarSnipped, this.index + 4, topBarSnippedParams);
			// Moves the three buttons to the front, then the scroller last, so the scroller ends
			// up frontmost.
			this.host.session.bringChildToFront(this.host.session.anotherButton);
			this.host.session.bringChildToFront(this.host.session.tipsButton);
			this.host.session.bringChildToFront(this.host.session.shareButton);
			this.host.session.bringChildToFront(this.host.session.thumbnailScroll);
			this.host.session.anotherButton.setVisibility(View.VISIBLE);
			this.host.session.tipsButton.setVisibility(View.VISIBLE);
			this.host.session.shareButton.setVisibility(View.VISIBLE);
			// Marks capture active and not busy, so CameraPreview.surfaceChanged leaves camera
			// settings alone while the result screen shows.
			PanoControlPanel.inCaptureMode = true;
			PanoControlPanel.captureBusy = false;
			// Mode 1 is applied before the camera reset and again after it, the second time with
			// flipped, which this branch set to true.
			this.host.session.switchMode(1, false, this.host.session.portrait);
			if (Pano.wakeLock.isHeld()) {
				Pano.wakeLock.release();
			}
			this.host.session.resetCamera();
			this.host.session.switchMode(1, false, this.host.session.flipped);
			Pano.firstLaunch = true;
		}
		// Both branches end here, dismissing the dialog and cancelling the ProgressTask after the
		// UI is rebuilt.
		this.host.session.progressDialog.dismiss();
		this.task.cancel(true);
	}
}
