// Stand-in for the ad service's SDK: the callbacks an interstitial makes, each empty by default.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdOpened()
	{
	}

	public void onAdLeftApplication()
	{
	}

	public void onAdClosed()
	{
	}
}
