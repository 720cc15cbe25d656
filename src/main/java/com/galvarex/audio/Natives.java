/*
 * Static bridge whose methods forward one-for-one to AudioMan's static entry points, most of them
 * logging the call and its arguments first. The two music-start methods differ only in the loop
 * flag, and the rest return what AudioMan returns, including its defaults when no instance exists.
 */
package com.galvarex.audio;

import com.galvarex.Logger;

public class Natives {
	
	private static void PlayMusic(final String fileName) {
		Logger.msg("PlayMusic:" + fileName);
		AudioMan.startMusic(fileName, true);
	}
	
	private static void PlayMusicNoLoop(final String fileName) {
		Logger.msg("PlayMusicNoLoop:" + fileName);
		AudioMan.startMusic(fileName, false);
	}
	
	private static void StopMusic() {
		Logger.msg("StopMusic");
		AudioMan.stopMusic();
	}
	
	private static void PauseMusic(final boolean paused) {
		AudioMan.pauseMusic(paused);
	}
	
	private static boolean IsMusicPaused() {
		return AudioMan.isMusicPaused();
	}

	private static boolean IsMusicPlaying() {
		return AudioMan.isMusicPlaying();
	}

	private static void SetMusicCurrentTime(final float t) {
		AudioMan.setMusicCurrentTime(t);
	}
	
	private static float GetMusicCurrentTime() {
		return AudioMan.getMusicCurrentTime();
	}
	
	private static int LoadSound(final String fileName) {
		Logger.msg("LoadSound: " + fileName);
		// Returns the sound id, 0 when no such raw resource exists, or -1 without an instance.
		return AudioMan.loadSound(fileName);
		
	}
	
	private static boolean FreeSound(final int soundId) {
		Logger.msg("FreeSound: " + soundId);
		return AudioMan.freeSound(soundId);
	}
	
	private static int PlaySound(final int soundId, final int loop, final float rate, final float volume) {
		Logger.msg("PlaySound: " + soundId + " loop=" + loop + " rate=" + rate + " volume=" + volume);
		// Returns the stream id for StopSound and SetSoundVolume, or -1 without an instance.
		return AudioMan.playSound(soundId, loop, rate, volume);
		
	}
	
	private static void StopSound(final int streamId) {
		Logger.msg("StopSound: " + streamId);
		AudioMan.stopSound(streamId);
	}
	
	private static void StopAllSounds() {
		Logger.msg("StopAllSounds");
		AudioMan.stopAllSounds();
	}

	private static void SetSoundVolume(final int streamId, final float volume) {
		Logger.msg("SetSoundVolume: " + streamId + " volume=" + volume);
		// The stream id fills AudioMan's soundId parameter, which SoundPool treats as a stream id.
		AudioMan.setSoundVolume(streamId, volume);
	}

	
}
