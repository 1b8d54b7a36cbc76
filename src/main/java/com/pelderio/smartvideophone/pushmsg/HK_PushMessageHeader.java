/*
 * Pull-down header whose inflated content starts at height 0 and is resized by setVisibleHeight,
 * while getVisibleHeight reads the height from the last layout. setState switches between three
 * looks: 0 shows the normal hint, 1 the release hint, and 2 the progress bar with the hint hidden.
 * Asking for the current state again does nothing.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderio.smartvideophone.R;

public class HK_PushMessageHeader extends LinearLayout
{
  private TextView hintView;
  private ProgressBar progressBar;

  private LinearLayout contentView;

  private int state = 0;

  public HK_PushMessageHeader(Context context)
  {
    super(context);
    initView(context);
  }

  public HK_PushMessageHeader(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    // Zero height keeps the header collapsed until it is pulled; the BOTTOM gravity set below
    // anchors the content to the bottom edge as it grows.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
    this.contentView = ((LinearLayout)LayoutInflater.from(context).inflate(R.layout.message_header, null));
    addView(this.contentView, layoutParams);
    setGravity(Gravity.BOTTOM);

    this.hintView = ((TextView)findViewById(R.id.xlistview_header_hint_textview));
    this.progressBar = ((ProgressBar)findViewById(R.id.xlistview_header_progressbar));
  }

  public final int getVisibleHeight() {
    // getHeight reflects the last layout pass, so right after setVisibleHeight it can still return
    // the old value.
    return this.contentView.getHeight();
  }

  public final void setState(int newState) {
    if (newState == this.state) {
      return;
    }
    if (newState == 2) {
      this.progressBar.setVisibility(View.VISIBLE);
    } else {
      this.progressBar.setVisibility(View.INVISIBLE);
    }

    switch (newState)
    {
    case 0:
      this.hintView.setVisibility(View.VISIBLE);
      this.hintView.setText("显示更多消息");
      break;
    case 1:
      if (this.state != 1) {
    	  this.hintView.setVisibility(View.VISIBLE);
 	      this.hintView.setText("释放即可显示");
      }
      break;
    case 2:
      // Case 2 falls through into an empty default.
      this.hintView.setVisibility(View.GONE);
    default:
    }

    this.state = newState;
  }

  public final void setVisibleHeight(int height) {
    // Negative heights from an upward drag are clamped to 0.
    if (height < 0) {
      height = 0;
    }
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.contentView.getLayoutParams();
    layoutParams.height = height;
    this.contentView.setLayoutParams(layoutParams);
  }
}
