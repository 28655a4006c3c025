package com.my.funphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import appserver.AppServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.shadows.ShadowEnvironment;

// The phone's part: starts the app from its launcher, follows the activities and the service it
// starts, and prints what the main screen shows. The app's servers are the stand-in AppServer.
@RunWith(RobolectricTestRunner.class)
public class Phone {
	static AppServer server;
	/**
	 * Every launched activity and the service, destroyed together by quit.
	 */
	static List<ComponentController<?, ?>> running = new ArrayList<>();

	@BeforeClass
	public static void serve() throws Exception {
		server = new AppServer();
		proxy(server.port());
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static void proxy(int port) {
		// All of the app's HTTP goes through this proxy, so hosts like config.example reach
		// AppServer. Port 1 makes requests fail.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	// Lets the app's threads run and the main thread take what they send, until done.
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 250 rounds of 20 ms, about 5 s, and then it returns without failing; callers
		// assert afterwards.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	static void idle() {
		// Runs what the app's threads posted, such as the thumbnail messages.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> activity = Robolectric.buildActivity(cls, intent);
		running.add(activity);
		// setup takes the activity through create, start and resume.
		return activity.setup().get();
	}

	// The app's activities and service end, as when its process does.
	static void quit() {
		for (ComponentController<?, ?> component : running) {
			component.destroy();
		}
		running.clear();
	}

	// A new start of the app's process: the launcher opens the splash; the main screen, or null.
	static MyActivity start() throws Exception {
		// The static lists outlive the activities in this JVM, so they are cleared here. Otherwise
		// favourites from an earlier test would remain.
		quit();
		for (List<String> l : List.of(MyActivity.list, MyActivity.listName, MyActivity.listHttp,
				MyActivity.favo_list, MyActivity.favo_listName, MyActivity.favo_listHttp)) {
			l.clear();
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers Media before any camera intent asks the media store.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		Activity welcome = launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.my.funphoto"));
		await(welcome::isFinishing);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// The splash finished without starting anything, as happens when the list cannot be read.
		if (next == null) {
			return null;
		}
		MyActivity main = launch(next);
		// Robolectric only records started services, so the one main asked for is created here.
		running.add(Robolectric.buildService(UploadFileService.class, shadowOf(main).getNextStartedService()).create());
		GridView grid = main.findViewById(R.id.gridview);
		// Waits for the last cell's thumbnail; the loader fetches them in order.
		await(() -> cell(grid, grid.getCount() - 1).getCompoundDrawables()[1] != null);
		return main;
	}

	// The phone's media store, as far as the camera intent asks it: it scans the file the photo is
	// to be written to and gives back its address, here the file itself.
	public static class Media extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is the file path; the answer is its file: address.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static TextView cell(GridView grid, int i) {
		// Asks the adapter for a fresh view, so it reflects the current thumbs array.
		return (TextView) grid.getAdapter().getView(i, null, grid);
	}

	@Test
	public void run() throws Exception {
		MyActivity main = start();
		GridView grid = main.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			Drawable thumb = cell(grid, i).getCompoundDrawables()[1];
			System.out.println("effect " + i + ": " + cell(grid, i).getText() + (thumb == null ? ", no thumbnail"
					: ", thumbnail " + thumb.getIntrinsicWidth() + "x" + thumb.getIntrinsicHeight()));
		}
	}
}
