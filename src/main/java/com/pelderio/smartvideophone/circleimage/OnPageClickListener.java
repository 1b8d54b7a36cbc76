/*
 * Callback for a tap on any carousel page; it gets no page index.
 */
package com.pelderio.smartvideophone.circleimage;

public abstract interface OnPageClickListener
{
  public abstract void onPageClick();
}
