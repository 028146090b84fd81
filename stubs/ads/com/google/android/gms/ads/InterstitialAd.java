// Stand-in for the ad service's SDK, which no registry here serves: loadAd reaches no network and
// has an ad at once; show() opens the ad and the player dismisses it straight away.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	/** How many ads have been shown, over all instances. */
	public static volatile int shownCount;

	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		System.out.println("InterstitialAd stand-in: loaded " + adUnitId);
		loaded = true;
		// The listener runs before loadAd returns, on the caller's thread, unlike the SDK, which
		// calls back later on the main thread.
		listener.onAdLoaded();
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		if (!loaded)
		{
			return;
		}
		System.out.println("InterstitialAd stand-in: shown " + adUnitId);
		shownCount++;
		listener.onAdOpened();
		loaded = false;
		listener.onAdClosed();
	}
}
