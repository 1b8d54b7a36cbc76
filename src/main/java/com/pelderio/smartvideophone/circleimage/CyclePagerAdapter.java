/*
 * Feeds the carousel's list of ImageViews to its pager, using each page's view itself as the page
 * object.
 */
package com.pelderio.smartvideophone.circleimage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

final class CyclePagerAdapter extends PagerAdapter
{
  final HK_CircleViewPager owner;

  CyclePagerAdapter(HK_CircleViewPager owner)
  {
    super();
    this.owner = owner;
  }

  public final int getCount()
  {
    return this.owner.pages.size();
  }

  public final Object instantiateItem(ViewGroup container, int position)
  {
    ImageView pageView = (ImageView)this.owner.pages.get(position);
    if (this.owner.listener != null) {
      // A click listener is attached only if one was set when the page is created.
      pageView.setOnClickListener(new PageClickListener(this));
    }
    container.addView(pageView);
    return pageView;
  }

  public final void destroyItem(ViewGroup container, int position, Object object)
  {
    // Each page is a single ImageView instance, so it must be removed before instantiateItem adds
    // it again, as a view cannot have two parents.
    container.removeView((View)object);
  }

  public final boolean isViewFromObject(View view, Object object)
  {
    // Matches because instantiateItem returns the view itself as the key.
    return view == object;
  }

  /**
   * POSITION_NONE makes every page be destroyed and created again after notifyDataSetChanged.
   */
  public final int getItemPosition(Object object)
  {
    return POSITION_NONE;
  }
}
