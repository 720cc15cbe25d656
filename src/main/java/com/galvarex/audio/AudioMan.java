/*
 * Plays one background music track through a MediaPlayer and short sound effects through a
 * SoundPool, finding both as raw resources by the file's base name. One shared instance is made by
 * getInstance. The static entry points do nothing, or return -1, false or 0, until getInstance has
 * run and again after CleanUp. Start, stop, pause and sound-stop requests are posted to a Handler
 * and run later on the thread that built the instance; queries, load, play, seek and volume calls
 * run at once on the caller's thread. Looping sound streams are kept in a fixed table so they can
 * be stopped or paused together.
 */
package com.galvarex.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;

import com.galvarex.Logger;

import java.util.HashMap;

/* music = single music track
 * sounds = multiple plays and possibility of repetition
 */
public class AudioMan {
	
	/**
	 * Default SoundPool stream count; it also sizes the looping-stream table.
	 */
	private static final int MAX_STREAMS = 8;
	
	/**
	 * Shared instance read by every static entry point; it is null before getInstance and after
	 * CleanUp.
	 */
	private static AudioMan am;
	private Context mContext;
	
	private SoundPool mSoundPool;
	/**
	 * Stream ids of looping sounds, with -1 marking a free slot; its length equals the pool's
	 * stream count, which caps how many loops are tracked.
	 */
	private int[] mLoopingStreams;
	
	private MediaPlayer mMediaPlayer;
	/**
	 * Maps a file name to its SoundPool sound id; a value of 0 means freed or failed, and
	 * _loadSound loads that file again.
	 */
	private volatile HashMap<String, Integer> mSounds = new HashMap<String, Integer>();
	
	/**
	 * Only meaningful while mMediaPlayer is non-null; _isMusicPaused reports false otherwise.
	 */
	private boolean musicIsPaused = false;
	
	private Handler mHandler;
	
	private AudioMan(Context ctx) {
		// A no-argument Handler binds to the current thread's Looper, so posted work runs on the
		// thread that called getInstance, and that thread must have a Looper.
		mHandler = new Handler();
		Logger.msg("Create audio man");
		mContext = ctx;
		
		// reduce the number of streams if required
		int num_streams = MAX_STREAMS;
		if (NeedsSoundLimiting()) {
			num_streams = 2;
		}
		
		mSoundPool = new SoundPool(num_streams, AudioManager.STREAM_MUSIC, 0);
		
		// create space for looping streams
		mLoopingStreams = new int[num_streams];
		for (int x = 0; x<mLoopingStreams.length; x++) {
			mLoopingStreams[x] = -1;
		}
		Logger.msg("Created audio manager with " + num_streams + " streams");
		
	}
	
	/**
	 * Once the instance exists, the context passed to later calls is ignored.
	 */
	public synchronized static AudioMan getInstance(Context ctx) {
		if (am == null) {
			am = new AudioMan(ctx);
		}
		return am;
	}
	
	protected synchronized void _CleanUp() {
		// Streams and music are stopped while the pool still exists, then the pool is released.
		_stopAllSounds();
		_stopMusic();
		
		mContext = null;
		mSoundPool.release();
		mSoundPool = null;
		mLoopingStreams = null;
	}
	
	/**
	 * Ensure things are cleaned up.
	 */
	@Override
	protected void finalize() throws Throwable {
		_CleanUp();
		super.finalize();
	}
	
	public static void CleanUp() {
		if (am != null) {
			am._CleanUp();
			am = null;
		}
	}
	
	private String getResName(final String fileName) {
		// Example: "sfx/Boom.ogg" splits to "Boom.ogg", then to "Boom", giving "boom"; "a.b.ogg"
		// gives "a".
		String[] tokens = fileName.split("/");
		tokens = tokens[tokens.length-1].split("\\.");
		return tokens[0].toLowerCase();
	}

	private int getResId(final String fileName) {
		final String resName = getResName(fileName);
		// getIdentifier returns 0 when no raw resource has that name.
		return mContext.getResources().getIdentifier(resName, "raw", mContext.getPackageName());
	}

	
	private synchronized void _startMusic(final String fileName, final boolean loop) {
		if (mMediaPlayer != null) {
			// Any current track is released first, so at most one player exists.
			_stopMusic();
		}
		int resId = getResId(fileName);
		try {
			// MediaPlayer.create returns null on failure; the next call then throws, the catch
			// absorbs it and no music plays.
			mMediaPlayer = MediaPlayer.create(mContext, resId);
			mMediaPlayer.setLooping(loop);
			mMediaPlayer.start();
			musicIsPaused = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void startMusic(final String fileName, final boolean loop) {
		if (am != null) {
			// post returns false if the looper is exiting; the queued run checks am again because
			// CleanUp may have run before it.
			boolean ok = am.mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (am != null) {
						am._startMusic(fileName, loop);
					}
				}
			});
			if (!ok) {
				Logger.msg("Runnable queueing failed");
			}
		}
	}
	
	private synchronized void _stopMusic() {
		if (mMediaPlayer != null) {
			try {
				// stop is only called while playing; if that check throws, reset is tried so that
				// release still follows.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
			} catch (Exception e) {
				try {
					mMediaPlayer.reset();
				} catch (Exception ex) {
					
				}
			}
			musicIsPaused = false;
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	public static void stopMusic() {
		if (am != null) {
			am.mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (am != null) {
						am._stopMusic();
					}
				}
			});
		}
	}
	
	private synchronized void _pauseMusic(final boolean paused) {
		// Only a change of state acts, so pausing a paused track or resuming a running one does
		// nothing; the flag changes only after the player call succeeds.
		if (mMediaPlayer != null && paused != _isMusicPaused()) {
			try {
				if (paused) {
					mMediaPlayer.pause();
				}
				else {
					mMediaPlayer.start();
				}
				musicIsPaused = paused;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void pauseMusic(final boolean paused) {
		if (am != null) {
			am.mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (am != null) {
						am._pauseMusic(paused);
					}
				}
			});
		}
	}
	
	private synchronized boolean _isMusicPaused() {
		return mMediaPlayer == null ? false : musicIsPaused;
	}

	public static boolean isMusicPaused() {
		return am == null ? false : am._isMusicPaused();
	}
	
	private synchronized boolean _isMusicPlaying() {
		if (mMediaPlayer == null) {
			return false;
		}
		try {
			// isPlaying can throw in a bad player state; the player is then reset and reported as
			// not playing.
			return mMediaPlayer.isPlaying();
		} catch (Exception e) {
			try {
				mMediaPlayer.reset();
			} catch (Exception e1) {

			}
		}
		return false;
	}

	public static boolean isMusicPlaying() {
		return am == null ? false : am._isMusicPlaying();
	}
	
	private synchronized void _setMusicCurrentTime(final float t) {
		if (mMediaPlayer != null) {
			// Seconds become milliseconds, for example 2.5 gives 2500.
			final int mt = (int)(t * 1000);
			try {
				mMediaPlayer.seekTo(mt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setMusicCurrentTime(final float t) {
		if (am != null) {
			am._setMusicCurrentTime(t);
		}
	}

	private synchronized float _getMusicCurrentTime() {
		// Paused or stopped music reports 0, because the position is read only while playing.
		if (mMediaPlayer != null && _isMusicPlaying()) {
			return mMediaPlayer.getCurrentPosition() / 1000.0f;
		}
		return 0.0f;
	}

	public static float getMusicCurrentTime() {
		return am == null ? 0.0f : am._getMusicCurrentTime();
	}

	private synchronized int _loadSound(final String fileName) {
		// A CleanUp on another thread may have released the pool after the caller read am.
		if (mSoundPool == null) return -1;
		Integer cachedId = mSounds.get(fileName);
		int sid;
		// A cached 0 means the sound was freed, so it is loaded again.
		if (cachedId == null || cachedId == 0) {
			int resId = getResId(fileName);
			// A missing resource is not cached, so every call looks it up again and logs.
			if (resId == 0) {
				Logger.msg("Cant load sound: " + fileName);
				sid = 0;
			}
			else {
				// SoundPool loads asynchronously, so the id can be returned before the sample is
				// ready to play.
				sid = mSoundPool.load(mContext, resId, 1);
				// cache, even for 0
				mSounds.put(fileName, sid);
			}
		}
		else {
			sid = cachedId;
		}
		
		return sid;
	}

	public static int loadSound(final String fileName) {
		return am == null ? -1 : am._loadSound(fileName);
	}
	
	private void addLoopingStream(int stream) {
		final int count = mLoopingStreams.length;
		// The first free slot is taken; when all are full the stream is not tracked, so
		// _stopAllSounds and the old-platform pause skip it.
		for (int x = 0; x < count; x++) {
			if (mLoopingStreams[x] < 0) {
				mLoopingStreams[x] = stream;
				break;
			}
		}
	}
	
	private void removeLoopingStream(int stream) {
		final int count = mLoopingStreams.length;
		// Only the first matching slot is cleared; untracked ids are ignored.
		for (int x = 0; x < count; x++) {
			if (mLoopingStreams[x] == stream) {
				mLoopingStreams[x] = -1;
				break;
			}
		}
	}
	
	private synchronized int _playSound(final int soundId, final int loop, final float rate, final float volume) {
		if (mSoundPool == null) return -1;
		// The same volume goes to the left and right channels at priority 1; the loop count is
		// passed on to SoundPool, and any non-zero count is tracked as looping.
		int sid = mSoundPool.play(soundId, volume, volume, 1, loop, rate);
		if (loop != 0) {
			addLoopingStream(sid);
		}
		return sid;
	}

	public static int playSound(final int soundId, final int loop, final float rate, final float volume) {
		return am == null ? -1 : am._playSound(soundId, loop, rate, volume);
	}

	private synchronized void _stopSound(final int streamId) {
		mSoundPool.stop(streamId);
		removeLoopingStream(streamId);
	}
	
	public static void stopSound(final int streamId) {
		if (am != null) {
			am.mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (am != null) {
						am._stopSound(streamId);
					}
				}
			});
		}
	}
	
	private synchronized void _stopAllSounds() {
		// stop the looping streams
		if (mLoopingStreams != null) {
			// Only tracked looping streams are stopped, and one-shot sounds play out; _stopSound
			// clears each slot as it goes.
			for (int i = 0; i<mLoopingStreams.length; i++) {
				if (mLoopingStreams[i] >= 0) {
					_stopSound(mLoopingStreams[i]);
				}
			}
		}
	}
	
	public static void stopAllSounds() {
		if (am != null) {
			am.mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (am != null) {
						am._stopAllSounds();
					}
				}
			});
		}
	}
	
	private synchronized void _setSoundVolume(final int soundId, final float volume) {
		// SoundPool.setVolume acts on a stream id, and Natives passes a stream id here.
		mSoundPool.setVolume(soundId, volume, volume);
	}

	public static void setSoundVolume(final int soundId, final float volume) {
		if (am != null) {
			am._setSoundVolume(soundId, volume);
		}
	}
	
	private synchronized boolean _freeSound(final int soundId) {
		// mark all entries of that sound as 0 in the map
		for (String k : mSounds.keySet()) {
			final Integer sid = mSounds.get(k);
			// Every file name mapped to this id gets 0, so a later loadSound loads that file again
			// instead of returning an unloaded id.
			if (sid == soundId) {
				mSounds.put(k, 0);
			}
		}
		return mSoundPool.unload(soundId);
	}
	
	public static boolean freeSound(final int soundId) {
		return am == null ? false : am._freeSound(soundId);
	}
	
	/**
	 * Old Android can't auto pause things, so
	 * look at the stream list and pause/resume.
	 */
	private synchronized void _setSoundPaused(final boolean paused) {
		// Below FROYO only tracked looping streams are paused or resumed; from FROYO on, autoPause
		// and autoResume cover every active stream.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// went thru' looping streams
			for (int i= 0; i<mLoopingStreams.length; i++) {
				if (mLoopingStreams[i] >= 0) {
					if (paused) {
						mSoundPool.pause(mLoopingStreams[i]);
					}
					else {
						mSoundPool.resume(mLoopingStreams[i]);
					}
				}
			}
		}
		else {
			if (paused) {
				mSoundPool.autoPause();
			}
			else {
				mSoundPool.autoResume();
			}

		}
	}
	
	public static void setSoundPaused(final boolean paused) {
		if (am != null) {
			am.mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (am != null) {
						am._setSoundPaused(paused);
					}
				}
			});
		}
		
	}
	
	
	public static boolean NeedsSoundLimiting() {
		if (Build.DEVICE.contains("I9100")){
            //Samsung Galaxy S2
            String version = Build.VERSION.RELEASE;
			if (version.startsWith("2.2.") ||
			(version.startsWith("2.3.") && version.charAt(4) < '5')){
				return true;
			}
		}
		return false;
	}
}
