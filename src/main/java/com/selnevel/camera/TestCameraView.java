/*
 * Drives a camera preview onto this surface and shows the focus state on a FocusRectangle.
 * onCreate starts the preview and registers the surface callback. onResume and onPause start the
 * preview again, or stop it and release the camera. surfaceChanged stores the holder and restarts
 * the preview, and surfaceDestroyed stops it. mPausing, mPreviewing and mStartPreviewFail decide
 * whether a start is attempted. Focus runs from doFocus into autoFocus, whose callback advances
 * mFocusState; a delayed TAKE_PICTURE message on the main handler then clears it.
 */
package com.selnevel.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class TestCameraView extends SurfaceView {
	
	private Camera mCamera;
	private SurfaceHolder mHolder = null;
	private ViewThread viewThread = null;
	private float scale = 0;
	private Matrix matrix = new Matrix();
	private boolean mPausing = false	;
	private boolean mPreviewing = false;
	private boolean mFirstTimeInitialized = false;
	/**
	 * Holds one of the four focus constants; updateFocusIndicator maps each one to a
	 * FocusRectangle display.
	 */
	private int mFocusState = FOCUS_NOT_STARTED;
	private static final int FOCUS_NOT_STARTED = 0;
	private static final int FOCUSING = 1;
	private static final int FOCUS_SUCCESS = 2;
	private static final int FOCUS_FAIL = 3;
	private FocusRectangle mFocusRectangle;
		
	private TestCameraActivity ctx;


	private boolean mStartPreviewFail;
	
	private void startThread() {
	}


	public TestCameraView(Context context) {
		super(context);	
		// The context must be a TestCameraActivity, or this cast fails.
		this.ctx = (TestCameraActivity)context;
		
		DisplayMetrics dm = new DisplayMetrics();    
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		swidth = dm.widthPixels;
		sheight = dm.heightPixels;
		this.setOnTouchListener(click);

	}
	private int swidth;
	private int sheight;
	public TestCameraView(Context context, AttributeSet set) {
		super(context, set);
		this.ctx = (TestCameraActivity)context;
		
		DisplayMetrics dm = new DisplayMetrics();    
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		swidth = dm.widthPixels;
		sheight = dm.heightPixels;
		this.setOnTouchListener(click);
		
	}

	protected void onClickColor() {
	}

	protected void onClickCamera() {

	}

	protected synchronized void paintCanvas(Canvas canvas) {
	}

	public Matrix getViewMatrix() {
		return matrix;
	}

	/**
	 * Returning false leaves every touch for other handlers.
	 */
	private OnTouchListener click = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}

	};

	public void start() {
	}

	public boolean save(int[] p) throws Exception {
		return true;
	}

	public void onCreate(Activity act,FocusRectangle r) {
		mFocusRectangle = r;
		
		// The preview starts on a worker thread, but join makes onCreate wait for it. A failure
		// shows the camera error and sets mStartPreviewFail, which stops onResume from retrying.
		Thread t = new Thread(new Runnable() {  
	        public void run() {
	        	try{	        		
	        		mStartPreviewFail=false;
	        		startPreview();
	        	}catch(Exception x){
	        		mStartPreviewFail=true;
	        	}
	        }  
	    });  

	    t.start();
		SurfaceHolder holder = this.getHolder();
		holder.addCallback(callback);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		try{
			t.join();
			if(mStartPreviewFail)
			{
				Toast.makeText(ctx, R.string.cameraerror, Toast.LENGTH_LONG).show();
			}
		}catch(InterruptedException x){
			
		}
		
	}

	public void onResume() {
		mPausing = false;
		// The preview is retried only when it is not running and the first start in onCreate did
		// not fail. The toast appears only if the failure left no open camera.
		if(!mPreviewing && !mStartPreviewFail){
			try
			{
				startPreview();
			}catch(Exception x){
				if(mCamera==null)
				{
					Toast.makeText(ctx, R.string.cameraerror, Toast.LENGTH_LONG).show();
				}
			}
		
		}
		
		// First-time setup is posted once a surface holder has been stored.
		if(mHolder!=null && !mFirstTimeInitialized)
			mHandler.sendEmptyMessage(FIRST_TIME_INIT);
	}

	public void onPause() {
		// mPausing is set first so startPreview and surfaceChanged return early during teardown.
		// Pending focus-reset and init messages are then dropped.
		mPausing = true;
		stopPreview();
		closeCamera();
		mHandler.removeMessages(FIRST_TIME_INIT);
		mHandler.removeMessages(TAKE_PICTURE);

	}

	public Camera getCamera() {
		return mCamera;
	}
	
	private void ensureCameraDevice() {
		if (mCamera == null) {		
			mCamera = Camera.open();
		}
	}
	
	/**
	 * Detaches the frame callback and stops a running preview. The focus state is reset even when
	 * nothing was previewing.
	 */
	private void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.setPreviewCallback(null);
			setPreviewDisplay(null);
			mCamera.stopPreview();
		}
		clearFocusState();
		mPreviewing = false;
	}
	
	private final class AutoFocusCallback implements
			android.hardware.Camera.AutoFocusCallback {
		public void onAutoFocus(boolean focused, android.hardware.Camera camera) {
			// Only a focus started here is acted on; a cleared state ignores late callbacks. After
			// success or failure, TAKE_PICTURE resets the indicator 1000 ms later.
			if (mFocusState == FOCUSING) {
				mFocusState = focused ? FOCUS_SUCCESS : FOCUS_FAIL;
				updateFocusIndicator();
				mHandler.sendEmptyMessageDelayed(
						TAKE_PICTURE,
						1000);
			}
			updateFocusIndicator();
		}
	}

	private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

	private boolean canTakePicture() {
		return  mPreviewing;
	}

	private void initializeFirstTime() {
		if (mFirstTimeInitialized)
			return;

		
		mFirstTimeInitialized = true;
	}

	private void updateFocusIndicator() {
		if (mFocusRectangle != null) {
			if (mFocusState == FOCUSING) {
				mFocusRectangle.showStart();
			} else if (mFocusState == FOCUS_SUCCESS) {
				mFocusRectangle.showSuccess();
			} else if (mFocusState == FOCUS_FAIL) {
				mFocusRectangle.showFail();
			} else {
				mFocusRectangle.clear();
			}
		}
	}

	private final Handler mHandler = new MainHandler();

	/**
	 * A press starts autofocus and a release cancels it. Nothing happens in infinity focus mode or
	 * without a running preview.
	 */
	protected void doFocus(boolean pressed) {
		if (mCamera != null && mPreviewing) {
			Camera.Parameters parameters = mCamera.getParameters();
			if (!parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {
				if (pressed) { 
					autoFocus();
				} else { 
					cancelAutoFocus();
				}
			}
		}
	}
	
	private void autoFocus() {

			if (mCamera != null && canTakePicture()) {
				mFocusState = FOCUSING;
				updateFocusIndicator();
				mCamera.autoFocus(mAutoFocusCallback);
			}
	
	}

	private void cancelAutoFocus() {
		// The camera is asked to cancel only if a focus cycle had begun; the local state is always
		// cleared.
		if (mFocusState == FOCUSING
				|| mFocusState == FOCUS_SUCCESS
				|| mFocusState == FOCUS_FAIL) {
			mCamera.cancelAutoFocus();
		}
		clearFocusState();
	}

	private void clearFocusState() {
		mFocusState = FOCUS_NOT_STARTED;
		updateFocusIndicator();
	}
	
	/**
	 * mCamera is set to null so the next startPreview reopens the device through
	 * ensureCameraDevice.
	 */
	private void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mPreviewing = false;
		}
	}

	private ParamSize getOptimalPreviewSize(Camera.Parameters mCameraParameters) {
		return null;
	}

	private ParamSize getOptimalPreviewSize2(Camera.Parameters mCameraParameters, ParamSize screenSize) {
		return null;
	}

	private void setCameraParameters() {
	}

	protected void restartPreview() {
		try {
			startPreview();
		} catch (Exception e) {
			Toast.makeText(ctx, R.string.cameraerror, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Does nothing without a camera or a holder. An IOException from attaching the surface is
	 * printed, and the frame callback is still set.
	 */
	private void setPreviewDisplay(SurfaceHolder holder) {
		if(mCamera==null)
			return;
		if(holder==null)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
		mCamera.setPreviewCallback(call);
		mCamera.getParameters();

		if (holder == null) {
			if (viewThread != null)
				viewThread.close();
			viewThread = null;
		} else {
			if (viewThread != null)
				viewThread.close();
		}
	}

	/**
	 * Returns without starting while paused or finishing. Otherwise it opens the camera if needed,
	 * stops any running preview and attaches the current holder. A failure in the camera's
	 * startPreview releases the device and is rethrown as a RuntimeException.
	 */
	private void startPreview() throws Exception {
		if (mPausing || (ctx!=null && ctx.isFinishing())) 
			return;

		ensureCameraDevice();
		if (mPreviewing) stopPreview();

		setPreviewDisplay(mHolder);
		setCameraParameters();

		mCamera.setPreviewCallback(call);
		try {
			mCamera.startPreview();
		} catch (Throwable ex) {
			closeCamera();
			throw new RuntimeException("startPreview failed", ex);
		}

		mPreviewing = true;

		System.out.println("startPreview exit");
	}

	Camera.PreviewCallback call = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {

		}
	};

	/**
	 * TAKE_PICTURE resets the focus indicator, and FIRST_TIME_INIT runs the one-time setup.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case TAKE_PICTURE: {
				mFocusState = FOCUS_NOT_STARTED;
				updateFocusIndicator();
				break;
			}

			case FIRST_TIME_INIT: {
				initializeFirstTime();
				break;
			}
			}
		}
	}

	SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// The holder is stored even when no camera is open, so a later startPreview can attach
			// it.
			if (holder.getSurface() == null) {
				return;
			}
			mHolder = holder;
			if (mCamera == null || mPausing || (ctx!=null && ctx.isFinishing()) ) {
				return;
			}
			
			// If the preview already runs while the surface is being created, only the display is
			// reattached; any other change restarts the preview.
			if (mPreviewing && holder.isCreating()) {
				setPreviewDisplay(holder);
			} else {
				restartPreview();
			}
			if (!mFirstTimeInitialized) {
				mHandler.sendEmptyMessage(FIRST_TIME_INIT);
			}

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The preview stops before the holder is dropped, so the camera is no longer drawing
			// to a surface that is being destroyed.
			stopPreview();
			mHolder = null;
		}

	};
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			
		}
	};
	
	
	/**
	 * These message codes only need to be distinct within MainHandler.
	 */
	private static final int FIRST_TIME_INIT = 4;
	private static final int TAKE_PICTURE = 5;

}
