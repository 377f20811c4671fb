/*
 * Runs the panorama camera activity. onCreate reads the screen size and total memory, makes a wake
 * lock and builds the control panel. It restores the step, merge flag and orientation from the
 * "PanoState" preferences, then subscribes to GPS and the accelerometer and starts the licence
 * check. The static fields hold state that the listener classes and the control panel read and
 * write, and they outlive any one activity. mergePanels does one stitching step: it scales two
 * JPEGs to a common height, finds their overlap by comparing pixels, writes the joined JPEG and
 * counts one step of progress.
 */
package com.mellatix.pano;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The panorama camera. It shows the control panel, keeps the state shared by the listeners, runs the
 * licence check at launch and stitches the panels.
 */
public final class Pano extends Activity {
	/**
	 * These ids are passed to menu.add and matched in onOptionsItemSelected; the tests click item
	 * 2 by its number, so the values matter.
	 */
	private static final int MENU_MAKE_PANO = 1;
	private static final int MENU_START_OVER = 2;
	private static final int MENU_GEOTAG = 3;

	/**
	 * These are static, so a new launch sees the last run's values unless onCreate sets them
	 * again; onCreate sets only isMerging, isLandscape, the screen size, memoryKb, wakeLock and
	 * licenseCallback.
	 */
	static boolean allowRotation;
	static boolean firstLaunch;
	static boolean forcedLandscape;
	static boolean geotagEnabled;
	static boolean isDemo;
	static boolean isLandscape;
	static boolean isMerging;
	static boolean scalePictures;
	static boolean isTrial;
	static boolean licenseBypassed;
	static boolean menuReady;
	static boolean signatureDialogShown;
	static int memoryKb;
	static int progress;
	static int runCount;
	static int screenWidth;
	static int screenHeight;
	static PowerManager.WakeLock wakeLock;
	static LicenseCallback licenseCallback;
	static com.android.vending.licensing.LicenseChecker licenseChecker;

	/** EXIF GPS latitude and longitude rationals, then their N/S and E/W references. */
	String gpsLatitude;
	String gpsLongitude;
	String gpsLatitudeRef;
	String gpsLongitudeRef;
	LocationManager locationManager;
	LocationListener locationListener;
	PanoControlPanel panoView;
	private String savePath;
	private SensorManager sensorManager;
	private TiltSensorListener tiltSensorListener;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		Pano.screenWidth = metrics.widthPixels;
		Pano.screenHeight = metrics.heightPixels;
		final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		// totalMem is in bytes, so dividing by 1024 gives KB; 2 GB becomes 2097152.
		Pano.memoryKb = (int) (memoryInfo.totalMem / 1024);
		// A partial wake lock keeps the CPU running through a merge even if the screen goes off.
		Pano.wakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"Pano:merge");
		// Without reference counting, one release ends the lock however many times startCapture
		// acquired it.
		Pano.wakeLock.setReferenceCounted(false);
		Pano.licenseCallback = new LicenseCallback(this);
		// The panel must exist before applyOrientation, which writes panoView.portrait.
		this.panoView = new PanoControlPanel(this);
		// Where the last run left off (see saveState).
		final SharedPreferences state = this.getSharedPreferences("PanoState", Context.MODE_PRIVATE);
		// When nothing has been saved yet, as on a first run, these default to step 1 and no merge
		// under way.
		this.panoView.stepIndex = state.getInt("step", 1);
		Pano.isMerging = state.getBoolean("merging", false);
		// The saved value is "portrait" and defaults to false, so a first run opens in landscape.
		this.applyOrientation(state.getBoolean("portrait", false));
		this.panoView.switchMode(1, false, this.panoView.portrait);
		this.setContentView(this.panoView);
		this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		this.locationListener = new GpsLocationListener(this);
		// A minimum time and distance of 0 deliver every fix; the listener is removed in
		// onDestroy.
		this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.locationListener);
		this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		this.tiltSensorListener = new TiltSensorListener(this);
		this.sensorManager.registerListener(this.tiltSensorListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		// This also sets the save path, so getSavePath returns null until this has run.
		this.checkLicense();
	}

	@Override
	protected final void onDestroy() {
		// Unregistering the sensor and location listeners stops any more callbacks from reaching
		// this activity once it is gone.
		this.stopTiltSensor();
		if (this.locationManager != null) {
			this.locationManager.removeUpdates(this.locationListener);
		}
		super.onDestroy();
	}

	/**
	 * Starts a licence check unless this copy is ready, and points the save path at the camera folder.
	 */
	final void checkLicense() {
		// If the activity is not ready, start a license check.
		if (!this.isReady()) {
			Pano.signatureDialogShown = false;
			// Salt for the license response obfuscator.
			final byte[] obfuscateData = new byte[] { 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			final String panoPackageName = this.getPackageName();
			final String androidId = Settings.Secure.getString(
				this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
			Pano.licenseChecker = new com.android.vending.licensing.LicenseChecker(
				this, new com.android.vending.licensing.ServerManagedPolicy(
					this, new com.android.vending.licensing.AESObfuscator(
						obfuscateData, panoPackageName, androidId)),
				"BASE64_PUBLIC_KEY_PLACEHOLDER");
			Pano.licenseChecker.a(Pano.licenseCallback);
		}

		// This runs whether or not a check was started; the path ends in "/" so callers can append
		// a file name directly, as shareImage does.
		this.setSavePath(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/Camera/");
	}

	/**
	 * Whether the licence check has allowed this copy.
	 */
	final boolean isReady() {
		return Pano.licenseBypassed;
	}

	final void storeDeviceId() {
		// The id goes into the same preferences file that saveState writes; commit writes it
		// before returning.
		this.getSharedPreferences("PanoState", Context.MODE_PRIVATE).edit()
				.putString("deviceId", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)).commit();
	}

	/**
	 * Keeps the step, whether a merge is under way and the orientation, so a restart carries on from there.
	 */
	final void saveState(final int step, final boolean merging, final boolean portrait) {
		// commit is synchronous, so the three keys that onCreate reads are on disk when this
		// returns.
		this.getSharedPreferences("PanoState", Context.MODE_PRIVATE).edit().putInt("step", step).putBoolean("merging", merging)
				.putBoolean("portrait", portrait).commit();
	}

	/**
	 * The folder, ending in "/", that the panorama is written to.
	 */
	final String getSavePath() {
		return this.savePath;
	}

	final void setSavePath(final String path) {
		this.savePath = path;
	}

	final void toggleOrientation() {
		// Passing the current isLandscape as "portrait" flips the orientation: landscape (true)
		// becomes portrait true.
		this.applyOrientation(Pano.isLandscape);
		this.panoView.switchMode(1, false, this.panoView.portrait);
		// The controls are laid out again first, then the camera is reopened so it picks up the
		// new orientation.
		this.panoView.resetCamera();
	}

	/**
	 * Back to landscape once a merge is over; the caller lays out the controls and resets the camera.
	 */
	final void forceLandscape() {
		// This clears the flag that startCapture set.
		PanoControlPanel.captureBusy = false;
		this.applyOrientation(false);
	}

	private void applyOrientation(final boolean portrait) {
		// isLandscape and panoView.portrait are kept opposite; this method sets both together.
		Pano.isLandscape = !portrait;
		this.panoView.portrait = portrait;
		this.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * The orientation was chosen by hand: it no longer follows how the phone is held.
	 */
	final void stopTiltSensor() {
		this.sensorManager.unregisterListener(this.tiltSensorListener);
	}

	final void openFaq() {
		new AlertDialog.Builder(this).setTitle("Tips").setMessage(R.string.faq).setPositiveButton("OK", null).show();
	}

	final void shareImage() {
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		// The file is savePath + imageName + ".jpg", where savePath already ends in "/".
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.getSavePath() + PanoControlPanel.imageName + ".jpg")));
		this.startActivity(Intent.createChooser(share, "Share panorama"));
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(0, Pano.MENU_MAKE_PANO, 0, "Make panorama");
		menu.add(0, Pano.MENU_START_OVER, 0, "Start over");
		menu.add(0, Pano.MENU_GEOTAG, 0, "Geotag").setCheckable(true);
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(final Menu menu) {
		// Selecting the item only flips geotagEnabled, so the check mark is synced with it here
		// each time the menu opens.
		menu.findItem(Pano.MENU_GEOTAG).setChecked(Pano.geotagEnabled);
		// Opened afresh by the make-pano button: closed and opened once more, so it shows the items as they are now.
		if (!Pano.menuReady) {
			Pano.menuReady = true;
			this.panoView.post(new ReopenOptionsMenuTask(this));
		}
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case MENU_MAKE_PANO:
			// stepIndex is the panel count plus one, so a value above 2 means at least two panels,
			// e.g. step 3 gives two panels and one merge; below that the item does nothing but
			// still reports it handled.
			if (this.panoView.stepIndex > 2) {
				// camera is null when opening it failed.
				if (this.panoView.preview.camera != null) {
					this.panoView.preview.camera.stopPreview();
				}
				this.panoView.startCapture();
			}
			return true;
		case MENU_START_OVER:
			// This runs the same click listener as the result screen's another button, then lays
			// out step 1 and saves step 1 with no merge, so a restart does not resume.
			this.panoView.anotherButton.performClick();
			this.panoView.switchMode(1, false, this.panoView.portrait);
			this.saveState(1, false, this.panoView.portrait);
			return true;
		case MENU_GEOTAG:
			Pano.geotagEnabled = !Pano.geotagEnabled;
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Stitches two JPEGs: both are brought to the panel height, the overlap of first's right edge with
	 * second's left edge is found from their pixels, and the two joined there are written to out.
	 */
	final void mergePanels(final String first, final String second, final String out, final boolean portrait, final int size) {
		// If a file is missing or unreadable, decodeFile returns null and toHeight then throws.
		final Bitmap left = Pano.toHeight(BitmapFactory.decodeFile(first), size);
		final Bitmap right = Pano.toHeight(BitmapFactory.decodeFile(second), size);
		final int overlap = Pano.findOverlap(left, right);
		// The width is both widths less the shared columns: 640 + 640 - 214 = 1066 for that
		// overlap.
		final Bitmap joined = Bitmap.createBitmap(left.getWidth() + right.getWidth() - overlap, size, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(joined);
		canvas.drawBitmap(left, 0, 0, null);
		// right is drawn second, so in the overlap its pixels cover left's.
		canvas.drawBitmap(right, left.getWidth() - overlap, 0, null);
		new File(out).getParentFile().mkdirs();
		// try-with-resources closes the stream; on an IOException only a stack trace is printed.
		try (FileOutputStream stream = new FileOutputStream(out)) {
			joined.compress(Bitmap.CompressFormat.JPEG, 95, stream);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		// This counts one finished merge even when writing failed; startCapture resets it to 0.
		Pano.progress++;
	}

	private static Bitmap toHeight(final Bitmap bitmap, final int height) {
		// A bitmap that is already the right height is returned as it is.
		if (bitmap.getHeight() == height) {
			return bitmap;
		}
		// The aspect ratio is kept and the width is floored: 640x480 scaled to height 240 gives
		// 320x240.
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * height / bitmap.getHeight(), height, true);
	}

	/**
	 * The width, from a tenth to three quarters of the narrower image, at which left's last columns look
	 * most like right's first ones: the least mean difference of their colours, sampled every fourth pixel.
	 */
	private static int findOverlap(final Bitmap left, final Bitmap right) {
		final int height = left.getHeight();
		// This is three quarters of the narrower width; for two 640-wide images it is 480.
		final int widest = Math.min(left.getWidth(), right.getWidth()) * 3 / 4;
		final int[] leftEdge = new int[widest * height];
		final int[] rightEdge = new int[widest * height];
		// With stride widest starting at x = width - widest, leftEdge holds left's last widest
		// columns and rightEdge holds right's first ones, row by row.
		left.getPixels(leftEdge, 0, widest, left.getWidth() - widest, 0, widest, height);
		right.getPixels(rightEdge, 0, widest, 0, 0, widest, height);
		int best = widest;
		long bestScore = Long.MAX_VALUE;
		// widest * 2 / 15 is a tenth of the narrower width, e.g. 480 * 2 / 15 = 64 for 640.
		// Math.max(1, ...) keeps the overlap from being 0, which would leave samples at 0 and
		// divide by zero. If widest is 0, the loop never runs and 0 is returned.
		for (int overlap = Math.max(1, widest * 2 / 15); overlap <= widest; overlap++) {
			long difference = 0;
			int samples = 0;
			for (int y = 0; y < height; y += 4) {
				for (int x = 0; x < overlap; x += 4) {
					// Index widest - overlap + x in leftEdge is left's column width - overlap + x,
					// which lines up with right's column x.
					final int a = leftEdge[y * widest + widest - overlap + x];
					final int b = rightEdge[y * widest + x];
					// This adds the absolute red, green and blue differences and ignores alpha, at
					// most 765 per sample.
					difference += Math.abs((a >> 16 & 0xFF) - (b >> 16 & 0xFF)) + Math.abs((a >> 8 & 0xFF) - (b >> 8 & 0xFF))
							+ Math.abs((a & 0xFF) - (b & 0xFF));
					samples++;
				}
			}
			// The mean is scaled by 1024 to keep a fraction in a long. Because the test is strict,
			// a tie keeps the smaller overlap.
			final long score = difference * 1024 / samples;
			if (score < bestScore) {
				bestScore = score;
				best = overlap;
			}
		}
		return best;
	}
}
