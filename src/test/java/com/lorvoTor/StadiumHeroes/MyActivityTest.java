package com.lorvoTor.StadiumHeroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager.LayoutParams;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest
{
	private static final String STORE_PAGE = "details?id=com.lorvoTor.StadiumHeroes";

	private ActivityController<MyActivity> controller;
	private MyActivity activity;
	private MyRenderer renderer;
	private Thread glThread;
	private volatile boolean glRunning;

	@Before
	public void setUp()
	{
		ShadowOgreActivityJNI.reset();
		MobileAds.initializedAppId = null;
	}

	/** Ends the worker by the quit path, unless the test already did or the activity finished. */
	@After
	public void tearDown() throws Exception
	{
		if (activity != null && !activity.isFinishing())
		{
			startGlThread();
			activity.myQuit();
		}
		glRunning = false;
		if (glThread != null)
		{
			glThread.join();
		}
	}

	/** Launches the game as Android does and waits for the worker's codes 1 and 3. */
	private void start()
	{
		launch();
		until(() -> MobileAds.initializedAppId != null);
		renderer = glView().mRenderer;
		startGlThread();
	}

	private void launch()
	{
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		activity = controller.get();
	}

	private MyGLSurfaceView glView()
	{
		return (MyGLSurfaceView) shadowOf(activity).getContentView();
	}

	/** Plays GLSurfaceView's thread: a frame every 2 ms. */
	private void startGlThread()
	{
		if (glThread != null)
		{
			return;
		}
		renderer = glView().mRenderer;
		glRunning = true;
		glThread = new Thread(() -> {
			while (glRunning)
			{
				renderer.onDrawFrame(null);
				sleep(2);
			}
		});
		glThread.start();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	private static void until(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	private AlertDialog awaitDialog()
	{
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void assertDialog(AlertDialog dialog, String message, String yes, String no)
	{
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		assertEquals(yes, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(no, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	private static void click(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	private Intent nextStarted()
	{
		return shadowOf(activity).getNextStartedActivity();
	}

	private static ConnectivityManager connectivity()
	{
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void startsTheGame()
	{
		start();
		until(() -> ShadowOgreActivityJNI.frames > 3);

		assertTrue(shadowOf(activity).getContentView() instanceof MyGLSurfaceView);
		int flags = activity.getWindow().getAttributes().flags;
		assertEquals(LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON,
				flags & (LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertEquals(1, ShadowOgreActivityJNI.creates);
		assertSame(renderer, ShadowOgreActivityJNI.renderer);
		assertSame(activity.getAssets(), ShadowOgreActivityJNI.assets);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), ShadowOgreActivityJNI.width);
		assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(), ShadowOgreActivityJNI.height);
		assertEquals(31, ShadowOgreActivityJNI.language);
		assertEquals(Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi), ShadowOgreActivityJNI.deviceInch, 0.001);
		assertTrue(MobileAds.initializedAppId.startsWith("ca-app-pub-"));
	}

	@Test
	public void screenOffAtStartFinishesAndStopsTheWorker()
	{
		PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
		shadowOf(pm).setIsScreenOn(false);
		launch();
		assertTrue(activity.isFinishing());

		until(() -> shadowOf(activity).getContentView() instanceof MyGLSurfaceView);
		sleep(200);
		assertNull(glView().mRenderer.mSoundManager);
		assertNull(MobileAds.initializedAppId);
	}
}
