package com.baidu.mobads;

import android.app.Activity;

/**
 * Stand-in for Baidu's ad SDK interstitial, which has no Maven artifact: no network, so an ad
 * never becomes ready and nothing is shown.
 */
public class InterstitialAd
{
	InterstitialAdListener listener;

	public InterstitialAd (Activity activity, String placeId)
	{
	}

	public void setListener (InterstitialAdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd ()
	{
	}

	public boolean isAdReady ()
	{
		return false;
	}

	public void showAd (Activity activity)
	{
	}
}
