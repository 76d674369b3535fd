/*
 * Plays a looping theme and a click sound with MediaPlayer. The on/off settings are stored as "1"
 * or "0" through the activity's getVar and setVar. Muting sets the volume to 0 rather than
 * stopping playback, so the theme keeps running silently. The constructor starts the theme first
 * and then applies the saved settings.
 */
package com.cyvafen.escaperoom;

import android.media.MediaPlayer;

import java.util.HashMap;

public class MusicManager {
	public static String CLICK_SND = "click";
	public static String THEME = "theme";
	
	private boolean isMusicEnabled = false;
	private boolean isSoundsEnabled = false;
	private HashMap<String,MediaPlayer> sounds = new HashMap<String,MediaPlayer>();
	private HashMap<String,MediaPlayer> music = new HashMap<String,MediaPlayer>();
	private MainActivity mActivity;
	
	public MusicManager(MainActivity activity) {
		mActivity = activity;
		
		sounds.put(CLICK_SND, MediaPlayer.create(mActivity, R.raw.click));
		
		music.put(THEME, MediaPlayer.create(mActivity, R.raw.music));
		music.get(THEME).setLooping(true);
		// Started before SetMusic, so a muted theme still plays, only at volume 0.
		StartMusic();
		
		SetSounds(IsSoundsEnabled());
		SetMusic(IsMusicEnabled());
	}
	
	public void PlaySound(String key) {
		if (isSoundsEnabled) {
			try {
				MediaPlayer mp = sounds.get(key);
				// Rewinding lets rapid clicks restart the sound; an unknown key gives null, and
				// the resulting exception is swallowed.
				if (mp.isPlaying()) {
					mp.pause();
				}
				mp.seekTo(0);
				mp.start();
			} catch (Exception e) {
			}	
		}
	}
	
	public boolean IsSoundsEnabled() {
		return mActivity.getVar("isSoundsEnabled").equals("1");
	}
		
	public void ToggleSounds() {
		// Flips the stored setting rather than the field, so the state stays in step with what was
		// saved.
		isSoundsEnabled = !IsSoundsEnabled();
		mActivity.setVar("isSoundsEnabled", isSoundsEnabled?"1":"0");
		SetSounds(isSoundsEnabled);
	}
	
	private void SetSounds(boolean isSoundsEnabled) {
		// Tracks an event on every call, including the one made from the constructor.
		mActivity.TrackEvent("Button", "Sounds", "Set="+(isSoundsEnabled?1:0), (isSoundsEnabled?1:0));
		this.isSoundsEnabled = isSoundsEnabled;
		for (String key:sounds.keySet()) {
			sounds.get(key).setVolume(isSoundsEnabled?1f:0f, isSoundsEnabled?1f:0f);
		}
	}
	
	public boolean IsMusicEnabled() {
		return mActivity.getVar("isMusicEnabled").equals("1");
	}
		
	public void ToggleMusic() {
		isMusicEnabled = !IsMusicEnabled();
		mActivity.setVar("isMusicEnabled", isMusicEnabled?"1":"0");
		SetMusic(isMusicEnabled);
	}
	
	private void SetMusic(boolean isMusicEnabled) {
		mActivity.TrackEvent("Button", "Music", "Set="+(isMusicEnabled?1:0), (isMusicEnabled?1:0));
		this.isMusicEnabled = isMusicEnabled;
		for (String key:music.keySet()) {
			music.get(key).setVolume(isMusicEnabled?1f:0f, isMusicEnabled?1f:0f);
		}
	}
	
	public void StartMusic() {
		if (!music.get(THEME).isPlaying()) {
			music.get(THEME).start();
		}
	}
	
	public void StopMusic() {
		if (music.get(THEME).isPlaying()) {
			music.get(THEME).pause();
	    }
	}
}
