/*
 * Shows the names in MyActivity's favo_listName. On a tap it copies that favourite's name, address
 * and thumbnail address from the three favo lists into this class's public static fields, then
 * opens PicActivity with NUM set to 4.
 */
package com.my.funphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class FavoActivity extends Activity {
	public static int num;
	public static String pic_title;
	public static String pic_http;
	public static String pic_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favo);
		ListView listView = findViewById(R.id.favo_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				MyActivity.favo_listName));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tapped position indexes all three favo lists, so they must stay equal in
				// length and in the same order.
				num = position;
				pic_title = MyActivity.favo_listName.get(position);
				pic_http = MyActivity.favo_listHttp.get(position);
				pic_tag = MyActivity.favo_list.get(position);
				Intent intent = new Intent(FavoActivity.this, PicActivity.class);
				intent.putExtra("NUM", 4);
				startActivity(intent);
			}
		});
	}
}
