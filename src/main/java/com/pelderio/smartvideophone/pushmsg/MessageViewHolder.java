/*
 * Holds one list row's views, looked up once per inflation in MessageAdapter.getView.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class MessageViewHolder {
	ImageView icon;
	TextView dateTime;
	TextView content;
	ProgressBar progressBar;
}
