/*
 * Shows the effects held in the shared static lists as a grid of names. Each thumbnail is
 * downloaded on a background thread and handed to the main thread through a Handler, which fills
 * in the grid. A tap copies the effect's name, address and thumbnail address into public static
 * fields and opens PicActivity with NUM 1. A long press appends the effect to the favo lists that
 * FavoActivity shows, and the favo button opens that screen. onCreate also starts
 * UploadFileService.
 */
package com.my.funphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MyActivity extends Activity {
	public static String key = "1";
	public static String type;
	public static String URL_MARKET;
	public static int num;
	public static String pic_title;
	public static String pic_http;
	public static String pic_tag;
	// the effects: thumbnail address, name and address of the effect
	public static ArrayList<String> list = new ArrayList<String>();
	public static ArrayList<String> listName = new ArrayList<String>();
	public static ArrayList<String> listHttp = new ArrayList<String>();
	// the favourites, kept the same way
	public static ArrayList<String> favo_list = new ArrayList<String>();
	public static ArrayList<String> favo_listName = new ArrayList<String>();
	public static ArrayList<String> favo_listHttp = new ArrayList<String>();

	private Bitmap[] thumbs;
	private BaseAdapter adapter;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch thumbs and the adapter. msg.what carries the cell index and msg.obj the bitmap,
	 * which is null when a download did not decode.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			thumbs[msg.what] = (Bitmap) msg.obj;
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		startService(new Intent(this, UploadFileService.class));

		// Sized once from list, and getCount uses this length, so the effects must already be in
		// list when onCreate runs; entries added later do not show.
		thumbs = new Bitmap[list.size()];
		adapter = new GridAdapter();
		GridView grid = findViewById(R.id.gridview);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				num = position;
				pic_title = listName.get(position);
				pic_http = listHttp.get(position);
				pic_tag = list.get(position);
				Intent intent = new Intent(MyActivity.this, PicActivity.class);
				intent.putExtra("NUM", 1);
				startActivity(intent);
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Nothing checks for duplicates: a second long press on the same effect adds a
				// second favourite.
				favo_list.add(list.get(position));
				favo_listName.add(listName.get(position));
				favo_listHttp.add(listHttp.get(position));
				Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		findViewById(R.id.favo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MyActivity.this, FavoActivity.class));
			}
		});
		// Started last, after thumbs and adapter are set, because the thread reads thumbs and its
		// messages call the adapter.
		new getthumbs().start();
	}

	class GridAdapter extends BaseAdapter {
		public int getCount() {
			return thumbs.length;
		}

		public Object getItem(int position) {
			return listName.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = new TextView(MyActivity.this);
			textView.setText(listName.get(position));
			textView.setGravity(Gravity.CENTER);
			if (thumbs[position] != null) {
				textView.setCompoundDrawablesWithIntrinsicBounds(null,
						new BitmapDrawable(getResources(), thumbs[position]), null, null);
			}
			return textView;
		}
	}

	private class getthumbs extends Thread {
		public void run() {
			// Downloads run one after another in index order; a failed one is logged and skipped,
			// leaving that cell with only its name.
			for (int i = 0; i < thumbs.length; i++) {
				try {
					InputStream in = new URL(list.get(i)).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					handler.sendMessage(handler.obtainMessage(i, bitmap));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
