/*
 * Checks Util.getMatrix by mapping points: the corners of a 640x480 frame for the back camera at
 * 90 and the front camera at 270, and one far corner of a frame smaller than the screen.
 */
package com.selnevel.camera;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Matrix;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/** Corners (0,0), (w,0), (w,h), (0,h) of a 640x480 frame mapped onto a 480x640 screen. */
	private static float[] corners(Matrix m) {
		float[] pts = { 0, 0, 640, 0, 640, 480, 0, 480 };
		m.mapPoints(pts);
		return pts;
	}

	@Test
	public void backCameraAt90TurnsTheFrameOntoTheScreen() {
		Matrix m = Util.getMatrix(90, 640, 480, 480, 640, false);
		assertArrayEquals(new float[] { 480, 0, 480, 640, 0, 640, 0, 0 }, corners(m), 0.01f);
	}

	@Test
	public void frontCameraAt270IsTurnedAndMirrored() {
		Matrix m = Util.getMatrix(270, 640, 480, 480, 640, true);
		assertArrayEquals(new float[] { 480, 640, 480, 0, 0, 0, 0, 640 }, corners(m), 0.01f);
	}

	@Test
	public void smallFrameIsScaledToCoverTheScreen() {
		Matrix m = Util.getMatrix(90, 320, 240, 480, 800, false);
		float[] pts = { 320, 240 };
		m.mapPoints(pts);
		// Turned, the frame is 240x320; the height scale 800/320 = 2.5 beats the width scale
		// 480/240 = 2. So (320,240) rotates to (-240,320), shifts to (0,320) and scales to
		// (0,800).
		assertArrayEquals(new float[] { 0, 320 * 800f / 320 }, pts, 0.01f);
	}
}
