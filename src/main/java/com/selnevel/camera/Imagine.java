/*
 * Filter with an adjustable value. filter turns the frame into pixels in src via decodeYUV, then
 * native encodePoster writes dst using iValue, which defaults to 24 and is replaced by
 * setSupportValue. open and close run the parent's step first, then native openPoster or
 * closePoster.
 */
package com.selnevel.camera;

public class Imagine extends CFilterImpl 
{

	private int iValue =  24;
	
	public Imagine(int width, int height) {
		super(width, height);
	}
	
	public void filter(byte[]data, int[] dst) {
		decodeYUV(data, src, width, height);
		encodePoster(src, dst, width, height, iValue);
	}
	
	public void setSupportValue(int value){
		iValue = value;
	}

	@Override
	public boolean hasSupport() {
		return true;
	}

	@Override
	public int getSupportValue() {
		return iValue;
	}

	@Override
	public void open() {
		super.open();
		openPoster(width, height);
	}

	@Override
	public void close() {
		super.close();
		closePoster();
	}
		
	public native void openPoster(int width, int height);
	public native void encodePoster(int[]src, int[]dst, int width, int height, int value);
	public native void closePoster();
}
