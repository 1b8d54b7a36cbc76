/*
 * A Handler that keeps the Context it was constructed with.
 */
package com.pelderio.smartvideophone.circleimage;

import android.content.Context;
import android.os.Handler;

public class ContextHandler extends Handler
{
	Context context;
	
	public ContextHandler(Context context)
	{
		this.context = context;
	}

}
