/*
 * Drives the app end to end under Robolectric. Phone starts it as the launcher would, with its
 * HTTP requests sent to a local AppServer. The tests tap its screens and play the camera, crop and
 * gallery by writing files and handing results back. They then check the grid, the processed
 * pixels, sharing, saving, favourites and push registration. The server runs once for the class,
 * and each test ends with Phone.quit destroying what it launched. Tests that point the proxy at
 * port 1, where requests are expected to fail, restore it in finally so later tests reach the
 * server again.
 */
package com.my.funphoto;

import static com.my.funphoto.Phone.await;
import static com.my.funphoto.Phone.idle;
import static com.my.funphoto.Phone.launch;
import static com.my.funphoto.Phone.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FunPhotoTest {
	@BeforeClass
	public static void serve() throws Exception {
		Phone.serve();
	}

	@AfterClass
	public static void stop() {
		Phone.stop();
	}

	@After
	public void quit() {
		Phone.quit();
	}

	/**
	 * Reads each cell's label and requires a top drawable, the thumbnail, on every cell.
	 */
	static String[] names(GridView grid) {
		String[] names = new String[grid.getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = Phone.cell(grid, i).getText().toString();
			assertNotNull(Phone.cell(grid, i).getCompoundDrawables()[1]);
		}
		return names;
	}

	// Taps effect i on the main screen: PicActivity opens with its choice dialog.
	static PicActivity open(int i) throws Exception {
		MyActivity main = Phone.start();
		GridView grid = main.findViewById(R.id.gridview);
		grid.performItemClick(null, i, i);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// NUM 1 marks an effect chosen on the main screen; FavoActivity sends 4 for a favourite.
		assertEquals(1, intent.getIntExtra("NUM", 0));
		return launch(intent);
	}

	static AlertDialog choice() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void choose(int which) throws Exception {
		shadowOf(choice()).clickOnItem(which);
		// Runs what the click posted to the main looper before the test goes on.
		idle();
	}

	// The camera, crop or gallery writes where the app asked: a photo, red on the left and blue on
	// the right, or a file that is not a picture.
	static void handBack(PicActivity pic, int requestCode, boolean picture) throws Exception {
		// The app asked with startActivityForResult: request 1 is the gallery, 2 the camera and 3
		// the crop, as make and albumsAndTheLastUsedPicture use them.
		ShadowActivity.IntentForResult asked = shadowOf(pic).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		if (requestCode == 1) {
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, asked.intent.getData()); // the user's own photos
		}
		File out = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		BufferedImage photo = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 40; y++) {
				// x below 20 is red and the rest blue, so a mirror swaps the halves and a negative
				// turns red into 0x00ffff.
				photo.setRGB(x, y, x < 20 ? 0xff0000 : 0x0000ff);
			}
		}
		if (picture) {
			ImageIO.write(photo, "jpg", out);
		} else {
			Files.writeString(out.toPath(), "not a picture");
		}
		// The result carries no data, so the app has to read the picture from the file it named in
		// EXTRA_OUTPUT.
		shadowOf(pic).receiveResult(asked.intent, Activity.RESULT_OK, null);
		idle();
	}

	// Camera, then crop, then Submit; true when the finished picture came back.
	static boolean make(PicActivity pic, boolean picture) throws Exception {
		choose(0);
		handBack(pic, 2, picture);
		handBack(pic, 3, picture);
		Button submit = pic.findViewById(R.id.upload_OK);
		assertEquals(View.VISIBLE, submit.getVisibility());
		submit.performClick();
		View loading = pic.findViewById(R.id.imageview1);
		// Runs main-looper tasks one at a time, at most 9, stopping as soon as the loading view
		// shows, so it is seen before the answer is handled.
		for (int i = 0; i < 9 && loading.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the loading animation, before the answer
		}
		assertEquals(View.VISIBLE, loading.getVisibility());
		// While loading, the back key is not handled and the activity stays open.
		assertFalse(pic.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// await polls every 20 ms, up to 250 times, until the loading view hides.
		await(() -> loading.getVisibility() != View.VISIBLE);
		assertFalse(pic.isFinishing());
		// After a success the Submit button reads Share; after a refused picture it does not.
		return "Share".contentEquals(submit.getText());
	}

	static void assertColour(int rgb, int pixel) {
		for (int shift = 0; shift < 24; shift += 8) {
			// Each 8-bit channel may differ by 40, for JPEG loss: blue 255 read back as 230
			// passes, 200 fails.
			assertEquals(rgb >> shift & 255, pixel >> shift & 255, 40);
		}
	}

	static Bitmap shown(PicActivity pic) {
		return ((BitmapDrawable) ((ImageView) pic.findViewById(R.id.upload_image)).getDrawable()).getBitmap();
	}

	@Test
	public void startShowsTheEffectsOfTheConfiguredList() throws Exception {
		MyActivity main = Phone.start();
		assertArrayEquals(new String[] {"Mirror", "Negative"}, names(main.findViewById(R.id.gridview)));
		assertEquals("0", MyActivity.key);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Temp").isDirectory());
	}

	@Test
	public void unknownConfigKeyFallsBackToTheDefaultList() throws Exception {
		// Without this config answer the server replies 404, and the app is expected to fall back
		// to key 1 and the longer list; finally puts the entry back for the other tests.
		String config = server.config.remove("faner fun257_5");
		try {
			MyActivity main = Phone.start();
			assertArrayEquals(new String[] {"Grey", "Mirror", "Negative"}, names(main.findViewById(R.id.gridview)));
			assertEquals("1", MyActivity.key);
		} finally {
			server.config.put("faner fun257_5", config);
		}
	}

	@Test
	public void unreadableListShowsNoNetworkAndClosesTheSplash() throws Exception {
		Phone.proxy(1);
		try {
			// null from start means the splash finished without opening the main screen.
			assertNull(Phone.start());
			assertEquals("There is no available network, please check !", ShadowToast.getTextOfLatestToast());
		} finally {
			Phone.proxy(server.port());
		}
	}

	@Test
	public void tapOnAnEffectOpensPicActivityWithItsName() throws Exception {
		PicActivity pic = open(1);
		assertEquals("Negative", ((TextView) pic.findViewById(R.id.name3)).getText().toString());
		assertEquals("http://apps.example/fun/make.php?effect=negative", MyActivity.pic_http);
		// A first visit offers two choices, camera and gallery.
		assertEquals(2, choice().getListView().getCount());
	}

	@Test
	public void cameraThenCropShowsThePhotoAndSubmitAppliesTheEffect() throws Exception {
		PicActivity pic = open(0);
		assertTrue(make(pic, true));
		// At x 5 the mirror reads source x 34 (40 - 1 - 5), which is blue.
		assertColour(0x0000ff, shown(pic).getPixel(5, 20)); // mirrored: blue on the left
		assertColour(0xff0000, shown(pic).getPixel(35, 20));
		assertEquals("Save", ((Button) pic.findViewById(R.id.upload_Cancel)).getText().toString());
	}

	@Test
	public void cameraResultCropsAfterTheProcessWasKilled() throws Exception {
		PicActivity pic = open(0);
		choose(0);
		Field temp = PicActivity.class.getDeclaredField("sdcardTempFile");
		temp.setAccessible(true);
		// The field is static; clearing it by reflection plays a process that was killed while the
		// camera was open, and the crop must still get the photo.
		temp.set(null, null); // as a new process holds it
		handBack(pic, 2, true);
		handBack(pic, 3, true);
		assertEquals(40, shown(pic).getWidth());
	}

	@Test
	public void shareSendsTheResultsAddressAndSaveWritesIt() throws Exception {
		PicActivity pic = open(0);
		assertTrue(make(pic, true));
		pic.findViewById(R.id.upload_OK).performClick();
		idle();
		Intent chooser = shadowOf(pic).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the finished picture's address, three newlines, then the store link.
		assertEquals(UploadFileService.pic_save_http + "\n\n\nmarket://details?id=com.my.funphoto",
				send.getStringExtra(Intent.EXTRA_TEXT));

		pic.findViewById(R.id.upload_Cancel).performClick();
		idle();
		assertEquals("Save Success", ShadowToast.getTextOfLatestToast());
		// Save must write exactly one file into Pictures that ImageIO can read, and announce it
		// with a media scan broadcast.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures").listFiles();
		assertEquals(1, saved.length);
		assertNotNull(ImageIO.read(saved[0]));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(saved[0]).equals(i.getData())));
	}

	@Test
	public void albumsAndTheLastUsedPicture() throws Exception {
		PicActivity pic = open(0);
		choose(1);
		handBack(pic, 1, true);
		assertEquals(40, shown(pic).getWidth());
		pic.findViewById(R.id.pic_selete).performClick();
		choose(1);
		handBack(pic, 1, true);

		pic = open(1);
		// After a gallery pick, a third choice appears even for another effect, and taking it
		// shows the 40-pixel photo without a new activity result.
		assertEquals(3, choice().getListView().getCount());
		choose(2);
		assertEquals(40, shown(pic).getWidth());
	}

	@Test
	public void cancelClosesTheChoiceAndNoSdCardIsTold() throws Exception {
		PicActivity pic = open(0);
		choice().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(pic.isFinishing());

		open(0);
		// Unmounting after the dialog is up makes the camera choice itself find no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		choose(0);
		assertEquals("There is no SDcard, please check !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFileThatIsNotAPictureIsRefused() throws Exception {
		PicActivity pic = open(0);
		assertFalse(make(pic, false));
		assertEquals("The photo can not recognized, please select another one!", ShadowToast.getTextOfLatestToast());
		pic.findViewById(R.id.pic_selete).performClick();
		assertEquals(2, choice().getListView().getCount());
		pic.findViewById(R.id.pic_back).performClick();
		assertTrue(pic.isFinishing());
	}

	@Test
	public void favouritesOpenPicActivityForTheFavourite() throws Exception {
		MyActivity main = Phone.start();
		GridView grid = main.findViewById(R.id.gridview);
		// Calls the long-click listener directly, adding Mirror, then Negative, to the favourites.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		main.findViewById(R.id.favo).performClick();
		FavoActivity favo = launch(shadowOf(main).getNextStartedActivity());
		ListView list = favo.findViewById(R.id.favo_list);
		assertEquals(2, list.getCount());
		assertEquals("Mirror", list.getItemAtPosition(0));
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(favo).getNextStartedActivity();
		assertEquals(4, intent.getIntExtra("NUM", 0));
		PicActivity pic = launch(intent);
		assertEquals("Favorite > Negative", ((TextView) pic.findViewById(R.id.name3)).getText().toString());
		assertTrue(make(pic, true));
		// The negative of red 0xff0000 is 0x00ffff, since the inverted bits are masked to 24.
		assertColour(0x00ffff, shown(pic).getPixel(5, 20)); // the negative of red
	}

	static void installPushService() {
		// Until a package with this name is installed, the test expects no registration id to be
		// stored.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
	}

	@Test
	public void pushRegistrationIsKeptThenPostedToTheServer() throws Exception {
		Phone.start();
		assertEquals("", GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
		installPushService();
		Phone.start();
		String id = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		assertNotEquals("", id);
		// A further start and await give the app's post of the kept id time to reach the server.
		Phone.start();
		await(() -> server.ids.contains(id));
		assertTrue(server.ids.contains(id));
	}

	@Test
	public void registrationIdIsClearedWhenTheServerCannotTakeIt() throws Exception {
		installPushService();
		Phone.start();
		assertNotEquals("", GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
		Phone.proxy(1);
		try {
			// With the server unreachable, the app is expected to drop the stored id rather than
			// keep one the server never took.
			Phone.start();
			await(() -> GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());
			assertEquals("", GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
		} finally {
			Phone.proxy(server.port());
		}
	}
}
