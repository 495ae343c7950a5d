/*
 * Shows a title-less dialog whose text is the help string resource rendered from HTML, with a
 * cancel button that dismisses it.
 */
package com.zenlalia.kawculator.about;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenlalia.kawculator.R;

public class HelpFragment extends DialogFragment {

	private Button buttonCancel;
	private Window window;

	public HelpFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		window = dialog.getWindow();

		// requestFeature must come before setContentView, because the window rejects feature
		// requests once content has been set.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setContentView(R.layout.help_view);
		TextView help = (TextView) dialog.findViewById(R.id.helpText);
		// Html.fromHtml turns the resource's markup into styled text; plain setText would show the
		// tags.
		help.setText(Html.fromHtml(getString(R.string.help)));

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
