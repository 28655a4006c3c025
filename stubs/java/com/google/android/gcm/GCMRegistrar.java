// Stand-in for the GCM client library's GCMRegistrar (not served by Maven Central). The push
// service's part is played here: register makes an id and keeps it in the app's preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String REG_ID = "regId";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	public static void register(Context context, String senderId) {
		prefs(context).edit().putString(REG_ID, senderId + ":" + UUID.randomUUID()).commit();
	}

	public static void unregister(Context context) {
		prefs(context).edit().remove(REG_ID).commit();
	}
}
