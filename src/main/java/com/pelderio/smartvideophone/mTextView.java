/*
 * TextView that reports itself focused at all times, so any TextView behaviour that checks
 * isFocused acts as if the view had focus.
 */
package com.pelderio.smartvideophone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class mTextView extends TextView{

	public mTextView(Context context) {
		super(context);
	}

	public mTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public mTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean isFocused() {
		return true;
	}
	
}
