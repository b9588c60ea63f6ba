/*
 * Viewer for a single image file named by the "target" extra. Its buttons close the screen, send
 * the file through the system share chooser, open a store page, or open the share dialog. Bitmap
 * handling follows the same resume and pause cycle as in ImageEditorActivity: openFile decodes it
 * in onResume, and onPause detaches and recycles it. onCreate reads the place and toast string
 * resources once; rate chooses its store link from place, and doShare uses toast as the message
 * text.
 */
package com.selnevel.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class ImageViewActivity extends Activity 
{
	private String fileName;
	private Bitmap bmp ;
	private Settings set;
	private boolean isGoogle = false;
	/**
	 * Share message text, built from the toast resource with the package name in brackets appended
	 * and no space added; a resource of "Hi" becomes "Hi[com.selnevel.camera]".
	 */
	private String toast = "";
	
	/**
	 * Receives the what=1 message that onAttachedToWindow posts; the check skips it once the
	 * activity is finishing.
	 */
	private Handler loopHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			if(1==what && !isFinishing()) {
			}
		}
	};
	private View.OnClickListener click_facebook = new View.OnClickListener() {
		public void onClick(View v) {
			doFacebook();
		}
	};
	private View.OnClickListener click_twitter = new View.OnClickListener() {
		public void onClick(View v) {
			System.out.println("click_twitter enter");
		}
	};
	private View.OnClickListener click_weibo = new View.OnClickListener() {
		public void onClick(View v) {
			System.out.println("click_weibo enter");
		}
	};
	private View.OnClickListener click_renren = new View.OnClickListener() {
		public void onClick(View v) {
			System.out.println("click_renren enter");
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cameraview);
        
       //set ful screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        Bundle bu = getIntent().getExtras();
		if (bu != null) {
	    	fileName = getIntent().getExtras().getString("target");
	    }
		// Calling equals on the literal keeps a null resource value from throwing.
		isGoogle = "google".equals(getResources().getString(R.string.place));
		toast = getResources().getString(R.string.toast) + "[com.selnevel.camera]";
        set = new Settings();
        set.load(this);
        
        findViewById(R.id.image_back).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        findViewById(R.id.image_share).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare();
			}
        });
        findViewById(R.id.image_rate).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				rate();
			}
        });
        findViewById(R.id.send).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(0);
			}
        });
	}
	@Override  
	public void onAttachedToWindow() {  
		super.onAttachedToWindow();
	    // sendEmptyMessage only queues the message, so handleMessage runs after this callback
	    // returns rather than inside it.
	    loopHandler.sendEmptyMessage(1);  
	}
	

	/**
	 * Hands the same path on under the "target" key. startActivity needs FacebookService
	 * registered as an activity in the manifest; otherwise it throws ActivityNotFoundException.
	 */
	private void doFacebook(){
		Intent intent = new Intent();
	    intent.setClass(this, FacebookService.class);
	    Bundle bu = new Bundle();
	    bu.putString("target", fileName);
	    intent.putExtras(bu);
	    startActivity(intent);
	}
	
	private void rate() {
		Intent intent = null;
		String market = getResources().getString(R.string.place);
		if (market != null && market.equals("samsung")) {
			intent = new Intent();
			intent.setData(Uri.parse("samsungapps://ProductDetail/com.selnevel.camera"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		} else {
			String url = "market://details?id=com.selnevel.camera";
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		if (intent != null) {
			try {
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Sends the file as an image/jpeg stream with a subject and the toast text. fileName must be
	 * non-null, because new File(null) throws NullPointerException. createChooser makes the user
	 * pick the receiving app each time, under a title taken from the app name.
	 */
	private void doShare(){
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		Uri uri = Uri.fromFile(new File(fileName));
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "CartoonYourCamera");
		shareIntent.putExtra(Intent.EXTRA_TEXT, toast);
		shareIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));
	}
	private void openFile(){
    	ImageView iv = (ImageView)findViewById(R.id.iv);
    	if(bmp!=null){
    		iv.setImageBitmap(bmp);
    	}else {
    		try {
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileName));
				bmp = BitmapFactory.decodeStream(bis);
				bis.close();
				iv.setImageBitmap(bmp);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
    	}
    }
    
    @Override  
    public void onPause() {
    	ImageView iv = (ImageView)findViewById(R.id.iv);
    	iv.setImageBitmap(null);
    	if(bmp!=null){
    		bmp.recycle();
    		bmp = null;
    	}
        super.onPause();
    }
    
    @Override  
    public void onResume() {
    	openFile();      
        super.onResume();  
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    /**
     * Only id 0 builds a dialog; any other id returns null. The inflated view becomes the dialog's
     * content, so wiring its buttons after create() still takes effect.
     */
    protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
			case 0: {
				View view = LayoutInflater.from(this).inflate(R.layout.sharelayout,null);
				dlg = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.btn_star)
					.setTitle(R.string.send)
					.setView(view)
					.create();
				view.findViewById(R.id.facebook_btn).setOnClickListener(click_facebook);
				view.findViewById(R.id.twitter_btn).setOnClickListener(click_twitter);
				view.findViewById(R.id.weibo_btn).setOnClickListener(click_weibo);
				view.findViewById(R.id.renren_btn).setOnClickListener(click_renren);
			}
			break;
		}
		return dlg;
	}
}
