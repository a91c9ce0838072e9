// Stand-in for the ads SDK's interstitial, which no reachable registry serves. There is no ad network here:
// loadAd marks the ad loaded and reports it on the main looper, and show shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	/**
	 * Already true when loadAd returns, before onAdLoaded runs; in the SDK it becomes true only
	 * once an ad has arrived.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
	}
}
