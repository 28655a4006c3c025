// Stand-in for Google Mobile Ads' AdListener (not served by Maven Central): only what FunPhoto calls.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
