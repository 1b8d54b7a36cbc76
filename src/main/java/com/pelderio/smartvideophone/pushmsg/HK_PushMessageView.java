/*
 * A ListView with a pull-down refresh header and a pull-up load-more footer. A touch move resizes
 * the header by the drag divided by 1.8, or grows the footer's bottom margin. Releasing past
 * headerThreshold sets refreshing, shows the progress bar and calls loadListener.onRefresh, and
 * resetHeader then animates the header through the Scroller that computeScroll applies each frame.
 * The owner must call finishRefresh when its refresh is done. Load-more runs only while hasMore is
 * set, which updateFooter decides.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.pelderio.smartvideophone.R;
import com.pelderio.smartvideophone.AppUtils;

public class HK_PushMessageView extends ListView implements AbsListView.OnScrollListener {

  private float lastTouchY = -1;
  private Scroller scroller;
  private AbsListView.OnScrollListener scrollListener;
  private PushMessageCallback loadListener;
  private HK_PushMessageHeader header;
  private HK_PushMessageViewFooter footer;
  RelativeLayout headerContent;
  /**
   * Package-visible pull height that arms a refresh; nothing in this class assigns it.
   */
  int headerThreshold;
  /**
   * refreshing is set on a refresh release and cleared by finishRefresh. footerLoading is set by
   * startLoadMore and cleared only in updateFooter's show branch. hasMore gates both the footer
   * hints and load-more.
   */
  private boolean refreshEnabled = true,
    refreshing = false,
    hasMore,
    footerAdded = false,
    footerLoading;

  private int totalItemCount;

  /**
   * 0 makes computeScroll animate the header; any other value makes it animate the footer margin.
   */
  private int activeSide;

  public HK_PushMessageView(Context context)
  {
    super(context);
    initView(context);
  }

  public HK_PushMessageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initView(context);
  }

  public HK_PushMessageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context) {
    this.scroller = new Scroller(context, new DecelerateInterpolator());
    super.setOnScrollListener(this);

    this.header = new HK_PushMessageHeader(context);
    this.headerContent = ((RelativeLayout)this.header.findViewById(R.id.msg_header_content));
    addHeaderView(this.header);

    this.footer = new HK_PushMessageViewFooter(context);
    
    this.header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewHeightListener(this));
  }

  private void notifyScrollHandler()
  {
    if ((this.scrollListener instanceof ListScrollListener)) {
      AbsListView.OnScrollListener listener = this.scrollListener;
    }
  }

  private void resetHeader()
  {
    int visibleHeight = this.header.getVisibleHeight();
    // Animates unless the header is closed, or unless it is refreshing and at or below the
    // threshold. Example: visible 200, threshold 120, refreshing gives a scroll from 200 by -80
    // over 400 ms; not refreshing gives a scroll to 0.
    if ((visibleHeight != 0) && ((!this.refreshing) || (visibleHeight > this.headerThreshold))) {
      int targetHeight = 0;
      if ((this.refreshing) && (visibleHeight > this.headerThreshold)) {
        targetHeight = this.headerThreshold;
      }
      this.activeSide = 0;
      this.scroller.startScroll(0, visibleHeight, 0, targetHeight - visibleHeight, 400);
      invalidate();
    }
  }

  final void startLoadMore()
  {
    // While footerLoading is set, footer pulls no longer change its hint.
    this.footerLoading = true;
    this.footer.setState(2);
    if (this.loadListener != null)
      this.loadListener.onLoadMore();
  }

  public final void updateFooter()
  {
    // hasMore is cleared here, so the hide branch runs: the footer content collapses to height 0
    // and its click listener is removed.
    hasMore = false;
    if (!hasMore) {
      this.footer.hide();
      this.footer.setOnClickListener(null);
    } else {
      // Show branch: resets loading, restores the footer's height and normal hint, and lets a
      // click start a load through LoadMoreClickListener.
      this.footerLoading = false;
      this.footer.show();
      this.footer.setState(0);
      this.footer.setOnClickListener(new LoadMoreClickListener(this));
    }
  }

  public final void setLoadListener(PushMessageCallback listener)
  {
    this.loadListener = listener;
  }

  public final void finishRefresh() {
    // Acts only while a refresh is in progress, so extra calls do nothing.
    if (this.refreshing) {
      this.refreshing = false;
      resetHeader();
    }
  }

  public void computeScroll()
  {
    if (this.scroller.computeScrollOffset()) {
      if (this.activeSide == 0)
        this.header.setVisibleHeight(this.scroller.getCurrY());
      else {
        this.footer.setBottomMargin(this.scroller.getCurrY());
      }

      postInvalidate();
      notifyScrollHandler();
    }

    super.computeScroll();
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    this.totalItemCount = totalItemCount;

    AppUtils.getInstance().logDebug("onScroll", ""+totalItemCount);

    if (this.scrollListener != null)
      this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
  }

  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    if (this.scrollListener != null)
      this.scrollListener.onScrollStateChanged(view, scrollState);
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    // A gesture's first event seen here may not be ACTION_DOWN, so lastTouchY is seeded from it.
    if (this.lastTouchY == -1.0F) {
      this.lastTouchY = event.getRawY();
    }

    float scaledDelta;
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      this.lastTouchY = event.getRawY();
      break;
    case MotionEvent.ACTION_MOVE:
      float deltaY = event.getRawY() - this.lastTouchY;

      this.lastTouchY = event.getRawY();

      // The header grows only at the first row, and only when it is already open or the finger
      // moves down.
      if ((getFirstVisiblePosition() == 0) && ((this.header.getVisibleHeight() > 0) || (deltaY > 0.0F))) {
        // A 90 px drag adds 50 px of header height.
        scaledDelta = deltaY / 1.8F;
        this.header.setVisibleHeight((int)scaledDelta + this.header.getVisibleHeight());
        if ((this.refreshEnabled) && (!this.refreshing)) {
          if (this.header.getVisibleHeight() > this.headerThreshold)
            this.header.setState(1);
          else {
            this.header.setState(0);
          }
        }

        // Keeps the rows pinned at the top while the header stretches.
        setSelection(0);
        notifyScrollHandler();
      }
      else if ((getLastVisiblePosition() == this.totalItemCount - 1) && ((this.footer.getBottomMargin() > 0) || (deltaY < 0.0F)))
      {
        // Negating deltaY makes upward drags positive: a deltaY of -36 adds 20 px of margin.
        scaledDelta = -deltaY / 1.8F;
        int newMargin = (int)scaledDelta + this.footer.getBottomMargin();
        // Past 50 px of margin the footer shows its release hint (state 1); otherwise it shows the
        // normal hint (state 0).
        if ((this.hasMore) && (!this.footerLoading)) {
          if (newMargin > 50)
            this.footer.setState(1);
          else {
            this.footer.setState(0);
          }
        }
        this.footer.setBottomMargin(newMargin);
      }
      break;
    // Release, cancel and any other action end the gesture and reset lastTouchY.
    default:
      this.lastTouchY = -1.0F;
      if (getFirstVisiblePosition() == 0) {
        // onRefresh is called synchronously from inside the touch handler; the caller's
        // finishRefresh may therefore run before resetHeader below.
        if ((this.refreshEnabled) && (this.header.getVisibleHeight() > this.headerThreshold)) {
          this.refreshing = true;
          this.header.setState(2);
          if (this.loadListener != null) {
            this.loadListener.onRefresh();
          }
        }
        resetHeader();
      } else if (getLastVisiblePosition() == this.totalItemCount - 1)
      {
        AppUtils.getInstance().logDebug("msg001", "invoke load more");
        // A load-more starts only when hasMore is set and the margin passed 50 px; the margin then
        // springs back to 0 either way.
        if ((this.hasMore) && (this.footer.getBottomMargin() > 50))
        {
          startLoadMore();
        }
        int bottomMargin = this.footer.getBottomMargin();
        if (bottomMargin > 0) {
          this.activeSide = 1;
          this.scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
          invalidate();
        }
      }
      break;
    }
    return super.onTouchEvent(event);
  }

  public void setAdapter(ListAdapter adapter)
  {
    // The footer is added once, and before super.setAdapter, since older ListView versions need
    // footer views added before the adapter.
    if (!this.footerAdded) {
      this.footerAdded = true;
      addFooterView(this.footer);
    }
    super.setAdapter(adapter);
  }

  public void setOnScrollListener(AbsListView.OnScrollListener listener)
  {
    this.scrollListener = listener;
  }
}
