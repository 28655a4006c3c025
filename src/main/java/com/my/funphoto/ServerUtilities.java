package com.my.funphoto;

import android.content.Context;
import android.net.Uri;

public final class ServerUtilities {
	static final String SERVER_URL = "http://config.example/gcm/register.php";

	// Posts the registration id to the app's server; true when it is taken.
	public static boolean register(Context context, String regId) {
		return new MyHttp(SERVER_URL + "?regId=" + Uri.encode(regId)).httpPost() != null;
	}
}
