// Stand-in for the ads SDK's listener, which no reachable registry serves: only the member MainActivity overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
