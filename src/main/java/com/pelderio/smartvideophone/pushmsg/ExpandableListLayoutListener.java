package com.pelderio.smartvideophone.pushmsg;

import android.view.ViewTreeObserver;

/**
 * Reads the header height once after the first layout, when it is known, then removes itself so it
 * runs only once.
 */
final class ExpandableListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final HK_PushMessageExpandableListView list;

    ExpandableListLayoutListener(HK_PushMessageExpandableListView hk_pushmessageexpandablelistview)
    {
        list = hk_pushmessageexpandablelistview;
    }

    @Override
    public final void onGlobalLayout()
    {
        list.headerThreshold = list.headerContent.getHeight();
        list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
