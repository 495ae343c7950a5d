/*
 * Lists the strings in the static array as rows and offers a menu action that copies them all to
 * the clipboard as plain text. The array must be assigned before the activity starts, because both
 * onCreate and the copy action read it directly.
 */
package com.zenlalia.kawculator.build;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.StorageInterface;

public class ListOfBuildActivity extends Activity {

	/**
	 * Rows to show and copy, filled by other code before launch.
	 */
	public static String[] array;
	ArrayAdapter<String> dataAdapter;
	ListView listView;
	StorageInterface si;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In a process the system started anew, nothing has handed a list over.
		if (array == null) { finish(); return; }
		setContentView(R.layout.activity_list_of_building);
		this.setTitle(R.string.list_of_building);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		// Define listview to manage rows
		ListView listView = (ListView) findViewById(R.id.mainListView);

		// Puts each string into the buildInformation TextView of the row layout.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.list_of_building_element, R.id.buildInformation, array);
		listView.setAdapter(arrayAdapter);

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.getMenuInflater().inflate(R.menu.list_of_building_menu, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String text_to_copy = "";
		ClipboardManager clipboard = null;
		switch (item.getItemId()) {
			case android.R.id.home:
		        finish();
		        break;
		    case R.id.copyText:
				// Adds a newline after every entry, so {"A","B"} becomes "A\nB\n".
				for (int i = 0; i < array.length; i++) {
					text_to_copy = text_to_copy + array[i] + "\n";
				}

				// API levels below 11 only have android.text.ClipboardManager; newer levels take a
				// ClipData with the label "Buildings".
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text_to_copy);
				} else {
					android.content.ClipboardManager clipMan = 
				    (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Buildings", text_to_copy);
					clipMan.setPrimaryClip(clip);
				}
		// Runs after either clipboard branch to tell the user the copy happened.
		Toast.makeText(getApplicationContext(), "List of Buildings copied into clipboard", Toast.LENGTH_LONG).show();
		default :
			break;
		}
		return true;
	}


}
