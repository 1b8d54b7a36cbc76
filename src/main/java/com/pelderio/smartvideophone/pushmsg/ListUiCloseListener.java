/*
 * Click handler that finishes the HK_PushMessageListUI activity it was built with, closing the
 * list screen.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.view.View;

final class ListUiCloseListener implements View.OnClickListener {
    //点击后关闭列表界面
    final HK_PushMessageListUI listUi;
	
    ListUiCloseListener(HK_PushMessageListUI listUi) {
        this.listUi=listUi;
	}

	@Override
	public final void onClick(View view) {
		listUi.finish();
	}
}
