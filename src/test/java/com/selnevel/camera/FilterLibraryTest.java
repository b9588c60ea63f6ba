/*
 * Exercises the native filters through the app's own entry points. Dummy and Imagine decode NV21
 * frames to ARGB, and a Filters object steps through its filters with nextFilter; each output is
 * checked against a rule built from the decoded colours and the two data assets. Other CFilter
 * types run between open and close, and the activity's initFiltersC reports whether its data files
 * are whole. Frames are 8x8 and split into two halves, so each test has flat pixels and an edge.
 */
package com.selnevel.camera;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native library as the app loads and reaches it: through MagicCameraActivity and Filters. */
@RunWith(RobolectricTestRunner.class)
public class FilterLibraryTest {
	private static final int W = 8, H = 8;
	private MagicCameraActivity activity;

	@Before
	public void setUp() {
		AppSetup.phone();
		activity = AppSetup.start();
	}

	/** Columns 0..3 take luminance left, columns 4..7 luminance right; u and v as given on the left. */
	private static byte[] halves(int left, int u, int v, int right) {
		byte[] data = AppSetup.frame(W, H, right);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W / 2; x++) {
				data[y * W + x] = (byte) left;
			}
		}
		// The chroma plane holds H/2 rows of W bytes, with V before U in each pair and one pair
		// per 2x2 block. Only the left half's pairs change, so the right half keeps the neutral
		// 128 from AppSetup.frame.
		for (int i = W * H; i < W * H + W * H / 2; i += W) {
			for (int x = 0; x < W / 2; x += 2) {
				data[i + x] = (byte) v;
				data[i + x + 1] = (byte) u;
			}
		}
		return data;
	}

	private static int[] decode(byte[] frame) {
		int[] rgb = new int[W * H];
		new Dummy(W, H).decode(frame, rgb, W, H);
		return rgb;
	}

	private static int lum(int p) {
		// The weights 77, 151 and 28 sum to 256, so shifting by 8 gives a grey level from 0 to
		// 255; white 255,255,255 gives 255.
		return (((p >> 16) & 0xFF) * 77 + ((p >> 8) & 0xFF) * 151 + (p & 0xFF) * 28) >> 8;
	}

	private static byte[] asset(String name) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
		// The buffer is sized by available(), and the assert checks that one read filled it, so a
		// short read fails the test.
		byte[] data = new byte[in.available()];
		assertEquals(data.length, in.read(data));
		in.close();
		return data;
	}

	private static void assertColour(int r, int g, int b, int p) {
		assertEquals(0xFF, p >>> 24);
		// Each channel may be off by 2, which leaves room for rounding in the native decode.
		assertEquals(r, (p >> 16) & 0xFF, 2);
		assertEquals(g, (p >> 8) & 0xFF, 2);
		assertEquals(b, p & 0xFF, 2);
	}

	@Test
	public void decodeTurnsNv21IntoKnownColours() {
		// Y 81, U 90, V 240 is full red, Y 235 with neutral chroma is white, and Y 16 is black.
		int[] rgb = decode(halves(81, 90, 240, 235));
		assertColour(255, 0, 0, rgb[0]);
		assertColour(255, 255, 255, rgb[W - 1]);
		assertColour(0, 0, 0, decode(AppSetup.frame(W, H, 16))[5]);
		int[] yuv = new int[W * H];
		new Imagine(W, H).decodeYUV(halves(81, 90, 240, 235), yuv, W, H);
		// Imagine's decodeYUV must agree with Dummy's decode pixel for pixel.
		assertArrayEquals(rgb, yuv);
	}

	@Test
	public void eachFilterInTheAppsOrderShowsItsRule() throws Exception {
		byte[] frame = halves(81, 90, 240, 200);
		int[] rgb = decode(frame);
		byte[] levels = asset("abcd.dat");
		byte[] tones = asset("qwer.dat");
		Filters filters = new Filters(W, H);
		int[] out = new int[W * H];
		// flat is pixel (1,1), inside the left half. edge is (3,2), the last left column before
		// the step at column 4.
		int flat = W + 1, edge = 2 * W + 3;

		// The first filter maps each channel of a flat pixel through the levels table, indexed by
		// the channel value, and draws the edge pixel opaque black.
		filters.nextFilter();
		assertTrue(filters.hasSupport());
		filters.filter(frame, out);
		int p = rgb[flat];
		assertEquals(0xFF000000 | (levels[(p >> 16) & 0xFF] & 0xFF) << 16 | (levels[(p >> 8) & 0xFF] & 0xFF) << 8
				| (levels[p & 0xFF] & 0xFF), out[flat]);
		assertEquals(0xFF000000, out[edge]);

		// The second filter gives every pixel the grey level from lum.
		filters.nextFilter();
		filters.filter(frame, out);
		for (int i = 0; i < out.length; i++) {
			assertColour(lum(rgb[i]), lum(rgb[i]), lum(rgb[i]), out[i]);
		}

		// The third filter looks up three bytes per grey level in tones, and the result must keep
		// red at least green and green at least blue.
		filters.nextFilter();
		filters.filter(frame, out);
		for (int i = 0; i < out.length; i++) {
			int g = lum(rgb[i]);
			assertColour(tones[3 * g] & 0xFF, tones[3 * g + 1] & 0xFF, tones[3 * g + 2] & 0xFF, out[i]);
			assertTrue(((out[i] >> 16) & 0xFF) >= ((out[i] >> 8) & 0xFF) && ((out[i] >> 8) & 0xFF) >= (out[i] & 0xFF));
		}

		// The fourth filter turns flat areas white and edges dark; the fifth is its inverse.
		filters.nextFilter();
		filters.filter(frame, out);
		assertEquals(0xFFFFFFFF, out[flat]);
		assertTrue((out[edge] & 0xFF) < 128);

		filters.nextFilter();
		filters.filter(frame, out);
		assertEquals(0xFF000000, out[flat]);
		assertTrue((out[edge] & 0xFF) > 128);

		// The sixth filter leaves the decoded colours unchanged.
		filters.nextFilter();
		filters.filter(frame, out);
		assertArrayEquals(rgb, out);

		// The seventh call lands on a filter with slider support again, at its starting value of
		// 24.
		filters.nextFilter();
		assertTrue(filters.hasSupport());
		assertEquals(24, filters.getSupportValue());
	}

	/**
	 * Counts only pure opaque black pixels, which is the colour of the cartoon outline.
	 */
	private static int blacks(Filters cartoon, byte[] frame) {
		int[] out = new int[W * H];
		cartoon.filter(frame, out);
		int n = 0;
		for (int p : out) {
			n += p == 0xFF000000 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void cartoonOutlineGrowsWithDarkness() {
		Filters cartoon = new Filters(W, H);
		cartoon.nextFilter();
		// A uniform grey frame has no edge, so no pixel is outlined.
		assertEquals(0, blacks(cartoon, AppSetup.frame(W, H, 128)));
		// A soft step from 100 to 135 is not outlined in full, so the darker setting, 32, must
		// blacken more pixels than 16.
		byte[] softEdge = halves(100, 128, 128, 135);
		cartoon.setSupportValue(16);
		int light = blacks(cartoon, softEdge);
		cartoon.setSupportValue(32);
		assertTrue(blacks(cartoon, softEdge) > light);
	}

	@Test
	public void otherFiltersRunAfterOpen() {
		// Each of these filters is opened before filtering and closed after; the test checks only
		// that every output pixel is opaque.
		CFilter[] others = { new Sepia(W, H), new Edege(W, H), new Imagine(W, H), new Pencil(W, H) };
		byte[] frame = halves(81, 90, 240, 200);
		for (CFilter f : others) {
			int[] out = new int[W * H];
			f.open();
			f.filter(frame, out);
			f.close();
			for (int p : out) {
				assertEquals(0xFF, p >>> 24);
			}
		}
	}

	@Test
	public void initFiltersNeedsBothDataFilesWhole() throws Exception {
		// With the assets in place initFiltersC returns 1. A 100-byte qwer.dat in the app folder
		// makes it return 0.
		assertEquals(1, activity.initFiltersC());
		FileOutputStream out = new FileOutputStream(new File(AppSetup.APP_DIR, "qwer.dat"));
		out.write(new byte[100]);
		out.close();
		assertEquals(0, activity.initFiltersC());
	}
}
