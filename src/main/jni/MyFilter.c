/*
 * libMyFilter: the camera's native filters. Every output is width*height opaque ARGB pixels.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define DATA_DIR "/data/data/com.selnevel.camera/"

/* abcd.dat: entry v is what channel value v becomes in Cartoon */
static unsigned char levels[256];
/* qwer.dat: for grey g, bytes 3g, 3g+1, 3g+2 are R, G, B */
static unsigned char tones[768];

static unsigned char *cartoonLum = NULL;
static unsigned char *sobelLum = NULL;
static unsigned char *edegeLum = NULL;

static int readTable(const char *path, unsigned char *table, int size)
{
	FILE *f = fopen(path, "rb");
	int n;
	if (f == NULL)
		return 0;
	n = fread(table, 1, size, f);
	fclose(f);
	return n == size;
}

static jint grey(int g)
{
	return 0xFF000000 | (g << 16) | (g << 8) | g;
}

static int clamp(int v, int max)
{
	return v < 0 ? 0 : (v > max ? max : v);
}

static int luminance(jint p)
{
	return (((p >> 16) & 0xFF) * 77 + ((p >> 8) & 0xFF) * 151 + (p & 0xFF) * 28) >> 8;
}

static void toLuminance(const jint *src, unsigned char *lum, int n)
{
	int i;
	for (i = 0; i < n; i++)
		lum[i] = luminance(src[i]);
}

/* Sobel edge strength of the luminance at (x, y), 0..255; 0 on the border. */
static int edgeAt(const unsigned char *lum, int w, int h, int x, int y)
{
	const unsigned char *p;
	int gx, gy;
	if (x == 0 || y == 0 || x == w - 1 || y == h - 1)
		return 0;
	p = lum + y * w + x;
	gx = p[-w + 1] + 2 * p[1] + p[w + 1] - p[-w - 1] - 2 * p[-1] - p[w - 1];
	gy = p[w - 1] + 2 * p[w] + p[w + 1] - p[-w - 1] - 2 * p[-w] - p[-w + 1];
	return clamp(abs(gx) + abs(gy), 255);
}

static unsigned char *openBuffer(unsigned char *old, int w, int h)
{
	free(old);
	return malloc(w * h);
}

static void decodeNV21(JNIEnv *env, jbyteArray data, jintArray rgb, int width, int height)
{
	jbyte *yuv = (*env)->GetByteArrayElements(env, data, NULL);
	jint *out = (*env)->GetIntArrayElements(env, rgb, NULL);
	int frame = width * height;
	int i, j, yp = 0;
	for (j = 0; j < height; j++) {
		int uvp = frame + (j >> 1) * width, u = 0, v = 0;
		for (i = 0; i < width; i++, yp++) {
			int y = (0xFF & yuv[yp]) - 16, y1192, r, g, b;
			if (y < 0)
				y = 0;
			if ((i & 1) == 0) {
				v = (0xFF & yuv[uvp++]) - 128;
				u = (0xFF & yuv[uvp++]) - 128;
			}
			y1192 = 1192 * y;
			r = clamp(y1192 + 1634 * v, 262143);
			g = clamp(y1192 - 833 * v - 400 * u, 262143);
			b = clamp(y1192 + 2066 * u, 262143);
			out[yp] = 0xFF000000 | ((r << 6) & 0xFF0000) | ((g >> 2) & 0xFF00) | ((b >> 10) & 0xFF);
		}
	}
	(*env)->ReleaseByteArrayElements(env, data, yuv, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, rgb, out, 0);
}

#define PENCIL 2

/*
 * Edge picture: black 1 draws dark edges on white, black 0 bright edges on black, PENCIL grey
 * strokes on white paper, darker the stronger the edge.
 */
static void sobel(JNIEnv *env, jintArray src, jintArray des, int w, int h,
		unsigned char *lum, int black)
{
	jint *in, *out;
	int x, y;
	if (lum == NULL)
		return;
	in = (*env)->GetIntArrayElements(env, src, NULL);
	out = (*env)->GetIntArrayElements(env, des, NULL);
	toLuminance(in, lum, w * h);
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			int m = edgeAt(lum, w, h, x, y);
			out[y * w + x] = grey(black == PENCIL ? 255 - m * m / 255 : (black ? 255 - m : m));
		}
	(*env)->ReleaseIntArrayElements(env, src, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, des, out, 0);
}

/* Each pixel's luminance looked up in the qwer.dat tone table. */
static void sepia(JNIEnv *env, jintArray src, jintArray dst, int w, int h)
{
	jint *in = (*env)->GetIntArrayElements(env, src, NULL);
	jint *out = (*env)->GetIntArrayElements(env, dst, NULL);
	int i;
	for (i = 0; i < w * h; i++) {
		unsigned char *t = tones + 3 * luminance(in[i]);
		out[i] = 0xFF000000 | (t[0] << 16) | (t[1] << 8) | t[2];
	}
	(*env)->ReleaseIntArrayElements(env, src, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, dst, out, 0);
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_CFilterImpl_decode(JNIEnv *env, jobject obj,
		jbyteArray data, jintArray rgb, jint width, jint height)
{
	decodeNV21(env, data, rgb, width, height);
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_CFilterImpl_decodeYUV(JNIEnv *env, jobject obj,
		jbyteArray data, jintArray rgb, jint width, jint height)
{
	decodeNV21(env, data, rgb, width, height);
}

JNIEXPORT jint JNICALL Java_com_selnevel_camera_MagicCameraActivity_initFiltersC(JNIEnv *env, jobject obj)
{
	return readTable(DATA_DIR "abcd.dat", levels, sizeof(levels))
		&& readTable(DATA_DIR "qwer.dat", tones, sizeof(tones));
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Cartoon_openCartoon(JNIEnv *env, jobject obj, jint w, jint h)
{
	cartoonLum = openBuffer(cartoonLum, w, h);
}

/* Channels flattened through the level table; edges stronger than the threshold turn black. */
JNIEXPORT void JNICALL Java_com_selnevel_camera_Cartoon_encodeCartoon(JNIEnv *env, jobject obj,
		jintArray src, jintArray buffer, jint w, jint h, jint darkness)
{
	jint *in, *out;
	int threshold = (64 - darkness) * 4, x, y;
	if (cartoonLum == NULL)
		return;
	in = (*env)->GetIntArrayElements(env, src, NULL);
	out = (*env)->GetIntArrayElements(env, buffer, NULL);
	toLuminance(in, cartoonLum, w * h);
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			jint p = in[y * w + x];
			if (edgeAt(cartoonLum, w, h, x, y) > threshold)
				out[y * w + x] = 0xFF000000;
			else
				out[y * w + x] = 0xFF000000 | (levels[(p >> 16) & 0xFF] << 16)
					| (levels[(p >> 8) & 0xFF] << 8) | levels[p & 0xFF];
		}
	(*env)->ReleaseIntArrayElements(env, src, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, buffer, out, 0);
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Cartoon_closeCartoon(JNIEnv *env, jobject obj)
{
	free(cartoonLum);
	cartoonLum = NULL;
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Photo_openPhoto(JNIEnv *env, jobject obj, jint w, jint h)
{
}

/* Black-and-white photo: each pixel its luminance as grey. */
JNIEXPORT void JNICALL Java_com_selnevel_camera_Photo_encodePhoto(JNIEnv *env, jobject obj,
		jintArray src, jintArray dst, jint w, jint h)
{
	jint *in = (*env)->GetIntArrayElements(env, src, NULL);
	jint *out = (*env)->GetIntArrayElements(env, dst, NULL);
	int i;
	for (i = 0; i < w * h; i++)
		out[i] = grey(luminance(in[i]));
	(*env)->ReleaseIntArrayElements(env, src, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, dst, out, 0);
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Photo_closePhoto(JNIEnv *env, jobject obj)
{
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Fish_openSepia(JNIEnv *env, jobject obj, jint w, jint h)
{
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Fish_encodeSepia(JNIEnv *env, jobject obj,
		jintArray src, jintArray buffer, jint w, jint h)
{
	sepia(env, src, buffer, w, h);
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Fish_closeSepia(JNIEnv *env, jobject obj)
{
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Sepia_openSepia(JNIEnv *env, jobject obj, jint w, jint h)
{
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Sepia_encodeSepia(JNIEnv *env, jobject obj,
		jintArray rgbbuf, jintArray outbuf, jint w, jint h)
{
	sepia(env, rgbbuf, outbuf, w, h);
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Sepia_closeSepia(JNIEnv *env, jobject obj)
{
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Sobel_openSobel(JNIEnv *env, jobject obj, jint w, jint h)
{
	sobelLum = openBuffer(sobelLum, w, h);
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Sobel_encodeSobel(JNIEnv *env, jobject obj,
		jintArray src, jintArray des, jint w, jint h, jint black)
{
	sobel(env, src, des, w, h, sobelLum, black);
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Sobel_closeSobel(JNIEnv *env, jobject obj)
{
	free(sobelLum);
	sobelLum = NULL;
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Edege_openEdege(JNIEnv *env, jobject obj, jint w, jint h)
{
	edegeLum = openBuffer(edegeLum, w, h);
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Edege_encodeEdege(JNIEnv *env, jobject obj,
		jintArray src, jintArray buffer, jint w, jint h)
{
	sobel(env, src, buffer, w, h, edegeLum, 1);
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Edege_closeEdege(JNIEnv *env, jobject obj)
{
	free(edegeLum);
	edegeLum = NULL;
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Imagine_openPoster(JNIEnv *env, jobject obj, jint w, jint h)
{
}

/* Poster: each channel cut to value/4 levels. */
JNIEXPORT void JNICALL Java_com_selnevel_camera_Imagine_encodePoster(JNIEnv *env, jobject obj,
		jintArray src, jintArray dst, jint w, jint h, jint value)
{
	jint *in = (*env)->GetIntArrayElements(env, src, NULL);
	jint *out = (*env)->GetIntArrayElements(env, dst, NULL);
	int n = value / 4, i, c;
	for (i = 0; i < w * h; i++) {
		jint p = 0xFF000000;
		for (c = 0; c < 24; c += 8)
			p |= (((in[i] >> c) & 0xFF) * n / 256 * 255 / (n - 1)) << c;
		out[i] = p;
	}
	(*env)->ReleaseIntArrayElements(env, src, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, dst, out, 0);
}

JNIEXPORT void JNICALL Java_com_selnevel_camera_Imagine_closePoster(JNIEnv *env, jobject obj)
{
}

JNIEXPORT jint JNICALL Java_com_selnevel_camera_Pencil_initPencil(JNIEnv *env, jobject obj)
{
	return 1;
}

/* Pencil sketch in grey: white paper where flat, darker strokes the stronger the edge. */
JNIEXPORT jint JNICALL Java_com_selnevel_camera_Pencil_filterPencil(JNIEnv *env, jobject obj,
		jintArray src, jintArray dst, jint w, jint h)
{
	unsigned char *lum = malloc(w * h);
	if (lum == NULL)
		return 0;
	sobel(env, src, dst, w, h, lum, PENCIL);
	free(lum);
	return 1;
}
