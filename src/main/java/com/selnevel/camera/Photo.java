/*
 * Converts the frame into pixels in src with decode, then native encodePhoto writes dst. open and
 * close run the parent's step first, then native openPhoto or closePhoto.
 */
package com.selnevel.camera;

public class Photo extends CFilterImpl 
{

	public Photo(int width, int height) {
		super(width, height);
	}
	
	public void filter(byte[]data, int[] dst) {
		decode(data, src, width, height);
		encodePhoto(src, dst, width, height);
	}
	
	public void open() {
		super.open();
		openPhoto(width, height);
	}

	public void close() {
		super.close();
		closePhoto();
	}
	
	public native void openPhoto(int width, int height);
	public native void encodePhoto(int[]src, int[]dst, int width, int height);
	public native void closePhoto();

}
