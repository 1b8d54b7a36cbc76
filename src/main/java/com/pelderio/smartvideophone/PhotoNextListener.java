/*
 * Next-photo button for UI_PhotoView. When not on the last item, it advances the shared position,
 * moves the gallery there and rewrites the counter text.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class PhotoNextListener implements View.OnClickListener {
    final UI_PhotoView photoView;

    PhotoNextListener(UI_PhotoView photoView) {
        this.photoView = photoView;
    }

    @Override
    public final void onClick(View v) {
        // With an empty list, size minus one is -1, so nothing happens; a click on the last index
        // is ignored too.
        if (this.photoView.position < this.photoView.photoList.size() - 1) {
            this.photoView.position = this.photoView.position + 1;
            this.photoView.gallery.setSelection(this.photoView.position);
            this.photoView.gallery.setSelection(this.photoView.position);
            int pSize = this.photoView.photoList.size();
            // The counter is the gallery's selected item id plus one, then the list size. Example:
            // id 2 with 5 photos shows 3/5.
            this.photoView.counterView.setText(new StringBuilder(String.valueOf(this.photoView.gallery.getSelectedItemId() + 1L)).append("/").append(pSize).toString());
        }
    }
}
