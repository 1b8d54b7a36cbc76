package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens a tapped file in the video player or photo viewer, depending on its suffix.
 */
final class BillItemClickListener implements AdapterView.OnItemClickListener {

	final UI_Bill_Sub billActivity;

	BillItemClickListener(UI_Bill_Sub activity) {
		billActivity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int index, long id) {
		// Only the exact ".h264" suffix counts as video; anything else goes to the photo viewer.
		if (((String) billActivity.matchedFiles.get(index)).endsWith(".h264")) {
			Intent intent2 = new Intent();
			intent2.setClass(billActivity, UI_VideoPlay.class);
			// The video player gets its path under the "JPG_path" key and no caseId.
			intent2.putExtra("JPG_path", (String) billActivity.matchedFiles.get(index));
			billActivity.startActivity(intent2);
		} else {
			Intent intent1 = new Intent();
			intent1.setClass(billActivity, UI_PhotoView.class);
			intent1.putExtra("ANJIAN", billActivity.caseId);
			intent1.putExtra("JPG_path", (String) billActivity.matchedFiles.get(index));
			billActivity.startActivity(intent1);
		}
	}
}
