/*
 * Paints a CameraView onto a surface from its own thread. open sets the flag and starts the loop,
 * which locks, paints and posts a canvas about every 40 ms. close clears the flag and joins until
 * the loop has ended.
 */
package com.selnevel.camera;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * While open, paints the view through its paintCanvas on the holder's canvas.
 */
public class ViewThread extends Thread {
	private CameraView view;
	private SurfaceHolder holder;
	/**
	 * Volatile so the loop thread sees the false written by close.
	 */
	private volatile boolean running = false;

	public ViewThread(CameraView view, SurfaceHolder holder, int width, int height) {
		this.view = view;
		this.holder = holder;
	}

	public void open() {
		running = true;
		start();
	}

	public void close() {
		running = false;
		try {
			join();
		} catch (InterruptedException e) {
		}
	}

	public void run() {
		while (running) {
			Canvas c = holder.lockCanvas();
			if (c != null) {
				view.paintCanvas(c);
				holder.unlockCanvasAndPost(c);
			}
			try {
				sleep(40);
			} catch (InterruptedException e) {
			}
		}
	}
}
