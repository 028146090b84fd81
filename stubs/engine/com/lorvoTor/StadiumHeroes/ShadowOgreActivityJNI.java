// Stand-in for the native engine (library StadiumHeroes), which is not here: a Robolectric shadow
// of OgreActivityJNI that plays no game. It keeps what it is handed and prints a line a call,
// frames aside.
package com.lorvoTor.StadiumHeroes;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(OgreActivityJNI.class)
public class ShadowOgreActivityJNI
{
	public static volatile MyRenderer renderer;
	public static volatile AssetManager assets;
	public static volatile int width, height, language;
	public static volatile float deviceInch;
	public static volatile int creates, frames;
	/** One entry a touch call: "down 1 30 370" is pointer 1 down at x 30, y 370. */
	public static final List<String> touches = new CopyOnWriteArrayList<>();
	public static volatile boolean rateItAccepted, destroyed;

	public static void reset()
	{
		renderer = null;
		assets = null;
		width = height = language = creates = frames = 0;
		deviceInch = 0;
		touches.clear();
		rateItAccepted = destroyed = false;
	}

	@Implementation
	protected static void create(MyRenderer r, AssetManager a, int w, int h, int lang, float inch)
	{
		System.out.println("engine stand-in: create " + w + "x" + h + " language " + lang + " inches " + inch);
		renderer = r;
		assets = a;
		width = w;
		height = h;
		language = lang;
		deviceInch = inch;
		creates++;
	}

	@Implementation
	protected static void renderOneFrame()
	{
		frames++;
	}

	@Implementation
	protected static void destroy()
	{
		System.out.println("engine stand-in: destroy");
		destroyed = true;
	}

	@Implementation
	protected static void nativeOnMove(int pointer, int x, int y)
	{
		touch("move", pointer, x, y);
	}

	@Implementation
	protected static void nativeOnDown(int pointer, int x, int y)
	{
		touch("down", pointer, x, y);
	}

	@Implementation
	protected static void nativeOnUp(int pointer, int x, int y)
	{
		touch("up", pointer, x, y);
	}

	@Implementation
	protected static void nativeSetRateItAccepted()
	{
		System.out.println("engine stand-in: rate-it accepted");
		rateItAccepted = true;
	}

	private static void touch(String kind, int pointer, int x, int y)
	{
		String line = kind + " " + pointer + " " + x + " " + y;
		System.out.println("engine stand-in: " + line);
		touches.add(line);
	}
}
