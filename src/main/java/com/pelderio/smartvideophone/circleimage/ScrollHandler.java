/*
 * Drives the carousel's auto-scroll: MSG_SCROLL moves to the next page, and both message codes
 * re-post scrollTask after one interval while there are pages.
 */
package com.pelderio.smartvideophone.circleimage;

import android.content.Context;
import android.os.Message;

final class ScrollHandler
  extends ContextHandler
{
  final HK_CircleViewPager owner;

  ScrollHandler(HK_CircleViewPager owner, Context context)
  {
    super(context);
    this.owner = owner;
  }
  
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    if ((message.what == this.owner.MSG_SCROLL) && (this.owner.pages.size() != 0))
    {
      // While dragging, the page is not changed, but the timer is still re-posted below.
      if (!this.owner.dragging)
      {
        // nextPage is always below pages.size(), so it never equals loopEndPage and the jump back
        // to page 1 never runs.
        int loopEndPage = this.owner.pages.size() + 1;
        // Wraps around: with 3 pages and currentPage 2, (2+1) % 3 = 0 goes back to the first page.
        int nextPage = ((this.owner.currentPage + 1) % this.owner.pages.size());
        this.owner.pager.setCurrentItem(nextPage, true);
        if (nextPage == loopEndPage) {
          this.owner.pager.setCurrentItem(1, false);
        }
      }
      this.owner.lastTouchTime = System.currentTimeMillis();
      // Removing any pending run before posting keeps at most one scrollTask queued.
      this.owner.handler.removeCallbacks(this.owner.scrollTask);
      this.owner.handler.postDelayed(this.owner.scrollTask, this.owner.interval);
    }
    else if ((message.what == this.owner.MSG_RESET) && (this.owner.pages.size() != 0))
    {
      this.owner.handler.removeCallbacks(this.owner.scrollTask);
      this.owner.handler.postDelayed(this.owner.scrollTask, this.owner.interval);
    }
  }
}
