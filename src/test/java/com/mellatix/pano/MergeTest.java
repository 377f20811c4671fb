/*
 * Runs Pano's whole capture-and-merge path and checks the files and screens it leaves behind.
 * makePanorama is the shared route: shoot panels through PanoRun, press make-pano, pick menu item
 * 1, then poll until the merge clears Pano.isMerging. It returns the file name built from the save
 * path and PanoControlPanel.imageName. Tests then check the JPEG's size and EXIF tags, the
 * media-scan broadcast, and the step and buttons the panel shows, for licensed landscape and
 * unlicensed portrait runs. The location tests feed a fix through the shadow LocationManager, and
 * the last test calls mergePanels on two panels built by hand.
 */
package com.mellatix.pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Making the panorama, the result screen, Another, Share, Tips, the options menu and geotags.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeTest {
	/** Shoots the panels, then make-pano and the menu's make-pano item, and waits for the merge. */
	private static File makePanorama(final Pano pano, final int panels) {
		for (int i = 0; i < panels; i++) {
			PanoRun.shoot(pano);
		}
		// With two or more panels, make-pano sets menuReady; with one it does not (see
		// makePanoDoesNothingBeforeStepThree).
		pano.panoView.makePanoButton.performClick();
		assertTrue(Pano.menuReady);
		PanoRun.idle();
		// Menu item 1 starts the merge, and its progress dialog must be up before the wait begins.
		shadowOf(pano).clickMenuItem(1);
		assertTrue(pano.panoView.progressDialog.isShowing());
		PanoRun.awaitMerge();
		return new File(pano.getSavePath() + PanoControlPanel.imageName + ".jpg");
	}

	private static Pano launchLicensed() {
		final Pano pano = PanoRun.launch();
		Pano.licenseCallback.a();
		return pano;
	}

	@Test
	public void threePanelsBecomeOneTaggedPanoramaAndLandscapeReturnsToStepOne() throws IOException {
		final Pano pano = MergeTest.launchLicensed();
		final File file = MergeTest.makePanorama(pano, 3);

		assertTrue(file.getName().matches("PANO_\\d{8}_\\d{6}\\.jpg"));
		// Licensed, the panorama goes to the public camera folder; the unlicensed portrait test
		// finds it in the app's private files folder.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), file.getParentFile());
		final Bitmap panorama = BitmapFactory.decodeFile(file.getPath());
		assertEquals(480, panorama.getHeight());
		assertEquals(3 * 640 - 2 * (640 - 640 * 2 / 3), panorama.getWidth(), 8);
		final ExifInterface exif = new ExifInterface(file.getPath());
		// Make and model come from Build, and with geotagging off no GPS latitude is written.
		assertEquals(Build.MANUFACTURER, exif.getAttribute(ExifInterface.TAG_MAKE));
		assertEquals(Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
		assertNull(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		// The first broadcast asks the media scanner to index exactly the saved file.
		final Intent scan = shadowOf(pano.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(file), scan.getData());

		// In landscape the app goes straight back to step 1 with the preview running, Another
		// hidden and make-pano greyed out.
		assertEquals(1, pano.panoView.stepIndex);
		assertFalse(PanoControlPanel.captureBusy);
		assertTrue(shadowOf(pano.panoView.preview.camera).isPreviewing());
		assertEquals(View.INVISIBLE, pano.panoView.anotherButton.getVisibility());
		assertEquals(R.drawable.makepano_greyed, shadowOf(pano.panoView.makePanoButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void portraitEndsOnResultScreenUnderUnlicensedDialogAndAnotherStartsOver() {
		final Pano pano = PanoRun.launch();
		pano.panoView.orientationButton.performClick();
		final File file = MergeTest.makePanorama(pano, 2);

		assertEquals(pano.getFilesDir(), file.getParentFile());
		assertEquals(640, BitmapFactory.decodeFile(file.getPath()).getHeight());
		final PanoControlPanel panel = pano.panoView;
		assertEquals(View.VISIBLE, panel.anotherButton.getVisibility());
		assertEquals(View.VISIBLE, panel.tipsButton.getVisibility());
		assertEquals(View.VISIBLE, panel.shareButton.getVisibility());
		// thumbnailScroll is attached to the panel only while the result screen shows; Another
		// detaches it again.
		assertEquals(panel, panel.thumbnailScroll.getParent());
		// The result screen stays under the unlicensed dialog, with the preview stopped.
		assertTrue(panel.unlicensedDialog.isShowing());
		assertFalse(shadowOf(panel.preview.camera).isPreviewing());

		// Another returns to step 1, hides Share and restarts the preview, while the latest dialog
		// is still titled "Unlicensed copy".
		panel.anotherButton.performClick();
		PanoRun.idle();
		assertEquals(1, panel.stepIndex);
		assertEquals(View.INVISIBLE, panel.shareButton.getVisibility());
		assertNull(panel.thumbnailScroll.getParent());
		assertTrue(shadowOf(panel.preview.camera).isPreviewing());
		assertEquals("Unlicensed copy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void shareOffersThePanoramaAndTipsShowTheFaq() {
		final Pano pano = PanoRun.launch();
		pano.panoView.orientationButton.performClick();
		final File file = MergeTest.makePanorama(pano, 2);

		// Share opens a chooser that wraps an ACTION_SEND carrying the panorama's file URI.
		pano.panoView.shareButton.performClick();
		final Intent chooser = shadowOf(pano).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

		pano.panoView.tipsButton.performClick();
		final AlertDialog faq = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(faq.isShowing());
		assertEquals("Tips", shadowOf(faq).getTitle().toString());
	}

	@Test
	public void backButtonOpensMenuWhoseStartOverReturnsToStepOne() {
		final Pano pano = PanoRun.launch();
		PanoRun.shoot(pano);
		// At step 2 the orientation button does not rotate; it opens the menu, which menuReady
		// confirms.
		pano.panoView.orientationButton.performClick();
		assertTrue(Pano.menuReady);
		assertEquals(2, pano.panoView.stepIndex);

		// Menu item 2 starts over: back to step 1 with the orientation image, the second child's
		// image cleared, and step 1 saved in PanoState.
		shadowOf(pano).clickMenuItem(2);
		assertEquals(1, pano.panoView.stepIndex);
		assertEquals(R.drawable.changeorientation_p, shadowOf(pano.panoView.orientationButton.getBackground()).getCreatedFromResId());
		assertNull(((android.widget.ImageView) pano.panoView.getChildAt(1)).getDrawable());
		assertEquals(1, pano.getSharedPreferences("PanoState", 0).getInt("step", 0));
	}

	private static void simulateFix(final Pano pano) {
		final LocationManager locations = (LocationManager) pano.getSystemService(Pano.LOCATION_SERVICE);
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Values exact in binary, so the EXIF forms leave no rounding: 10.0625 degrees is 10
		// degrees 3.75 minutes, that is 10/1,3/1 and 45 seconds written as 45000/1000. 20.25 is
		// 20/1,15/1,0/1000.
		fix.setLatitude(-10.0625);
		fix.setLongitude(20.25);
		shadowOf(locations).simulateLocation(fix);
		PanoRun.idle();
	}

	@Test
	public void firstGpsFixBecomesExifGpsTags() throws IOException {
		final Pano pano = MergeTest.launchLicensed();
		MergeTest.simulateFix(pano);
		// Menu item 3 turns geotagging on; without it no GPS tags are written.
		shadowOf(pano).clickMenuItem(3);
		assertTrue(Pano.geotagEnabled);

		final ExifInterface exif = new ExifInterface(MergeTest.makePanorama(pano, 2).getPath());
		assertEquals("10/1,3/1,45000/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		// The negative latitude is written as an unsigned value with reference S.
		assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		assertEquals("20/1,15/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
		assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
		assertEquals(Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
	}

	@Test
	public void gpsFixIsKeptWhereTheLocaleWritesADecimalComma() {
		final Locale locale = Locale.getDefault();
		// A German default locale writes decimals with a comma, which must not leak into the
		// comma-separated rational strings kept in gpsLatitude and gpsLongitude.
		Locale.setDefault(Locale.GERMANY);
		try {
			final Pano pano = PanoRun.launch();
			MergeTest.simulateFix(pano);
			assertEquals("10/1,3/1,45000/1000", pano.gpsLatitude);
			assertEquals("20/1,15/1,0/1000", pano.gpsLongitude);
		} finally {
			// Restored so later tests in the same JVM run under the original locale.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void makePanoDoesNothingBeforeStepThree() {
		final Pano pano = PanoRun.launch();
		PanoRun.shoot(pano);
		// With a single panel, neither make-pano nor menu item 1 does anything: no merge starts
		// and no progress dialog is ever created.
		pano.panoView.makePanoButton.performClick();
		assertFalse(Pano.menuReady);
		shadowOf(pano).clickMenuItem(1);
		assertFalse(Pano.isMerging);
		assertNull(pano.panoView.progressDialog);
	}

	@Test
	public void stitcherFindsTheOverlapAndBringsPanelsToTheHeight() throws IOException {
		final Pano pano = PanoRun.launch();
		final int[] scene = new int[700 * 300];
		// Index i lies in row i/700 and column i%700, so i/7000 is the block row and i%700/10 the
		// block column; for example, i = 7015 is block row 1, column 1.
		for (int i = 0; i < scene.length; i++) {
			// Blocks of 10 pixels, each of its own colour.
			scene[i] = 0xFF000000 | ((i % 700 / 10) * 73856093 ^ (i / 7000) * 19349663) * 0x9E3779B1 >>> 8;
		}
		final Bitmap wide = Bitmap.createBitmap(scene, 700, 300, Bitmap.Config.ARGB_8888);
		// 400 and 420 columns wide, sharing 120; the second at twice the height.
		final String first = MergeTest.write(pano, "first", Bitmap.createBitmap(wide, 0, 0, 400, 300));
		final String second = MergeTest.write(pano, "second", Bitmap.createScaledBitmap(Bitmap.createBitmap(wide, 280, 0, 420, 300), 840, 600, true));
		final String out = pano.getFilesDir() + "/out.jpg";
		// Passed 300 as the last argument, the result comes out 300 high and about 700 wide, so
		// the second panel was scaled back down and joined on the overlap. Progress ends at 1.
		pano.mergePanels(first, second, out, false, 300);

		final Bitmap joined = BitmapFactory.decodeFile(out);
		assertEquals(300, joined.getHeight());
		assertEquals(700, joined.getWidth(), 2);
		assertEquals(1, Pano.progress);
	}

	private static String write(final Pano pano, final String name, final Bitmap bitmap) throws IOException {
		final File file = new File(pano.getFilesDir(), name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 95 keeps the blocks' colours close enough for the overlap to be found after
			// JPEG compression.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file.getPath();
	}
}
