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
	/**
	 * Shared tail of both store links; the rate-it and full-version tests expect it after the
	 * market scheme or after the web store prefix.
	 */
	private static final String STORE_PAGE = "details?id=com.lorvoTor.StadiumHeroes";

	private ActivityController<MyActivity> controller;
	private MyActivity activity;
	private MyRenderer renderer;
	private Thread glThread;
	/**
	 * Volatile so the frame loop sees tearDown's false and ends, which lets join return.
	 */
	private volatile boolean glRunning;

	@Before
	public void setUp()
	{
		// The shadow keeps its records in static fields, so without this counts, touches and flags
		// would carry over from the previous test.
		ShadowOgreActivityJNI.reset();
		// Also static; the tests read null as not initialised yet.
		MobileAds.initializedAppId = null;
	}

	/** Ends the worker by the quit path, unless the test already did or the activity finished. */
	@After
	public void tearDown() throws Exception
	{
		// A finishing activity, after a Yes in the quit dialog or a screen-off start, is left
		// alone; otherwise frames are started first because only a frame turns the close request
		// into the acknowledged 2.
		if (activity != null && !activity.isFinishing())
		{
			startGlThread();
			activity.myQuit();
		}
		// Cleared only after the quit, so the loop can still acknowledge the close before it ends.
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
		startGlThread();
	}

	private void launch()
	{
		// setup() takes the activity through create, start, postCreate, resume and visible, as a
		// real launch would.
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
		// Returns early when frames already run, since tearDown calls it again after tests that
		// started them.
		if (glThread != null)
		{
			return;
		}
		renderer = glView().mRenderer;
		glRunning = true;
		glThread = new Thread(() -> {
			while (glRunning)
			{
				// null stands for GL10, which onDrawFrame never reads.
				renderer.onDrawFrame(null);
				sleep(2);
			}
		});
		glThread.start();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	private static void until(BooleanSupplier condition)
	{
		// The deadline is checked before each pass, so a condition that never holds fails with
		// timed out after 10000 ms instead of hanging the run.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs messages other threads posted to the main looper; the final idle after
			// the loop also runs whatever was posted alongside the change that made the condition
			// true.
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
			// Wrapped so the helper fits inside lambdas and tests without a throws clause.
			throw new RuntimeException(e);
		}
	}

	/** An ended worker no longer takes the renderer's requests. */
	private void assertWorkerEnded()
	{
		// A live worker clears showAd well within 100 ms, as the network-down test sees, so the
		// flag still being true shows nothing reads it any more.
		renderer.showAd = true;
		sleep(100);
		assertTrue("the worker has ended", renderer.showAd);
	}

	private AlertDialog awaitDialog()
	{
		// Both checks are needed because the latest dialog may be an earlier one that was already
		// dismissed.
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
		// AlertDialog dismisses through a message on the main looper after the click, so the
		// looper is idled before the dialog is checked closed.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	private Intent nextStarted()
	{
		// Pops the next recorded intent; null when none was started.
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
		// More than three frames shows the engine keeps rendering after create, not just that
		// create ran.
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
		// Diagonal in inches from width and height in inches, each pixels divided by dpi; for
		// example 3 in by 4 in gives 5.
		assertEquals(Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi), ShadowOgreActivityJNI.deviceInch, 0.001);
		assertTrue(MobileAds.initializedAppId.startsWith("ca-app-pub-"));
	}

	@Test
	public void screenOffAtStartFinishesAndStopsTheWorker()
	{
		PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
		// With the screen reported off, launching finishes the activity at once.
		shadowOf(pm).setIsScreenOn(false);
		launch();
		assertTrue(activity.isFinishing());

		// The GL view still appears, yet after 200 ms there is no sound manager and MobileAds was
		// never initialised, so allAssetOk never ran.
		until(() -> shadowOf(activity).getContentView() instanceof MyGLSurfaceView);
		sleep(200);
		assertNull(glView().mRenderer.mSoundManager);
		assertNull(MobileAds.initializedAppId);
	}

	/** Sends one event; each pointer is given as id, x, y. */
	private void touch(int action, int... idxy)
	{
		// Values beyond a multiple of three are dropped; for example 7 values give 2 pointers.
		int count = idxy.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = idxy[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = idxy[3 * i + 1];
			coords[i].y = idxy[3 * i + 2];
		}
		// Down and event time 0, no meta or button state, precision 1 for x and y, device 0, no
		// edge flags, source 0 and flags 0.
		glView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void touchesReachTheEngineWithYFlipped()
	{
		start();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// The expected y values depend on this height: the engine gets 470 minus y, so 100 becomes
		// 370 and 200 becomes 270.
		assertEquals(470, height);

		touch(MotionEvent.ACTION_DOWN, 0, 10, 100);
		// The pointer index sits in the bits above ACTION_POINTER_INDEX_SHIFT; here index 1, the
		// second finger.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 100, 1, 30, 200);
		touch(MotionEvent.ACTION_MOVE, 0, 12, 110, 1, 32, 210);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 12, 110, 1, 32, 210);
		touch(MotionEvent.ACTION_UP, 0, 12, 110);
		// The first finger lifts, the second moves on under its own id, then the system cancels.
		touch(MotionEvent.ACTION_DOWN, 0, 10, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 100, 1, 30, 200);
		// No index bits means index 0, so the first finger is the one that lifts.
		touch(MotionEvent.ACTION_POINTER_UP, 0, 10, 100, 1, 30, 200);
		touch(MotionEvent.ACTION_MOVE, 1, 34, 220);
		touch(MotionEvent.ACTION_CANCEL, 1, 34, 220);

		// Down and up report only the acting pointer, move reports every pointer by id, and cancel
		// becomes an up for each pointer still in the event.
		assertEquals(Arrays.asList("down 0 10 370", "down 1 30 270",
				"move 0 12 360", "move 1 32 260",
				"up 1 32 260", "up 0 12 360",
				"down 0 10 370", "down 1 30 270", "up 0 10 370",
				"move 1 34 250", "up 1 34 250"), ShadowOgreActivityJNI.touches);
	}

	@Test
	public void pauseStopsEngineFramesResumeRestartsThemAndDestroyEndsTheWorker()
	{
		start();
		until(() -> ShadowOgreActivityJNI.frames > 0);

		// The activity's onPause sets isonpause2 before pause returns; the first 50 ms lets a
		// frame already inside the engine finish before counting, then the count must hold for 100
		// ms.
		controller.pause();
		assertTrue(renderer.isonpause2);
		sleep(50);
		int frames = ShadowOgreActivityJNI.frames;
		sleep(100);
		assertEquals(frames, ShadowOgreActivityJNI.frames);

		controller.resume();
		assertFalse(renderer.isonpause2);
		// The count must move past the value taken while paused, not merely be nonzero.
		until(() -> ShadowOgreActivityJNI.frames > frames);

		// Destroyed without the quit dialog, the activity still ends its worker.
		controller.pause().stop().destroy();
		assertWorkerEnded();
	}

	@Test
	@Config(qualifiers = "fr")
	public void backAsksInThePlayersLanguageAndYesQuits()
	{
		start();
		activity.onBackPressed();
		AlertDialog dialog = awaitDialog();
		assertDialog(dialog, "Souhaitez-vous quitter le jeu?", "Oui", "Non");
		// No keeps the game running with no close requested.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertEquals(0, renderer.ineedtoclose);

		// Kept because quitting nulls the renderer's reference while the released pool is still
		// checked through this one.
		SoundManager sound = renderer.mSoundManager;
		activity.onBackPressed();
		click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
		// By the time the click returns the GL thread has acknowledged the close, the sound pool
		// is released and the engine destroyed.
		assertEquals(2, renderer.ineedtoclose);
		assertNull(renderer.mSoundManager);
		assertNull(sound.mSoundPool);
		assertTrue(ShadowOgreActivityJNI.destroyed);
		assertTrue(activity.isFinishing());

		assertWorkerEnded();
	}

	@Test
	public void interstitialLoadsShowsAndLoadsTheNext()
	{
		start();
		until(() -> renderer.isAdLoaded);
		assertFalse(renderer.reloadAd);
		int shown = InterstitialAd.shownCount;

		renderer.showAd = true;
		until(() -> InterstitialAd.shownCount == shown + 1);
		assertFalse(renderer.isOnAd);
		assertTrue("the next ad is loaded", renderer.isAdLoaded);
		// A second show proves the reload after the first one worked.
		renderer.showAd = true;
		until(() -> InterstitialAd.shownCount == shown + 2);
	}

	@Test
	public void withTheNetworkDownAdsWaitAndShowsAreDropped()
	{
		// Kept for restoring later; a null active network makes the renderer's network check
		// false.
		NetworkInfo network = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		start();
		int shown = InterstitialAd.shownCount;

		renderer.showAd = true;
		// The worker still takes the request and clears showAd, but nothing is shown while
		// offline.
		until(() -> !renderer.showAd);
		sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, InterstitialAd.shownCount);
		assertFalse(renderer.isAdLoaded);
		// With reloadAd left raised the renderer polls the network every frame, so restoring it
		// below is enough for the ad to load with no other trigger.
		assertTrue(renderer.reloadAd);

		shadowOf(connectivity()).setActiveNetworkInfo(network);
		until(() -> renderer.isAdLoaded);
		assertFalse(renderer.reloadAd);
	}

	@Test
	public void rateItAsksAndYesOpensTheStore()
	{
		start();
		renderer.askrateit = true;
		AlertDialog dialog = awaitDialog();
		assertDialog(dialog, "Give your feedback on GooglePlayStore to unlock a new free single event.", "Yes", "No");
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		// No starts nothing and leaves the engine untold.
		assertNull(nextStarted());
		assertFalse(ShadowOgreActivityJNI.rateItAccepted);

		renderer.askrateit = true;
		click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
		// Yes opens the store's market link and also tells the engine.
		assertEquals(Uri.parse("market://" + STORE_PAGE), nextStarted().getData());
		assertTrue(ShadowOgreActivityJNI.rateItAccepted);
	}

	@Test
	public void fullVersionOpensTheStoreOrElseTheWebPage()
	{
		start();
		renderer.fullversion2 = true;
		// Peek leaves the intent in place for nextStarted to pop.
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(Uri.parse("market://" + STORE_PAGE), nextStarted().getData());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + STORE_PAGE));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With checkActivities on, Robolectric throws ActivityNotFoundException for intents
		// nothing resolves; only the web URL has a handler, so the market link fails and the web
		// page must be opened instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		renderer.fullversion2 = true;
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(web.getData(), nextStarted().getData());
	}
}
