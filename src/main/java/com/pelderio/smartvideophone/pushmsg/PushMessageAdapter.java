package com.pelderio.smartvideophone.pushmsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderio.smartvideophone.R;

import java.util.List;

/**
 * Lists company names as strings, with an icon chosen by keywords and a per-company unread count.
 */
public final class PushMessageAdapter extends BaseAdapter
{
    private List messages;
    private Context context;

    public PushMessageAdapter(List comMsgs, Context ctx)
    {
        messages = comMsgs;
        context = ctx;
    }

    @Override
    public final int getCount()
    {
        return messages.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return messages.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View menuItem;
        if (convertView == null)
        {
            // A new row is inflated only when no recycled view is given; otherwise the old one is
            // reused.
            menuItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.hk_pushmessage_com_list_item, null);
        }
        else
        {
            menuItem = convertView;
        }

        final ImageView item_icon = (ImageView) menuItem.findViewById(R.id.ItemImage);
        final TextView item_text = (TextView) menuItem.findViewById(R.id.ItemText);
        final ImageView itme_bg = (ImageView) menuItem.findViewById(R.id.Item_bg);
        final TextView item_num = (TextView) menuItem.findViewById(R.id.Item_num);

        // The badge is hidden first so a recycled row does not keep a count from its previous
        // position.
        itme_bg.setVisibility(8);
        item_num.setVisibility(8);

        String msgText = ((String) messages.get(position)).toString();
        item_text.setText(msgText);
        // The keyword checks run in order, so a name with both "系统" and "交警" gets the first icon;
        // anything else gets the default one.
        if (msgText.contains("系统") || msgText.contains("汉德"))
        {
            item_icon.setImageResource(R.drawable.push_msg_pelderio);
        }
        else if (msgText.contains("交警"))
        {
            item_icon.setImageResource(R.drawable.push_msg_jiaojing);
        }
        else
        {
            item_icon.setImageResource(R.drawable.push_msg_baoxian);
        }

        // Opens and closes a database for every row drawn, so a long list pays one query per bind.
        PushMessageDao dao = new PushMessageDao(context);
        int unreadNum = dao.countUnreadByCom(msgText);
        dao.close();
        if (unreadNum != 0)
        {
            itme_bg.setVisibility(0);
            item_num.setVisibility(0);
            item_num.setText(unreadNum + "");
        }

        return menuItem;
    }
}
