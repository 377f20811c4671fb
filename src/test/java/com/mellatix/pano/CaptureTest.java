/*
 * Tests Pano under Robolectric through PanoRun's launch, shoot and awaitMerge and a shadow camera.
 * They check the step count, ghost, button images, tilt handling, picture orientation and scaling,
 * the merge that starts by itself at the sixteenth panel, and what a relaunch restores. Pano's
 * static fields carry over between launches, so each test sets the ones it depends on.
 */
package com.mellatix.pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The orientation, shooting panels and resuming.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
	private static ImageView ghost(final Pano pano) {
		// Child 1 is the ghost overlay, the second view the panel adds.
		return (ImageView) pano.panoView.getChildAt(1);
	}

	@Test
	public void shotSavesPanelShowsGhostAndEnablesControls() {
		final Pano pano = PanoRun.launch();
		final Bitmap panel = PanoRun.shoot(pano);

		// The default picture is a 640x480 landscape shot.
		assertEquals(640, panel.getWidth());
		assertEquals(480, panel.getHeight());
		assertEquals(2, pano.panoView.stepIndex);
		assertNotNull(CaptureTest.ghost(pano).getDrawable());
		// 640 * 2 / 3 = 426, so the ghost is the 214-wide right third.
		assertEquals(640 - 640 * 2 / 3, CaptureTest.ghost(pano).getDrawable().getIntrinsicWidth());
		assertTrue(pano.panoView.shutterButton.isEnabled());
		assertTrue(pano.panoView.orientationButton.isEnabled());
		assertFalse(pano.panoView.shutterBusy);
		assertEquals(View.INVISIBLE, pano.panoView.busySpinner.getVisibility());
		// At step 2 in landscape the orientation button shows back_p and make-pano stays greyed
		// until step 3.
		assertEquals(R.drawable.back_p, shadowOf(pano.panoView.orientationButton.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.makepano_greyed, shadowOf(pano.panoView.makePanoButton.getBackground()).getCreatedFromResId());
		assertEquals(2, pano.getSharedPreferences("PanoState", 0).getInt("step", 0));

		// The second shot reaches step 3, so make-pano turns on.
		PanoRun.shoot(pano);
		assertEquals(R.drawable.makepano_p, shadowOf(pano.panoView.makePanoButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void orientationButtonTogglesPortraitAndStopsTiltSensor() {
		final Pano pano = PanoRun.launch();
		pano.panoView.orientationButton.performClick();

		assertFalse(Pano.isLandscape);
		assertTrue(pano.panoView.portrait);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, pano.getRequestedOrientation());
		assertEquals(R.drawable.changeorientation, shadowOf(pano.panoView.orientationButton.getBackground()).getCreatedFromResId());
		// In portrait the camera is asked to rotate pictures by 90.
		assertEquals("90", pano.panoView.preview.camera.getParameters().get("rotation"));
		// Held sideways now: the sensor no longer has a say.
		CaptureTest.tilt(pano, 9.8f, 0f);
		assertFalse(Pano.isLandscape);

		final Bitmap panel = PanoRun.shoot(pano);
		// A portrait panel comes out 480 wide and 640 high.
		assertEquals(480, panel.getWidth());
		assertEquals(640, panel.getHeight());
	}

	private static void tilt(final Pano pano, final float x, final float y) {
		shadowOf((SensorManager) pano.getSystemService(Pano.SENSOR_SERVICE)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, 0f }).build());
	}

	@Test
	public void tiltSensorFollowsHowThePhoneIsHeldOnStepOneOnly() {
		final Pano pano = PanoRun.launch();
		// At launch the activity is in landscape, so holding the phone upright (y 9.8) switches it
		// to portrait, and holding it sideways (x 9.8) switches it back.
		CaptureTest.tilt(pano, 0f, 9.8f);
		assertFalse(Pano.isLandscape);
		CaptureTest.tilt(pano, 9.8f, 0.5f);
		assertTrue(Pano.isLandscape);

		PanoRun.shoot(pano);
		// After a shot the step is 2, so tilting is ignored.
		CaptureTest.tilt(pano, 0f, 9.8f);
		assertTrue(Pano.isLandscape);
	}

	@Test
	public void pressedImagesShowOnTouch() {
		final Pano pano = PanoRun.launch();
		final PanoControlPanel panel = pano.panoView;
		CaptureTest.press(panel.orientationButton, R.drawable.changeorientation_d_p);
		PanoRun.shoot(pano);
		PanoRun.shoot(pano);
		CaptureTest.press(panel.orientationButton, R.drawable.back_d_p);
		CaptureTest.press(panel.makePanoButton, R.drawable.makepano_down_p);
		CaptureTest.press(panel.anotherButton, R.drawable.d_another);
		CaptureTest.press(panel.tipsButton, R.drawable.panotips_d);
		CaptureTest.press(panel.shareButton, R.drawable.share_d);
		// Releasing the button restores its normal image.
		panel.shareButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(R.drawable.share, shadowOf(panel.shareButton.getBackground()).getCreatedFromResId());
	}

	private static void press(final View button, final int pressedImage) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(pressedImage, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	public void forcedLandscapeBlocksToggleAndBusyShutterDoesNothing() {
		final Pano pano = PanoRun.launch();
		// With landscape forced, the orientation click leaves landscape in place.
		Pano.forcedLandscape = true;
		pano.panoView.orientationButton.performClick();
		assertTrue(Pano.isLandscape);

		// While a shot is under way, the shutter does not advance the step.
		pano.panoView.shutterBusy = true;
		pano.panoView.shutterButton.performClick();
		assertEquals(1, pano.panoView.stepIndex);
	}

	@Test
	public void largerPictureIsScaledToTargetAndWidePortraitPictureTurnedUpright() {
		Pano pano = PanoRun.launch();
		pano.panoView.orientationButton.performClick();
		// A camera that ignores setRotation hands a wide picture.
		CaptureTest.setCamera(pano, "rotation", "0");
		Bitmap panel = PanoRun.shoot(pano);
		assertEquals(480, panel.getWidth());
		assertEquals(640, panel.getHeight());

		pano = PanoRun.launch();
		// The relaunch restored step 2 and portrait from the saved state, so the step is reset and
		// the toggle goes back to landscape.
		pano.panoView.stepIndex = 1;
		pano.toggleOrientation();
		// With 512000 KB and scaling on, a 2048x1536 picture comes out at 1024x768 and the preview
		// width follows.
		Pano.memoryKb = 512000;
		Pano.scalePictures = true;
		CaptureTest.setCamera(pano, "picture-size", "2048x1536");
		panel = PanoRun.shoot(pano);
		assertEquals(1024, panel.getWidth());
		assertEquals(768, panel.getHeight());
		assertEquals(1024, pano.panoView.previewWidth);
	}

	private static void setCamera(final Pano pano, final String key, final String value) {
		final Camera.Parameters parameters = pano.panoView.preview.camera.getParameters();
		parameters.set(key, value);
		pano.panoView.preview.camera.setParameters(parameters);
	}

	@Test
	public void sixteenthPanelStopsPreviewAndMergesByItself() {
		final Pano pano = PanoRun.launch();
		// Fifteen shots reach step 16 with no merge yet; the sixteenth reaches step 17 and starts
		// the merge.
		for (int i = 0; i < 15; i++) {
			PanoRun.shoot(pano);
		}
		assertFalse(Pano.isMerging);
		PanoRun.shoot(pano);

		assertEquals(17, pano.panoView.stepIndex);
		assertTrue(Pano.isMerging);
		assertTrue(pano.panoView.progressDialog.isShowing());
		assertFalse(shadowOf(pano.panoView.preview.camera).isPreviewing());
		PanoRun.awaitMerge();
		final Bitmap panorama = BitmapFactory.decodeFile(pano.getFilesDir() + "/" + PanoControlPanel.imageName + ".jpg");
		// 16 * 640 - 15 * 214 = 7030, give or take 16, because findOverlap picks each overlap from
		// the pixels.
		assertEquals(16 * 640 - 15 * (640 - 640 * 2 / 3), panorama.getWidth(), 16);
		// Sixteen panels take 15 merges, matching the dialog's max of min(17, 17) - 2.
		assertEquals(15, pano.panoView.progressBar.getProgress());

		// Back on step 1 with the controls usable again: the shutter shoots panel 1.
		assertTrue(pano.panoView.shutterButton.isEnabled());
		PanoRun.shoot(pano);
		assertEquals(2, pano.panoView.stepIndex);
	}

	@Test
	public void restartRestoresStepAndGhostAndResumesMerge() {
		Pano pano = PanoRun.launch();
		PanoRun.shoot(pano);
		PanoRun.shoot(pano);

		pano = PanoRun.launch();
		// The relaunch restores step 3 from the preferences, along with the ghost and make-pano
		// turned on.
		assertEquals(3, pano.panoView.stepIndex);
		assertNotNull(CaptureTest.ghost(pano).getDrawable());
		assertEquals(R.drawable.makepano_p, shadowOf(pano.panoView.makePanoButton.getBackground()).getCreatedFromResId());
		assertFalse(Pano.isMerging);

		// Left while merging, as startCapture saves it.
		pano.saveState(3, true, false);
		pano = PanoRun.launch();
		PanoRun.awaitMerge();
		assertNotNull(BitmapFactory.decodeFile(pano.getFilesDir() + "/" + PanoControlPanel.imageName + ".jpg"));
		assertEquals(1, pano.panoView.stepIndex);
		assertFalse(pano.getSharedPreferences("PanoState", 0).getBoolean("merging", true));
	}
}
