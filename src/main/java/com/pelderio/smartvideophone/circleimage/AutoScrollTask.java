/*
 * One timed step of the carousel's auto-scroll, run from the owner's handler.
 */
package com.pelderio.smartvideophone.circleimage;

final class AutoScrollTask
  implements Runnable
{
  final HK_CircleViewPager owner;

  AutoScrollTask(HK_CircleViewPager owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    // When the activity is gone or autoPlay is off, nothing is sent, so no re-post happens and the
    // timer loop ends.
    if ((this.owner.getActivity() != null) && (!this.owner.getActivity().isFinishing()) && (this.owner.autoPlay)) {
      // With interval 5000, a touch within the last 4500 ms sends MSG_RESET, which waits another
      // full interval instead of scrolling.
      if (System.currentTimeMillis() - this.owner.lastTouchTime > this.owner.interval - 500) {
        this.owner.handler.sendEmptyMessage(this.owner.MSG_SCROLL);
      } else {
        this.owner.handler.sendEmptyMessage(this.owner.MSG_RESET);
      }
    }
  }
}
