/*
 * Applies a native Sobel edge filter to camera frames. filter decodes the raw frame into the
 * inherited src buffer, then encodeSobel writes the result into des. open and close pair the base
 * setup with the native openSobel and closeSobel.
 */
package com.selnevel.camera;

public class Sobel extends CFilterImpl {

  public native void encodeSobel(int[] src, int[] des, int w, int h, int black  );
  public native void openSobel(int   w, int h  );
  public native void closeSobel(  );
  
  private int black =1;
  public Sobel(int w,int h,boolean black)
  {
	  super(w,h);
      setBlack(black);
  }
  public void setBlack(boolean v)
  {
     // The flag is passed to native code as 1 or 0.
     black = v?1:0;
  }  
  @Override
  public void filter(byte []data,int []des)
  {
	  decode(data,src,width,height); 
      encodeSobel(src,des,width,height,black);
  }  
  @Override
  public void open() {
	  super.open();
      openSobel(width,height);
  }

  @Override
  public void close() {
	  super.close();
      closeSobel();
  }

}
