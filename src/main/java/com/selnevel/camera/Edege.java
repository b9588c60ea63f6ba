/*
 * Decodes each frame into the shared src buffer and runs it through native encodeEdege. open and
 * close call openEdege and closeEdege after the base buffer's setup and release.
 */
package com.selnevel.camera;

public class Edege extends CFilterImpl {

	public Edege(int w, int h) {
		super(w, h);
	}

	@Override
	public void filter(byte[] data, int[] buffer) {
		decode(data, src, width, height);
		encodeEdege(src, buffer, width, height);
	}

	@Override
	public void open() {
		super.open();
		openEdege(width, height);
	}

	@Override
	public void close() {
		super.close();
		closeEdege();
	}

	public native void openEdege(int w, int h);

	public native void encodeEdege(int[] src, int[] buffer, int w, int h);

	public native void closeEdege();

}
