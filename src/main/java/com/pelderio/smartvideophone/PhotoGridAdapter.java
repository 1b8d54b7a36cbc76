/*
 * Grid adapter for the upload screen that shows the thumbnails in PhotoData.bitmaps followed by
 * one add-photo tile. loadImages starts a ThumbnailLoader thread that decodes the paths and
 * appends to PhotoData.bitmaps. The thread also posts message 1 to refreshHandler, which calls
 * notifyDataSetChanged on the grid adapter held by the activity.
 */
package com.pelderio.smartvideophone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelderio.smartvideophone.photo.PhotoData;

public final class PhotoGridAdapter extends BaseAdapter {

	final UI_Bill_Upload uploadActivity;
	private int selectedIndex = -1;
	private LayoutInflater inflater;
	/**
	 * Built on the thread that creates the adapter, and ThumbnailLoader sends its refresh messages
	 * here.
	 */
	Handler refreshHandler = new GridRefreshHandler(this);

	public PhotoGridAdapter(UI_Bill_Upload activity, Context context) {
		super();
		uploadActivity = activity;
		inflater = LayoutInflater.from(context);
	}

	public final void loadImages() {
		new Thread(new ThumbnailLoader(this)).start();
	}

	@Override
	public final int getCount() {
		// Adds one slot for the add tile. With 3 bitmaps the grid has 4 cells, and the tile sits
		// at position 3.
		return PhotoData.bitmaps.size() + 1;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewGroup) {
		GridViewHolder gridViewHolder = null;
		if (view == null) {
			// A new cell is inflated without being attached to the parent, and its holder is
			// stored as the tag so later calls can reuse it.
			view = inflater.inflate(R.layout.item_published_grida, viewGroup, false);
			gridViewHolder = new GridViewHolder(this);
			gridViewHolder.imageView = (ImageView) view.findViewById(R.id.item_grida_image);
			view.setTag(gridViewHolder);
		} else {
			gridViewHolder = (GridViewHolder) view.getTag();
		}
		// A recycled view may have been the hidden add tile.
		gridViewHolder.imageView.setVisibility(View.VISIBLE);
		// 添加照片
		if (position == PhotoData.bitmaps.size()) {
			// Position equal to the bitmap count is the trailing tile, so it gets the add-picture
			// icon.
			gridViewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(uploadActivity.getResources(),
					R.drawable.icon_addpic_unfocused));
			// With 12 photos the tile lands at position 12 and is hidden, so the grid offers no
			// way to add a thirteenth.
			if (position == 12) {
				gridViewHolder.imageView.setVisibility(View.GONE);
			}
		} else {
			// Positions below the bitmap count index straight into PhotoData.bitmaps.
			gridViewHolder.imageView.setImageBitmap((Bitmap) PhotoData.bitmaps.get(position));
		}
		return view;
	}

}
