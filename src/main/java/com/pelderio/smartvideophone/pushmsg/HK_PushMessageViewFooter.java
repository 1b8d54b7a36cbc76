/*
 * Load-more footer built from an inflated layout that wraps an inner content view. getBottomMargin
 * and setBottomMargin read and write that view's bottom margin, which the list uses as its pull
 * distance. hide collapses the content to height 0, and show restores WRAP_CONTENT. setState
 * chooses what is shown: 1 gives the release hint, 2 the progress view alone, and any other value
 * the default hint.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderio.smartvideophone.R;

public class HK_PushMessageViewFooter extends LinearLayout{
	private Context context;
	private TextView hintView;
	private View progressView;
	private View contentView;

	public HK_PushMessageViewFooter(Context context)
	{
		super(context);
		initView(context);
	}

	public HK_PushMessageViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LinearLayout layout = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.hk_pushmessage_listview_footer, null);
		addView(layout);
		// The layout was inflated with a null parent and so has no params of its own; these make
		// it fill the footer's width.
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.contentView = layout.findViewById(R.id.xlistview_footer_content);
		this.progressView = layout.findViewById(R.id.xlistview_footer_progressbar);
		this.hintView = ((TextView)layout.findViewById(R.id.xlistview_footer_hint_textview));
	}

	public final int getBottomMargin() {
		// The cast requires the content view to sit inside a LinearLayout in the footer layout;
		// otherwise it throws ClassCastException.
		return ((LinearLayout.LayoutParams)this.contentView.getLayoutParams()).bottomMargin;
	}

	public final void setState(int state) {
		// Both views are hidden first, so afterwards only the chosen state's view is visible.
		this.hintView.setVisibility(View.INVISIBLE);
		this.progressView.setVisibility(View.INVISIBLE);
		this.hintView.setVisibility(View.INVISIBLE);
		if (state == 1) {
			this.hintView.setVisibility(View.VISIBLE);
			this.hintView.setText("松开载入更多");
		}
		else if (state == 2) {
			this.progressView.setVisibility(View.VISIBLE);
		} else {
			this.hintView.setVisibility(View.VISIBLE);
			this.hintView.setText("查看更多");
		}
	}

	public final void hide()
	{
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.contentView.getLayoutParams();
		layoutParams.height = 0;
		this.contentView.setLayoutParams(layoutParams);
	}

	public final void setBottomMargin(int bottomMargin) {
		// Negative margins are ignored instead of being clamped, leaving the previous margin in
		// place.
		if (bottomMargin >= 0) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.contentView.getLayoutParams();
			layoutParams.bottomMargin = bottomMargin;
			this.contentView.setLayoutParams(layoutParams);
		}
	}

	public final void show() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.contentView.getLayoutParams();
		layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		this.contentView.setLayoutParams(layoutParams);
	}
}
