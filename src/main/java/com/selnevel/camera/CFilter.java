/*
 * Contract every frame filter follows: open before use, turn preview bytes into int pixels, close
 * afterwards.
 */
package com.selnevel.camera;

public interface CFilter {
	public void decode(byte[] data, int[] rgbs, int previewWidth, int previewHeight);
	public void filter(byte[] data, int[] res);
	public void open();//初始化
	public void close();//释放
	public boolean hasSupport();
	public int getSupportValue();
	public void setSupportValue(int value);
}
