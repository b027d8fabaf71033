/*
 * Stand-in for the Google Mobile Ads library (an ad service, not rebuilt here): the listener the app's ad
 * views report to. The stand-in never serves an ad, so only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
