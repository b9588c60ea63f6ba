/*
 * Drives MagicCameraActivity under Robolectric on the phone that AppSetup builds. The helpers feed
 * NV21 frames through the shadow camera's preview callback, press the shutter and answer its
 * autofocus, click views and idle the main looper so that posted work runs, and read private
 * fields by reflection. The tests cover startup and data-file checks, the filtered preview bitmap,
 * the filter and darkness controls, where pictures are saved and named, sound and mute, camera
 * switching, the preview-size bar, the slow-filter hint, the wake lock and zip reading.
 */
package com.selnevel.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.google.ads.AdView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MagicCameraActivityTest {
	private MagicCameraActivity activity;

	@Before
	public void setUp() {
		AppSetup.phone();
	}

	/**
	 * getDeclaredField searches only the object's own class, so the field must be declared there
	 * and not on a superclass.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private void frame(int w, int h, int y) {
		shadowOf(activity.getCamera()).invokePreviewCallback(AppSetup.frame(w, h, y));
	}

	/**
	 * The click on the camera layout starts autofocus. Answering it with success lets the picture
	 * be taken, and idling the looper runs whatever the capture posted, including the start of the
	 * viewer.
	 */
	private void shoot() {
		activity.findViewById(R.id.layout_camera).performClick();
		Camera camera = activity.getCamera();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		ShadowLooper.idleMainLooper();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the size bar's animation as drawing the screen would; Robolectric draws no views. */
	private void animate() {
		SettingBar bar = (SettingBar) activity.findViewById(R.id.layout_setting_panel);
		bar.onAnimationStart();
		bar.onAnimationEnd();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void startsWithCartoonSliderCameraAndAd() {
		activity = AppSetup.start();
		assertFalse(activity.isFinishing());
		// Startup leaves abcd.dat in the app folder at 256 bytes. The cartoon filter's slider
		// shows 24, and the back camera previews 320 wide.
		assertTrue(new File(AppSetup.APP_DIR, "abcd.dat").length() == 256);
		assertEquals(View.VISIBLE, visibility(R.id.support_panel));
		assertEquals(24, ((SupportView) activity.findViewById(R.id.support_view)).getValue());
		Camera camera = activity.getCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(320, camera.getParameters().getPreviewSize().width);
		assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.mainid)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void unreadableDataFileShowsErrorAndFinishes() throws Exception {
		// A 10-byte abcd.dat is already in the app folder before start, so startup must show the
		// error string as a toast and finish.
		FileOutputStream out = new FileOutputStream(new File(AppSetup.APP_DIR, "abcd.dat"));
		out.write(new byte[10]);
		out.close();
		activity = AppSetup.start();
		assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void framesReachPreviewBitmapFiltered() throws Exception {
		activity = AppSetup.start();
		frame(320, 240, 128);
		// bmp is the preview's private bitmap. Its pixel (100,100), index 320*100+100, must equal
		// what a fresh cartoon Filters makes of the same frame.
		Bitmap bmp = (Bitmap) field(activity.findViewById(R.id.preview), "bmp");
		Filters cartoon = new Filters(320, 240);
		cartoon.nextFilter();
		int[] expected = new int[320 * 240];
		cartoon.filter(AppSetup.frame(320, 240, 128), expected);
		assertEquals(expected[320 * 100 + 100], bmp.getPixel(100, 100));
	}

	@Test
	public void colourButtonCyclesSixFiltersAndSliderSetsDarkness() {
		activity = AppSetup.start();
		Preview preview = (Preview) activity.findViewById(R.id.preview);
		// Clicks 1 to 5 land on filters without a slider, so the panel is invisible. The sixth
		// returns to the cartoon filter and shows the panel again.
		for (int i = 1; i <= 6; i++) {
			click(R.id.layout_color);
			assertEquals(i == 6 ? View.VISIBLE : View.INVISIBLE, visibility(R.id.support_panel));
		}
		View slider = activity.findViewById(R.id.support_view);
		long now = SystemClock.uptimeMillis();
		// A touch at y 40 sets darkness 28, and passing the slider's own height to updateScale
		// must give 16.
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 40, 0));
		assertEquals(28, preview.getSupportValue());
		activity.updateScale(slider.getHeight());
		assertEquals(16, preview.getSupportValue());
	}

	@Test
	public void shutterSavesTurnedJpegAndOpensIt() throws Exception {
		activity = AppSetup.start();
		frame(320, 240, 200);
		shoot();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), next.getComponent().getClassName());
		String path = next.getStringExtra("target");
		// The back camera is at 90 degrees, so the 320x240 frame is saved turned to 240x320. The
		// file goes under the external yourcamera folder with the IM0000_ prefix, and its path is
		// inserted into the media store as _data.
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/yourcamera/IM0000_"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(240, saved.getWidth());
		assertEquals(320, saved.getHeight());
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		assertEquals(path, resolver.getInsertStatements().get(0).getContentValues().getAsString("_data"));
		SoundPool sounds = (SoundPool) field(SoundManager.getInstance(), "soundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.click));

		// After mute no click sound plays, and the run time kept in Settings must read 2 here.
		shadowOf(sounds).clearPlayed();
		click(R.id.layout_unmute);
		shoot();
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.click));
		Settings set = new Settings();
		set.load(activity);
		assertEquals(2, set.getRunTime());
	}

	@Test
	public void appFolderKeepsFourPicturesThenRewritesTheOldest() throws Exception {
		activity = AppSetup.start();
		// A plain file named yourcamera blocks the external folder, so pictures fall back to
		// yourcamera inside the app folder.
		new File(Environment.getExternalStorageDirectory(), "yourcamera").createNewFile();
		frame(320, 240, 200);
		File[] kept = new File[4];
		for (int i = 0; i < 4; i++) {
			shoot();
			kept[i] = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("target"));
			assertEquals(new File(AppSetup.APP_DIR, "yourcamera"), kept[i].getParentFile());
			// The times are 2, 3, 1 and 5 million ms for pictures 0 to 3, so picture 2 is the
			// oldest.
			kept[i].setLastModified(1000000 * (i == 2 ? 1 : 2 + i));
		}
		// The fifth shot rewrites the oldest picture, the folder still holds four files, and
		// nothing from the app folder is inserted into the media store.
		shoot();
		assertEquals(kept[2].getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("target"));
		assertEquals(4, kept[0].getParentFile().list().length);
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void failedSaveInBothPlacesShowsSaveError() throws Exception {
		activity = AppSetup.start();
		// With both folders blocked by plain files, saving fails: the saveerror toast shows and no
		// viewer starts.
		new File(Environment.getExternalStorageDirectory(), "yourcamera").createNewFile();
		new File(AppSetup.APP_DIR, "yourcamera").createNewFile();
		frame(320, 240, 200);
		shoot();
		assertEquals(activity.getString(R.string.saveerror), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void muteFlipsShowsAndPersists() {
		activity = AppSetup.start();
		// Sound starts on, so the mute button is hidden. The muted state survives a fresh start of
		// the activity.
		assertEquals(View.INVISIBLE, visibility(R.id.layout_mute));
		click(R.id.layout_unmute);
		assertEquals(View.VISIBLE, visibility(R.id.layout_mute));
		assertEquals(View.INVISIBLE, visibility(R.id.layout_unmute));
		activity = AppSetup.start();
		assertEquals(View.VISIBLE, visibility(R.id.layout_mute));
		click(R.id.layout_mute);
		assertEquals(View.VISIBLE, visibility(R.id.layout_unmute));
	}

	@Test
	public void switchReopensOnFrontCameraAndBackWithCartoonAndSlider() {
		activity = AppSetup.start();
		Camera back = activity.getCamera();
		// Switching from a non-slider filter resets to the cartoon filter with its slider,
		// releases the back camera and opens camera 1. A second switch reopens camera 0.
		click(R.id.layout_color);
		click(R.id.layout_switch);
		assertEquals(View.VISIBLE, visibility(R.id.support_panel));
		assertTrue(shadowOf(back).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(activity.getCamera()).isPreviewing());
		frame(320, 240, 90);
		click(R.id.layout_switch);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(activity.getCamera()).isPreviewing());
	}

	@Test
	public void frontCameraPictureIsAQuarterTurnAndItsPreviewIsMirrored() throws Exception {
		activity = AppSetup.start();
		click(R.id.layout_switch);
		// The rows of the frame's top half get Y 230 and the rest Y 20. After the front camera's
		// quarter turn, the bright half lands on the saved picture's left, so x 20 is bright and x
		// 220 dark.
		byte[] topBright = AppSetup.frame(320, 240, 20);
		Arrays.fill(topBright, 0, 320 * 120, (byte) 230);
		shadowOf(activity.getCamera()).invokePreviewCallback(topBright);
		shoot();
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("target"));
		assertTrue(Color.red(saved.getPixel(20, 160)) > 128);
		assertTrue(Color.red(saved.getPixel(220, 160)) < 128);

		// A front camera turned as the back one is: only the side changes, and the preview mirrors.
		click(R.id.layout_switch);
		AppSetup.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 90);
		click(R.id.layout_switch);
		// With camera 1 now a front camera at 90, mirroring brings the frame's origin to the
		// screen's left edge; an unmirrored quarter turn would place it on the right.
		float[] corner = { 0, 0 };
		((Matrix) field(activity.findViewById(R.id.preview), "matrix")).mapPoints(corner);
		assertEquals(0, corner[0], 0.5);
	}

	/**
	 * Twelve 4:3 sizes from 160x120 to 600x450 in steps of 40x30, all at 90 degrees, with only
	 * index checked marked.
	 */
	private static ArrayList<ParamSize> sizes(int checked) {
		ArrayList<ParamSize> list = new ArrayList<ParamSize>();
		for (int i = 0; i < 12; i++) {
			list.add(new ParamSize(160 + 40 * i, 120 + 30 * i, i == checked, 90));
		}
		return list;
	}

	private String firstAndLast(RadioGroup rg) {
		return ((RadioButton) rg.getChildAt(0)).getText() + " " + ((RadioButton) rg.getChildAt(rg.getChildCount() - 1)).getText();
	}

	@Test
	public void sizeBarOpensListsAWindowAndRestartsAtTheChosenSize() {
		activity = AppSetup.start();
		click(R.id.layout_setting_bar);
		animate();
		assertEquals(View.VISIBLE, visibility(R.id.layout_setting_content));
		click(R.id.layout_setting_bar);
		animate();
		assertEquals(View.GONE, visibility(R.id.layout_setting_content));

		RadioGroup rg = (RadioGroup) activity.findViewById(R.id.RG);
		// At first two sizes are listed; choosing the second restarts the preview at width 640.
		assertEquals(2, rg.getChildCount());
		rg.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(640, activity.getCamera().getParameters().getPreviewSize().width);
		assertTrue(shadowOf(activity.getCamera()).isPreviewing());

		// Nine of the twelve sizes are listed, height first. With the first one checked the list
		// runs i 0..8, 120*160 to 360*480; with the last checked it runs i 3..11, 210*280 to
		// 450*600.
		activity.publishPreviewSizes(sizes(0));
		assertEquals(9, rg.getChildCount());
		assertEquals("120*160 360*480", firstAndLast(rg));
		activity.publishPreviewSizes(sizes(11));
		assertEquals(9, rg.getChildCount());
		assertEquals("210*280 450*600", firstAndLast(rg));
	}

	@Test
	public void slowFilterShowsSuggestOnce() {
		activity = AppSetup.start();
		// Frames of 6000x4000 make filtering slow. Twelve of them must raise the suggest toast,
		// and only once.
		activity.changePreviewSize(6000, 4000);
		ShadowLooper.idleMainLooper();
		byte[] big = AppSetup.frame(6000, 4000, 100);
		for (int i = 0; i < 12; i++) {
			shadowOf(activity.getCamera()).invokePreviewCallback(big);
		}
		assertEquals(activity.getString(R.string.suggest), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void wakeLockHeldOnlyWhileResumed() {
		// setup runs create and resume, so the wake lock is held; pausing must release it.
		ActivityController<MagicCameraActivity> controller = Robolectric.buildActivity(MagicCameraActivity.class).setup();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void getDataReadsAZipEntryOrNull() throws Exception {
		activity = AppSetup.start();
		File zip = File.createTempFile("data", ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("a.txt"));
		out.write("abc".getBytes());
		out.close();
		// getData returns the named entry's bytes, and null when the zip has no such entry.
		assertArrayEquals("abc".getBytes(), activity.getData(zip.getPath(), "a.txt"));
		assertNull(activity.getData(zip.getPath(), "b.txt"));
	}
}
