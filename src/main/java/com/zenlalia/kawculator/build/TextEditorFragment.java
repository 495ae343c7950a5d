/*
 * Shows a dialog that asks for a name for a new configuration and passes it to the host's
 * setSelectedBuildName. The title text comes from the host, the field starts empty, and each
 * button makes exactly one setSelectedBuildName call before the dialog is dismissed. Cancel passes
 * an empty name and also sets BuildListActivity's static t6hfbc_configuration to null. The host
 * must be a BuildListActivity, because the activity is cast to it when the dialog is built and in
 * each handler.
 */
package com.zenlalia.kawculator.build;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalia.kawculator.R;

public class TextEditorFragment extends DialogFragment {

    private Button buttonSave;
    private Button buttonCancel;
    private EditText editText;
    private BuildListActivity parent;
    private Editable text;
    private String buildName = "";
    private Window window;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        window = dialog.getWindow();

        //no title bar
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // requestFeature runs before setContentView, since Android rejects window feature requests
        // once content is set.
        window.setContentView(R.layout.text_editor);

        buttonSave   = (Button)     dialog.findViewById(R.id.buttonSave);
        buttonCancel = (Button)     dialog.findViewById(R.id.buttonCancel);
        editText     = (EditText)   dialog.findViewById(R.id.editor);
        parent = ((BuildListActivity) getActivity());

        editText.setTextSize(16);

        // The title is read from the host when the dialog is built, so it shows whatever
        // getTitleNewConf returns at that moment.
        String title = parent.getTitleNewConf();
        TextView titleText = (TextView) window.findViewById(R.id.title);
        titleText.setText(title);

        buttonSave.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View viewIn) {
                    text = editText.getText();
                    buildName = text.toString();
                    // The host is looked up again at click time so the name reaches the activity
                    // hosting the dialog when Save is pressed.
                    parent = ((BuildListActivity) getActivity());

                    if (buildName != null && buildName != "") {
                        parent.setSelectedBuildName(buildName);
                    } else  {
                        parent.setSelectedBuildName("");
                    }
                    TextEditorFragment.this.dismiss();
                }
            }
        );

        buttonCancel.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View viewIn) {
                    parent = ((BuildListActivity)getActivity());
                    parent.setSelectedBuildName("");
                    // Cancel also clears the static t6hfbc_configuration, so the configuration the
                    // troop screens stored there is dropped along with the name.
                    BuildListActivity.t6hfbc_configuration = null;
                    TextEditorFragment.this.dismiss();
                }
            }
        );

        return dialog;
    }
}
