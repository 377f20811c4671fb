// Stand-in for the camera, a device: a Robolectric shadow of android.hardware.Camera, registered for
// every run in src/test/resources/robolectric.properties. It offers real picture sizes, the "auto"
// focus mode (answered at once) and white balance, and on takePicture hands the JPEG callback a real
// JPEG, at the set picture size, of the next window of a wide scene that it draws itself, each shot
// two thirds of a frame further along, as a user following the overlay would pan. With rotation 90
// (portrait) it hands the frame upright, as the Camera API lets a device do.
package standin;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(value = Camera.class)
public class SceneCamera extends ShadowCamera {
	/** Shots taken in this process: where along the scene the next window starts. */
	private static int shots;
	@RealObject
	private Camera camera;
	private boolean configured;

	@Override
	@Implementation
	protected Camera.Parameters getParameters() {
		final Camera.Parameters parameters = super.getParameters();
		if (!this.configured) {
			this.configured = true;
			parameters.set("picture-size-values", "640x480,1024x768,2048x1536");
			parameters.set("picture-size", "2048x1536");
			parameters.set("whitebalance-values", "auto,daylight");
		}
		return parameters;
	}

	@Override
	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		// Reports success inside the call, unlike a device camera, which answers later on its
		// event thread.
		callback.onAutoFocus(true, this.camera);
	}

	@Override
	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		final Camera.Parameters parameters = this.getParameters();
		final Camera.Size size = parameters.getPictureSize();
		final boolean upright = "90".equals(parameters.get("rotation"));
		final int width = upright ? size.height : size.width;
		final int height = upright ? size.width : size.height;
		final int start = SceneCamera.shots++ * width * 2 / 3;
		final int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = SceneCamera.scene(start + x, y);
			}
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		// Both callbacks run before takePicture returns and the raw callback is never called,
		// unlike android.hardware.Camera, which calls all three later.
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(out.toByteArray(), this.camera);
		}
	}

	/** The scene: blocks of 16 pixels, each of its own colour, so every window of it looks different. */
	private static int scene(final int x, final int y) {
		final int hash = ((x >> 4) * 73856093 ^ (y >> 4) * 19349663) * 0x9E3779B1;
		return 0xFF000000 | (hash >>> 8);
	}
}
