/*
 * Displays the image whose path arrives in the "target" intent extra, full screen, and offers a
 * share dialog from the send button. The bitmap lives in bmp only while the activity is resumed:
 * onResume decodes it through openFile, and onPause detaches and recycles it, so every return to
 * the foreground decodes the file again. showDialog(0) leads the framework to call
 * onCreateDialog(0), which builds the dialog and attaches the four share listeners.
 */
package com.selnevel.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

public class ImageEditorActivity extends Activity 
{
	/**
	 * Image path from the "target" extra. It stays null when the intent has no extras; openFile's
	 * FileInputStream then throws, the exception is printed and the view stays empty.
	 */
	private String fileName;
	private Bitmap bmp ;
	/**
	 * The four listeners are attached to the share dialog's buttons in onCreateDialog; each one
	 * only writes its name to standard output.
	 */
	private View.OnClickListener click_facebook = new View.OnClickListener() {
		public void onClick(View v) {
			System.out.println("click_facebook enter");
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
        // requestWindowFeature must run before this call, since Android rejects window features
        // once content has been set.
        setContentView(R.layout.cameraview);
        
       //set ful screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        Bundle bu = getIntent().getExtras();
		if (bu != null) {
	    	fileName = getIntent().getExtras().getString("target");
	    }
        Button btn = (Button)findViewById(R.id.send);
        btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				  showDialog(0);
			}
        });
    }
    /**
     * Shows bmp if it is still decoded, otherwise decodes fileName; if decodeStream returns null
     * for unreadable data, the view is cleared instead.
     */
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
    	// The view is detached first so it never draws a recycled bitmap; nulling bmp makes the
    	// next openFile decode the file again.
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
