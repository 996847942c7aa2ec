/*
 * Plays sound effects by asset or file path through one SoundPool. It tracks the sound ID each
 * path loaded into and the stream IDs each path started, so stop, unload and volume changes can
 * reach them. A first playEffect on an unloaded path only starts the load and records the path and
 * loop flag under the new sound ID; the load listener then posts to the GL thread, and playSound
 * calls playEffect again, which now finds the ID. preloadEffect queues paths that preloadAllSound
 * loads on a background thread. The constructor publishes GlobalEngineSound, whose lock all
 * synchronized code shares.
 */
package com.welnotor.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class EngineSound implements Runnable {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = "EngineSound";

	/**
	 * Passed as SoundPool's maximum number of simultaneous streams.
	 */
	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;
	private static final float SOUND_RATE = 1.0f;
	/**
	 * Priority and rate used for every play call; a rate of 1.0 is normal speed.
	 */
	private static final int SOUND_PRIORITY = 1;
	private static final int SOUND_QUALITY = 5;

	/**
	 * -1 marks a failed load or a play that started no stream; playEffect also returns it for
	 * first plays.
	 */
	private static final int INVALID_STREAM_ID = -1;
	private static final int INVALID_SOUND_ID = -1;

	// ===========================================================
	// Fields
	// ===========================================================

	private final Context mContext;
	private SoundPool mSoundPool;
	private float mLeftVolume;
	private float mRightVolume;
	/**
	 * Raw table from path to an ArrayList<Integer> of the stream IDs started for that path;
	 * entries grow on each play and shrink in stopEffect.
	 */
	private final Hashtable mPathStreamIDsTable = new Hashtable();
	/**
	 * Path to sound ID, filled as soon as a load is requested, before SoundPool finishes decoding.
	 */
	private final HashMap<String, Integer> mPathSoundIDMap = new HashMap<String, Integer>();
	/**
	 * Keyed by String.valueOf(soundID), such as "3", so the load listener can find the path and
	 * loop flag a sample ID belongs to.
	 */
	private final HashMap<String, String> mSoundIDPathMap = new HashMap<String, String>();
	private final HashMap<String, Boolean> mSoundIDLoopMap = new HashMap<String, Boolean>();
	
	/**
	 * Static queue of paths from preloadEffect, shared by all instances; duplicates are skipped at
	 * load time by the map check.
	 */
	private static  ArrayList<String> mPrePathList = new ArrayList<String>();
	public static EngineSound GlobalEngineSound;
	/**
	 * Static flag that turns true once every queued load has been requested.
	 */
	private static boolean mPreLoadSoundComplete = false;

	// ===========================================================
	// Constructors
	// ===========================================================

	public EngineSound(final Context pContext) {
		this.mContext = pContext;
		this.initData();
		// Published last, so playSound and the load listener reach this instance.
		GlobalEngineSound = this;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void initData() {
		this.mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT,
				AudioManager.STREAM_MUSIC, SOUND_QUALITY);
		this.mLeftVolume = 0.5f;
		this.mRightVolume = 0.5f;
		EngineSound.nativeSoundCallBack();
		
		mSoundPool
		.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool,
					final int sampleId, int status) {

				// Status 0 means the sample loaded. The first play of a path is deferred:
				// playEffect only starts the load, and this listener plays the sound once it is
				// ready, looping if that play asked for it.
				if (status == 0) {
					// Hands the replay to the GL thread through EngineActivity rather than playing
					// inside the listener.
					EngineActivity.getEngineActivity().runOnGLThread(
							new Runnable() {
								public void run() {
									// A sample with no recorded loop flag plays once, since
									// Boolean.TRUE.equals(null) is false.
									synchronized (EngineSound.GlobalEngineSound) {
										// Play the sound as soon as it has finished loading.
										playSound(sampleId, Boolean.TRUE.equals(EngineSound.GlobalEngineSound.mSoundIDLoopMap.get(String.valueOf(sampleId))));
									}
								}
							});
				}
			}
		});
	}

	/**
	 * Returns the cached ID for a path, or starts a load and caches whatever ID
	 * createSoundIDFromAsset returned, including -1.
	 */
	private synchronized int loadEffect(String pPath)
	{
		Log.e(TAG, "[EngineSound.java - preloadEffect] pPath : " + pPath );
		
		int soundID = INVALID_SOUND_ID;

		Integer soundIDReturn = this.mPathSoundIDMap.get(pPath);
		if (soundIDReturn == null) {
			soundID = this.createSoundIDFromAsset(pPath);
			this.mPathSoundIDMap.put(pPath, soundID);			
		} else {
			soundID = soundIDReturn; 
		}
		
		return soundID;
	}

	/**
	 * Only queues paths that are not yet loaded, and always returns 0, so callers get no sound ID
	 * here.
	 */
	public synchronized int preloadEffect(final String pPath) {
		Log.e(TAG, "[EngineSound.java - preloadEffect] pPath : " + pPath );

		Integer soundIDReturn = this.mPathSoundIDMap.get(pPath);
		if (soundIDReturn == null) {
			mPrePathList.add(pPath);
		}

		return 0;
	}
	
	public synchronized void preloadAllSound()
	{
	
		// Runs run(), and so preloadAllSoundOnThread, on a new thread; this method returns without
		// waiting.
		Thread t = new Thread(this); 
		t.start();	
	}
	
	
	public synchronized void preloadAllSoundOnThread()
	{	
		Log.e(TAG, "[EngineSound.java - preloadAllSoundOnThread] Start : " );
		
		// Holds the instance lock for the whole loop, so playEffect and other synchronized calls
		// wait until every queued load is requested.
		for(int i = 0; i < mPrePathList.size(); i++)
		{
			String pPath = mPrePathList.get(i);
			
			int soundID = INVALID_SOUND_ID;
	
			Integer soundIDReturn = this.mPathSoundIDMap.get(pPath);
			if (soundIDReturn == null) {
				soundID = this.createSoundIDFromAsset(pPath);
				this.mPathSoundIDMap.put(pPath, soundID);
			}
		}
		
		// SoundPool loads finish asynchronously, so this flag means all loads were started, not
		// that the samples are ready.
		mPreLoadSoundComplete = true;	
	
		Log.e(TAG, "[EngineSound.java - preloadAllSoundOnThread] End : " );	
	}
	
	public synchronized boolean ispreloadAllSoundComplete()
	{
		return mPreLoadSoundComplete;
	}

	public synchronized void unloadEffect(final String pPath) {

		// Stops every stream the path started before dropping its record and unloading the sample.
		final ArrayList<Integer> streamIDs = (ArrayList<Integer>) this.mPathStreamIDsTable
				.get(pPath);
		if (streamIDs != null) {
			for (final Integer pStreamID : streamIDs) {
				this.mSoundPool.stop(pStreamID);
			}
		}
		this.mPathStreamIDsTable.remove(pPath);

		final Integer soundID = this.mPathSoundIDMap.get(pPath);
		if (soundID != null) {
			this.mSoundPool.unload(soundID);
		}
		this.mPathSoundIDMap.remove(pPath);
	}
	
	/**
	 * Static entry used by the load listener; synchronizing on GlobalEngineSound takes the same
	 * lock as the instance methods, and the returned stream ID is discarded.
	 */
	public static void playSound(int soundID, boolean pLoop) {
		synchronized (GlobalEngineSound) {
			String pPath = GlobalEngineSound.mSoundIDPathMap.get(String
					.valueOf(soundID));
			GlobalEngineSound.playEffect(pPath, pLoop);
		}
	}

	public synchronized int playEffect(final String pPath, final boolean pLoop) {
		Log.e(TAG, "[EngineSound.java - playEffect] pPath : " + pPath);

		// 저장된 음악이 있을경우 로드된 음악이기 때문에 바로 플레이
		// 저장된 음악이 없을경우 로드를 시키고 리스트에 적재

		int streamID = INVALID_STREAM_ID;
		// An entry only means a load was requested, so a play of a preloaded path can come before
		// decoding finishes.
		final Integer soundID = this.mPathSoundIDMap.get(pPath);
		if (soundID != null) {

			// A loop count of -1 repeats until stopped and 0 plays once; the volumes come from
			// setEffectsVolume.
			streamID = this.mSoundPool.play(soundID, this.mLeftVolume, this.mRightVolume,
					SOUND_PRIORITY, (pLoop) ? -1 : 0, SOUND_RATE);
			try {
				// Creates the path's stream list on its first play, so stop and volume changes can
				// find this stream later.
				ArrayList<Integer> streamIDs = (ArrayList<Integer>) this.mPathStreamIDsTable.get(pPath);
				
				if (streamIDs == null) {
					streamIDs = new ArrayList<Integer>();
					this.mPathStreamIDsTable.put(pPath, streamIDs);
				}
				
				streamIDs.add(streamID);
			} catch (final Exception e) {
				e.printStackTrace();
			}

		} else {

			// Uncached path: starts the load and leaves streamID at INVALID_STREAM_ID; for sound
			// ID 3, the path and loop flag are stored under "3" for the listener's replay.
			int loadSoundID = loadEffect(pPath);
			if (loadSoundID == INVALID_SOUND_ID) {
				Log.e(TAG, "[playEffect] Failed loading sound file " + pPath);
				streamID = INVALID_STREAM_ID;
			} else {		
				this.mSoundIDPathMap.put(String.valueOf(loadSoundID), pPath);
				this.mSoundIDLoopMap.put(String.valueOf(loadSoundID), pLoop);
			}

		}

		return streamID;
	}

	public synchronized void stopEffect(final int pStreamID) {

		this.mSoundPool.stop(pStreamID);

		Iterator itr = mPathStreamIDsTable.keySet().iterator();
		while (itr.hasNext()) {

			String pPath = (String) itr.next();
			final ArrayList<Integer> streamIDs = (ArrayList<Integer>) mPathStreamIDsTable
					.get(pPath);

			// contains and indexOf box the int to an Integer, and removing at the found index
			// keeps remove(int) from treating the stream ID as a position; only the first match in
			// each list is removed.
			if (streamIDs.contains(pStreamID)) {
				streamIDs.remove(streamIDs.indexOf(pStreamID));
			}

		}

	}

	public synchronized void pauseEffect(final int pStreamID) {
		this.mSoundPool.pause(pStreamID);
	}

	public synchronized void resumeEffect(final int pStreamID) {
		this.mSoundPool.resume(pStreamID);
	}

	/**
	 * autoPause and autoResume act on all active streams, not only those recorded in the table.
	 */
	public synchronized void pauseAllEffects() {
		this.mSoundPool.autoPause();
	}

	public synchronized void resumeAllEffects() {
		this.mSoundPool.autoResume();
	}

	public synchronized void stopAllEffects() {
		if (!this.mPathStreamIDsTable.isEmpty()) {
			Iterator iter = mPathStreamIDsTable.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				final ArrayList<Integer> streamIDs = (ArrayList<Integer>) entry.getValue();
				
				for (final int pStreamID : streamIDs) {
					this.mSoundPool.stop(pStreamID);
				}
			}
		}
		// The stream records are cleared afterwards, so later volume changes reach only streams
		// started after this.
		this.mPathStreamIDsTable.clear();
	}

	public float getEffectsVolume() {
		return (this.mLeftVolume + this.mRightVolume) / 2;
	}

	public synchronized void setEffectsVolume(float pVolume) {
		// Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0; both channels get the same value,
		// so getEffectsVolume returns it unchanged.
		if (pVolume < 0) {
			pVolume = 0;
		}
		if (pVolume > 1) {
			pVolume = 1;
		}

		this.mRightVolume = pVolume;
		this.mLeftVolume = pVolume;

		if (!this.mPathStreamIDsTable.isEmpty()) {
			final Iterator iter = mPathStreamIDsTable.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				final ArrayList<Integer> streamIDs = (ArrayList<Integer>) entry.getValue();
				
				for (final int pStreamID : streamIDs) {
					this.mSoundPool.setVolume(pStreamID, this.mLeftVolume,
							this.mRightVolume);
				}
			}
		}

	}

	public synchronized void end() {
		// Releases the pool, drops the path-to-stream and path-to-sound records, and resets the
		// volume to 0.5.
		this.mSoundPool.release();
		this.mPathStreamIDsTable.clear();
		mPathSoundIDMap.clear();
		this.mLeftVolume = 0.5f;
		this.mRightVolume = 0.5f;
	}

	public synchronized int createSoundIDFromAsset(final String pPath) {
		int id = INVALID_SOUND_ID;
		
		Log.e(TAG, "createSoundIDFromAsset called. path : " + pPath);
		try {
			// Paths starting with "/" load from the file system and others through
			// EngineHelper.getFileFDInApk; any exception is logged and yields -1.
			if(pPath.startsWith("/"))
			{
				id = this.mSoundPool.load(pPath, 0);
			}
			else
			{
				id = this.mSoundPool.load(EngineHelper.getFileFDInApk(pPath), 0);
			}					
		} catch (final Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
		}
		return id;
	}
	
	@Override
	public void run() {
		this.preloadAllSoundOnThread();
	}
	
	/**
	 * Native hook that initData calls once per construction, after the pool exists and before the
	 * listener is set.
	 */
	private static native void nativeSoundCallBack();
	
}
