/*
 * A vertical slider that maps a touch height to a value from MIN to MAX (16 to 32) and draws a
 * slider bitmap at that height. Touches go through onUpdate to updateValue, which stores the pixel
 * position, recomputes value and notifies the listener. setValue converts the other way, and
 * onSizeChanged reapplies the current value once the height is known.
 */
package com.selnevel.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SupportView extends LinearLayout {
	private Bitmap slider;
	private int IMAGE_HEIGHT = 4;
	private int bTop = 0;
	private int bLeft = 0;
	private int bHeight;
	private int bWidth;
	private static int MIN = 16;
	private static int MAX = 32;
	private Listener listener;
	private Paint paint;
	
	public interface Listener {
		public void onChange(int value);
	}
	
	public SupportView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Drawable draw = context.getResources().getDrawable(R.drawable.slider);
		slider = ((BitmapDrawable)draw).getBitmap();
		IMAGE_HEIGHT = slider.getHeight();
		this.setOnTouchListener(touch);
	}
	public void setListener(Listener newListener) {
		this.listener = newListener;
	}
	
	public void onDestroy() {
		if (slider!=null)
			slider.recycle();
		slider=null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (slider!=null) {
			if (yvalue==0)
				yvalue = bTop + bHeight - ((value-MIN) * bHeight) / (MAX - MIN);
			int y = yvalue;
			// The drawn position is clamped so the whole bitmap stays inside the view.
			if (y < 0)
				y = 0;
			if (y > bHeight-IMAGE_HEIGHT)
				y = bHeight-IMAGE_HEIGHT;
			if (!slider.isRecycled())
				canvas.drawBitmap(slider, bLeft, y, null);
		}
	}
	private View.OnTouchListener touch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
				int y = (int) event.getY();
				if (y < 0)
					y = 0;
				if (y >= bHeight)
					y = bHeight;
			
				onUpdate(y);				
				return true;
		}
	};
	
	public void onUpdate(int y) {
		if (y < 0)
			y = 0;
		if (y >= bHeight)
			y = bHeight;
		
		updateValue(y);
		
		this.invalidate();
		
	}
	
	private int yvalue;
	private int value = 24;
	private void updateValue(int y) {
		yvalue = y;
		int p = bHeight - y;
		// The value grows toward the top. Example with bHeight 160 and y 40: p is 120, so value is
		// 16 + 16*120/160 = 28. The top edge gives 32 and the bottom edge gives 16. The division
		// needs a nonzero bHeight, so this only works once the view has been laid out.
		value = MIN + ((MAX-MIN)*p)/bHeight;
		if (listener!=null)
			listener.onChange( value);
	}
	
	public void setValue(int v) {
		value = v;
		// This is the inverse of updateValue. With value 28 and bHeight 160, yvalue is 160 -
		// 12*160/16 = 40.
		yvalue = bHeight - ((value-MIN) * bHeight) / (MAX - MIN);
		this.invalidate();
	}
	
	public int getValue() {
		return value;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		this.bHeight = h;
		// If the new size is 0, the current size is used instead. The value is only mapped to a
		// position once a height exists.
		if (bHeight==0) bHeight = getHeight();
		this.bWidth = w;
		if (bWidth==0) bWidth = getWidth();
		if (bHeight!=0) {
			setValue( value ); 
		} 
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
}
