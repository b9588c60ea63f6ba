/*
 * Main camera screen. onCreate loads settings, copies two asset files into the app's data
 * directory, wires the buttons and checks native filter setup, finishing the activity on failure.
 * The public callbacks setPreviewParams, publishPreviewSizes and updateData pass frames and
 * settings on to Preview and SettingBar, and a size change stops, reconfigures and restarts the
 * preview. takePicture counts runs, plays the sound unless muted and opens ImageViewActivity on
 * the saved file. onResume and onPause resume and pause CameraView and Preview together and hold a
 * screen wake lock only while the activity is resumed.
 */
package com.selnevel.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MagicCameraActivity extends Activity implements SupportView.Listener 
{
	private CameraView cameraView;
	private Preview preview;
	/**
	 * Created and acquired anew in each onResume and released in onPause, so the screen stays
	 * bright only while the activity is resumed.
	 */
	private PowerManager.WakeLock lock; 
	// camera orientation
	private int mOriention;
	private boolean mPausing = true;
	private int previewHeight = 0;
	private int previewWidth  = 0;
	private SoundManager soundManager;
	private ImageView camera;
	private ImageView color;
	private ImageView mute;
	private ImageView unmute;
	private AdView adView;
	private boolean isHigh;
	private ArrayList previewArray;
	private SettingBar settingBar;
	/**
	 * Reset in onCreate, so infoSuggest shows its toast at most once per activity instance.
	 */
	private boolean suggested = false;
	private Timer timer = new Timer();
	private Settings set;
	private SupportView supportView;
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	
	static{
		// Runs when the class is first initialized, so native methods such as initFiltersC are
		// bound before onCreate; a missing library throws UnsatisfiedLinkError here.
		System.loadLibrary("MyFilter");
	}
	private  View.OnClickListener cameraOcl = new View.OnClickListener() {
		public void onClick(View v) {
			takeFocus();
		}
	};
	private  View.OnClickListener colorOcl = new View.OnClickListener() {
		public void onClick(View v) {
			changeFilter();
		}
	};
	private  View.OnClickListener muteOcl = new View.OnClickListener() {
		public void onClick(View v) {
			// Flips the stored mute flag, swaps the icons and persists the change right away.
			boolean mute = set.getMute();
			set.setMute(!mute);
			updateMute();
			set.save(MagicCameraActivity.this);
		}
	};
	
	private View.OnClickListener switchOcl = new View.OnClickListener() {
		public void onClick(View v) {
			switchCamera();
		}
	}; 
	
	/**
	 * After the preview moves to its next filter, the support panel is shown with that filter's
	 * current value only if the filter reports support; otherwise the panel is hidden.
	 */
	private void changeFilter() {
		if(!isFinishing()&&preview!=null){
			preview.changeFilter();
			if(preview.hasSupport()){
				findViewById(R.id.support_panel).setVisibility(View.VISIBLE);
				((SupportView)findViewById(R.id.support_view)).setValue(preview.getSupportValue());
			}else{
				findViewById(R.id.support_panel).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public native int initFiltersC();
	
	/**
	 * Copies an asset once; an existing output file is never overwritten. On IOException the
	 * streams are closed and the partial file is deleted, so the next launch copies again.
	 */
	private static void getAssetFile(Context context, String name, File output){
		if(!output.exists()) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				output.createNewFile();
				in = context.getAssets().open(name);
				out = new FileOutputStream(output);
				// Copies in 64 KB chunks; read returns -1 at end of stream, which ends the loop.
				byte[]data = new byte[65536];
				int len = 0;
				while(true) {
					len = in.read(data);
					if(len == -1){
						break;
					}else{
						out.write(data, 0, len);
					}
				} 
				out.close();
				in.close();
				data = null;
			} catch(IOException e) {
				try {
					if(out!=null) out.close();
					if(in!=null) in.close();
				} catch(IOException x) {
				}
				output.delete();
			}
		}
	}
 
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        set = new Settings();
        set.load(this);
        // Both copies happen before initFiltersC runs below; files left by an earlier launch are
        // kept as they are.
        getAssetFile(this, "abcd.dat", new File("/data/data/com.selnevel.camera/abcd.dat"));
        getAssetFile(this, "qwer.dat", new File("/data/data/com.selnevel.camera/qwer.dat"));
        
        // Must precede setContentView, because Android rejects window features once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        suggested = false;
        soundManager = SoundManager.getInstance();
        soundManager.open(this);
	
        FocusRectangle rect = (FocusRectangle) findViewById(R.id.focus_rectangle);
        cameraView = (CameraView)findViewById(R.id.SurfaceView);
        preview = (Preview)findViewById(R.id.preview);
        settingBar = (SettingBar)findViewById(R.id.layout_setting_panel);
        camera = (ImageView)findViewById(R.id.layout_camera);
        color = (ImageView)findViewById(R.id.layout_color);
        supportView = (SupportView)findViewById(R.id.support_view);
        mute = (ImageView)findViewById(R.id.layout_mute);
        unmute = (ImageView)findViewById(R.id.layout_unmute);
        
        mute.setOnClickListener(muteOcl);
        unmute.setOnClickListener(muteOcl);
        findViewById(R.id.layout_switch).setOnClickListener(switchOcl);
        camera.setOnClickListener(cameraOcl);
        color.setOnClickListener(colorOcl);
        supportView.setListener(this);
        
        settingBar.onCreate(this);

        // A 0 result shows the error toast and finishes the activity; the camera view and ad
        // banner are then never set up.
        if(initFiltersC()==0){
        	Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
	    	finish(); 
        }else{
        	cameraView.onCreate(this, rect);
             // add ad
            request();
        }
    }
    
    @Override
    protected void onDestroy() {
    	camera.setOnClickListener(null);
    	color.setOnClickListener(null);
    	cameraView.onDestroy();
    	preview.onDestroy();
    	supportView.onDestroy();
    	timer.cancel();
        soundManager.close();
        soundManager = null;
        super.onDestroy();
    }
    
    /**
     * Both views are paused and resumed after the switch so the preview restarts on the newly
     * selected camera, with the camera view handled before the preview in each step.
     */
    public void switchCamera(){
    	cameraView.switchCamera();
    	cameraView.onPause();
    	preview.onPause();
    	cameraView.onResume();
    	preview.onResume();
    }
    
    public void publishPreviewSizes(ArrayList list) {
    	previewArray = list;
    	settingBar.doUpdate(list);
    }
    
    public Camera getCamera(){
    	return cameraView.getCamera();
    }
    
    /**
     * Synchronized with setPreviewParams on this activity, so a frame is never handed to Preview
     * while its size and orientation are being replaced from another thread.
     */
    public synchronized void updateData(byte[] data){
    	if(!isFinishing()&&preview!=null){
    		preview.updateData(data);
    	}
    }
    
    /**
     * Exactly one of the two icons is visible: mute when muted, unmute otherwise.
     */
    private void updateMute(){
    	if(set.getMute()){
    		mute.setVisibility(View.VISIBLE);
    		unmute.setVisibility(View.INVISIBLE);
    	}else{
    		mute.setVisibility(View.INVISIBLE);
    		unmute.setVisibility(View.VISIBLE);
    	}
    }
    
    @Override  
    protected void onResume() {
    	super.onResume();
    	updateMute();
    	cameraView.onResume();
    	preview.onResume();
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);   
        lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK 
        	|PowerManager.ON_AFTER_RELEASE, "");  
        lock.acquire(); 
    }
    
    @Override  
    public void onPause() {
       lock.release();
       cameraView.onPause();
       preview.onPause();
       super.onPause();
    }
    
	public String getAppPath(){
		return null;
	}	
	
	/**
	 * Builds a banner ad view, appends it to the mainid layout and starts loading; onCreate calls
	 * this only after native setup succeeds.
	 */
	void request() {
		adView = new AdView(this, AdSize.BANNER , "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.mainid);
		layout.addView(adView);
		AdRequest req = new AdRequest();
		adView.loadAd(req);
	}
	
	/**
	 * Stops the preview before Preview takes the new size, then restarts it. mOriention comes from
	 * the last setPreviewParams. If the restart throws, the camera error shows and the preview
	 * stays stopped.
	 */
	public void updatePreviewSize(int w, int h){
		if(!isFinishing()){
			previewWidth = w;
			previewHeight = h;
			cameraView.stopPreview();
			preview.changePreviewParam(previewWidth, previewHeight, mOriention);
			try{
				cameraView.startPreviewWithSize(w, h);
			}catch(Exception e){
				Toast.makeText(this, R.string.cameraerror, Toast.LENGTH_LONG).show();
			} 
		}
	}
	
	public synchronized void setPreviewParams(int w, 
		int h, int oriention, boolean mBack) {
		if(!isFinishing()&&preview!=null){
			previewWidth = w;
			previewHeight = h;
			// Kept for updatePreviewSize, which reapplies it when only the size changes.
			mOriention = oriention;
			preview.setPreviewParams(previewWidth, previewHeight, oriention, mBack);
		}
	}
	
	public void takePicture(){
		if(!isFinishing()&&preview!=null){
			// The run counter is saved before capture, so it grows even when takePicture fails.
			set.setRuntime(set.getRunTime()+1);
			set.save(this);
			if(soundManager!=null&&!set.getMute()) 
				soundManager.play();
			// Only a successful capture opens the viewer, passing getLastFileName under the
			// "target" key that ImageViewActivity reads.
			if(preview.takePicture()){
				// start the image view
			    String fileName = preview.getLastFileName();
			    Intent intent = new Intent();
			    intent.setClass(this, ImageViewActivity.class);
			    Bundle bu = new Bundle();
			    bu.putString("target", fileName);
			    intent.putExtras(bu);
			    startActivity(intent);
			}
		}
	}
	
	public void takeFocus() {
		if(!isFinishing()&&cameraView!=null){
			cameraView.doFocus(true);
		}
	}
	
	public void restartPreview() {
		if(!isFinishing()&&cameraView!=null)
			cameraView.restartPreview();
	}
	@Override
	public void onChange(int value) {
		if(!isFinishing()&&preview!=null){
			preview.onChange(value);
		}
	}

	public void changePreviewSize(int width, int height) {
		updatePreviewSize(width, height);
	}
	
	public void infoSuggest(){
		if(!suggested&&!isFinishing()){
			Toast.makeText(this, R.string.suggest, Toast.LENGTH_LONG).show();
			suggested = true;
		}
	}
	
	public void updateScale(int y) {
		if(!isFinishing()&&supportView!=null)
			supportView.onUpdate(y);
	}

	/**
	 * Returns the named zip entry as a byte array sized from the entry's recorded size. It returns
	 * null when the archive cannot be opened, when the entry is missing (getInputStream then
	 * throws), or when the size is unknown (-1 gives a negative array size). If the stream ends
	 * early, the tail of the array stays zero.
	 */
	public byte[] getData(String file, String name)
	{
		ZipFile f = null;
		InputStream in = null;
		byte[]data = null;
		try {
			f = new ZipFile(file);
			ZipEntry ze = f.getEntry(name);
			in = f.getInputStream(ze);
			int len = (int)ze.getSize();
			data = new byte[len];
			int count = 0;
			// read may return fewer bytes than asked, so the loop continues from count; for
			// example, a 100000-byte entry might fill with reads of 65536 and then 34464.
			while(count<len){
				int cr = in.read(data, count, len-count);
				if(cr<0) break;
				count+=cr;
			}
			in.close();
		} catch (Exception e) {
		}
		// Closing again after the try covers the exception path; any exception from a second close
		// of an already closed stream is caught.
		try {
			if(in!=null)
				in.close();
		}catch(Exception e){
		}
		try {
			if(f!=null)
				f.close();
		}catch(Exception e){
		}
		return data;
	}
}
