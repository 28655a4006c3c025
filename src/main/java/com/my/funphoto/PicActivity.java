/*
 * Lets the user pick a photo from the camera, from the gallery, or by reusing the last picture,
 * then broadcasts it to an upload service and shows the returned image with share and save
 * actions. The camera and gallery paths also crop the photo. View changes go through the handler's
 * message codes, and the activity's receiver turns the service's finish broadcast into those
 * codes. State is shared through static fields here and in MyActivity, FavoActivity and
 * UploadFileService. The launch extra NUM picks whether list or favorites data is used, and
 * leaving the screen steps an ad rotation.
 */
package com.my.funphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicActivity extends Activity {
	/**
	 * Broadcast action that hands a chosen picture to the upload service; the service's reply
	 * arrives under ACTION_FINISH.
	 */
	private static final String ACTION = "com.my.funphoto.action.NEW_FILE";
	private static final String ACTION_FINISH = "com.my.funphoto.action.UPLOAD_FINISH";
	private static final String APP_MARKET = "market://details?id=com.my.funphoto";
	/**
	 * Values sent as the WHO extra, matching num 1 and num 4 respectively.
	 */
	private static final String ACTION_NEW_WHO = "1";
	private static final String ACTION_FAVO_WHO = "4";
	private static final String PATH = "/data/data/com.my.funphoto/files/";
	
	/**
	 * Static so it outlives one instance: while true, onCreate opens the picture picker; it turns
	 * false once a picture returns and back to true in onDestroy.
	 */
	private static boolean SELETE = true;
	/**
	 * Position in the four-step ad rotation used by startAds; static, so the rotation carries on
	 * across instances of this activity.
	 */
	private static int ADS_FLAG=0;
	
	public static final String IMAGE_CAPTURE_NAME = "cameraTmp";
	/**
	 * Temp file that the camera and crop steps write into; static so a recreated instance in the
	 * same process still sees it, and onActivityResult rebuilds it when null.
	 */
	private static File sdcardTempFile;
	public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String SAVE_PATH_IN_SDCARD = "/Pictrue/";
	public static String path; // the picture to upload
	/**
	 * Decoded picture currently shown; set after a pick and replaced by the service's result
	 * image.
	 */
	public static Bitmap image;
	
	/**
	 * Target directory for saved results; saveImageFile creates it when missing.
	 */
	final String pic_path = Environment.getExternalStorageDirectory()+"/Pictures/";
	public static String pic_save_http;
	public static String pic_more_http;
	
	private Button back,selete;
	private ImageView imageView;
	private AnimationDrawable animationDrawable;
	TextView title;
	/**
	 * Source mode read from the NUM extra: 1 uses MyActivity's current list entry, 4 uses
	 * FavoActivity's favorite; any other value makes title, save, share and upload do nothing.
	 */
	int num;
	/**
	 * False while the two buttons mean Submit and Cancel, true after a successful result, when
	 * they mean Share and Save.
	 */
	boolean resultShown;
	ImageView upload_image;
	
	Button btnCancelorSave;
	Button btnOKorShare;
	
	/**
	 * Thumbnail of the last used picture for the third picker row; only set when hasLastPic is
	 * true.
	 */
	Drawable lastPicDra;
	
	private StartAppAd startAppAd = new StartAppAd(this);
    
	private InterstitialAd interstitial;
	
	int deleteIndex;

	/**
	 * View state changes go through these codes: -1 and 1 restore controls and stop the loader, 0
	 * hides controls and runs it, 2 shares, 3 saves, 4 shows a newly chosen picture with Submit
	 * and Cancel, and 5 reloads. The handler is created with the activity on the main thread, so
	 * every code runs there.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) { 
			switch (msg.what) { 
				case -1: 
					selete.setVisibility(View.VISIBLE);
					back.setVisibility(View.VISIBLE);
					btnOKorShare.setVisibility(View.VISIBLE);
					btnCancelorSave.setVisibility(View.VISIBLE);
	            	imageView.setVisibility(View.INVISIBLE);
	            	animationDrawable.stop();
	            	break; 
				case 0: 
	            	selete.setVisibility(View.INVISIBLE);
	            	back.setVisibility(View.INVISIBLE);
	            	btnOKorShare.setVisibility(View.INVISIBLE);
	            	btnCancelorSave.setVisibility(View.INVISIBLE);
	            	imageView.setVisibility(View.VISIBLE);
	            	animationDrawable.start();
	                break;
	            case 1: 	       
	            	selete.setVisibility(View.VISIBLE);
	            	back.setVisibility(View.VISIBLE);
	            	btnOKorShare.setVisibility(View.VISIBLE);
	            	btnCancelorSave.setVisibility(View.VISIBLE);
	            	imageView.setVisibility(View.INVISIBLE);
	            	animationDrawable.stop();
	                break;
	            case 2:
	            	share();
	            	break;
	            case 3:
	            	save();
	            	break;
	            case 4:
	            	// Resets resultShown so the two buttons act as Submit and Cancel again for the
	            	// new picture.
	            	resultShown=false;
	            	btnOKorShare.setVisibility(View.VISIBLE);
	            	btnCancelorSave.setVisibility(View.VISIBLE);
	            	upload_image.setImageBitmap(image);
	            	break;
	            case 5:
	            	reload();
	            	break;
	        }  
	    };  
	 }; 
	    
	 private void reload(){
	 }
	    	    
	 private void share(){
	    	 shareLink();
	 }
	    
	 private void save(){
		 // Millisecond timestamp used as the file name, e.g. 12345 gives Pictures/12345.jpg.
		 String fileName = Long.toString(System.currentTimeMillis());
		 
		 // Modes 1 and 4 save the same way; any other num saves nothing and shows no toast.
		 if(num==1){
			 try{
				 
				 // The bitmap is copied out of the drawing cache before the cache is turned off,
				 // so the copy stays valid afterwards.
				 upload_image.setDrawingCacheEnabled(true);
				 Bitmap image = Bitmap.createBitmap(upload_image.getDrawingCache());
				 upload_image.setDrawingCacheEnabled(false);
			 
				 saveImageFile(image,fileName);
				 Toast toast = Toast.makeText(getApplicationContext(),"Save Success", Toast.LENGTH_SHORT);
				 toast.show();	 
			 }catch(IOException e){
				 e.printStackTrace();
				 Toast toast = Toast.makeText(getApplicationContext(),"Save Fail", Toast.LENGTH_SHORT);
				 toast.show();
			 }
		 }else if(num==4){
			 try{
				 upload_image.setDrawingCacheEnabled(true);
				 Bitmap image = Bitmap.createBitmap(upload_image.getDrawingCache());
				 upload_image.setDrawingCacheEnabled(false);
				 
				 saveImageFile(image,fileName);
				 Toast toast = Toast.makeText(getApplicationContext(),"Save Success", Toast.LENGTH_SHORT);
				 toast.show();	 
			 }catch(IOException e){
				 e.printStackTrace();
				 Toast toast = Toast.makeText(getApplicationContext(),"Save Fail", Toast.LENGTH_SHORT);
				 toast.show();
			 }
		 }
	 }
	    
	 /**
	  * Shares plain text through the system chooser: the stored result link, three line breaks,
	  * then the app's store link.
	  */
	 private void shareLink(){
		 if(num==1){
			 try{
				 Intent sendIntent = new Intent(Intent.ACTION_SEND);
				 sendIntent.setType("text/plain");
				 sendIntent.putExtra(Intent.EXTRA_TEXT, pic_save_http+"\n"+"\n"+"\n"+APP_MARKET);
	
				 Intent chooser = Intent.createChooser(sendIntent, "Share");
				 startActivity(chooser);
			 }catch(Exception e){
				 e.printStackTrace();
			 }
		 }else if(num==4){
			 try{
				 Intent sendIntent = new Intent(Intent.ACTION_SEND);
				 sendIntent.setType("text/plain");
				 sendIntent.putExtra(Intent.EXTRA_TEXT, pic_save_http+"\n"+"\n"+"\n"+APP_MARKET);
				 Intent chooser = Intent.createChooser(sendIntent, "Share");
	
				 startActivity(chooser);
			 }catch(Exception e){
				 e.printStackTrace();
			 }
		 }
	 }

	 /**
	  * Writes bm as a JPEG at quality 100 into pic_path, then asks the media scanner to index the
	  * file so galleries can list it. mkdir creates only the last directory level. An IOException
	  * from opening or writing reaches the caller, which shows Save Fail.
	  */
	 private void saveImageFile(Bitmap bm, String fileName) throws IOException {
		 File dirFile=new File(pic_path);
		 if(!dirFile.exists()){
			dirFile.mkdir();
		 }
		 File myFile = new File(pic_path+fileName+".jpg");
		 
		 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myFile));
		 bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		 bos.flush();
		 bos.close();
		 
		 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		 Uri uri = Uri.fromFile(myFile);
		 intent.setData(uri);
		 sendBroadcast(intent);
	 }
	    
	 /**
	  * Posts a code to the handler; the matching switch branch runs later on the handler's thread,
	  * not inside this call.
	  */
	 private void sendAnMessage(int what){
		 Message msg = new Message();
	 	 msg.what = what;
	 	 handler.sendMessage(msg);
	 }
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Must be requested before setContentView.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.pic);
		 
		 upload_image=findViewById(R.id.upload_image);
		 
		 resultShown=false;
			
		 try{
			 // The title comes from MyActivity's list name at MyActivity.num or, for favorites,
			 // from favo_listName at FavoActivity.num. Any exception, such as an index out of
			 // range, is only logged and leaves the title unset.
			 Bundle bundle = this.getIntent().getExtras();
			 if(bundle!=null){
				//get the data pass from the MyActivity
				 num=bundle.getInt("NUM");
				 if(num==1){
					 title = findViewById(R.id.name3);
					 title.setText(MyActivity.listName.get(MyActivity.num));
				 }else if(num==4){
					 title = findViewById(R.id.name3);
					 title.setText("Favorite" + " > "+MyActivity.favo_listName.get(FavoActivity.num));
				 }
			 }
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 
		 btnOKorShare=findViewById(R.id.upload_OK);
			btnOKorShare.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Before a result, this starts the loader and sends the picture to the
					// service; after a result, it shares.
					if(resultShown){
						sendAnMessage(2);
					}else{
						sendAnMessage(0); 
						addFileToUploadService();
					}
				}
			});
		   // Before a result, this leaves through the ad rotation; after a result, it saves the
		   // shown image.
		   btnCancelorSave=findViewById(R.id.upload_Cancel);
			btnCancelorSave.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(resultShown){
						sendAnMessage(3);
					}else{
						startAds();	
						PicActivity.this.finish();
					}
				}
			});
		  back = findViewById(R.id.pic_back);
	      back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					startAds();	
					PicActivity.this.finish();
				}
	         });
	         
	      selete=findViewById(R.id.pic_selete);
	      selete.setOnClickListener(new View.OnClickListener(){
	        	@Override
	        	public void onClick(View arg0) {
	        			// Hides the action buttons and restores their Submit and Cancel labels
	        			// before the picker opens; they reappear once a new picture arrives
	        			// through code 4.
	        			btnOKorShare.setVisibility(View.INVISIBLE);
	        			btnCancelorSave.setVisibility(View.INVISIBLE);
	        			btnOKorShare.setText("Submit");
	        			btnCancelorSave.setText("Cancel");
	        			
	        			showSelectDialog();
	        	}
	     });
	    
	     // The action buttons stay hidden until a picture is chosen.
	     btnOKorShare.setVisibility(View.INVISIBLE);
		 btnCancelorSave.setVisibility(View.INVISIBLE);
	     //set broadcast 
		 IntentFilter filter = new IntentFilter(ACTION_FINISH);
		 // Only broadcasts from senders holding the service's permission reach the receiver;
		 // onDestroy must unregister it.
		 registerReceiver(uploadFinishReceiver, filter, UploadFileService.PERMISSION, null);
		        
		 imageView = findViewById(R.id.imageview1);
	     imageView.setVisibility(View.INVISIBLE);
	     animationDrawable = new AnimationDrawable();
	        
	     // Frames 01 to 09 use a zero-padded name and 10 to 12 follow; twelve frames at 80 ms give
	     // a loop of 960 ms.
	     for(int i=1;i<=9;i++){
	    	 int id = getResources().getIdentifier("of_native_loader_progress_0"+i, "drawable", getPackageName());
	     	 animationDrawable.addFrame(getResources().getDrawable(id), 80);
	     }
		    	
		 int id = getResources().getIdentifier("of_native_loader_progress_10", "drawable", getPackageName());
		 animationDrawable.addFrame(getResources().getDrawable(id), 80);

		 int id1 = getResources().getIdentifier("of_native_loader_progress_11", "drawable", getPackageName());
		 animationDrawable.addFrame(getResources().getDrawable(id1), 80);

		 int id2 = getResources().getIdentifier("of_native_loader_progress_12", "drawable", getPackageName());
		 animationDrawable.addFrame(getResources().getDrawable(id2), 80);
		    	
		 animationDrawable.setOneShot(false);
		 imageView.setImageDrawable(animationDrawable);
			
		 try {
				// The previous picture stays at temp.jpg. If it decodes, it is scaled to 280 by
				// 280 for the third picker row. A missing or undecodable file throws, which sets
				// hasLastPic false and leaves that row out.
				Bitmap lastPicBit=BitmapFactory.decodeStream(new FileInputStream(Environment.getExternalStorageDirectory().getPath()+"/temp.jpg"));
				lastPicDra= new BitmapDrawable(createBitmapBySize(lastPicBit,280,280));
				hasLastPic=true;
		}
		catch(Exception e)
		{
				hasLastPic=false;
		}
		 
		// showDialog with a fixed id makes a managed dialog that onCreateDialog builds once.
		if(SELETE){
			showDialog(ICON_LIST_DIALOG);
		}
			 
		 // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Create ad listener.
        interstitial.setAdListener(new AdListener() {
          
          public void onAdLoaded() {
          }      
          
          public void onAdFailedToLoad(int errorCode) {
          }
        });

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();  
        // Preloads the first interstitial so startAds can show it when the user leaves.
        interstitial.loadAd(adRequest);
		 
	}
	
	/**
	 * Scales to exactly width by height with filtering, so the aspect ratio is not kept.
	 */
	public Bitmap createBitmapBySize(Bitmap bitmap, int width, int height) {
	      return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
	
	/**
	 * Requests a fresh interstitial, because a shown ad must be loaded again before isLoaded
	 * returns true.
	 */
	private void ads(){
		AdRequest adRequest = new AdRequest.Builder().build();  
        interstitial.loadAd(adRequest);
	}
	
	public void displayInterstitial(){     
	    // Shows nothing when no ad has loaded yet; the rotation step is still used up.
	    if (interstitial.isLoaded()) {
	        interstitial.show();
	    }    
	}
	
	@Override
    public void onPause() {
        super.onPause();
        // The StartApp ad object follows the activity's pause and resume.
        startAppAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }
    
    private void startAds(){
    	// Runs only when MyActivity.key is "1". Each exit advances ADS_FLAG from 0 to 1, 2, 3 and
    	// back to 0. Steps 0 and 2 show the loaded interstitial. Steps 1 and 3 hand the back press
    	// to StartApp and request a new interstitial, so exits one to four give interstitial,
    	// StartApp, interstitial, StartApp.
    	if(MyActivity.key.equals("1")){
	    	if(ADS_FLAG==0){
	    		ADS_FLAG=1;
	    		displayInterstitial();
	    	}else if(ADS_FLAG==1){
	    		ADS_FLAG=2;
	    		startAppAd.onBackPressed();
	    		ads();
	    	}else if(ADS_FLAG==2){
	    		ADS_FLAG=3;
	    		displayInterstitial();
	    	}else if(ADS_FLAG==3){
	    		ADS_FLAG=0;
	    		ads();
	    		startAppAd.onBackPressed();
	    	}
    	}
    }
	    //Broadcast
	 @Override
	 protected void onDestroy() {
	      // Resets the picker flag so the next launch opens the dialog again, and drops the
	      // receiver registered in onCreate.
	      SELETE = true;
	      unregisterReceiver(uploadFinishReceiver);
	      super.onDestroy();
	      
	 }
	    
	 private final BroadcastReceiver uploadFinishReceiver = new BroadcastReceiver(){  
		 // Handles the service's reply. RESULT "YES" with NUMBER 1 or 4 switches the buttons to
		 // Share and Save, shows the result image and copies its links. Any other RESULT keeps
		 // Submit and Cancel, warns the user and restores the controls. NUMBER defaults to 0,
		 // which on "YES" changes nothing.
		 public void onReceive(Context context, Intent intent) {
	    	 String result = intent.getStringExtra("RESULT");
	    	 int num = intent.getIntExtra("NUMBER", 0);
	    	 if(result.equals("YES")){
	    		if(num==1){
	    			resultShown=true;
	    			
	    			btnOKorShare.setText("Share");
	    			btnCancelorSave.setText("Save");
	    			
	    			sendAnMessage(1);
	    			
	    			image=UploadFileService.image;
	    			upload_image.setImageBitmap(UploadFileService.image);
	    			pic_save_http=UploadFileService.pic_save_http;
	    			pic_more_http=UploadFileService.pic_more_http;
	    		}else if(num==4){
	    			resultShown=true;
	    			
	    			btnOKorShare.setText("Share");
	    			btnCancelorSave.setText("Save");
	    			
	    			sendAnMessage(1);
	    			
	    			image=UploadFileService.image;
	    			upload_image.setImageBitmap(UploadFileService.image);
	    			pic_save_http=UploadFileService.pic_save_http;
	    			pic_more_http=UploadFileService.pic_more_http;
	    		}
	    	 }else{
	    		 resultShown=false;
		         Toast.makeText(PicActivity.this, "The photo can not recognized, please select another one!", Toast.LENGTH_LONG).show();
		    	 
		    	 sendAnMessage(-1);
	    	 }
	     }
	};  
	    
	 /**
	  * Sends the chosen path with title, URL and tag to the service, taken from MyActivity when
	  * num is 1 or from FavoActivity when num is 4; WHO carries the matching value.
	  */
	 private void addFileToUploadService()
	 {
		 if(num==1){
			 Intent intentAddFile = new Intent(ACTION);
			 intentAddFile.putExtra("TITLE", MyActivity.pic_title);
			 intentAddFile.putExtra("URL", MyActivity.pic_http);
			 intentAddFile.putExtra("ADDFILEPATH", path);
			 intentAddFile.putExtra("TAG", MyActivity.pic_tag);
			 intentAddFile.putExtra("WHO", ACTION_NEW_WHO);
			 sendBroadcast(intentAddFile);
		 }else if(num==4){
			 Intent intentAddFile = new Intent(ACTION);
			 intentAddFile.putExtra("TITLE", FavoActivity.pic_title);
			 intentAddFile.putExtra("URL", FavoActivity.pic_http);
			 intentAddFile.putExtra("ADDFILEPATH", path);
			 intentAddFile.putExtra("TAG", FavoActivity.pic_tag);
			 intentAddFile.putExtra("WHO", ACTION_FAVO_WHO);
			 sendBroadcast(intentAddFile);
		 }
	 }
	 
	//use the back button of the phone
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	 // While the loader is visible, back is reported as not handled here instead of
	    	 // leaving; otherwise it runs the ad rotation and finishes.
	    	 boolean flag = true;
	         switch (keyCode) {
	             case KeyEvent.KEYCODE_BACK:
	            	 if(imageView.getVisibility()!=View.VISIBLE){
	            		 startAds();
		             	 flag = true;
		                 PicActivity.this.finish();
	            	 }else{
	            		 flag = false;
	            	 }
	                 break;
	             default :
	            	 flag = super.onKeyDown(keyCode, event);
	                 break;
	         }
	         return flag;
	}
	    
	 public static boolean isHasSdcard() {
	     // Returns true only when the external storage state is MEDIA_MOUNTED, so read-only mounts
	     // count as absent.
	     String state = Environment.getExternalStorageState();
	     if (state.equals(Environment.MEDIA_MOUNTED)) {
	     	return true;
	     }else {
	     	return false;
	     }
	 }
	  
	 /**
	  * Rows for both picker dialogs: Camera, Albums and, only when hasLastPic is true, Last used
	  * picture. Rows 0 and 1 use the imgIds icons; row 2 uses lastPicDra.
	  */
	 class ListItemAdapter extends BaseAdapter{
		 public int getCount() {
			 return hasLastPic?3:2;
		 }

		 public Object getItem(int position) {
			 return null;
		 }

		 public long getItemId(int position) {
			 return 0;
		 }

		 /**
		  * Builds a fresh TextView on each call without reusing convertView; rows are at least 80
		  * px high, with 15 px padding and icon gap.
		  */
		 public View getView(int position, View convertView, ViewGroup parent) {
			 TextView textView = new TextView(PicActivity.this);
			 textView.setText(labels[position]);
			 textView.setTextSize(20.0f);
			 AbsListView.LayoutParams params=new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			 textView.setLayoutParams(params);
			 textView.setGravity(Gravity.CENTER_VERTICAL);
			 textView.setMinHeight(80);
			 textView.setTextColor(Color.argb(255, 0, 134, 139));
			 if(position==2)
			 {
				 try{
					 textView.setCompoundDrawablesWithIntrinsicBounds(lastPicDra, null, null, null);
				 }
				 catch(Exception e)
				 {
					 e.printStackTrace();
				 }
			 }
			 else 
				 textView.setCompoundDrawablesWithIntrinsicBounds(imgIds[position], 0, 0, 0);
			 textView.setPadding(15, 0, 15, 0);
			 textView.setCompoundDrawablePadding(15);
			 return textView;
		 }
	}
	
	/**
	 * Picker opened from the select button and rebuilt on each call; unlike the startup dialog,
	 * its Cancel only closes it, so the current picture stays.
	 */
	private void showSelectDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select a photo");
		
		BaseAdapter adapter = new ListItemAdapter(); 
		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The camera writes the full photo to temp.jpg under request 2, and
				// onActivityResult then crops it.
				if (which == 0) {
					if (isHasSdcard()) {
						try{
							sdcardTempFile = new File(Environment.getExternalStorageDirectory().getPath()+"/temp.jpg");
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
							startActivityForResult(intent, 2);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else {
						Toast.makeText(getApplicationContext(), "There is no SDcard, please check !",Toast.LENGTH_SHORT).show();
					}
				} else if (which == 1) {
					if (isHasSdcard()) {
						try{
							sdcardTempFile = new File(Environment.getExternalStorageDirectory().getPath()+"/temp.jpg");
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
							intent.putExtra("crop", "true");
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							intent.putExtra("outputX", 320);
							intent.putExtra("outputY", 337);
							startActivityForResult(intent, 1);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else {
						Toast.makeText(getApplicationContext(), "There is no SDcard, please check !",Toast.LENGTH_SHORT).show();
					}
				} else if (which == 2) {
					try{
						path = Environment.getExternalStorageDirectory().getPath()+"/temp.jpg";
						image = BitmapFactory.decodeFile(path);
						sendAnMessage(4);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		
		builder.setAdapter(adapter, lis);
		builder.setNegativeButton("Cancel",		
		new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {	
			}	
		});
		
		builder.create().show();
	}
	
	/**
	 * Built once per activity for showDialog, with the same rows as showSelectDialog; its Cancel
	 * leaves the screen through the ad rotation, since no picture has been chosen yet.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch(id) 
		{
			case ICON_LIST_DIALOG:		
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Select a picture from");
				
				BaseAdapter adapter = new ListItemAdapter(); 
			    DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    		if (which == 0) {
							if (isHasSdcard()) {
								try{
									sdcardTempFile = new File(Environment.getExternalStorageDirectory().getPath()+"/temp.jpg");
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
									startActivityForResult(intent, 2);
								}catch(Exception e){
									e.printStackTrace();
								}
							}else {
								Toast.makeText(getApplicationContext(), "There is no SDcard, please check !",Toast.LENGTH_SHORT).show();
							}
						} else if (which == 1) {
							if (isHasSdcard()) {
								try{
									sdcardTempFile = new File(Environment.getExternalStorageDirectory().getPath()+"/temp.jpg");
									Intent intent = new Intent(Intent.ACTION_PICK);
									intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
									intent.putExtra("crop", "true");
									intent.putExtra("aspectX", 1);
									intent.putExtra("aspectY", 1);
									intent.putExtra("outputX", 320);
									intent.putExtra("outputY", 337);
									startActivityForResult(intent, 1);
								}catch(Exception e){
									e.printStackTrace();
								}
							}else {
								Toast.makeText(getApplicationContext(), "There is no SDcard, please check !",Toast.LENGTH_SHORT).show();
							}
						} else if (which == 2) {
							try{
								path = Environment.getExternalStorageDirectory().getPath()+"/temp.jpg";
								image = BitmapFactory.decodeFile(path);
								sendAnMessage(4);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
			    	}
			    };
			    
			    builder.setAdapter(adapter, lis);
			    builder.setNegativeButton("Cancel",		
				new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {	
						startAds();
		            	   
		            	PicActivity.this.finish();
			    	}	
				});
				
				dialog = builder.create();
				break;
		}
		return dialog;
	}

	     protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) { 
	    	 // Canceled or failed results are ignored, leaving the state as it was.
	    	 if (resultCode == Activity.RESULT_OK) {
	    		 // the process may have been killed while the camera or gallery was open: the photo is still there
	    		 if (sdcardTempFile == null) {
	    			 sdcardTempFile = new File(Environment.getExternalStorageDirectory().getPath()+"/temp.jpg");
	    		 }
	           // Request 1 is the gallery crop, 2 the raw camera shot, which is passed on to crop,
	           // and 3 the crop result; 1 and 3 both load temp.jpg and show it.
	           switch (requestCode) { 
	        	   case 1: 
	        		   // A returned picture stops onCreate from reopening the picker.
	        		   SELETE=false;
	        		   try{
	        			   path = sdcardTempFile.getAbsolutePath();
	        			   image = BitmapFactory.decodeFile(path);
	        			   sendAnMessage(4);
	        		   }catch(Exception e){
	        			   e.printStackTrace();
	        		   }
	        		   
	        	   break;
	        	 
	        	   case 2:
	        		   // crop the captured photo before using it
	        	       Intent intent = new Intent("com.android.camera.action.CROP");
	        	       intent.setDataAndType(Uri.fromFile(sdcardTempFile), "image/*");
	        	       intent.putExtra("crop", "true");
	        	       intent.putExtra("aspectX", 1);
	        	       intent.putExtra("aspectY", 1);
	        	       intent.putExtra("outputX", 320);
	        	       intent.putExtra("outputY", 337);
	        	       intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
	        	       startActivityForResult(intent, 3);
	        	       break;
	        	   case 3:
		        	   SELETE=false;
		        	   try{
		        		   path = sdcardTempFile.getAbsolutePath();
		        		   image = BitmapFactory.decodeFile(path);
		        		   sendAnMessage(4);
		        	   }catch(Exception e){
		        		   e.printStackTrace();
		        	   }
		        	   
		        	break;
	        	   
	            }
	         }
	         super.onActivityResult(requestCode, resultCode, imageReturnIntent);
	     }
	     
	     /**
	      * Id passed to showDialog and matched in onCreateDialog.
	      */
	     private final int ICON_LIST_DIALOG = 1; 
			private int[] imgIds = {R.drawable.menu_camera,R.drawable.menu_gallery,};
			private String[] labels = {"Camera","Albums","Last used picture",};
			/**
			 * Decides whether the adapter shows a third row; set in onCreate before any dialog is
			 * built.
			 */
			boolean hasLastPic=false;
}
