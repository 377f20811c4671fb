/*
 * Starts Pano for the tests as a fresh process would and waits on its work. launch clears the
 * static state of Pano and PanoControlPanel, mounts external storage, builds the activity, then
 * creates the preview surface by hand, which Robolectric never creates. idle runs queued
 * main-looper work; await and awaitMerge poll with 50 ms sleeps and give up quietly, so the
 * caller's own assertions report a timeout.
 */
package com.mellatix.pano;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Starts Pano as a new process would, and plays the phone's part: it creates the preview's surface.
 */
final class PanoRun {
	private PanoRun() {
	}

	static Pano launch() {
		// Done before the build, so the new activity sees fresh statics rather than those of an
		// earlier test.
		PanoRun.resetProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Pano pano = Robolectric.buildActivity(Pano.class).setup().get();
		PanoRun.createSurface(pano);
		return pano;
	}

	static void createSurface(final Pano pano) {
		final CameraPreview preview = pano.panoView.preview;
		final SurfaceHolder holder = preview.getHolder();
		// Called by hand with the screen size set during setup; the idle then runs whatever these
		// callbacks posted.
		preview.surfaceCreated(holder);
		preview.surfaceChanged(holder, PixelFormat.OPAQUE, Pano.screenWidth, Pano.screenHeight);
		PanoRun.idle();
	}

	/** Presses the shutter and waits until the panel's file is written. */
	static Bitmap shoot(final Pano pano) {
		// Named after the current step and deleted first, so only a file written by this shot ends
		// the wait.
		final File panel = new File(pano.getFilesDir(), "panel" + pano.panoView.stepIndex + ".jpg");
		panel.delete();
		pano.panoView.shutterButton.performClick();
		return PanoRun.await(panel.getPath());
	}

	/** Waits until the JPEG is written whole, up to its end-of-image marker, and decodes it. */
	static Bitmap await(final String path) {
		// Up to 200 polls of 50 ms, about 10 seconds; a file still unfinished is decoded anyway,
		// and a missing one decodes to null.
		for (int i = 0; !PanoRun.endsJpeg(path) && (i < 200); i++) {
			PanoRun.pause();
		}
		return BitmapFactory.decodeFile(path);
	}

	private static boolean endsJpeg(final String path) {
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			// Fewer than two bytes cannot hold the end marker, and a file that does not exist yet
			// throws and counts as unfinished.
			if (file.length() < 2) {
				return false;
			}
			file.seek(file.length() - 2);
			return (file.read() == 0xFF) && (file.read() == 0xD9);
		} catch (final IOException e) {
			return false;
		}
	}

	/** Runs the main thread's work until the merge is over: ProgressTask.onCancelled, after PostSaveRunnable, clears isMerging. */
	static void awaitMerge() {
		// Up to 1200 rounds of 50 ms plus idling, about a minute, because the merge clears
		// isMerging only from main-thread work.
		for (int i = 0; Pano.isMerging && (i < 1200); i++) {
			PanoRun.pause();
			PanoRun.idle();
		}
	}

	private static void pause() {
		try {
			Thread.sleep(50);
		} catch (final InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's static state as a new process has it. */
	static void resetProcess() {
		try {
			for (final Class<?> type : new Class<?>[] { Pano.class, PanoControlPanel.class }) {
				for (final Field field : type.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
						field.setAccessible(true);
						// Covers boolean, int and reference fields by giving them false, 0 or
						// null.
						field.set(null, field.getType() == boolean.class ? Boolean.FALSE : field.getType() == int.class ? Integer.valueOf(0) : null);
					}
				}
			}
			// firstSurfaceChange is a static of CameraPreview set back to true, so the next
			// surfaceChanged counts as the first one again.
			final Field first = CameraPreview.class.getDeclaredField("firstSurfaceChange");
			first.setAccessible(true);
			first.set(null, Boolean.TRUE);
		} catch (final ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
