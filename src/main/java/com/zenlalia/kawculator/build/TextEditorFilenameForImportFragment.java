/*
 * Shows a dialog that asks for a build file name and passes it to the host's importFromFile. Each
 * button press makes exactly one importFromFile call and then dismisses the dialog; Cancel passes
 * an empty string. The host must be a BuildListActivity, because the activity is cast to that
 * class when the dialog is built and again in each click handler.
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

public class TextEditorFilenameForImportFragment extends DialogFragment {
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
        // The title feature has to be removed before setContentView, since Android rejects feature
        // requests once content has been set.
        window.setContentView(R.layout.text_editor);

        buttonSave   = (Button)     dialog.findViewById(R.id.buttonSave);
        buttonCancel = (Button)     dialog.findViewById(R.id.buttonCancel);
        editText     = (EditText)   dialog.findViewById(R.id.editor);
        parent = ((BuildListActivity) getActivity());

        // This dialog uses the shared text_editor layout, and its save button is relabeled OK
        // here.
        buttonSave.setText("OK");
        editText.setTextSize(16);
        // The name field is prefilled, so pressing OK without typing imports myBuild.kbf.
        editText.setText("myBuild.kbf");

        String title = "Insert build file name";
        TextView titleText = (TextView) window.findViewById(R.id.title);
        titleText.setText(title);

        buttonSave.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View viewIn) {
                    text = editText.getText();
                    buildName = text.toString();
                    // The activity is looked up again at click time, so the call goes to whatever
                    // activity hosts the dialog then.
                    parent = ((BuildListActivity) getActivity());

                    if (buildName != null && buildName != "") {
                        parent.importFromFile(buildName);
                    } else  {
                        parent.importFromFile("");
                    }
                    TextEditorFilenameForImportFragment.this.dismiss();
                }
            }
        );

        buttonCancel.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View viewIn) {
                    parent = ((BuildListActivity)getActivity());
                    // Cancel still calls importFromFile, with an empty name, so the host hears
                    // back whichever button is pressed.
                    parent.importFromFile("");
                    TextEditorFilenameForImportFragment.this.dismiss();
                }
            }
        );

        return dialog;
    }
}
