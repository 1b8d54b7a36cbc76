/*
 * Marker type that adds no methods to AbsListView.OnScrollListener's scroll callbacks.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.widget.AbsListView;

public interface PushListScrollListener extends AbsListView.OnScrollListener {
   

}
