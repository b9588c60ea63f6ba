package com.selnevel.camera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches MagicCameraActivity under Robolectric as Android would, acts as the camera
 * with frames made from the image in -Dimage (a made frame when none is given), takes one picture
 * through the camera button and prints the saved picture's path.
 * mvn -q test -Dtest=Start [-Dimage=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppSetup.phone();
		MagicCameraActivity activity = AppSetup.start();
		Camera camera = activity.getCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		String image = System.getProperty("image");
		Bitmap bmp = image == null ? null : BitmapFactory.decodeFile(image);
		if (image != null && bmp == null) {
			throw new IllegalArgumentException("cannot read " + image);
		}
		int w = size.width, h = size.height;
		byte[] frame = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = bmp != null ? bmp.getPixel(x * bmp.getWidth() / w, y * bmp.getHeight() / h)
						: (x * 255 / w) << 16 | (y * 255 / h) << 8 | ((x / 40 + y / 40) % 2) * 255;
				int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
				frame[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if (x % 2 == 0 && y % 2 == 0) {
					int uv = w * h + (y / 2) * w + x;
					frame[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
					frame[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		activity.findViewById(R.id.layout_camera).performClick();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		ShadowLooper.idleMainLooper();
		if (shadowOf(activity).getNextStartedActivity() == null) {
			throw new IllegalStateException("no picture: " + ShadowToast.getTextOfLatestToast());
		}
		// Robolectric deletes its storage when it stops, so the picture is kept in target/ too.
		String path = ((Preview) activity.findViewById(R.id.preview)).getLastFileName();
		Path kept = Paths.get("target", "picture.jpg").toAbsolutePath();
		Files.copy(Paths.get(path), kept, StandardCopyOption.REPLACE_EXISTING);
		System.out.println(path + " (kept as " + kept + ")");
	}
}
