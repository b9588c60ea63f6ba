/*
 * Holds the six filters and the one in use, steps through them in a fixed cycle and runs each
 * frame through the current one. nextFilter must be called before filter, hasSupport or the
 * support-value methods, because the current filter starts null. The first eleven frames after
 * each switch are timed to decide whether filtering is slow.
 */
package com.selnevel.camera;

import java.util.ArrayList;

public class Filters {
	private ArrayList<CFilter> filters=new ArrayList<CFilter>();
	private int fidx=-1;
	private CFilter iFilter=null;

	public Filters(int w, int h) {
		filters.add(new Cartoon(w,h));
		filters.add(new Photo(w,h));
		filters.add(new Fish(w,h));
		filters.add(new Sobel(w,h,true));
		filters.add(new Sobel(w,h,false));
		filters.add(new Dummy(w,h));
	}
	
	
	
	public synchronized void nextFilter(){
		fidx++;
		// fidx starts at -1, so the first call selects index 0 and the seventh call wraps back to
		// 0.
		fidx%=filters.size();
		if(iFilter!=null){
			// The old filter must be closed before the new one opens: the pixel buffer is static
			// in CFilterImpl, so closing afterwards would null the buffer the new filter has just
			// allocated.
			iFilter.close();
		}
		iFilter=filters.get(fidx);
		iFilter.open();
		total=0;
		num=0;
	}
	
	public synchronized void release(){
		if(iFilter!=null){
			iFilter.close();
		}
		filters.clear();
		fidx=-1;
	}
	
	private int total=0;
	private int num=0;
	
	private boolean needSuggest=false;
	
	
	
	public boolean getNeedSuggest(){
		return needSuggest;
	}
	
	public synchronized boolean filter(byte[] data, int[] buffer){
		boolean startSuggest=false;
		// num runs from 0 to 10 here, so eleven frames are timed, and after the eleventh the
		// average decides. For example, 3,400 ms in total gives 309 ms, which is at least 300, so
		// that one call returns true; later calls skip timing until nextFilter resets the
		// counters.
		if(num<=10){
			long t=System.currentTimeMillis();
			iFilter.filter(data, buffer);
			t=System.currentTimeMillis()-t;
			total+=t;
			num++;
			if(num>10){
				int ms=(total/num);
				if(ms>=300){
					needSuggest=true;
					startSuggest=true;
				}
			}
		}else{
			iFilter.filter(data, buffer);
		}
		return startSuggest;
	}
	
	public synchronized boolean hasSupport(){
		return iFilter.hasSupport();
	}
	
	public synchronized int getSupportValue(){
		return iFilter.getSupportValue();
	}
	public synchronized void setSupportValue(int value) {
		iFilter.setSupportValue(value);
	}
	
	
}
