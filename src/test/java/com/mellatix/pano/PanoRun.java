package com.mellatix.pano;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Starts Pano as a new process would, and plays the phone's part: it creates the preview's surface.
 */
final class PanoRun {
	private PanoRun() {
	}

	static Pano launch() {
		PanoRun.resetProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Pano pano = Robolectric.buildActivity(Pano.class).setup().get();
		PanoRun.createSurface(pano);
		return pano;
	}

	static void createSurface(final Pano pano) {
		final CameraPreview preview = pano.panoView.preview;
		final SurfaceHolder holder = preview.getHolder();
		preview.surfaceCreated(holder);
		preview.surfaceChanged(holder, PixelFormat.OPAQUE, Pano.screenWidth, Pano.screenHeight);
		PanoRun.idle();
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
						field.set(null, field.getType() == boolean.class ? Boolean.FALSE : field.getType() == int.class ? Integer.valueOf(0) : null);
					}
				}
			}
			Pano.isLandscape = true;
			final Field first = CameraPreview.class.getDeclaredField("firstSurfaceChange");
			first.setAccessible(true);
			first.set(null, Boolean.TRUE);
		} catch (final ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
