/*
 * Shows the same HTML help text as the plain help dialog, plus a restore button that turns help
 * back on for the account and build list screens. Restore sets their static showHelp flags for the
 * running process and stores true under their help keys in the default shared preferences, so the
 * change also holds after a restart. It then shows the account screen's help bar and closes the
 * dialog, while cancel only dismisses.
 */
package com.zenlalia.kawculator.about;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.account.AccountActivity;
import com.zenlalia.kawculator.build.BuildListActivity;

public class HelpRestoreFragment extends DialogFragment {

	private Button buttonCancel;
	private Button buttonRestore;
    private Window window;

	public HelpRestoreFragment() {
	}

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
        window = dialog.getWindow();

        window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setContentView(R.layout.help_view_restore);
		TextView help = (TextView) dialog.findViewById(R.id.helpText);
		help.setText(Html.fromHtml(getString(R.string.help)));
		
		buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		buttonRestore = (Button) dialog.findViewById(R.id.buttonRestore);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttonRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountActivity.showHelp = true;
                BuildListActivity.showHelp = true;
				// Commit the edits!
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean(AccountActivity.helpKey, true);
				editor.putBoolean(BuildListActivity.helpKey, true);
				editor.commit();
                // Relies on AccountActivity having already assigned its static helpBar; the bar is
                // shown directly so help reappears without reloading that screen.
                AccountActivity.helpBar.setVisibility(View.VISIBLE);
                dismiss();
            }
        });
        return dialog;
    }
}
