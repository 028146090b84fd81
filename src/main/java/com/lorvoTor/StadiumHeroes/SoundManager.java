/*
 * Owns one SoundPool of at most eight simultaneous streams; cleanup releases it and leaves the
 * field null, so it is the last call.
 */
package com.lorvoTor.StadiumHeroes;

import android.content.Context;
import android.media.SoundPool;

/**
 * Holds the game's SoundPool from MyRenderer.allAssetOk() until MyActivity.myQuit() cleans it up.
 */
public class SoundManager
{
	SoundPool mSoundPool;

	public SoundManager(Context context)
	{
		mSoundPool = new SoundPool.Builder().setMaxStreams(8).build();
	}

	public void cleanup()
	{
		mSoundPool.release();
		mSoundPool = null;
	}
}
