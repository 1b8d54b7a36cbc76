/*
 * Click listener set on each carousel page that calls the owner's page-click callback.
 */
package com.pelderio.smartvideophone.circleimage;

import android.view.View;

final class PageClickListener
  implements View.OnClickListener
{
  final CyclePagerAdapter adapter;

  PageClickListener(CyclePagerAdapter adapter)
  {
    this.adapter = adapter;
  }

  public final void onClick(View view)
  {
    // Read at click time, so the listener from the latest setData call is the one called.
    OnPageClickListener clickListener = this.adapter.owner.listener;
    int i = this.adapter.owner.currentPage;
    clickListener.onPageClick();
  }
}
