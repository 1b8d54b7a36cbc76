/*
 * Relabels the UI_ImageGrid confirm button with the selection count, for example " 确认(3) " after
 * three pictures are picked.
 */
package com.pelderio.smartvideophone.photo;

import android.widget.Button;

import com.pelderio.smartvideophone.R;

/**
 * 选中张数变化时更新确认按钮
 */
final class AdapterCallback
{
    final UI_ImageGrid activity;

    AdapterCallback(UI_ImageGrid activity)
    {
        this.activity = activity;
    }

    final void onSelectionChanged(int count)
    {
        Button rightBtn = (Button) activity.findViewById(R.id.rightBtn);
        rightBtn.setText(" 确认(" + count + ") ");
    }
}
