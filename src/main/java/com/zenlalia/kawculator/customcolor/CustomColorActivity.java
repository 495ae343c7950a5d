/*
 * Colour picker: opens on the colour held in the static red, green and blue, which the caller sets
 * before starting it, lets the user change each channel from 0 to 255 while the swatch follows, and
 * on Save finishes with RESULT_OK and the chosen opaque colour in the int extra selected_color. Up
 * or back finishes with no result.
 */
package com.zenlalia.kawculator.customcolor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlalia.kawculator.ImageManager;
import com.zenlalia.kawculator.R;

public class CustomColorActivity extends Activity {

	public static int red, green, blue;

	private ImageView colorPreview;
	private SeekBar[] seekBars = new SeekBar[3];
	private TextView[] values = new TextView[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_color);
		setTitle(R.string.custom_color);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		colorPreview = (ImageView) findViewById(R.id.colorPreview);
		seekBars[0] = (SeekBar) findViewById(R.id.seekRed);
		seekBars[1] = (SeekBar) findViewById(R.id.seekGreen);
		seekBars[2] = (SeekBar) findViewById(R.id.seekBlue);
		values[0] = (TextView) findViewById(R.id.textRed);
		values[1] = (TextView) findViewById(R.id.textGreen);
		values[2] = (TextView) findViewById(R.id.textBlue);

		seekBars[0].setProgress(red);
		seekBars[1].setProgress(green);
		seekBars[2].setProgress(blue);

		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				showColor();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		for (int i = 0; i < seekBars.length; i++) {
			seekBars[i].setOnSeekBarChangeListener(listener);
		}
		showColor();
	}

	private int selectedColor() {
		return Color.rgb(seekBars[0].getProgress(), seekBars[1].getProgress(), seekBars[2].getProgress());
	}

	private void showColor() {
		for (int i = 0; i < seekBars.length; i++) {
			values[i].setText(String.valueOf(seekBars[i].getProgress()));
		}
		colorPreview.setImageBitmap(ImageManager.get_colored_mask(getResources(), R.drawable.color_element, selectedColor()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.custom_color_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.saveColor:
				Intent returnIntent = new Intent();
				returnIntent.putExtra("selected_color", selectedColor());
				setResult(RESULT_OK, returnIntent);
				finish();
				break;
		}
		return true;
	}
}
