/*
 * Gates every GL frame in order: a close request is acknowledged first, nothing reaches the engine
 * before allAssetOk or while paused, and the engine is created on the first frame that gets
 * through. Other threads only flip volatile flags that the next frame reads.
 */
package com.lorvoTor.StadiumHeroes;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the native engine from the GL thread. The flags below are shared with MyActivity's
 * worker thread and the main thread: the engine raises showAd, askrateit, fullversion2 and
 * reloadAd, the worker clears them and posts the matching code.
 */
public class MyRenderer implements GLSurfaceView.Renderer
{
	public GLSurfaceView glsurface = null;
	/**
	 * Handed to the engine's create and never set in this class, so it must be assigned before the
	 * first frame after allAssetOk, or create gets null.
	 */
	public AssetManager assetMgr = null;
	public SoundManager mSoundManager = null;

	public volatile boolean showAd = false;
	public volatile boolean askrateit = false;
	public volatile boolean fullversion2 = false;
	// Raised at start so that the first interstitial is asked for.
	public volatile boolean reloadAd = true;
	public volatile boolean bNetworkAvailable = false;
	public volatile boolean isAdLoaded = false;
	public volatile boolean isOnAd = false;
	public volatile boolean isonpause2 = false;
	// 0 running, 1 asked to close by MyActivity.myQuit, 2 acknowledged by the GL thread.
	public volatile int ineedtoclose = 0;

	private final int width, height, language;
	private final float fDeviceInch;
	private final Context context;
	private volatile boolean assetsReady = false;
	private volatile boolean paused = false;
	/**
	 * Read and written only inside onDrawFrame, so unlike the flags other threads touch it needs
	 * no volatile.
	 */
	private boolean engineCreated = false;

	public MyRenderer(int width, int height, Context context, int language, float fDeviceInch)
	{
		this.width = width;
		this.height = height;
		this.context = context;
		this.language = language;
		this.fDeviceInch = fDeviceInch;
	}

	public void allAssetOk()
	{
		mSoundManager = new SoundManager(context);
		bNetworkAvailable = isNetworkAvailable();
		// Written last, so a frame that sees it true also sees the sound manager and the network
		// reading made just before.
		assetsReady = true;
	}

	public void onPause()
	{
		paused = true;
	}

	public void onResume()
	{
		paused = false;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// Runs ahead of the asset and pause checks, so a close is acknowledged even while paused
		// or before assets load; once set, no later frame reaches the engine.
		if (ineedtoclose > 0)
		{
			ineedtoclose = 2;
			return;
		}
		if (reloadAd)
		{
			// While a reload is pending the network is polled on every frame, even when paused or
			// before assets are ready, so a connection that comes back is seen within a frame.
			bNetworkAvailable = isNetworkAvailable();
		}
		if (!assetsReady || paused)
		{
			return;
		}
		if (!engineCreated)
		{
			OgreActivityJNI.create(this, assetMgr, width, height, language, fDeviceInch);
			engineCreated = true;
		}
		OgreActivityJNI.renderOneFrame();
	}

	private boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network at all counts as unavailable, the same as one that is not connected.
		return info != null && info.isConnected();
	}
}
