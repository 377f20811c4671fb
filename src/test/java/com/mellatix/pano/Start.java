/*
 * Prints a text picture of the launch screen: step and orientation, each visible child of the
 * control panel, and every alert dialog still showing with its title and message. It asserts
 * nothing. describe names each view by the resource its background or image came from, or by the
 * camera's state for the preview.
 */
package com.mellatix.pano;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric with the stand-ins of stubs/ and prints what the screen shows:
 * mvn -q -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		final Pano pano = PanoRun.launch();
		final StringBuilder screen = new StringBuilder("Pano, step ").append(pano.panoView.stepIndex)
				.append(Pano.isLandscape ? ", landscape" : ", portrait").append('\n');
		for (int i = 0; i < pano.panoView.getChildCount(); i++) {
			final View view = pano.panoView.getChildAt(i);
			// Hidden children are left out, so the listing matches what a user would see.
			if (view.getVisibility() == View.VISIBLE) {
				screen.append("  ").append(Start.describe(pano, view)).append('\n');
			}
		}
		// Dialogs that were shown and later dismissed remain in the shadow's list, so isShowing
		// filters them out.
		for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				screen.append("  dialog \"").append(shadowOf((AlertDialog) dialog).getTitle()).append("\": ")
						.append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
			}
		}
		System.out.print(screen);
	}

	private static String describe(final Pano pano, final View view) {
		if (view instanceof CameraPreview) {
			final Camera camera = ((CameraPreview) view).camera;
			final Camera.Size size = camera.getParameters().getPictureSize();
			return "camera preview" + (shadowOf(camera).isPreviewing() ? " (previewing, pictures " + size.width + "x" + size.height + ")" : "");
		}
		// The background wins; a view without one is taken to be an ImageView, and the cast fails
		// for any other kind.
		final Drawable image = view.getBackground() != null ? view.getBackground() : ((ImageView) view).getDrawable();
		if (image == null) {
			return view.getClass().getSimpleName() + " (empty)";
		}
		// A drawable built at run time rather than loaded from a resource has no positive id,
		// which is how the last panel's ghost image is recognised.
		final int id = shadowOf(image).getCreatedFromResId();
		return view.getClass().getSimpleName() + " " + (id > 0 ? pano.getResources().getResourceEntryName(id) : "ghost of the last panel")
				+ (view.isEnabled() ? "" : " (disabled)");
	}
}
