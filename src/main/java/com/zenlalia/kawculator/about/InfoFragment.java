/*
 * Shows a title-less dialog with the fixed text_view layout and a cancel button that dismisses it;
 * no text is set from code, so the layout itself carries the content.
 */
package com.zenlalia.kawculator.about;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zenlalia.kawculator.R;

public class InfoFragment extends DialogFragment {

	private Button buttonCancel;
	private Window window;

	public InfoFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		window = dialog.getWindow();

		// The feature request comes before setContentView, as the window requires.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setContentView(R.layout.text_view);// your custom view.

		buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return dialog;
	}
}
