/*
 * Decodes each frame into the shared src buffer and runs it through native encodeSepia. open and
 * close call openSepia and closeSepia after the base buffer's setup and release.
 */
package com.selnevel.camera;

public class Fish extends CFilterImpl {

	public Fish(int w, int h) {
		super(w, h);
	}

	@Override
	public void filter(byte[] data, int[] buffer) {
		decode(data, src, width, height);
		encodeSepia( src, buffer, width, height);
	}

	@Override
	public void open() {
		super.open();
		openSepia(width, height);
	}

	@Override
	public void close() {
		super.close();
		closeSepia();
	}

	public native void openSepia(int w, int h);

	public native void encodeSepia(int[] src, int[] buffer, int w, int h);

	public native void closeSepia();

}
