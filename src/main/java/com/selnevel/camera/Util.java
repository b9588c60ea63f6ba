package com.selnevel.camera;

import android.graphics.Matrix;

public class Util {

	/**
	 * Turns the preview frame by the camera orientation, scales it by the larger factor so it
	 * covers the screen, and mirrors it for the front camera. At 90 this is
	 * {0,-s,s*previewHeight, s,0,0, 0,0,1}.
	 */
	public static Matrix getMatrix(int oriention, int previewWidth, int previewHeight,
			int screenWidth, int screenHeight, boolean front) {
		boolean turned = oriention == 90 || oriention == 270;
		int w = turned ? previewHeight : previewWidth;
		int h = turned ? previewWidth : previewHeight;
		float s = (float) screenWidth / w;
		if (!(s > (float) screenHeight / h)) {
			s = (float) screenHeight / h;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(oriention);
		if (oriention == 90) {
			matrix.postTranslate(previewHeight, 0);
		} else if (oriention == 180) {
			matrix.postTranslate(previewWidth, previewHeight);
		} else if (oriention == 270) {
			matrix.postTranslate(0, previewWidth);
		}
		matrix.postScale(s, s);
		if (front) {
			matrix.postScale(-1, 1);
			matrix.postTranslate(s * w, 0);
		}
		return matrix;
	}
}
