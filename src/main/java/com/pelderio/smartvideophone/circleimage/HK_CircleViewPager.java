/*
 * A Fragment that shows ImageView pages in a pager with one dot indicator per page. onCreateView
 * must run before setData, which needs the inflated pager, dot row and content frame; setData then
 * copies the pages, builds the dots and installs a CyclePagerAdapter. Page changes update
 * currentPage and the dots, and ScrollHandler and AutoScrollTask share currentPage, dragging,
 * lastTouchTime and interval to advance pages on a timer that restarts after each touch.
 */
package com.pelderio.smartvideophone.circleimage;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.R;

import java.util.ArrayList;
import java.util.List;

public class HK_CircleViewPager extends Fragment implements ViewPager.OnPageChangeListener
{
	HK_BaseViewPager pager;
	private ImageView[] indicators;
	private LinearLayout indicatorLayout;
	private FrameLayout contentLayout;
	private CyclePagerAdapter adapter;
	
	List pages = new ArrayList();
	OnPageClickListener listener;
	
	/**
	 * Milliseconds between automatic advances, also used by AutoScrollTask to judge how recent the
	 * last touch was.
	 */
	int interval = 5000;
	int currentPage = 0;
	/**
	 * True only while the user is dragging; ScrollHandler does not change the page while it is
	 * set.
	 */
	boolean dragging = false;
	
	private boolean loop = false;
	
	ContextHandler handler;
	
	boolean autoPlay = false;
	long lastTouchTime = 0;
	
	private HK_BaseViewPager parentPager;
	
	/**
	 * Values for Message.what read by ScrollHandler: MSG_SCROLL advances and reschedules,
	 * MSG_RESET only reschedules.
	 */
	int MSG_SCROLL = 100;
	int MSG_RESET = 101;
	
	final Runnable scrollTask = new AutoScrollTask(this);
	
	private void updateIndicators(int position)
	{
		int i = 0;				
		while (i < this.indicators.length)
		{
			this.indicators[i].setBackgroundResource(R.drawable.icon_point_emt);
			i++;
		}
		// An out-of-range position leaves every dot empty: with 3 dots, position 3 or -1
		// highlights none.
		if ((this.indicators.length > position) && (position >= 0))
		{
			this.indicators[position].setBackgroundResource(R.drawable.icon_point_blue);
		}
	}

	public final void layoutIndicator()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The dots sit at the bottom centre.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.indicatorLayout.setLayoutParams(params);
	}
	
	// 页面被选中
	@Override
	public final void onPageSelected(int position)
	{
		AppUtils.getInstance();
		AppUtils.logDebug("onPageSelected", "arg0:" + position);
		
		this.pages.size();
		// Stored so ScrollHandler advances from the page the user last landed on.
		this.currentPage = position;
		
		AppUtils.getInstance();
		AppUtils.logDebug("onPageSelected", "position:" + position);
		
		updateIndicators(position);
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {}

	public final void setData(List arrayList, OnPageClickListener pageClickListener)
	{
		this.listener = pageClickListener;
		// Cleared before the empty check, so an empty list leaves pages empty and only hides the
		// content frame.
		this.pages.clear();
		int i;
		if (arrayList.size() != 0)
		{
			this.contentLayout.setVisibility(View.VISIBLE);
			int index = 0;
			while (index < arrayList.size())
			{
				// Every element must be an ImageView, or this cast throws ClassCastException.
				this.pages.add((ImageView) arrayList.get(index));
				index += 1;
			}
			int count = arrayList.size();
			this.indicators = new ImageView[count];
			if (this.loop)
			{
				this.indicators = new ImageView[count];
			}
			this.indicatorLayout.removeAllViews();
			i = 0;
			while (i < this.indicators.length)
			{
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View indicatorView = inflater.inflate(R.layout.view_cycle_viewpager_indicator, null);
				this.indicators[i] = ((ImageView) indicatorView.findViewById(R.id.image_indicator));
				this.indicatorLayout.addView(indicatorView);
				i += 1;
			}
			this.adapter = new CyclePagerAdapter(this);
			updateIndicators(0);
			// Keeps up to three pages on each side of the current one alive.
			this.pager.setOffscreenPageLimit(3);
			this.pager.setOnPageChangeListener(this);
			// A new adapter on each call makes the pager rebuild all pages from the refreshed
			// list.
			this.pager.setAdapter(adapter);
			if (arrayList.size() > 0)
			{
				i = 0;
				if (!this.loop) {
					this.pager.setCurrentItem(i);
				} else {
					i = 1;
					this.pager.setCurrentItem(i);
				}
			} else {
				i = 0;
				this.pager.setCurrentItem(i);
			}
		}
		else
		{
			this.contentLayout.setVisibility(View.GONE);
		}
	}

	// 滚动状态改变
	@Override
	public final void onPageScrollStateChanged(int state)
	{
		// Dragging stops the handler from auto-scrolling.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			this.dragging = true;
		} else {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (this.parentPager != null) {
					this.parentPager.enableSwipe();
				}
			        // Stamping the time when scrolling stops makes the next AutoScrollTask run
			        // send MSG_RESET if it comes within interval minus 500 ms.
			        this.lastTouchTime = System.currentTimeMillis();
			        // Snaps without animation to the page recorded by onPageSelected.
			        this.pager.setCurrentItem(this.currentPage, false);
			}
			this.dragging = false;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_contet, null);
		this.pager = ((HK_BaseViewPager) view.findViewById(R.id.viewPager));
		this.indicatorLayout = ((LinearLayout) view.findViewById(R.id.layout_viewpager_indicator));
		this.contentLayout = ((FrameLayout) view.findViewById(R.id.layout_viewager_content));
		// handler stays null until this runs, so scrollTask must not be posted earlier.
		this.handler = new ScrollHandler(this, getActivity());
		return view;
	}
}
