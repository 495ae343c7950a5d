/*
 * Shows a dialog that asks for a build file name and passes it to the host's exportOnFile. Each
 * button press makes exactly one exportOnFile call and then dismisses the dialog; Cancel passes an
 * empty string. The host must be a BuildActivity, because the activity is cast to that class when
 * the dialog is built and again in each click handler.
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

public class TextEditorFilenameFragment extends DialogFragment {
    private Button buttonSave;
    private Button buttonCancel;
    private EditText editText;
    private BuildActivity parent;
    private Editable text;
    private String buildName = "";
    private Window window;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        window = dialog.getWindow();

        //no title bar
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Removing the title is requested before setContentView, since Android does not accept
        // window feature requests after content is set.
        window.setContentView(R.layout.text_editor);

        // The save button keeps the label from the shared text_editor layout, unlike the import
        // dialog, which relabels it OK.
        buttonSave   = (Button)     dialog.findViewById(R.id.buttonSave);
        buttonCancel = (Button)     dialog.findViewById(R.id.buttonCancel);
        editText     = (EditText)   dialog.findViewById(R.id.editor);
        parent = ((BuildActivity) getActivity());

        editText.setTextSize(16);
        // The name field is prefilled, so pressing save without typing exports to myBuild.kbf.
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
                    // The cast is repeated at click time so the call reaches the activity hosting
                    // the dialog when the button is pressed.
                    parent = ((BuildActivity) getActivity());

                    if (buildName != null && buildName != "") {
                        parent.exportOnFile(buildName);
                    } else  {
                        parent.exportOnFile("");
                    }
                    TextEditorFilenameFragment.this.dismiss();
                }
            }
        );

        buttonCancel.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View viewIn) {
                    parent = ((BuildActivity)getActivity());
                    // Cancel still calls exportOnFile, with an empty name, so the host hears back
                    // whichever button is pressed.
                    parent.exportOnFile("");
                    TextEditorFilenameFragment.this.dismiss();
                }
            }
        );

        return dialog;
    }
}
