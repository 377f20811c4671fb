package com.mellatix.pano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The licence check's answers, the blocking checks and DexExtractor.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	/**
	 * Fails unless the most recent alert dialog is showing with exactly this title, and returns it
	 * so the test can press it or compare it with a later one.
	 */
	private static AlertDialog shown(final String title) {
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static void pressBack(final Pano pano, final AlertDialog dialog) {
		// The activity must still be running beforehand, so the check after the key event shows
		// that it was this dialog's Back that finished it.
		assertFalse(pano.isFinishing());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pano.isFinishing());
	}

	private static void retry(final AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PanoRun.idle();
	}

	@Test
	public void notLicensedRetryIsRefusedAgainAndBackFinishes() {
		final Pano pano = PanoRun.launch();
		final AlertDialog first = LicenceTest.shown("Unlicensed copy");

		// Retry starts a new check, which is refused again, so a new dialog with the same title
		// must replace the first one; assertNotSame proves the old one is not simply still up.
		LicenceTest.retry(first);
		final AlertDialog second = LicenceTest.shown("Unlicensed copy");
		assertNotSame(first, second);
		assertFalse(pano.isReady());
		LicenceTest.pressBack(pano, second);
	}

	@Test
	public void strangeResponseShowsNetworkTroubleWhoseRetryChecksAgain() {
		final Pano pano = PanoRun.launch();
		Pano.signatureDialogShown = false;
		Pano.licenseCallback.b();
		PanoRun.idle();
		LicenceTest.retry(LicenceTest.shown("Network trouble"));
		LicenceTest.shown("Unlicensed copy");

		Pano.signatureDialogShown = false;
		Pano.licenseCallback.b();
		PanoRun.idle();
		LicenceTest.pressBack(pano, LicenceTest.shown("Network trouble"));
	}

	@Test
	public void networkErrorsAreLetThroughFiveTimesWithinADayThenDemoModeBlocks() throws IOException {
		final Pano pano = PanoRun.launch();
		// Pointing sourceDir at a file created now makes the package look under a day old; further
		// down the file is aged by two days.
		final File app = new File(pano.getFilesDir(), "app.apk");
		app.createNewFile();
		pano.getApplicationInfo().sourceDir = app.getPath();
		Pano.signatureDialogShown = false;
		// Kept so the test can show that the first five errors raise no dialog: the latest dialog
		// must still be this one afterwards.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 5; i++) {
			Pano.licenseCallback.d();
		}
		PanoRun.idle();
		assertEquals(5, pano.getSharedPreferences("PanoState", 0).getInt("devicePrefs", 0));
		assertFalse(Pano.isDemo);
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

		// The sixth error within a day turns on demo mode and shows "Network trouble".
		Pano.licenseCallback.d();
		PanoRun.idle();
		LicenceTest.shown("Network trouble");
		assertTrue(Pano.isDemo);
		// In demo mode, resetting the camera is what brings up "Demo expired", and Back on it ends
		// the activity.
		pano.panoView.resetCamera();
		LicenceTest.pressBack(pano, LicenceTest.shown("Demo expired"));

		// The counter is back at zero, but the file is two days old, so one error turns on demo
		// mode at once, with no idling, and is not counted.
		pano.getSharedPreferences("PanoState", 0).edit().putInt("devicePrefs", 0).commit();
		app.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
		Pano.signatureDialogShown = false;
		Pano.isDemo = false;
		Pano.licenseCallback.d();
		assertTrue(Pano.isDemo);
		assertEquals(0, pano.getSharedPreferences("PanoState", 0).getInt("devicePrefs", 0));
	}

	@Test
	public void allowDismissesDialogKeepsDeviceIdAndMakesReady() {
		final Pano pano = PanoRun.launch();
		final AlertDialog dialog = LicenceTest.shown("Unlicensed copy");
		// The ID is set only after launch, so the stored deviceId must have been read when a()
		// ran.
		Settings.Secure.putString(pano.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		Pano.licenseCallback.a();

		assertFalse(dialog.isShowing());
		assertTrue(pano.isReady());
		assertEquals("9774d56d682e549c", pano.getSharedPreferences("PanoState", 0).getString("deviceId", null));
	}

	@Test
	public void dexExtractorCopiesOnlyClassesDex() throws IOException {
		final File folder = Files.createTempDirectory("dex").toFile();
		final File zip = new File(folder, "app.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Three names that contain classes.dex, each entry holding its own name as content, so
			// the copied bytes show which entry was taken.
			for (final String name : new String[] { "res/classes.dex", "classes.dex", "classes2.dex" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		final File output = new File(folder, "out");
		new DexExtractor(zip.getPath(), output.getPath() + "/").extractClassesDex();

		// Only the top-level entry is copied: neither res/classes.dex nor classes2.dex appears,
		// and the output folder, which nothing here created, now exists.
		assertArrayEquals(new String[] { "classes.dex" }, output.list());
		assertArrayEquals("classes.dex".getBytes("UTF-8"), Files.readAllBytes(new File(output, "classes.dex").toPath()));
	}
}
