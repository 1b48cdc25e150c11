/*
 * One process-wide player for audio streams. playBsUrl stops whatever is playing, then builds a
 * MediaPlayer that starts itself once asynchronous preparation finishes. stopBs releases the
 * player and notifies the listener. playing and listener carry the current item and its listener
 * between the two calls.
 */
package com.sky.and.util;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.sky.and.data.SkyDataMap;

/** Plays one audio stream at a time (board "MM" posts): BS_URL of the map, keyed by BRD_SEQ. */
public class BsUtil {
	private static BsUtil me = null;
	private MediaPlayer player = null;
	private SkyDataMap playing = null;
	private BsPlayInterface listener = null;

	public static synchronized BsUtil getInstance() {
		if (me == null) me = new BsUtil();
		return me;
	}

	/** True when the post (BRD_SEQ) is the one playing. */
	public boolean isThis(SkyDataMap one) {
		return playing != null && one != null && playing.isEqual("BRD_SEQ", one.getAsString("BRD_SEQ"));
	}

	public void playBsUrl(SkyDataMap info, BsPlayInterface l) {
		// Stopping first lets the previous listener get playStopped with its own item before the
		// fields are overwritten.
		stopBs();
		playing = info;
		listener = l;
		try {
			player = new MediaPlayer();
			player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
			player.setDataSource(info.getAsString("BS_URL"));
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) { mp.start(); }
			});
			player.prepareAsync();
		} catch (Exception e) {
			stopBs();
			return;
		}
		// playStarted fires as soon as preparation is requested, not when sound begins.
		if (l != null) l.playStarted(info);
	}

	public void stopBs() {
		// The fields are cleared before playStopped runs, so a listener that calls isThis from
		// there sees nothing playing.
		SkyDataMap was = playing;
		BsPlayInterface l = listener;
		playing = null;
		listener = null;
		if (player != null) {
			try { player.release(); } catch (Exception e) { }
			player = null;
		}
		if (was != null && l != null) l.playStopped(was);
	}
}
