/*
 * Passes frames through unchanged: it decodes into src, copies the result to the output and sets
 * every pixel's alpha byte to 0xFF so that each pixel is opaque.
 */
package com.selnevel.camera;

public class Dummy extends CFilterImpl {

	public Dummy(int w, int h) {
		super(w, h);
	}

	@Override
	public void filter(byte[] data, int[] buffer) {
		decode(data, src, width, height);
		// The output array must hold at least width*height ints, or this copy throws.
		System.arraycopy(src, 0, buffer, 0, src.length);
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = 0xFF000000 | buffer[i];
		}
	}

}
