/*
 * Dialog that asks how many of the chosen building to add and hands the number back to
 * SelectBuildingActivity. It reads buildingName, landName and maxBuildings from the hosting
 * activity, which sets them in its click handler before showing this dialog. On OK it calls
 * setNumBuildings with the picked value and dismisses itself.
 */
package com.zenlalia.kawculator.build;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenlalia.kawculator.R;

public class NumberOfBuildingSelector extends DialogFragment  {

	private Button buttonOk;
	private Button buttonCancel;
	private NumberPicker num;
	private int maxBuildings = 0;
    private int numBuildings = 0;
    private String buildingName = "";
    private String landName = "";
    private SelectBuildingActivity parent;
    private TextView titleBuildings;
    private Window window;
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		
    	parent = (SelectBuildingActivity) getActivity();
    	
		window = dialog.getWindow();
		// The title feature has to be requested before setContentView, or the window rejects it.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		
		window.setContentView(R.layout.number_of_building_selector);

		buttonOk = (Button) dialog.findViewById(R.id.buildingOk);

		// Retrieve previous stored information
		buildingName = parent.buildingName;
	    landName = parent.landName;
	    
	    titleBuildings = (TextView) dialog.findViewById(R.id.titleBuildings);
        titleBuildings.setText("How many \"" + buildingName + "\" would you like to add to your " + landName + "?");
		num = (NumberPicker)dialog.findViewById(R.id.numberBuildings);
		maxBuildings = parent.maxBuildings;
		// The picker range is 1 to maxBuildings and starts at 1; the caller only opens this dialog
		// when maxBuildings is above 1.
		num.setMaxValue(maxBuildings);
        num.setMinValue(1);
        num.setValue(1);
        
		buttonOk.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View viewIn) {
				// Retrieve values selected
				NumberOfBuildingSelector.this.numBuildings = num.getValue();

				// Fetches the activity again at click time instead of relying on the reference
				// taken when the dialog was created.
				parent = (SelectBuildingActivity) getActivity();
				
				parent.setNumBuildings(numBuildings);
				
				NumberOfBuildingSelector.this.dismiss();
			}
		});
		
		return dialog;
	}
}
