// Stand-in for the StartApp SDK's StartAppAd (not served by Maven Central): only what FunPhoto
// calls. There is no ad network here, so it shows nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onBackPressed() {
	}
}
