/*
 * Shows the camera preview and passes every preview frame to the owning MagicCameraActivity
 * through updateData. onCreate starts the preview on a worker thread and registers the surface
 * callback, after which onResume, onPause and surfaceChanged reopen, stop or restart the camera.
 * The preview size is either searched from the screen size or reapplied from the size saved in
 * previewWidth and previewHeight. Autofocus results and size choices are posted as messages to
 * MainHandler, which updates the focus rectangle, calls the activity's takePicture after a
 * successful focus, and hands the chosen size and the candidate sizes to the activity.
 */
package com.selnevel.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Build;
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
import java.util.ArrayList;
import java.util.List;

/*
 * 呈现camera画面的View
 */
public class CameraView extends SurfaceView {
	private Camera mCamera;
	private SurfaceHolder mHolder = null;

	private ViewThread viewThread = null;
	private MagicCameraActivity ctx;

	/**
	 * Screen size in pixels, read once in the constructor; the size search receives them swapped,
	 * with sheight as the target width.
	 */
	private int swidth;
	private int sheight;

	/**
	 * Larger of swidth/previewHeight and sheight/previewWidth, recomputed whenever preview
	 * parameters are applied.
	 */
	private float scale = 0;

	/**
	 * True between onPause and onResume; both start methods return without acting while it is set,
	 * and surfaceChanged ignores changes.
	 */
	private boolean mPausing = false;
	private boolean mPreviewing = false;
	private boolean mFirstTimeInitialized = false;
	private static final int FIRST_TIME_INIT = 4;
	private static final int TAKE_PICTURE = 5;
	private static final int MSG_SET_ARRAY = 7;
	private static final int MSG_CLEAR_FOCUS = 8;
	private static final int MSG_SET_SIZE = 6;
	private static final int MSG_UPDATE_FOCUS = 10;
	private static final int MSG_SUCCESS_FOCUS = 11;
	private FocusRectangle mFocusRectangle;
	private static final int FOCUS_NOT_STARTED = 0;
	private static final int FOCUSING = 1;
	private static final int FOCUS_SUCCESS = 2;
	private static final int FOCUS_FAIL = 3;

	/**
	 * Set to FOCUSING in autoFocus, then to FOCUS_SUCCESS in the callback or to FOCUS_FAIL if
	 * autoFocus throws; MSG_CLEAR_FOCUS and TAKE_PICTURE set it back to FOCUS_NOT_STARTED.
	 */
	private int mFocusState = FOCUS_NOT_STARTED;
	/**
	 * The Handler binds to the thread that constructs this view, so messages posted from camera
	 * callbacks or from the onCreate worker run there.
	 */
	private final Handler mHandler = new MainHandler();

	/**
	 * Zero means no size has been chosen yet, so onResume calls startPreview to search one;
	 * otherwise onResume reapplies this size through startPreviewWithSize.
	 */
	private int previewWidth = 0, previewHeight = 0;

	public CameraView(Context context) {
		super(context);
		// The context must be a MagicCameraActivity; any other context makes this cast throw.
		ctx = (MagicCameraActivity) context;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		swidth = dm.widthPixels;
		sheight = dm.heightPixels;
		setOnTouchListener(click);
	}

	public CameraView(Context context, AttributeSet set) {
		super(context, set);
		ctx = (MagicCameraActivity) context;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		swidth = dm.widthPixels;
		sheight = dm.heightPixels;
		setOnTouchListener(click);
	}

	private void startThread() {
		if (viewThread == null) {
			Camera.Parameters parameters = mCamera.getParameters();
			viewThread = new ViewThread(this, mHolder, parameters.getPreviewSize().width,
					parameters.getPreviewSize().height);
			viewThread.open();
		}
	}

	protected void onClickCamera() {
		
	}

	protected void onClickColor() {

		
	}
	/**
	 * Returning false leaves every touch unconsumed, so the view's own touch handling still runs.
	 */
	private View.OnTouchListener click = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	protected synchronized void paintCanvas(Canvas canvas) {
	}

	public void start() {
	}

	public boolean save(int[] arr) throws Exception {
		return true;
	}
    
	/**
	 * mFocusRectangle may be null, in which case updateFocusIndicator does nothing.
	 */
	public void onCreate(Activity act,FocusRectangle frect) {
    	this.mFocusRectangle=frect;
        // The preview is started on a separate thread while the surface callback is registered.
        // The join below waits for it to finish. A failure shows the camera error and is recorded
        // in mStartPreviewFail, which stops onResume from retrying.
        Thread startPreviewThread = new Thread(new Runnable() {
            public void run() {
                try {
                   mStartPreviewFail = false;
                   startPreview();
                } catch (Exception ex) {
                    mStartPreviewFail = true;
                }
            }
        });
        
        startPreviewThread.start();
        
    	// Older Android versions need SURFACE_TYPE_PUSH_BUFFERS for a camera preview surface;
    	// newer versions set the type themselves.
    	SurfaceHolder holder = getHolder();
        holder.addCallback(callback);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        try {
            // Joining also makes the worker's write to mStartPreviewFail visible here before it is
            // read.
            startPreviewThread.join();
            if (mStartPreviewFail) {
            	Toast.makeText(ctx, R.string.cameraerror, Toast.LENGTH_LONG).show();
            }
        } catch (InterruptedException ex) {
            // ignore
        }
    }
    
	private boolean mStartPreviewFail;
    /**
     * Clears the chosen size, so the next onResume searches one from the screen again.
     */
    public void onDestroy() {
        previewWidth = 0;
        previewHeight = 0;
    }

    public void onResume() {
    	mPausing = false;
        if (!mPreviewing && !mStartPreviewFail){
			try {
				if(previewWidth != 0 && previewHeight != 0){
					startPreviewWithSize(previewWidth , previewHeight);
				}else{
					startPreview();
				}
			} catch (Exception e1) {
				// A failed start closes the camera, so a null mCamera here means that opening or
				// starting failed; an exception that leaves the camera open shows no message.
				if(mCamera == null ){
					Toast.makeText(ctx,
							R.string.cameraerror,
							Toast.LENGTH_LONG).show();
				}
			}
        }
        // FIRST_TIME_INIT is posted here only once a holder is known; otherwise surfaceChanged
        // posts it.
        if (mHolder != null && !mFirstTimeInitialized){
        	 mHandler.sendEmptyMessage(FIRST_TIME_INIT);
        }
    }

    public void onPause() {
    	// Set first, so a surfaceChanged or start call arriving during teardown returns early.
    	mPausing = true;
    	stopPreview();
    	closeCamera();
		// Drops pending focus and picture messages, so takePicture is not called after the camera
		// has been released.
		mHandler.removeMessages(FIRST_TIME_INIT);
		mHandler.removeMessages(MSG_SUCCESS_FOCUS);
		mHandler.removeMessages(TAKE_PICTURE);
    }
    private boolean mNormal = true;
	public void switchCamera() {
		// This only flips the choice, because ensureCameraDevice opens a camera only while mCamera
		// is null and so the switch takes effect after the current camera is closed, for example
		// by onPause. Clearing the saved size makes the next start search a size for the new
		// camera.
		mNormal = !mNormal;
	    previewWidth = 0;
	    previewHeight = 0;
	}

    private int mOriention;
	/**
	 * With mNormal false, searches for a front-facing camera (API 9 and up) and takes its
	 * orientation. If none is found or the lookup throws, it opens the default camera with
	 * orientation 90.
	 */
	private void ensureCameraDevice() {
    	int camera_id = -1;
    	mOriention = 90;
		
		if(!mNormal){
			try{
				if(Build.VERSION.SDK_INT>=9){
		            for(int i = 0;i < Camera.getNumberOfCameras();i++){
		                Camera.CameraInfo info = new Camera.CameraInfo();
		                Camera.getCameraInfo(i, info);
		                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		                	camera_id = i;  
		                	this.mOriention = info.orientation;
		                	break;
		                }
		            }
				}
			}catch(Throwable t){
				//不支持cameraInfo
				t.printStackTrace();
			}
			if (mCamera == null) {
        		if(camera_id != -1){
        			mCamera = Camera.open(camera_id);
        		}else{
        			mCamera = Camera.open();
        			this.mOriention = 90;
        		}
			}
		} else {
			if (mCamera == null){
				mCamera = Camera.open();
				this.mOriention = 90;
			}
        }
    };

    public void stopPreview() {
    	if (mCamera != null && mPreviewing) {
    		// The frame callback is removed before stopping, so no more frames reach the activity.
    		mCamera.setPreviewCallback(null);
    		this.setPreviewDisplay(null);
            mCamera.stopPreview();
        }
    	// The clear is posted even when no preview was running, so the focus rectangle is reset in
    	// every case.
    	clearFocusState();
        mPreviewing = false;
    };
    
    private boolean canTakePicture() {
        return mPreviewing;
    }

    private void initializeFirstTime() {
        if (mFirstTimeInitialized) return;
        
        mFirstTimeInitialized = true;
    }
    private void updateFocusIndicator() {
    	if (mFocusRectangle == null) return;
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
    
    
	/**
	 * Ignores the focused flag, so any result that arrives while still FOCUSING counts as success
	 * and leads to a picture being taken. If focus was cancelled in the meantime, only the
	 * indicator is refreshed. Both paths post to mHandler instead of touching the view here.
	 */
	private final class AutoFocusCallback implements
		android.hardware.Camera.AutoFocusCallback {
		public void onAutoFocus(
				boolean focused, android.hardware.Camera camera) {
			if (mFocusState == FOCUSING) {
				mFocusState = FOCUS_SUCCESS;
				updateFocused();
			} else {
				updateFocusIndicatorOutter();
			}
        }
	}
    /**
     * Pressing starts a focus, which on success leads to a picture; releasing cancels it. Does
     * nothing without an open, previewing camera.
     */
    protected void doFocus(boolean pressed) {
    	if (mCamera == null || !mPreviewing) return;
    	
    	if (pressed) {
    		autoFocus();
    	} else {
    		cancelAutoFocus();
    	}
    }
    
    private AutoFocusCallback mAutoFocusCallback =
            new AutoFocusCallback();
    private void updateFocusIndicatorOutter(){
    	mHandler.sendEmptyMessage(MSG_UPDATE_FOCUS);
    }
    
    private void updateFocused(){
    	mHandler.sendEmptyMessage(MSG_SUCCESS_FOCUS);
    }
    
    private class  MainHandler extends android.os.Handler {
    	@Override
        public void handleMessage(Message msg) {
    		switch(msg.what){
    		case FIRST_TIME_INIT : {
    			CameraView.this.initializeFirstTime();
    			break;
    		}
    		case TAKE_PICTURE : {
    			ctx.takePicture();
                mFocusState = FOCUS_NOT_STARTED;
                updateFocusIndicator();
    			break;
    		}
    		case MSG_UPDATE_FOCUS: {
    			updateFocusIndicator();
    			break;
    		}
    		// Shows success first, then queues TAKE_PICTURE, so the indicator is updated before
    		// takePicture runs.
    		case MSG_SUCCESS_FOCUS: {
    			updateFocusIndicator();
    			mHandler.sendEmptyMessage(TAKE_PICTURE);
    			break;
    		}
    		case MSG_CLEAR_FOCUS: {
    			mFocusState = FOCUS_NOT_STARTED;
    			updateFocusIndicator();
				break;
    		}
    		// The fields are read when the message is handled, not when it was posted, so the
    		// values from the latest setCameraParameters call are the ones sent.
    		case MSG_SET_SIZE: {
    			if (CameraView.this.ctx != null) {
    				CameraView.this.ctx.setPreviewParams(mPublishWidth, mPublishHeight, mOriention, mNormal);
    			}
    			break;
    		}
    		case MSG_SET_ARRAY: {
    			if (CameraView.this.ctx != null) {
    				CameraView.this.ctx.publishPreviewSizes(mPreviewArray);
    			}
    			break;
    		}
    	 }
    }
    }
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};
    
    private void autoFocus() {
    	if (mCamera == null || !canTakePicture()) return;
    	
		// The state is set before the call, so a callback that arrives at once finds FOCUSING and
		// counts as success.
		mFocusState = FOCUSING;
		updateFocusIndicator();
		boolean focusStarted = true;
		try{
			mCamera.autoFocus(mAutoFocusCallback);
		}catch(Throwable e){
			focusStarted = false;
		}
		if(!focusStarted){
	        mFocusState = FOCUS_FAIL;
            updateFocusIndicator();
		}
    }

    private void cancelAutoFocus() {
        // Calls into the camera only when a focus may be in progress, and any error it throws is
        // ignored; mCamera must be non-null here, which doFocus checks.
        if (mFocusState == FOCUSING
                || mFocusState == FOCUS_SUCCESS
                || mFocusState == FOCUS_FAIL) {
        	try{
        		mCamera.cancelAutoFocus();
        	}catch(Throwable t){
        	}
		}
        clearFocusState();
    }
    private void clearFocusState(){
    	mHandler.sendEmptyMessage(MSG_CLEAR_FOCUS);
    }

	private void closeCamera() {
		if (mCamera != null) {
			// After release mPreviewing is cleared, so a later start does not try to stop the
			// released camera.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mPreviewing = false;
		}
	};

	private void setPreviewDisplay(SurfaceHolder holder){
		// A null holder is ignored, so the call from stopPreview makes no camera call; an
		// IOException from setting the display is only printed.
		if(mCamera==null){
			return ;
		}
		if(holder!=null){
			try{
	    		mCamera.setPreviewDisplay(holder);
	    	}catch(IOException e){
	    		e.printStackTrace(System.out);
	    	}
		}
	}
	
    /**
     * Used by surfaceChanged; unlike the lifecycle starts, it reports a failure with the camera
     * error toast.
     */
    protected void restartPreview() {
        try {
            startPreview();  
        } catch (Exception e) {
            Toast.makeText(ctx, R.string.cameraerror, Toast.LENGTH_LONG).show();
            return;
        }
    }
    /**
     * Returns the preview size to use and fills optArr with candidate sizes for the activity; ps
     * is the target size, which setCameraParameters builds from the screen with its height as the
     * width.
     */
    private ParamSize getOptimalPreviewSize2(Camera.Parameters param , ParamSize ps,ArrayList<ParamSize> optArr){
    	double curSquare =  param.getPreviewSize().width * param.getPreviewSize().height;
    	double maxSquare = ps.width * ps.height;
    	// If the current preview area is below the target area but at least 49% of it, the current
    	// size becomes the target. Example: a 1920x1080 target has area 2,073,600, and a 640x480
    	// current size (307,200) is under the 1,016,064 floor, so the target stays 1920x1080.
    	if(curSquare < maxSquare && curSquare >= (maxSquare * 0.49)){
    		ps.width = param.getPreviewSize().width;
    		ps.height = param.getPreviewSize().height;
    	}
    	final double ASPECT_TOLERANCE = 0.5;
    	double targetRatio = (double) ps.width / ps.height;

    	// An optimal size may not exceed the smaller of 640x480 and the target area; for the
    	// example target this limit is 307,200.
    	int designRange = 640 * 480;
    	if(designRange > ps.width * ps.height ){
    		designRange = ps.width * ps.height;
    	}
    	List<Camera.Size> previewSizes = param.getSupportedPreviewSizes();
    	// Without a supported list, the current size is returned and optArr is left as passed in.
    	if(previewSizes == null ){
    		return new ParamSize(param.getPreviewSize().width, param.getPreviewSize().height,mOriention);
    	}
    	ParamSize optimalSize = null;
    	int minDiff = -1;
    	for (Camera.Size size : previewSizes) {
    		int range = size.width * size.height;
			if(size.height == 0){
				continue;
			}
			double ratio = (double) size.width / size.height;
			// Candidates for optArr are sizes under 640,000 pixels whose ratio is within 0.3 of
			// the target. This test runs before the stricter skips below, so it also keeps sizes
			// too large to be optimal.
			if(range < 640000){
				if(Math.abs(targetRatio - ratio) <= 0.3f){
					optArr.add(new ParamSize(size.width, size.height,mOriention));
				}
			}
    		if (Math.abs(targetRatio - ratio) > ASPECT_TOLERANCE) {
    			continue;
    		}
            if (range > designRange) {
                continue;
    		}
            // minDiff holds the area of the best size so far, so the loop keeps the largest area
            // that passes both checks. Example with target ratio 1.778 and limit 307,200: 800x480
            // (ratio 1.667) is over the limit, while 640x480 (ratio 1.333, within 0.5) fits and
            // beats 320x240, so 640x480 is chosen.
            int diff = range - minDiff;
    		if (minDiff == -1 || diff > 0) {
    			minDiff=range;
                optimalSize = new ParamSize(size.width, size.height,mOriention);
    		}
    	}
		// If no size passed, the camera's current preview size is used instead.
		if (optimalSize == null) {
            optimalSize=new ParamSize(param.getPreviewSize().width , param.getPreviewSize().height,mOriention);
		}
		// With one candidate or none, the list is rebuilt with the looser bound of under 0.5. In
		// the example optArr held only 800x480, so it becomes 800x480, 640x480 and 320x240, in the
		// camera's order.
		if(optArr.size() <= 1){
			optArr.clear();
			for(int j=0;j < previewSizes.size();j++){
				Camera.Size size = previewSizes.get(j);
				int range = size.width * size.height;
				if(size.height == 0){
					continue;
				}
				double ratio = (double) size.width / size.height;
				if(range < 640000 && Math.abs(targetRatio - ratio) < 0.5){//在第一次选择结果不够好
					optArr.add(new ParamSize(size.width, size.height,mOriention));
				}
			}
		}
    	return optimalSize;
    }
    
    /**
     * Size last applied by setCameraParameters; MSG_SET_SIZE sends it to the activity.
     */
    private int mPublishWidth , mPublishHeight;
    /**
     * Any failure of setParameters is only printed. The fields are then read back from the
     * parameters the camera still holds.
     */
    private void setCameraParametersWithSize(int w,int h){
    	Camera.Parameters parameters=mCamera.getParameters();
    	this.previewWidth = w;
    	this.previewHeight = h;
    	parameters.setPreviewSize(previewWidth, previewHeight);
        try {
        	mCamera.setParameters(parameters);
        }catch(Throwable ex){
        	ex.printStackTrace(System.out);
        	parameters = mCamera.getParameters();
        }
    	this.previewWidth=parameters.getPreviewSize().width;
		this.previewHeight=parameters.getPreviewSize().height;
        // Takes the larger of the two screen-to-preview factors, pairing preview width with screen
        // height; a 1080x1920 screen and a 640x480 preview give 2.25 and 3.0, so scale is 3.0.
        float x=(float)swidth/previewHeight;
        float y=(float)sheight/previewWidth;
        if(!(x>y)){
        	x=y;
        }
        this.scale=x;
    }
    
    private void setCameraParameters() {
    	Camera.Parameters parameters = mCamera.getParameters();
        // A new list is built on each call, and MSG_SET_ARRAY sends whatever list this field holds
        // when the message is handled.
        mPreviewArray = new ArrayList<ParamSize>();
        ParamSize psize = getOptimalPreviewSize2(parameters, new ParamSize(sheight, swidth,mOriention),mPreviewArray);
        parameters.setPreviewSize(psize.width, psize.height);
        try {
        	mCamera.setParameters(parameters);
        }catch(Throwable e){
        	// If the camera rejects the chosen size, the sizes below are read back from the
        	// parameters it kept.
        	parameters = mCamera.getParameters();
        }
        
    	this.previewWidth=parameters.getPreviewSize().width;
		this.previewHeight=parameters.getPreviewSize().height;
		
		
		this.mPublishWidth=this.previewWidth;
		this.mPublishHeight=this.previewHeight;
		mHandler.sendEmptyMessage(MSG_SET_SIZE);
		
		//add the current preview as publish
		if(!mPreviewArray.contains(psize)){
    		mPreviewArray.add(psize);
    	}
		// The first entry equal to psize is flagged as checked before the list is posted.
		for(int i=0;i < mPreviewArray.size();i++){
			ParamSize s = mPreviewArray.get(i);
			if(s.equals(psize)){
				s.checked = true;
				break;
			}
		}
        mHandler.sendEmptyMessage(MSG_SET_ARRAY);

        // Same scale rule as in setCameraParametersWithSize.
        float x=(float)swidth/previewHeight;
        float y=(float)sheight/previewWidth;
        if(!(x>y)){
        	x=y;
        }
        this.scale=x;
    }
    
    
    private ArrayList<ParamSize> mPreviewArray;
	/**
	 * Reapplies a given size without the size search and without sending sizes to the activity.
	 * mHolder is used as it stands, so while no surface is known no display is set.
	 */
	public void startPreviewWithSize(int width,int height) throws Exception {
		if (mPausing){
			return;
		}
        if (ctx != null && ctx.isFinishing()) {
            return;
        }
        ensureCameraDevice();
    	if (mPreviewing) {
            stopPreview();
    	}
        this.setPreviewDisplay(mHolder);
    	
        this.setCameraParametersWithSize(width, height);
    	
        mCamera.setPreviewCallback(call);
        try {
    	mCamera.startPreview();
        } catch (Throwable ex) {
        	// On failure the camera is closed, leaving mCamera null, and the error is rethrown for
        	// the caller to report.
        	closeCamera();
            throw new RuntimeException("startPreview failed", ex);
        }
        mPreviewing = true;
    }
	public void startPreview() throws Exception {
		if (mPausing) {
			return;
		}
		if (ctx != null) {
			if (ctx.isFinishing()) {
				return;
			}
		}
		// 打开相机
		ensureCameraDevice();
		if (mPreviewing) {
			stopPreview();
		}

		if (mHolder == null) {
			// Taking the holder here lets onCreate start the preview before surfaceChanged has
			// stored one.
			mHolder = this.getHolder();
		}

		this.setCameraParameters();
		this.setPreviewDisplay(mHolder);

		mCamera.setPreviewCallback(call);

		// 开始预览回调
		try {
			mCamera.startPreview();
		} catch (Throwable ex) {
			closeCamera();
			throw new RuntimeException("startPreview failed", ex);
		}
		mPreviewing = true;
	}

	/**
	 * Runs for each preview frame and passes its raw bytes straight to the activity, without
	 * copying them here.
	 */
	Camera.PreviewCallback call = new Camera.PreviewCallback() {

		public void onPreviewFrame(byte[] data, Camera camera) {
			if(ctx!=null){
				ctx.updateData(data);
			}
		}
	};

	SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

		public void surfaceCreated(SurfaceHolder holder) {
		}

		// Stops the frames and drops the holder, so onResume will not post FIRST_TIME_INIT and
		// startPreview fetches the holder again from getHolder.
		public void surfaceDestroyed(SurfaceHolder holder) {
			stopPreview();
			mHolder = null;
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			if (holder.getSurface() == null) {
	            // The surface has changed or it is being removed
	            return;
	        }
			// The holder is stored before the early returns, so a later start uses the new surface
			// even when this change is skipped.
			mHolder = holder;
			if (mCamera == null) return;
	        if (mPausing) {
	            return;
	        }
	        if (ctx != null && ctx.isFinishing()){
	            return;
	        }
			if (mPreviewing && holder.isCreating()) {
	            // Set preview display if the surface is being created. Preview
	            // was already started.
				setPreviewDisplay(holder);
			} else {
				// Otherwise (re)start the preview
				restartPreview();
	        }
			if(!mFirstTimeInitialized){
				 mHandler.sendEmptyMessage(FIRST_TIME_INIT);
			}
		}
	};
	
	/**
	 * Null while no camera is open, for example after onPause or after a failed start.
	 */
	public Camera getCamera(){
		return mCamera;
	}

}
