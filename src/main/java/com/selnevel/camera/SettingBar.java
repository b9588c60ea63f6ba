/*
 * A collapsible bar that lists preview sizes as radio buttons and passes the chosen size to the
 * activity. onFinishInflate looks up the toggle image, divider line, content panel and radio
 * group. onCreate must run next: it builds the show and hide animations and sets mInited, and
 * until then the click and checked handlers do nothing. doUpdate rebuilds the buttons from a
 * window of the given sizes. A tap on the toggle image animates the bar, and the animation start
 * and end hooks show or hide the content.
 */
package com.selnevel.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Collections;

public class SettingBar extends LinearLayout implements RadioGroup.OnCheckedChangeListener{

	public SettingBar(Context context) {
		super(context);
		ctx = context;
	}

	public SettingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public SettingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
	}

	/**
	 * Only the activity passed to onCreate receives size changes; the context is used to build
	 * radio buttons.
	 */
	private Context ctx;
	private RadioGroup rg;
	private boolean isHiden = true;
	/**
	 * True while a toggle animation runs; extra clicks are ignored until onAnimationEnd clears it.
	 */
	private boolean performClick = false;
	private boolean mInited = false;
	private int clickx = 0;
	private MagicCameraActivity activity;
	
	private TranslateAnimation showAction;
	private TranslateAnimation hideAction;
	
	private ImageView mImageView;
	private ImageView mImageViewLine;
	
	private ArrayList<ParamSize> previewArray;
	private ParamSize mLastChecked;
	private View mContent;
	
	/**
	 * Each button id is its 1-based position in the sorted previewArray, so onCheckedChanged maps
	 * an id back with checkedId-1.
	 */
	public void doUpdate(ArrayList<ParamSize> arraySizes)
	{
		rg.removeAllViews();
		
		// Position of the first checked size, or -1 if none is checked.
		int index=-1;
		for(int k=0;k<arraySizes.size();k++)
		{
			if(arraySizes.get(k).checked)
			{
				index = k;
				break;
			}
		}
			
		// show a window of sizes around the checked one
		int iLeft ;
		int iRight;
		// With no checked size the window is positions 0 to 6, up to seven entries; otherwise it
		// is up to nine entries centred on the checked one.
		if(index==-1)
		{
			iLeft = 0;
			iRight = 6;
			
		}else
		{
			iLeft = index-4;
			iRight = index+4;
		}
		// A window cut off on one side moves to the other side so it keeps its width where the
		// list allows. Example with 12 sizes: index 2 gives -2..6, which becomes 0..8; index 10
		// gives 6..14, which becomes 3..11.
		if(iLeft<0)
		{
			iRight = iRight-iLeft;
			iLeft = 0;
			if(iRight >= arraySizes.size())
				iRight = arraySizes.size()-1;
		}
		if(iRight >= arraySizes.size())
		{
			iLeft = iLeft-(iRight-(arraySizes.size()-1));
			iRight = arraySizes.size()-1;
			if(iLeft<0)
				iLeft = 0;
		}
		
		// These final clamps keep the range in bounds when the list is shorter than the window.
		if(iLeft < 0)
			iLeft = 0;
		
		if(iRight >= arraySizes.size())
			iRight = arraySizes.size() - 1;
		
		previewArray = new ArrayList<ParamSize>();
		for(int m=iLeft;m<=iRight;m++)
		{
			// New ParamSize objects are built, so sorting previewArray leaves the order of the
			// caller's list unchanged.
			previewArray.add(new ParamSize(arraySizes.get(m).width,arraySizes.get(m).height,arraySizes.get(m).checked,arraySizes.get(m).oriention));
		}
		Collections.sort(previewArray);
		int checkId = 0;
		RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for(int i=0;i<previewArray.size();i++)
		{
			RadioButton rb = new RadioButton(ctx);
			// The label shows height first, then width.
			rb.setText(previewArray.get(i).height+"*"+previewArray.get(i).width);
			rb.setId(i+1);
			if(previewArray.get(i).checked)
			{
				checkId = rb.getId();
			}
			rg.addView(rb,i,param);
			
		}
		// The listener is detached while the current size is checked, so the rebuild does not
		// report it as a new choice. A checkId of 0 means the window holds no checked size, and no
		// button is checked.
		rg.setOnCheckedChangeListener(null);
		if(checkId!=0)
		{
			rg.clearCheck();
			rg.check(checkId);
		}
		rg.setOnCheckedChangeListener(this);
	}
	
	public void onCreate(MagicCameraActivity activity)
	{
		this.activity = activity;
		if(mContent==null)
		{
			mContent = findViewById(R.id.layout_setting_content);
		}
		if(rg==null)
		{
			rg = (RadioGroup)findViewById(R.id.RG);
		}
		// Both animations move the bar by only one unit. The visible change comes from the content
		// visibility set in onAnimationStart and onAnimationEnd.
		int mContentHeight = 1;
		
		showAction = new TranslateAnimation(0, 0, 0, mContentHeight);
		hideAction = new TranslateAnimation(0, 0, mContentHeight, 0);
		mContent.setVisibility(View.GONE);
		mInited = true;
	}

	private OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(!mInited)
				return ;
			if(performClick)
				return ;
			
			if(showAction==null || hideAction== null)
				return;
			
			
			performClick = true;
			if (isHiden) {
				startAnimation(showAction);
				mImageView.setImageResource(R.drawable.setting_bar_close);
			} else {
				startAnimation(hideAction);
				mImageView.setImageResource(R.drawable.setting_bar_rest);
			}
			
			// isHiden is flipped before the animation runs, so the hooks see the new state.
			// Opening makes the content visible at the start, and closing removes it at the end.
			isHiden = !isHiden;
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(!mInited)
			return;
		
		// The entry is copied and compared with mLastChecked, so the preview only changes when the
		// selected size really differs.
		ParamSize ps = new ParamSize(this.previewArray.get(checkedId-1));
		if(mLastChecked==null || !mLastChecked.equals(ps))
		{
			mLastChecked = ps;
			activity.changePreviewSize(previewArray.get(checkedId-1).width,previewArray.get(checkedId-1).height);
		}
		
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if(isHiden && performClick)
		{
			mContent.setVisibility(View.GONE);
			mImageViewLine.setVisibility(View.GONE);
		}
		
		// This is cleared whether the bar opened or closed, so the next tap is accepted.
		performClick = false;
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		if(!isHiden && performClick)
		{
			mContent.setVisibility(View.VISIBLE);
			mImageViewLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageView = (ImageView) findViewById(R.id.layout_setting_bar);
		mImageViewLine = (ImageView) findViewById(R.id.layout_setting_bar_line);
		mImageView.setOnClickListener(click);
	
		mContent = findViewById(R.id.layout_setting_content);
		rg = (RadioGroup) findViewById(R.id.RG);
		
		
	}

	
}
