/*
 * Item click handler for the upload grid. A click on the trailing add tile opens a
 * PhotoPopupWindow on the activity's parentView, and a click on any other cell opens UI_Photo for
 * that photo.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelderio.smartvideophone.photo.PhotoData;
import com.pelderio.smartvideophone.photo.UI_Photo;

final class UploadItemClickListener implements AdapterView.OnItemClickListener {

	final UI_Bill_Upload uploadActivity;

	UploadItemClickListener(UI_Bill_Upload activity) {
		uploadActivity = activity;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int index, long l) {
		// 添加新照片
		if (index == PhotoData.bitmaps.size())
			new PhotoPopupWindow(uploadActivity, uploadActivity, uploadActivity.parentView);
		else {
			// Sends the grid index as "ID", the case id as "ANJIAN", the matching path and a
			// JPG_FLAG of true.
			Intent intent = new Intent();
			intent.setClass(uploadActivity, UI_Photo.class);
			intent.putExtra("ID", index);
			intent.putExtra("ANJIAN", uploadActivity.caseId);
			// The index into PhotoData.paths assumes it matches the order of bitmaps.
			intent.putExtra("JPG_path", (String) PhotoData.paths.get(index));
			intent.putExtra("JPG_FLAG", true);
			uploadActivity.startActivity(intent);
		}
	}
}
