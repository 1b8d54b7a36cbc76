/*
 * Holder kept in a grid cell's view tag, so getView can reuse the cell's ImageView without looking
 * it up again.
 */
package com.pelderio.smartvideophone;

import android.widget.ImageView;

public final class GridViewHolder {
	final PhotoGridAdapter adapter;
	public ImageView imageView;

	public GridViewHolder(PhotoGridAdapter photoGridAdapter) {
		super();
		adapter = photoGridAdapter;
	}
}
