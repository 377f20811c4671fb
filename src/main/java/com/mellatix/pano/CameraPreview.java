/*
 * Camera preview surface that owns the Camera for the surface's lifetime. surfaceCreated opens the
 * camera and sets orientation, surfaceChanged chooses preview, picture, focus, flash and
 * white-balance settings and starts the preview, and surfaceDestroyed stops and releases it. Shots
 * from takePicture go to a PictureCallbackHandler that shares the PanoControlPanel passed to
 * setHost, and the chosen picture size is recorded on that host. Settings are left alone while
 * capture is active or busy. The first surface change in the process also restores the last
 * panel's overlay or resumes merging.
 */
package com.mellatix.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder = getHolder();
	Camera camera;
	/**
	 * Static, so only the first surfaceChanged after the class loads, counted across all
	 * instances, restores the overlay and resumes merging.
	 */
	private static boolean firstSurfaceChange = true;
	private PictureCallbackHandler pictureCallback;
	private PanoControlPanel host;
	private Size pictureSize;
	/**
	 * Stays null when the platform has no setDisplayOrientation, and every caller checks it before
	 * use.
	 */
	private static Method setDisplayOrientationMethod;

	static {
		try {
			setDisplayOrientationMethod = Camera.class.getMethod("setDisplayOrientation", int.class);
		} catch (final NoSuchMethodException e) {
		}
	}

	// Calls Camera.setDisplayOrientation through reflection, as it is missing on older API levels
	private static void setDisplayOrientation(final Camera camera, final int angle) throws IOException {
		try {
			// Requires setDisplayOrientationMethod to be non-null, which both callers check before
			// calling.
			setDisplayOrientationMethod.invoke(camera, angle);
		} catch (final InvocationTargetException e) {
			// Unwraps the invoked method's own exception and rethrows IOException,
			// RuntimeException or Error unchanged, wrapping anything else, so callers see what a
			// direct call would throw.
			final Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				throw (IOException) cause;
			} else if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new RuntimeException(e);
			}
		} catch (final IllegalAccessException e) {
			System.err.println("unexpected " + e);
		}
	}

	private Context context;

	CameraPreview(final Context context) {
		super(context);
		this.holder.addCallback(this);
		// Push buffers are the surface type the camera preview needs on older platform versions.
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.pictureCallback = new PictureCallbackHandler();
		this.context = context;
	}

	@Override
	public final void surfaceCreated(final SurfaceHolder holder) {
		Parameters parameters;

		try {
			// Camera.open throws when the camera is held elsewhere; the exception is swallowed and
			// camera stays null.
			this.camera = Camera.open();
		} catch (final RuntimeException e) {
		}
		// In use or missing: no camera until the surface is created again.
		if (this.camera == null) {
			return;
		}

		parameters = this.camera.getParameters();

		// Portrait rotates both saved JPEGs (setRotation) and the on-screen preview by 90 degrees;
		// landscape sets both to 0.
		if (Pano.isLandscape == false) {
			parameters.set("orientation", "portrait");
			parameters.setRotation(90);
			if (CameraPreview.setDisplayOrientationMethod != null) {
				try {
					CameraPreview.setDisplayOrientation(this.camera, 90);
				} catch (final IOException e) {
					System.err.println("Preview.surfaceCreated: setDisplayOrientation failed");
				}
			}
		} else {
			parameters.set("orientation", "landscape");
			parameters.setRotation(0);
			if (CameraPreview.setDisplayOrientationMethod != null) {
				try {
					CameraPreview.setDisplayOrientation(this.camera, 0);
				} catch (final IOException e) {
					System.err.println("Preview.surfaceCreated: setDisplayOrientation failed");
				}
			}
		}
		try {
			// A rejected parameter set is ignored, leaving the camera on its previous settings.
			this.camera.setParameters(parameters);
		} catch (final RuntimeException e) {
		}
		try {
			this.camera.setPreviewDisplay(holder);
		} catch (final IOException exception) {
			// Releasing and nulling the camera here makes surfaceChanged return early and turns
			// surfaceDestroyed into a no-op.
			this.camera.release();
			this.camera = null;
		}

	}

	@Override
	public final void surfaceDestroyed(final SurfaceHolder holder) {
		try {
			// With no camera, the null dereference throws NullPointerException, which these
			// catches absorb.
			this.camera.stopPreview();
		} catch (final RuntimeException e) {
		}
		try {
			this.camera.release();
		} catch (final RuntimeException e) {
		}
		this.camera = null;
	}

	/**
	 * Needs an open camera with preview running. Only the JPEG callback is supplied, so the image
	 * arrives in PictureCallbackHandler.onPictureTaken.
	 */
	public final void takePicture() {
		this.camera.takePicture(null, null, this.pictureCallback);
	}
	
	/**
	 * Must run before the first surfaceChanged, which dereferences host, and before any shot,
	 * since the picture callback reads the same host.
	 */
	public final void setHost(final PanoControlPanel host) {
		this.host = host;
		pictureCallback.host = this.host;
	}

	@Override
	public final void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
		// While capture is active or busy, or no camera could be opened, surface changes leave
		// camera settings and preview untouched.
		if (PanoControlPanel.inCaptureMode || PanoControlPanel.captureBusy || (this.camera == null)) {
			return;
		} else {

			List<String> focusModes;

			final Parameters panoParameters = this.camera.getParameters();
			this.host.checkStorage();
			this.host.checkExpiry();
			// Default preview is 720x480, raised to 800x480 when either screen side exceeds 800. A
			// 1280x720 screen gets 800x480, while an exact 800 side keeps 720x480 and is handled
			// below.
			panoParameters.setPreviewSize(720, 480);
			if ((Pano.screenHeight > 800) || (Pano.screenWidth > 800)) {
				panoParameters.setPreviewSize(800, 480);
			}

			// Without 720x480 support on an 800 pixel screen, prefer a preview size matching the screen
			if ((Pano.screenHeight == 800) || (Pano.screenWidth == 800)) {
				final List<Size> previewSizes = panoParameters.getSupportedPreviewSizes();

				// Relies on Camera.Size equality by width and height.
				if (previewSizes.contains(this.camera.new Size(720, 480))) {
					// keep the default preview size
				} else {
					boolean setViaScreenDimensions = false;

					// Accepts the screen size in either orientation; if several sizes match, the
					// last one listed wins.
					for (final Size size : previewSizes) {
						if (((size.width == Pano.screenWidth) && (size.height == Pano.screenHeight)) || ((size.height == Pano.screenWidth) && (size.width == Pano.screenHeight))) {
							panoParameters.setPreviewSize(size.width, size.height);
							setViaScreenDimensions = true;
						}
					}
					if (!setViaScreenDimensions) {
						// Each size is set in turn, so the size sorted last by
						// CameraSizeDescComparator is the one that remains.
						Collections.sort(previewSizes, new CameraSizeDescComparator(this));
						for (final Size size : previewSizes) {
							panoParameters.setPreviewSize(size.width, size.height);
						}
					}
				}
			}

			// Try to specify auto-focus mode.
			focusModes = panoParameters.getSupportedFocusModes();
			if (focusModes != null) {
				for (String aFocusMode : focusModes) {
					// The host's autoFocusEnabled is set only when auto mode is listed; otherwise
					// it keeps its previous value.
					if (aFocusMode.equals("auto")) {
						panoParameters.setFocusMode("auto");
						this.host.autoFocusEnabled = true;
					}
				}
			}

			List<Size> pictureSizes = panoParameters.getSupportedPictureSizes();
			if (pictureSizes != null) {
				// Sorted with CameraSizeAscComparator, so the scan below keeps the first size in
				// that order that equals or exceeds the target.
				Collections.sort(pictureSizes, new CameraSizeAscComparator(this));
			}

			if (pictureSizes != null) {
				for (final Size size : pictureSizes) {
					// Above 256000 KB of memory the target is 1024x768, otherwise 640x480. An
					// exact match is used as is. Failing that, the first size larger on both sides
					// is used and scalePictures is set so shots get scaled down. If nothing qualifies,
					// the camera default stays and pictureSize is unset.
					if (Pano.memoryKb > 256000) {
						if ((size.width == 1024) && (size.height == 768)) {
							panoParameters.setPictureSize(size.width, size.height);
							this.host.previewWidth = size.width;
							this.host.previewHeight = size.height;
							pictureSize = size;
							break;
						} else if ((size.width > 1024) && (size.height > 768)) {
							panoParameters.setPictureSize(size.width, size.height);
							this.host.previewWidth = size.width;
							this.host.previewHeight = size.height;
							pictureSize = size;
							Pano.scalePictures = true;
							break;
						}
					} else {
						if ((size.width == 640) && (size.height == 480)) {
							panoParameters.setPictureSize(size.width, size.height);
							this.host.previewWidth = size.width;
							this.host.previewHeight = size.height;
							pictureSize = size;
							break;
						} else if ((size.width > 640) && (size.height > 480)) {
							panoParameters.setPictureSize(size.width, size.height);
							this.host.previewWidth = size.width;
							this.host.previewHeight = size.height;
							pictureSize = size;
							Pano.scalePictures = true;
							break;
						}
					}
				}
			}

			// Flash is turned off and white balance set to auto only when the camera lists those
			// modes.
			final List<String> flashModes = panoParameters.getSupportedFlashModes();
			if (flashModes != null) {
				for (String aFlashMode : flashModes) {
					if (aFlashMode.equals("off")) {
						panoParameters.setFlashMode("off");
					}
				}
			}

			final List<String> whiteBalanceModes = panoParameters.getSupportedWhiteBalance();
			if (whiteBalanceModes != null) {
				for (String aWhiteBalance : whiteBalanceModes) {
					if (aWhiteBalance.equals("auto")) {
						panoParameters.setWhiteBalance("auto");
					}
				}
			}

			try {
				this.camera.setParameters(panoParameters);
			} catch (final RuntimeException e) {
				// If the camera rejects the settings, scalePictures is forced on so
				// PictureCallbackHandler resizes frames to the target size itself.
				Pano.scalePictures = true;
			}
			// The preview starts even when the settings were rejected.
			this.camera.startPreview();

			if (CameraPreview.firstSurfaceChange) {
				CameraPreview.firstSurfaceChange = false;
				// stepIndex above 1 means a panel was already taken. At stepIndex 3, panel2.jpg in
				// the app files directory is reloaded, cropped and shown as the overlay.
				if (this.host.stepIndex > 1) {
					// Show the overlay of the last captured panel again
					final Bitmap lastPanel = BitmapFactory.decodeFile(this.context.getFilesDir() + "/panel"
							+ Integer.toString(this.host.stepIndex - 1) + ".jpg");
					this.host.showOverlay(this.host.cropBitmap(lastPanel));
				}
				// When a merge was under way, the preview is stopped and startCapture resumes it.
				if (Pano.isMerging) {
					this.camera.stopPreview();
					this.host.startCapture();
				}
			}
		}
	}
}
