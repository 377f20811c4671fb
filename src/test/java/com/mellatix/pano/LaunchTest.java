/*
 * Tests Pano's launch under Robolectric. The camera should be previewing with auto focus, flash
 * off and auto white balance while the licence is refused and its dialog shows. When storage is
 * unmounted, a dialog appears that only Back leaves, by finishing. When the camera can't be
 * opened, the screen stays up and the shutter and start over do nothing. CameraInUse replaces
 * Camera.open with one that fails.
 */
package com.mellatix.pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.SceneCamera;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchShowsCaptureScreenWithCameraPreviewingAndRefusedLicence() {
		final Pano pano = PanoRun.launch();
		final PanoControlPanel panel = pano.panoView;

		assertTrue(shadowOf(panel.preview.camera).isPreviewing());
		assertEquals(View.VISIBLE, panel.instructionImage.getVisibility());
		assertEquals(View.VISIBLE, panel.shutterButton.getVisibility());
		assertEquals(R.drawable.makepano_greyed, shadowOf(panel.makePanoButton.getBackground()).getCreatedFromResId());
		// Landscape on step 1 shows the changeorientation_p image.
		assertEquals(R.drawable.changeorientation_p, shadowOf(panel.orientationButton.getBackground()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, panel.anotherButton.getVisibility());
		assertTrue(panel.autoFocusEnabled);
		assertEquals("auto", panel.preview.camera.getParameters().getFocusMode());
		assertEquals("off", panel.preview.camera.getParameters().getFlashMode());
		assertEquals("auto", panel.preview.camera.getParameters().getWhiteBalance());

		// The licence check is refused here, so the latest dialog is the unlicensed one and
		// isReady stays false.
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Unlicensed copy", shadowOf(dialog).getTitle().toString());
		assertFalse(pano.isReady());
	}

	@Test
	public void unmountedStorageBlocksUntilBackFinishes() {
		final Pano pano = PanoRun.launch();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Reopening the camera with storage unmounted raises the storage dialog.
		pano.panoView.resetCamera();

		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No storage", shadowOf(dialog).getTitle().toString());
		// Menu leaves the dialog up; only Back finishes the activity.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(dialog.isShowing());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pano.isFinishing());
	}

	/** A camera that another app holds: Camera.open fails, as it does on a phone then. */
	@Implements(Camera.class)
	public static final class CameraInUse extends SceneCamera {
		@Implementation
		protected static Camera open() {
			// Because open throws, CameraPreview is left with a null camera.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = LaunchTest.CameraInUse.class)
	public void cameraInUseLeavesTheScreenUpWithTheShutterAndStartOverIdle() {
		final Pano pano = PanoRun.launch();
		assertNull(pano.panoView.preview.camera);
		assertEquals("Unlicensed copy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// With a null camera the shutter leaves the step at 1 and stays enabled.
		pano.panoView.shutterButton.performClick();
		assertEquals(1, pano.panoView.stepIndex);
		assertTrue(pano.panoView.shutterButton.isEnabled());
		// Item 2 is start over; the test checks that it leaves step 1 in place even without a
		// camera.
		shadowOf(pano).clickMenuItem(2);
		assertEquals(1, pano.panoView.stepIndex);
	}
}
