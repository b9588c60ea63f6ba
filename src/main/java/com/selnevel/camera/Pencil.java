/*
 * Converts the frame into pixels in src with decode, then native filterPencil writes the result to
 * dst. open adds initPencil after the parent's setup, while close only runs the parent's.
 */
package com.selnevel.camera;

public class Pencil extends CFilterImpl 
{

	public Pencil(int width, int height) {
		super(width, height);
	}
	
	@Override
	public void filter(byte[] data, int[]dst) {
		decode(data, src, width, height);
		filterPencil(src, dst, width, height);
	}

	// filter implement
	@Override
	public void open() {
		super.open();
		initPencil();
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	
	public native int initPencil();
	public native int  filterPencil(int[]src, int[]dst, int width, int height);
}
