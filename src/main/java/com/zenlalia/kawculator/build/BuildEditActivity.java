/*
 * Lets the user rename the static config_to_be_modified and choose one of seven preset colours,
 * and the caller must assign that field before starting this screen. The colour pick lives only in
 * selected_color, with a check mark shown on the matching swatch, until Save is chosen. Save
 * writes the colour and any non-blank new name into the shared object, stores it through
 * StorageInterface and finishes with RESULT_OK. Home finishes without changing or storing
 * anything.
 */
package com.zenlalia.kawculator.build;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.ImageManager;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.StorageInterface;

public class BuildEditActivity extends Activity {
	public static Configuration config_to_be_modified;
	/**
	 * Seven preset colours; index i matches colorLayout[i], colorIcon[i] and checkedIcon[i].
	 */
	public static int[] defaultConfigurationColor = {
			Color.parseColor("#754C8E"),
			Color.parseColor("#63DA38"),
			Color.parseColor("#1BADF8"),
			Color.parseColor("#EABB00"),
			Color.parseColor("#A2845E"),
			Color.parseColor("#FF2968"),
			Color.parseColor("#FF9500")
	};

	EditText editorBuild;
	/**
	 * Starts as the configuration's colour and changes on each swatch tap.
	 */
	public int selected_color;
	
	RelativeLayout[] colorLayout = new RelativeLayout[7];  
	ImageView[] colorIcon = new ImageView[7];
	ImageView[] checkedIcon = new ImageView[7];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In a process the system started anew, nothing has handed a build over.
		if (config_to_be_modified == null) { finish(); return; }
		setContentView(R.layout.activity_build_edit);
		
		setTitle(R.string.edit_build);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		editorBuild = (EditText) findViewById(R.id.editorBuild);
		
		
		// Purple Button
        colorLayout[0] = (RelativeLayout) findViewById(R.id.purple);
        colorIcon[0] = (ImageView) findViewById(R.id.purpleColor);
        checkedIcon[0] = (ImageView) findViewById(R.id.purpleChecked);
        
        // Green Button
        colorLayout[1] = (RelativeLayout) findViewById(R.id.green);
        colorIcon[1] = (ImageView) findViewById(R.id.greenColor);
        checkedIcon[1] = (ImageView) findViewById(R.id.greenChecked);
        
        // Blue Button        
        colorLayout[2] = (RelativeLayout) findViewById(R.id.blue);
        colorIcon[2] = (ImageView) findViewById(R.id.blueColor);
        checkedIcon[2] = (ImageView) findViewById(R.id.blueChecked);
        
        // Yellow Button
        colorLayout[3] = (RelativeLayout) findViewById(R.id.yellow);
        colorIcon[3] = (ImageView) findViewById(R.id.yellowColor);
        checkedIcon[3] = (ImageView) findViewById(R.id.yellowChecked);
        
        // Brown Button
        colorLayout[4] = (RelativeLayout) findViewById(R.id.brown);
        colorIcon[4] = (ImageView) findViewById(R.id.brownColor);
        checkedIcon[4] = (ImageView) findViewById(R.id.brownChecked);
        
        // Red Button
        colorLayout[5] = (RelativeLayout) findViewById(R.id.red);
        colorIcon[5] = (ImageView) findViewById(R.id.redColor);
        checkedIcon[5] = (ImageView) findViewById(R.id.redChecked);
        
        // Orange Button
        colorLayout[6] = (RelativeLayout) findViewById(R.id.orange);
        colorIcon[6] = (ImageView) findViewById(R.id.orangeColor);
        checkedIcon[6] = (ImageView) findViewById(R.id.orangeChecked);
        
        // Fill from configuration data
        editorBuild.setHint(config_to_be_modified.name);
        selected_color = config_to_be_modified.color;
        
        for (int i = 0; i < colorIcon.length; i++) {
        	final int index = i;
        	// Each swatch shows the build image tinted with its preset colour.
        	colorIcon[i].setImageBitmap(ImageManager.get_colored_mask(getResources(), R.drawable.build, defaultConfigurationColor[i]));
        	colorLayout[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected_color = defaultConfigurationColor[index];
					setCheckedIcon();
				}
			});
        }
        
        setCheckedIcon();
	}
	
	/**
	 * Shows the check only on the swatch whose colour equals selected_color exactly. A
	 * configuration colour outside the presets shows no check.
	 */
	public void setCheckedIcon() {
		for (int j = 0; j < checkedIcon.length; j++) {
			if (selected_color == defaultConfigurationColor[j]) {
				checkedIcon[j].setVisibility(View.VISIBLE);
			} else {
				checkedIcon[j].setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	    
		// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.build_edit_menu, menu);
        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.saveBuild:
				// The colour is always written, even when it is unchanged.
				config_to_be_modified.color = selected_color;

				String newName = editorBuild.getText().toString().trim();
				// The text is trimmed, so a name made only of spaces also keeps the current name.
				if (newName == null || newName.equals("")) {
					// Keep the current name
				} else {
					config_to_be_modified.name = newName;
				}

				StorageInterface si = new StorageInterface(getApplicationContext());
				si.updateConfiguration(config_to_be_modified);
				
				// Go back to the last activity
				Intent returnIntent = new Intent();
				// The caller receives RESULT_OK with a "result" extra.
				returnIntent.putExtra("result", "OK!!!");
				setResult(RESULT_OK,returnIntent); 

				finish();
				break;
		}
		
		return true;
	}
}
