/*
 * Applies a sepia effect: each input frame is decoded into the inherited src pixel buffer, and
 * native encodeSepia writes the result into output. open and close pair the base class setup with
 * native openSepia and closeSepia.
 */
package com.selnevel.camera;

public class Sepia extends CFilterImpl {

	public Sepia(int width,int height) {
		super(width,height);
	}

	@Override
	public void filter(byte[] input, int[] output) {
		decode(input, src, width, height);
		encodeSepia(src, output, width, height);
	}
	
	public native void encodeSepia(int[] rgbbuf, int[] outbuf, int width, int height);
	
	public native void openSepia(int width, int height);
	public native void closeSepia();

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
	
}
