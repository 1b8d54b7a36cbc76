/*
 * An expandable list with a pull-down header and a pull-up footer that stretch with the finger and
 * spring back when released. onTouchEvent keeps the raw Y of the previous event. On a move at the
 * top it grows the header by the drag divided by 1.8, and at the bottom it grows the footer's
 * bottom margin. On release it sets refreshing or loadingMore if the pull passed its threshold,
 * then starts a 400 ms Scroller animation that computeScroll applies frame by frame to the side
 * named by activeSide. Scroll callbacks are passed on to the listener stored by
 * setOnScrollListener.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelderio.smartvideophone.R;

public class HK_PushMessageExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

  /**
   * -1 means no Y has been recorded yet; it is reset to -1 on release so the next gesture starts
   * fresh.
   */
  private float lastTouchY = -1;

  private Scroller scroller;
  private AbsListView.OnScrollListener scrollListener;
  private PushMessageListener pullListener;

  private HK_PushMessageViewHeader header;
  private HK_PushMessageViewFooter footer;

  private TextView headerTime;
  RelativeLayout headerContent;

  /**
   * Pull height in pixels that the header must exceed to arm a refresh; it is package-visible and
   * nothing in this class assigns it.
   */
  int headerThreshold;

  private boolean
    refreshEnabled = true,
    refreshing = false,
    footerEnabled,
    footerAdded = false,
    loadingMore;

  /**
   * activeSide picks what computeScroll animates: 0 means the header and any other value the
   * footer. totalItemCount is cached from onScroll to recognise the last row.
   */
  private int
    totalItemCount,
    activeSide;

  public HK_PushMessageExpandableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public HK_PushMessageExpandableListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context) {
    this.scroller = new Scroller(context, new DecelerateInterpolator());
    // The view registers itself with the parent class, so it sees every scroll event; the
    // overridden setOnScrollListener only stores an outside listener, which onScroll then forwards
    // to.
    super.setOnScrollListener(this);

    this.header = new HK_PushMessageViewHeader(context);

    this.headerContent = (RelativeLayout)this.header.findViewById(R.id.xlistview_header_content);
    this.headerTime = ((TextView)this.header.findViewById(R.id.xlistview_header_time));
    addHeaderView(this.header);

    this.footer = new HK_PushMessageViewFooter(context);
    
    this.header.getViewTreeObserver().addOnGlobalLayoutListener(new ExpandableListLayoutListener(this));
  }

  private void notifyScrollHandler() {
    if ((this.scrollListener instanceof PushListScrollListener)) {
      AbsListView.OnScrollListener listener = this.scrollListener;
    }
  }

  public void computeScroll() {
    // computeScrollOffset stays true while the release animation runs, and postInvalidate keeps
    // frames coming until it ends.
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

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    this.totalItemCount = totalItemCount;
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
    // A gesture's first event seen here may not be ACTION_DOWN, so lastTouchY is seeded from
    // whatever event arrives first.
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

      // The header branch runs only at the first row, and only when the header is already open or
      // the finger moves down.
      if ((getFirstVisiblePosition() == 0) && ((this.header.getVisibleHeight() > 0) || (deltaY > 0.0F))) {
        // Dividing by 1.8 adds resistance: a 90 px drag adds 50 px of header height.
        scaledDelta = deltaY / 1.8F;
        this.header.setVisibleHeight((int)scaledDelta + this.header.getVisibleHeight());
        if ((this.refreshEnabled) && (!this.refreshing)) {
          if (this.header.getVisibleHeight() > this.headerThreshold)
            this.header.setState(1);
          else {
            this.header.setState(0);
          }
        }

        // Pinning the selection at row 0 keeps the rows from scrolling while the header grows.
        setSelection(0);
        notifyScrollHandler();
      }
      else if ((getLastVisiblePosition() == this.totalItemCount - 1) && ((this.footer.getBottomMargin() > 0) || (deltaY < 0.0F)))
      {
        // Negating deltaY makes an upward drag positive: a deltaY of -36 adds 20 px of bottom
        // margin.
        scaledDelta = -deltaY / 1.8F;
        int newMargin = (int)scaledDelta + this.footer.getBottomMargin();
        if ((this.footerEnabled) && (!this.loadingMore)) {
          // A 50 px bottom margin is the footer's arm point: state 1 shows the release hint and
          // state 0 the normal hint.
          if (newMargin > 50)
            this.footer.setState(1);
          else {
            this.footer.setState(0);
          }
        }
        this.footer.setBottomMargin(newMargin);
      }
      break;
    // Covers ACTION_UP, ACTION_CANCEL and every other action.
    default:
      this.lastTouchY = -1.0F;
      if (getFirstVisiblePosition() == 0) {
        if ((this.refreshEnabled) && (this.header.getVisibleHeight() > this.headerThreshold)) {
          this.refreshing = true;
          this.header.setState(2);
          if (this.pullListener != null) {
            PushMessageListener listener = this.pullListener;
          }
        }
        int visibleHeight = this.header.getVisibleHeight();
        // The header animates back unless it is already closed, or unless it is refreshing and at
        // or below the threshold. Example: visible 200, threshold 120, refreshing gives a scroll
        // from 200 by -80, settling at 120; without refreshing it scrolls to 0.
        if ((visibleHeight != 0) && ((!this.refreshing) || (visibleHeight > this.headerThreshold))) {
          int targetHeight = 0;
          if ((this.refreshing) && (visibleHeight > this.headerThreshold)) {
            targetHeight = this.headerThreshold;
          }
          this.activeSide = 0;
          this.scroller.startScroll(0, visibleHeight, 0, targetHeight - visibleHeight, 400);
          invalidate();
        }
      } else if (getLastVisiblePosition() == this.totalItemCount - 1) {
        if ((this.footerEnabled) && (this.footer.getBottomMargin() > 50)) {
          this.loadingMore = true;
          this.footer.setState(2);
          if (this.pullListener != null) {
            PushMessageListener listener = this.pullListener;
          }
        }
        int bottomMargin = this.footer.getBottomMargin();
        if (bottomMargin > 0) {
          this.activeSide = 1;
          // The footer margin always springs back to 0.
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
    // The footer is added once, and before super.setAdapter, since older ListView versions require
    // footer views to be added before the adapter is set.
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
