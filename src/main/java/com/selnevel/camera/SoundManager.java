/*
 * A single, lazily created instance that plays a shutter click through a SoundPool with one
 * stream. open creates the pool and loads the sound, play starts it, and close stops the last play
 * and releases the pool. Every pool call sits in a try block, so errors are swallowed.
 */
package com.selnevel.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
	private static SoundManager smgr;
	private SoundPool soundPool;
	private int shutterid;
	private boolean loaded = true;
	private int playid;
	public static SoundManager getInstance() {
		if (smgr == null)
			smgr = new SoundManager();
		return smgr;
	}

	public void open(Context ctx) {
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		shutterid = soundPool.load(ctx, R.raw.click, 1);
		return;
	}

	public void close() {
		try {
			// A playid of 0 means nothing has played yet, so there is no stream to stop.
			if (playid != 0) {
				soundPool.stop(playid);
			}
		} catch (Throwable x) {
		}
		try {
			soundPool.release();
			soundPool = null;
		} catch (Throwable x) {
		}
		return;
	}

	@SuppressWarnings("deprecation")
	public void play() {
		if (!loaded)
			return;
		try {
			// The call plays at full volume on both channels, with no loop and at normal rate.
			playid = soundPool
					.play(shutterid, 1, 1, 0, 0, 1);
		} catch (Throwable x) {
		}
	}
}
