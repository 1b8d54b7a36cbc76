/*
 * Supplies a grid with a fixed array of eleven drawable icons. The count is the array length, each
 * item is the icon's resource id and each item id is its position. getView returns a new ImageView
 * showing the icon at the requested position.
 */
package com.pelderio.smartvideophone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class IconGridAdapter extends BaseAdapter {

    private Context context;
    private int[] icons = {R.drawable.icon_driving_normal, R.drawable.icon_driver_normal, R.drawable.icon_id_normal, R.drawable.icon_bankcard_normal, R.drawable.icon_chejia_nomal, R.drawable.icon_youqian_nomal,R.drawable.icon_youhou_nomal,R.drawable.icon_chewei_nomal,R.drawable.icon_zuohou_nomal,R.drawable.icon_zuoqian_nomal,R.drawable.icon_zhengqian_nomal};

    public IconGridAdapter(Context context) {
        this.context = context;
    }

    public final int getCount() {
        return icons.length;
    }

    public final Object getItem(int position) {
        // The int resource id is autoboxed to Integer.
        return icons[position];
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = new View(this.context);
        }
        // The returned ImageView is built on each call and is the view the grid shows for this
        // position.
        ImageView imageView = new ImageView(this.context);
        imageView.setImageResource(icons[position]);
        return imageView;
    }

}
