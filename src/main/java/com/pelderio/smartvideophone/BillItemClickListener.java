/*
 * Item click handler for the bill list that looks up the clicked entry in the activity's
 * matchedFiles and opens it in a viewer chosen by its extension.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class BillItemClickListener implements AdapterView.OnItemClickListener {

	final UI_Bill_Sub billActivity;

	BillItemClickListener(UI_Bill_Sub activity) {
		billActivity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int index, long id) {
		// The index must lie within matchedFiles. A path ending in ".h264" goes to UI_VideoPlay
		// with the path only. Any other path, such as one ending ".jpg", goes to UI_PhotoView with
		// the case id as well.
		if (((String) billActivity.matchedFiles.get(index)).endsWith(".h264")) {
			Intent intent = new Intent();
			intent.setClass(billActivity, UI_VideoPlay.class);
			intent.putExtra("JPG_path", (String) billActivity.matchedFiles.get(index));
			billActivity.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(billActivity, UI_PhotoView.class);
			intent.putExtra("ANJIAN", billActivity.caseId);
			intent.putExtra("JPG_path", (String) billActivity.matchedFiles.get(index));
			billActivity.startActivity(intent);
		}
	}
}
