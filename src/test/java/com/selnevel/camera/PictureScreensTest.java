/*
 * Opens the picture screens with a VIEW intent whose target extra is the path of a fresh 40x30
 * JPEG, then checks what each screen shows and what its buttons start. assertShows also scans the
 * process's open file descriptors to confirm that the screen closed the picture after decoding it.
 * Share, send, rate and back are checked through the intents and dialogs they produce. The test
 * camera screen is checked through its camera's preview on start and its release on pause.
 */
package com.selnevel.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.ImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PictureScreensTest {
	private File picture;

	@Before
	public void setUp() throws Exception {
		AppSetup.phone();
		// The file name starts with IM0000_ like the app's own pictures, and its content is a
		// blank bitmap compressed as JPEG.
		picture = File.createTempFile("IM0000_", ".jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private <T extends Activity> T show(Class<T> screen) {
		// The path travels in the target extra, the same extra MagicCameraActivity sets when it
		// opens the viewer.
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("target", picture.getPath());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The picture is on screen, and the screen holds the file open no longer. */
	private void assertShows(Activity screen) throws IOException {
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
		int open = 0;
		// Each entry in /proc/self/fd is a symbolic link for one descriptor open in this process.
		// Links that resolve to the picture's canonical path count handles still open; a
		// descriptor closed during the scan throws and is skipped.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				open += Files.readSymbolicLink(fd.toPath()).toString().equals(picture.getCanonicalPath()) ? 1 : 0;
			} catch (IOException closedMeanwhile) {
			}
		}
		assertEquals(0, open);
	}

	@Test
	public void imageViewShowsTheTargetAndBackFinishes() throws IOException {
		ImageViewActivity screen = show(ImageViewActivity.class);
		assertShows(screen);
		// The back button finishes the viewer.
		screen.findViewById(R.id.image_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shareSendsTheJpegThroughAChooser() {
		ImageViewActivity screen = show(ImageViewActivity.class);
		screen.findViewById(R.id.image_share).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real SEND intent in EXTRA_INTENT. Its stream is the picture's
		// file URI, and its text is the toast string followed by the package name in brackets.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("CartoonYourCamera", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(screen.getString(R.string.toast) + "[com.selnevel.camera]", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sendOpensTheShareDialogWhoseFacebookButtonStartsFacebookService() {
		ImageViewActivity screen = show(ImageViewActivity.class);
		screen.findViewById(R.id.send).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The button in the share dialog starts FacebookService with the same target path.
		dialog.findViewById(R.id.facebook_btn).performClick();
		Intent facebook = shadowOf(screen).getNextStartedActivity();
		assertEquals(FacebookService.class.getName(), facebook.getComponent().getClassName());
		assertEquals(picture.getPath(), facebook.getStringExtra("target"));
	}

	@Test
	public void rateOpensTheMarketPage() {
		ImageViewActivity screen = show(ImageViewActivity.class);
		screen.findViewById(R.id.image_rate).performClick();
		Intent rate = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rating opens the market scheme's details page for the app's package.
		assertEquals(Uri.parse("market://details?id=com.selnevel.camera"), rate.getData());
	}

	@Test
	public void editorShowsThePictureAndSendOpensTheShareDialog() throws IOException {
		ImageEditorActivity screen = show(ImageEditorActivity.class);
		assertShows(screen);
		screen.findViewById(R.id.send).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The editor's share dialog must show all four service buttons.
		for (int id : new int[] { R.id.facebook_btn, R.id.twitter_btn, R.id.weibo_btn, R.id.renren_btn }) {
			assertTrue(dialog.findViewById(id).isShown());
		}
	}

	@Test
	public void testCameraScreenPreviewsAndReleasesTheCamera() {
		// setup runs create and resume, which starts the view's preview; pausing must release that
		// camera.
		ActivityController<TestCameraActivity> controller = Robolectric.buildActivity(TestCameraActivity.class).setup();
		Camera camera = ((TestCameraView) controller.get().findViewById(R.id.SurfaceViewTest)).getCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}
}
