package com.selnevel.camera;

import android.hardware.Camera;
import java.io.File;
import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/** The app folder and cameras as a phone has them, and frames as its camera gives them. */
class AppSetup {
	static final File APP_DIR = new File("/data/data/com.selnevel.camera");

	/** An empty app folder, a back camera at 90 degrees and a front one at 270. */
	static void phone() {
		APP_DIR.mkdirs();
		for (File f : APP_DIR.listFiles()) {
			if (f.isDirectory()) {
				for (File g : f.listFiles()) {
					g.delete();
				}
			}
			f.delete();
		}
		// A media store of the app's time, which takes the picture's path in _data; Robolectric's
		// own refuses it, as Android 10 and later do.
		ShadowContentResolver.registerProviderInternal("media", null);
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
	}

	static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	static MagicCameraActivity start() {
		MagicCameraActivity activity = Robolectric.buildActivity(MagicCameraActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** An NV21 frame whose pixels all have luminance y and no colour. */
	static byte[] frame(int w, int h, int y) {
		byte[] data = new byte[w * h * 3 / 2];
		Arrays.fill(data, 0, w * h, (byte) y);
		Arrays.fill(data, w * h, data.length, (byte) 128);
		return data;
	}
}
