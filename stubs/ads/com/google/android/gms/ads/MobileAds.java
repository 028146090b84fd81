// Stand-in for the ad service's SDK, which no registry here serves: it records the app ID it is
// initialised with and reaches no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
	/** The app ID of the last initialize call, null before any. */
	public static volatile String initializedAppId;

	public static void initialize(Context context, String applicationId)
	{
		initializedAppId = applicationId;
		System.out.println("MobileAds stand-in: initialized " + applicationId);
	}
}
