/*
 * Plays a single key-click sound through a static SoundPool. init stores the context, creates a
 * pool of up to four streams on the music stream, and fetches the AudioManager. loadSound then
 * loads the sound under key 1, and playSound plays it. All state is static, so the instance from
 * getInstance carries none.
 */
package com.zalvara.exafe.keysec.security;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zalvara.exafe.common.log.LogManager;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sound Effect
 */
public final class SoundPlayer {
	private static SoundPlayer instance = null;
	private static SoundPool soundPool = null;
	/**
	 * Maps key 1 to the sample ID that SoundPool.load returned; only key 1 is used.
	 */
	private static HashMap soundIds = null;
	private static AudioManager audioManager = null;

	private static Context context = null;

	private SoundPlayer() {

	}

	public static synchronized SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}

		return instance;
	}

	/**
	 * Sound Pool 초기화
	 */
	public static void init(Context context) {
		// Must run before loadSound and playSound, which use the context, pool, map and
		// AudioManager set here.
		SoundPlayer.context = context;

		// Sound Manager
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap();

		// Audio Manager
		audioManager = (AudioManager) SoundPlayer.context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Sound Loading (asset first, raw resource as fallback)
	 */
	public static boolean loadSound() {

		AssetManager mngr = context.getAssets();
		try {

			// The asset file is tried first. If opening it throws IOException, the catch block
			// falls back to a raw resource named tock.
			AssetFileDescriptor fd = mngr
					.openFd("zalvara/keysec/sound/tock.wav");
			if (fd != null) {

				soundIds.put(1, soundPool.load(fd, 1));
				return true;
			}
		} catch (IOException e) {
			int resid = context.getResources().getIdentifier(
					"tock", "raw",
					context.getPackageName());

			boolean bRet = false;

			// getIdentifier returns 0 when no such resource exists; in that case the exception is
			// logged and false is returned.
			if (resid == 0) {
				bRet = false;
			} else {
				soundIds.put(1, soundPool.load(context, resid, 1));
				bRet = true;
			}

			if (bRet) {
				return true;
			} else {
				LogManager.logException(e);
			}
		}
		return false;
	}

	/**
	 * Sound Playing
	 */
	public static void playSound() {

		float streamVolumeCurrent = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Ratio of current to maximum music volume; for example, 6 of 15 gives 0.4 for both
		// channels.
		float volume = streamVolumeCurrent / streamVolumeMax;

		// Expects loadSound to have stored key 1. Plays the sample once (loop 0) at normal rate
		// 1.0.
		soundPool.play((Integer) soundIds.get(1), volume, volume, 1, 0, 1.0f);
	}
}
