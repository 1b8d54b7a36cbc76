/*
 * Spinner listener on the UI_Config screen that shows a long toast naming the chosen transmission
 * quality. For the first item it indents the text and adds a line warning that the choice demands
 * a lot from the network and should be made carefully. Clearing the selection does nothing.
 */
package com.pelderio.smartvideophone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class QualitySelectedListener implements AdapterView.OnItemSelectedListener
{
	final UI_Config configActivity;
	
	QualitySelectedListener(UI_Config uiConfig)
	{
		configActivity=uiConfig;
	}
	@Override
	public final void onItemSelected(AdapterView<?> adapterParent, View selectedView, int selectedViewNo,	long id) 
	{
		if (selectedViewNo == 0)
		{
			Toast.makeText(
					configActivity,
					"    "
							+ "选择的传输画面质量： "
							+ adapterParent.getItemAtPosition(selectedViewNo).toString()+"\n\r对网络要求较高，请慎重选择！", Toast.LENGTH_LONG).show();
		}else
			Toast.makeText(configActivity,
					"选择的传输画面质量： "
							+ adapterParent.getItemAtPosition(selectedViewNo).toString(),	Toast.LENGTH_LONG).show();
	}
	
	@Override
	public final void onNothingSelected(AdapterView<?> adapterParent) 
	{
	}
}
