/*
 * Waits for NEW_FILE broadcasts and starts one thread for each. That thread uploads the named
 * file, fetches the finished picture that the server's JSON answer points to, and keeps it and its
 * addresses in public static fields. It then broadcasts UPLOAD_FINISH with a YES or NO result. The
 * receiver lives from onCreate to onDestroy, and the service cannot be bound.
 */
package com.my.funphoto;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class UploadFileService extends Service {
	private static final String ACTION = "com.my.funphoto.action.NEW_FILE";
	private static final String ACTION_FINISH = "com.my.funphoto.action.UPLOAD_FINISH";
	// only this app (signed with the same key) may send the broadcasts its receivers take
	static final String PERMISSION = "com.my.funphoto.permission.UPLOAD";

	public static Bitmap image;
	public static String pic_save_http;
	public static String pic_more_http;

	@Override
	public void onCreate() {
		super.onCreate();
		// Passing PERMISSION means only senders that hold it reach the receiver.
		registerReceiver(newFileReceiver, new IntentFilter(ACTION), PERMISSION, null);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(newFileReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final BroadcastReceiver newFileReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			new upload(intent).start();
		}
	};

	private class upload extends Thread {
		private Intent file;

		upload(Intent file) {
			this.file = file;
		}

		public void run() {
			Intent intent = new Intent(ACTION_FINISH);
			try {
				// WHO is parsed first; when it is missing or not a number, the finish broadcast
				// says NO and carries no NUMBER.
				intent.putExtra("NUMBER", Integer.parseInt(file.getStringExtra("WHO")));
				String url = file.getStringExtra("URL");
				url += (url.contains("?") ? "&" : "?") + "title=" + Uri.encode(file.getStringExtra("TITLE"))
						+ "&tag=" + Uri.encode(file.getStringExtra("TAG"));
				JSONObject res = new JSONObject(new MyHttp(url).httpPost(new File(file.getStringExtra("ADDFILEPATH"))));
				String pic = res.getString("pic");
				InputStream in = new URL(pic).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap == null) {
					throw new IllegalStateException("The finished picture can not be read");
				}
				// The static fields change only on success; after a failure they still hold the
				// previous upload's picture and addresses.
				image = bitmap;
				pic_save_http = pic;
				pic_more_http = res.getString("more");
				intent.putExtra("RESULT", "YES");
			} catch (Exception e) {
				e.printStackTrace();
				intent.putExtra("RESULT", "NO");
			}
			// Sent on both paths, so each NEW_FILE broadcast gets exactly one answer.
			sendBroadcast(intent);
		}
	}
}
