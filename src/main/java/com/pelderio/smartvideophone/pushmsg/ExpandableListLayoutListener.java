/*
 * One-shot layout callback: after the first global layout, when headerContent has a real height,
 * it stores that height as list.headerThreshold and unregisters itself.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.view.ViewTreeObserver;

final class ExpandableListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final HK_PushMessageExpandableListView list;

    ExpandableListLayoutListener(HK_PushMessageExpandableListView list)
    {
        this.list = list;
    }

    @Override
    public final void onGlobalLayout()
    {
        list.headerThreshold = list.headerContent.getHeight();
        list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
