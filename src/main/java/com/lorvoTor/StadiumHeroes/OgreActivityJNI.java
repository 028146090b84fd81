/*
 * Declares the native engine's static entry points: the renderer calls create once before any
 * renderOneFrame, and each touch call passes a pointer id with x and y coordinates.
 */
package com.lorvoTor.StadiumHeroes;

import android.content.res.AssetManager;

/**
 * Entry points of the native engine (library StadiumHeroes, loaded by MyActivity).
 */
public class OgreActivityJNI
{
	public static native void create(MyRenderer renderer, AssetManager assets, int width, int height, int language, float deviceInch);

	public static native void renderOneFrame();

	public static native void destroy();

	public static native void nativeOnMove(int pointer, int x, int y);

	public static native void nativeOnDown(int pointer, int x, int y);

	public static native void nativeOnUp(int pointer, int x, int y);

	public static native void nativeSetRateItAccepted();
}
