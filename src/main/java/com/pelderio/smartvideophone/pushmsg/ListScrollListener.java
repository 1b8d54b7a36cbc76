/*
 * Scroll listener type for lists; adds nothing to AbsListView.OnScrollListener.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.widget.AbsListView;

public interface ListScrollListener extends AbsListView.OnScrollListener {
}
