/*
 * List adapter that shows one row per company name from the comNames list. Each row gets an icon
 * picked from the name and a badge with that company's unread message count. The row position
 * doubles as the item id, and ComItemClickListener resolves clicks against the same list by
 * position, so both must see the same order.
 */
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

public final class PushMessageAdapter extends BaseAdapter
{
    private List comNames;
    private Context context;

    public PushMessageAdapter(List comNames, Context context)
    {
        this.comNames = comNames;
        this.context = context;
    }

    @Override
    public final int getCount()
    {
        return comNames.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return comNames.get(position);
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
        // Rows are recycled through convertView, so every field below is reset for each position
        // rather than relying on a fresh inflate.
        if (convertView == null)
        {
            menuItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.hk_pushmessage_com_list_item, null);
        }
        else
        {
            menuItem = convertView;
        }

        final ImageView itemIcon = (ImageView) menuItem.findViewById(R.id.ItemImage);
        final TextView itemText = (TextView) menuItem.findViewById(R.id.ItemText);
        final ImageView itemBg = (ImageView) menuItem.findViewById(R.id.Item_bg);
        final TextView itemNum = (TextView) menuItem.findViewById(R.id.Item_num);

        // The badge is hidden first because a recycled row may still show the count of the company
        // it displayed before.
        itemBg.setVisibility(View.GONE);
        itemNum.setVisibility(View.GONE);

        String comName = ((String) comNames.get(position)).toString();
        itemText.setText(comName);
        // Names are matched in order, so a name containing both "系统" and "交警" gets the first icon.
        // Any name that matches none of them falls back to push_msg_baoxian.
        if (comName.contains("系统") || comName.contains("汉德"))
        {
            itemIcon.setImageResource(R.drawable.push_msg_pelderio);
        }
        else if (comName.contains("交警"))
        {
            itemIcon.setImageResource(R.drawable.push_msg_jiaojing);
        }
        else
        {
            itemIcon.setImageResource(R.drawable.push_msg_baoxian);
        }

        // Each row opens its own DAO and database helper and closes the helper after counting, so
        // binding one row costs one query.
        PushMessageDao dao = new PushMessageDao(context);
        int unreadNum = dao.countUnreadByCom(comName);
        dao.close();
        // A count of 0 leaves the badge hidden.
        if (unreadNum != 0)
        {
            itemBg.setVisibility(View.VISIBLE);
            itemNum.setVisibility(View.VISIBLE);
            itemNum.setText(unreadNum + "");
        }

        return menuItem;
    }
}
