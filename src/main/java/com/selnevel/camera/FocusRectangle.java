package com.selnevel.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Focus indicator: shows one drawable for focusing, focused and failed, and nothing when cleared.
 */
public class FocusRectangle extends View {

	public FocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showStart() {
		setBackgroundResource(R.drawable.focus_focusing);
	}

	public void showSuccess() {
		setBackgroundResource(R.drawable.focus_focused);
	}

	public void showFail() {
		setBackgroundResource(R.drawable.focus_focus_failed);
	}

	public void clear() {
		setBackgroundResource(0);
	}
}
