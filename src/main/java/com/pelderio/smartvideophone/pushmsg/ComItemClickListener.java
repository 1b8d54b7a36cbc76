package com.pelderio.smartvideophone.pushmsg;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ComItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
    final HK_PushMessageComUI ui;

    ComItemClickListener(HK_PushMessageComUI ui)
    {
        this.ui = ui;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // The clicked position indexes ui.comNames, which must be in the same order as the
        // adapter's list.
        String comName = (String)ui.comNames.get(position);
        Intent intent = new Intent();
        intent.setClass(ui, HK_PushMessageListUI.class);
        // The company name goes by the "MSG_COM_NAME" extra; the list screen must read the same
        // key.
        intent.putExtra("MSG_COM_NAME", comName);
        ui.startActivity(intent);
    }
}
