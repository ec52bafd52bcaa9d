package com.baidu.mobads;

/**
 * Stand-in for Baidu's ad SDK interstitial listener (no Maven artifact). The stand-in
 * InterstitialAd never calls it.
 */
public interface InterstitialAdListener
{
	void onAdReady ();

	void onAdPresent ();

	void onAdFailed (String reason);

	void onAdDismissed ();

	void onAdClick (InterstitialAd ad);
}
