/*
 * Keeps UI_PhotoView's counter text and stored position in step with the gallery's selection. Any
 * selection change updates both values.
 */
package com.pelderio.smartvideophone;

import android.view.View;
import android.widget.AdapterView;

final class PhotoSelectionListener implements AdapterView.OnItemSelectedListener {
    final UI_PhotoView photoView;

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    PhotoSelectionListener(UI_PhotoView photoView, byte ignored) {
        this(photoView);
    }

    private PhotoSelectionListener(UI_PhotoView photoView) {
        this.photoView = photoView;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        int pSize = this.photoView.photoList.size();
        // position is zero-based, so position 0 of 4 photos shows 1/4.
        this.photoView.counterView.setText(new StringBuilder(String.valueOf(position + 1)).append("/").append(pSize).toString());
        // Storing the position lets the previous and next buttons step from the currently selected
        // item.
        this.photoView.position = position;
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
