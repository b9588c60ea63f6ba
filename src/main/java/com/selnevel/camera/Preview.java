/*
 * Shows a live, filtered camera preview on this surface and saves the filtered frame as a JPEG.
 * Frame size, orientation and camera side arrive through setPreviewParams, which posts a message
 * so that initParam and changePreviewParam run on the handler's thread and rebuild the Filters,
 * the pixel buffer, the bitmap and the drawing matrix. Until then, updateData drops frames. After
 * that, each frame is filtered into bmpData, copied into bmp and drawn through matrix. save
 * rotates bmpData by mOriention, writes a JPEG to a capped folder and records it in MediaStore.
 * The view's monitor guards the shared buffers between these paths.
 */
package com.selnevel.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class Preview extends SurfaceView {

	/**
	 * Becomes true in init, after the first changePreviewParam. Until then the filter accessors
	 * return defaults instead of reaching into filters.
	 */
	private boolean inited = false;

	private static final int RESTART_PREVIEW = 3;

	private static final int SET_SIZE = 4;

	private Paint paint;

	private Filters filters;

	private boolean running = true;

	private MagicCameraActivity ctx;

	private  boolean hasSupport = false;
	
	private int supportValue;
	
	private  int prevWidth;
	private  int prevHeight;

	private Bitmap bmp;

	/**
	 * Holds one ARGB int per preview pixel. The filter writes it and save reads it, and its length
	 * must equal totalSize for either to proceed.
	 */
	private int[] bmpData;

	/**
	 * Set in onMeasure to a 30-pixel strip 3 pixels in from the right edge, covering the middle
	 * 80% of the height.
	 */
	private int bTop;
	private int bLeft;
	private int bWidth;
	private int bHeight;

	private boolean isBack = true;

	/**
	 * Rotation in degrees. save treats 90, 180 and 270 specially and copies any other value
	 * unrotated.
	 */
	private int mOriention;
	private Matrix matrix;

	private int totalSize;

	public Preview(Context context) {
		super(context);
		ctx = (MagicCameraActivity) context;
		setZOrderMediaOverlay(true);
	}

	public Preview(Context context, AttributeSet attributes) {
		super(context, attributes);
		ctx = (MagicCameraActivity) context;
		setZOrderMediaOverlay(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getWidth();
		int height = getHeight();
		bWidth = 30;
		// For example, a height of 1000 gives bTop 100 and bHeight 800.
		bHeight = 8 * height / 10;
		bLeft = width - bWidth - 3;
		bTop = height / 10;
	}

	public void paint(Canvas canvas) {
		canvas.drawColor(0xFF000000);
		// Taking the lock means bmp cannot be recycled or replaced by changePreviewParam while it
		// is being drawn.
		synchronized (this) {
			if (bmp != null) {
				canvas.drawBitmap(bmp, matrix, null);
			}
		}
	}

	public void onResume() {
	}

	public void onPause() {
		paint = null;
		// Drops any pending restart request so it cannot fire while paused.
		mHandler.removeMessages(RESTART_PREVIEW);
		this.setOnTouchListener(null);
	}

	private void init(int w, int h, int phoneOriention) {
		changePreviewParam(w, h, phoneOriention);
		
		inited = true;
		totalSize = prevWidth * prevHeight;
	}

	public void onDestroy() {
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		if (filters != null) {
			filters.release();
			filters = null;
		}
		bmpData = null;
	}

	public void run() {
	}

	public synchronized void updateData(byte[] data) {
		// Drops frames that arrive before a size is set, after onDestroy cleared the buffer, or
		// while the buffer size differs from the current size.
		if (prevWidth == 0 || prevHeight == 0 || bmpData == null
				|| totalSize != bmpData.length)
			return;

		// When the filter returns true, the activity's infoSuggest is called.
		if (filters.filter(data, bmpData)) {
			ctx.infoSuggest();
		}

		SurfaceHolder surfaceHolder = getHolder();
		bmp.setPixels(bmpData, 0, prevWidth, 0, 0, prevWidth, prevHeight);

		Canvas c = null;
		try {
			// lockCanvas returns null when the surface is not available; the frame is then
			// skipped, but the bitmap still holds it for save.
			c = surfaceHolder.lockCanvas();
			if (c != null)
				paint(c);
		} finally {
			if (c != null) {
				try {
					surfaceHolder.unlockCanvasAndPost(c);
				} catch (Exception e) {
				}
			}
		}

	}

	protected synchronized void changeFilter() {
		if (!inited || filters == null)
			return;
		filters.nextFilter();
		// Refreshes the cached support flag and value for the newly selected filter.
		hasSupport = hasSupport();
		supportValue = getSupportValue();
	}

	public boolean hasSupport() {
		return inited?filters.hasSupport():false;
	}
	
	public int getSupportValue() {
		return inited?filters.getSupportValue():0;
	}
	
	public void onChange(int value){
		if(inited){
			filters.setSupportValue(value);
		}
	}

	public Camera getCamera() {
		return ctx.getCamera();
	}

	/**
	 * Tries external storage first, then the app's own directory if that attempt fails or throws.
	 * A toast is shown only when both fail.
	 */
	public boolean takePicture() {
		boolean ret = false;
		try {
			ret = save(true);
		} catch (Throwable e) {
		}
		try {
			if (!ret)
				ret = save(false);
		} catch (Throwable e) {
		}
		if (!ret)
			Toast.makeText(ctx, R.string.saveerror, Toast.LENGTH_SHORT).show();
		return ret;
	}

	private String lastFileName = null;

	public String getLastFileName() {
		return lastFileName == null ? null : new String(lastFileName);
	}

	/**
	 * Picks the file with the smallest lastModified; on a tie, the first one listed wins.
	 */
	private File findOldestFile(File dir) {
		File[] files = dir.listFiles();
		long l = Long.MAX_VALUE;
		File o = null;
		for (int i = 0; i < files.length; i++) {
			if (files[i].lastModified() < l) {
				l = files[i].lastModified();
				o = files[i];
			}
		}
		return o;
	}

	private boolean hasStorage() {
		File dir = Environment.getExternalStorageDirectory();
		return dir.exists();
	}

	public boolean save(boolean hasStorage) throws Exception {
		if (prevHeight == 0 || prevWidth == 0)
			return false;
		boolean ret = true;
		BufferedOutputStream bos = null;
		File dir = null;

		if (hasStorage)
			dir = Environment.getExternalStorageDirectory();
		else
			dir = new File("/data/data/com.selnevel.camera");
		// Caps the folder at 512 images on external storage and 4 in the internal directory.
		int MAX_COUNT = hasStorage ? 512 : 4;
		String fileName;
		boolean isNew = true;
		FileOutputStream out;
		try {
			String path = dir.getAbsolutePath();
			File newDir = new File(path + "/yourcamera");
			if (!newDir.exists()) {
				newDir.mkdirs();
			}
			Calendar cal = Calendar.getInstance();
			int h = cal.get(Calendar.HOUR_OF_DAY);
			int m = cal.get(Calendar.MINUTE);
			int s = cal.get(Calendar.SECOND);
			int realcount = newDir.list().length;
			// The counter wraps with the cap, so 10 existing files give a name such as
			// IM0010_hhmmss.
			int count = newDir.list().length % MAX_COUNT;
			fileName = String.format("IM%04d_%02d%02d%02d", count, h, m,
					s);
			File newFile = new File(newDir.getAbsolutePath() + "/" + fileName
					+ ".jpg");

			// once the folder is full, the oldest file is overwritten
			if (realcount >= MAX_COUNT) {
				// Marks the write as an overwrite, so the MediaStore row is updated below instead
				// of inserted.
				newFile = findOldestFile(newDir);
				isNew = false;
			} else {
				if (!newFile.exists()) {
					newFile.createNewFile();
				}
				isNew = true;
			}

			out = new FileOutputStream(newFile);
			// fileName now holds the full path of the file actually opened, which may be the old
			// file chosen above.
			fileName = newFile.toString();
			lastFileName = new String(fileName);
		} catch (Exception e) {
			return false;
		}
		ret = false;

		int pixelCount = prevWidth * prevHeight;
		int[] image = null;
		try {
			image = new int[pixelCount];
		} catch (Throwable e) {
		}
		int index = 0;
		// Gives up when allocation fails or the buffer no longer matches the current size,
		// deleting the target file.
		if (image == null || image.length != bmpData.length) {
			new File(fileName).delete();
			out.close();
			return false;
		}
		// Holding the lock keeps updateData from rewriting bmpData halfway through the copy.
		synchronized (this) {
			// Rotates clockwise: each source column, left to right, becomes an output row read
			// bottom to top. A 4x3 source gives a 3x4 image whose first row is column 0 from row 2
			// up to row 0.
			if (mOriention == 90) {
				int nSrcWidth = prevWidth, nSrcHeight = prevHeight;
				for (int i = 0; i < nSrcWidth; i++) {
					for (int j = nSrcHeight - 1; j >= 0; j--)
						image[index++] = bmpData[j * nSrcWidth + i];
				}
			} else if (mOriention == 180) {
				int nSrcWidth = prevWidth, nSrcHeight = prevHeight;
				// Reads every pixel in reverse order, which turns the image upside down.
				for (int j = nSrcHeight - 1; j >= 0; j--)
					for (int i = nSrcWidth - 1; i >= 0; i--)
						image[index++] = bmpData[j * nSrcWidth + i];
			} else if (mOriention == 270) {
				// For 270, columns are taken right to left, each read top to bottom.
				int nSrcWidth = prevWidth, nSrcHeight = prevHeight;
				for (int i = nSrcWidth - 1; i >= 0; i--)
					for (int j = 0; j < nSrcHeight; j++)
						image[index++] = bmpData[j * nSrcWidth + i];
			} else {
				System.arraycopy(bmpData, 0, image, 0, bmpData.length);
			}
		}

		int tHeight = 0, tWidth = 0;
		// A quarter turn swaps the output width and height.
		if ((mOriention == 90) || (mOriention == 270)) {
			tWidth = prevHeight;
			tHeight = prevWidth;
		} else {
			tWidth = prevWidth;
			tHeight = prevHeight;
		}
		Bitmap bitmap = Bitmap.createBitmap(tWidth, tHeight,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(image, 0, tWidth, 0, 0, tWidth, tHeight);
		int len = 0;
		try {
			bos = new BufferedOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
			out.close();
			// The written length is kept for the MediaStore size column.
			len = (int) new File(fileName).length();
			ret = true;
		} catch (Throwable e) {
			new File(fileName).delete();
			out.close();
		}
		bitmap.recycle();
		bitmap = null;
		image = null;
		if (!ret)
			return ret;
		// Only files on external storage are registered with MediaStore.
		if (hasStorage) {
			if (isNew) {
				ContentValues values = new ContentValues();
				values.put("_data", fileName);
				values.put("description", "cartoon");
				values.put("_size", len);
				values.put("bucket_display_name",
						"yourcamera");
				values.put("mime_type", "image/jpeg");
				ContentResolver resolver = ctx
						.getContentResolver();
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				resolver.insert(uri, values);
			} else {
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentValues values = new ContentValues();
				values.put("_data", fileName);
				values.put("description", "cartoon");
				values.put("_size", len);
				values.put("bucket_display_name",
						"yourcamera");
				values.put("mime_type", "image/jpeg");
				ContentResolver resolver = ctx
						.getContentResolver();
				// The existing row is matched by its file path.
				resolver.update(uri, values,
						"_data=?", new String[] { fileName });
			}
		}
		return ret;
	}

	/**
	 * Replaces the filter, pixel buffer and bitmap for the new size, and shows or hides the
	 * support panel to suit the selected filter. mOriention and isBack must already hold their new
	 * values, because they feed the matrix.
	 */
	public synchronized void changePreviewParam(int w, int h,int phoneOriention) {
		prevWidth = w;
		prevHeight = h;
		if (filters != null) {
			filters.release();
			filters = null;
		}
		filters = new Filters(prevWidth, prevHeight);
		filters.nextFilter();
		
		hasSupport = filters.hasSupport();
		supportValue = filters.getSupportValue();
		if(hasSupport){
			ctx.findViewById(R.id.support_panel).setVisibility(View.VISIBLE);
			((SupportView)ctx.findViewById(R.id.support_view)).setValue(supportValue);
		}
		else
			ctx.findViewById(R.id.support_panel).setVisibility(View.INVISIBLE);
		if (bmpData != null) {
			bmpData = null;
		}
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		bmpData = new int[prevWidth * prevHeight];

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// The matrix maps the preview-sized bitmap onto the screen size, using the orientation and
		// whether the front camera is in use.
		matrix = Util.getMatrix(mOriention,
				prevWidth, prevHeight, dm.widthPixels, dm.heightPixels, !isBack);
		
		bmp = Bitmap.createBitmap(prevWidth, prevHeight,
				Bitmap.Config.ARGB_8888);

		// Kept equal to the bmpData length so updateData accepts frames again.
		totalSize = prevWidth * prevHeight;
	}

	/**
	 * Runs size changes and preview restarts on the thread whose Looper this Handler was created
	 * with.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESTART_PREVIEW:
				ctx.restartPreview();

				break;
			case SET_SIZE:
				Bundle bu = msg.getData();
				initParam(bu.getInt("width"), bu.getInt("height"),
						bu.getInt("oriention"), bu.getBoolean("back"));
				break;
			}
		}
	}

	private final Handler mHandler = new MainHandler();

	/**
	 * Returns early when size, orientation and camera side are all unchanged.
	 */
	private synchronized void initParam(int w, int h, int oriention,
			boolean mBack) {
		if (prevWidth == w && prevHeight == h && mOriention == oriention && isBack == mBack)
			return;
		// The fields are set before init so changePreviewParam builds the matrix from the new
		// orientation and side.
		prevWidth = w;
		prevHeight = h;
		isBack = mBack;
		mOriention = oriention;
		init(w, h, mOriention);
	}

	/**
	 * Packs the values into a message instead of applying them directly, so the new size takes
	 * effect only once the handler processes it.
	 */
	public void setPreviewParams(int w, int h, int oriention, boolean mBack) {
		Bundle bu = new Bundle();
		bu.putInt("width", w);
		bu.putInt("height", h);
		bu.putBoolean("back", mBack);
		bu.putInt("oriention", oriention);
		Message msg = Message.obtain();
		msg.setData(bu);
		msg.what = SET_SIZE;
		mHandler.sendMessage(msg);
	}

	private OnTouchListener touch = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};
}
