/*
 * Base for the frame filters: it keeps the frame size, allocates the shared pixel buffer in open
 * and drops it in close. It reports no adjustable value and leaves decode to native code.
 */
package com.selnevel.camera;

public abstract class CFilterImpl implements CFilter {
	protected int width;
	protected int height;
	/**
	 * This field is static, so one buffer serves every filter instance, and closing any filter
	 * sets it to null for all of them.
	 */
	protected static int[] src;
	public CFilterImpl(int w,int h){
		this.width=w;
		this.height=h;
	}
	public void open(){
		src = new int[width * height];
	}
	public void close(){
		src = null;
	}
	
	public boolean hasSupport() {
		return false;
	}
	public int getSupportValue() {
		return 0;
	}
	public native void decode(byte[] data, int[] rgb, int width, int height);
	public native void decodeYUV(byte[] data, int[] rgb, int width, int height);
	public void setSupportValue(int value) {
	}
}
