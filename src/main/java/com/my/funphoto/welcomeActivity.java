/*
 * Splash screen that shows a fullscreen layout, starts loading an interstitial ad, makes a Temp
 * folder on external storage, then starts a background thread and push registration. The thread
 * fetches a '#'-separated config, picks a list URL from it, parses the JSON list into MyActivity's
 * static lists and posts a message to the handler. The handler then either opens MyActivity,
 * possibly showing the ad, or shows a network error toast, and both paths close this screen.
 */
package com.my.funphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class welcomeActivity extends Activity {
	AsyncTask<Void, Void, Void> mRegisterTask;
	private InterstitialAd interstitial;
	/**
	 * Runs on the main thread with the worker's result: what 0 means the list loaded, and what -1
	 * means fetching or parsing failed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(welcomeActivity.this,
						MyActivity.class);
				welcomeActivity.this.startActivity(intent);
				// key comes from the config, or is "1" in the fallback; the ad appears only if it
				// has already finished loading.
				if(MyActivity.key.equals("1")){
					displayInterstitial();
				}
				
				finish();
				break;
			case -1:
				Toast.makeText(getApplicationContext(),
						"There is no available network, please check !",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds content, so these come
		// first.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitial.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		    }

		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		    }
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		// mkdir creates only the last folder, so this relies on the storage root already existing.
		File f = new File(Environment.getExternalStorageDirectory() + "/Temp/");
		if (!f.exists()) {
			f.mkdir();
		}
		new setdata().start();
		addGCM();
	}

	public void displayInterstitial() {
		// If the ad hasn't loaded yet, showing is skipped and nothing retries it.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private class setdata extends Thread {
		

		public void run() {
			String URL;
			try {
			MyHttp myGet1 = new MyHttp("http://config.example/new/kv.php?type=faner&k=fun257_5");
			String res = myGet1.httpPost();
			// Expected layout: [0] type, [1] key, [2] market URL, [3] list URL when type is "1",
			// and [4] otherwise. A null response or a missing field throws and lands in the
			// fallback below.
			String[] fields = res.split("#");
			MyActivity.type = fields[0];
			if(MyActivity.type.equals("1")){
				URL = fields[3];
			}else{
				URL = fields[4];
			}
			MyActivity.key = fields[1];
			MyActivity.URL_MARKET = fields[2];
			
			}catch(Exception e){
				// Fall back to the default list when the config can't be read
				MyActivity.key = "1";
				// In this fallback, type and URL_MARKET keep their previous values.
				URL = "http://apps.example/blue/iapp.php?cid=213001&is_pay=1";
			}
			MyHttp myGet = new MyHttp(URL);
			String des = myGet.httpPost();

			if (des != null) {
				try {
					JSONObject jsonObject = new JSONObject(des);
					// Each entry needs img, url and name, and the three are appended together so
					// one index links the lists. A missing key sends what -1, but entries added
					// before it stay in the lists.
					JSONArray array = jsonObject.getJSONArray("cont");
					int num = array.length();
					for (int j = 0; j < num; j++) {
						JSONObject jsonEvents = array.getJSONObject(j);
						String img = jsonEvents.getString("img");
						String url = jsonEvents.getString("url");
						String name = jsonEvents.getString("name");
						MyActivity.list.add(img);
						MyActivity.listName.add(name);
						MyActivity.listHttp.add(url);
					}

					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);

				} catch (Exception e) {
					Message msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);
				}

			} else {
				Message msg = new Message();
				msg.what = -1;
				handler.sendMessage(msg);
			}

		}
	}

	public void addGCM() {
		// Push registration is tried only when the services framework package is installed.
		if (new CheckPackage().isInstall("com.google.android.gsf",
				welcomeActivity.this)) {
			final welcomeActivity activity = this;
			final String regId = GCMRegistrar.getRegistrationId(this);
			// An empty id means the device is not registered yet; register() only starts the
			// request.
			if (regId.equals("")) {
				// Not registered yet.
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				mRegisterTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Sends the stored id to the app server off the main thread, and
						// unregisters the device if the server rejects it.
						boolean registered = ServerUtilities.register(activity,
								regId);
						if (!registered) {
							GCMRegistrar.unregister(activity);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// A null field marks that no registration task is running.
						mRegisterTask = null;
					}

				};

				mRegisterTask.execute(null, null, null);
			}
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

}
