/*
 * Decodes each frame into the shared src buffer and passes it to native encodeCartoon together
 * with an adjustable int that defaults to 24. open and close pair the base buffer's setup and
 * release with openCartoon and closeCartoon.
 */
package com.selnevel.camera;

public class Cartoon extends CFilterImpl {

	private int iValue = 24;

	public Cartoon(int w, int h) {
		super(w, h);
	}

	public void setSupportValue(int v) {
		this.iValue = v;
	}

	public boolean hasSupport() {
		return true;
	}

	public int getSupportValue() {
		return iValue;
	}

	@Override
	public void filter(byte[] data, int[] buffer) {
		decode(data, src, width, height);
		encodeCartoon(src, buffer, width, height, iValue);
	}

	@Override
	public void open() {
		super.open();
		openCartoon(width, height);
	}

	@Override
	public void close() {
		super.close();
		closeCartoon();
	}

	public native void openCartoon(int w, int h);

	public native void encodeCartoon(int[] src, int[] buffer, int w, int h,
			int darkness);

	public native void closeCartoon();
}
