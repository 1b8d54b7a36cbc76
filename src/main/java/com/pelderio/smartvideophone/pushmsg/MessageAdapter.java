/*
 * Backs the push message list: each row shows a PushMessage's date, its tag text and an icon
 * chosen from its com field. Tapping a row's text opens the details screen through openDetails. A
 * long press shows a one-item dialog whose DeleteDialogListener removes the message from the
 * database and from messages, using this adapter's context.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderio.smartvideophone.R;

import java.util.List;

public final class MessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * message
	 */
	List messages;
	Context context;

	public MessageAdapter() {
	}

	/**
	 * messages should hold PushMessage elements, since getView casts them; a null list gives a
	 * count of zero.
	 */
	public MessageAdapter(Context context, List messages) {
		this.context = context;
		this.messages = messages;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Reloads the message by id from the database and starts HK_PushMessageDetailsUI with an id
	 * extra only when its URL is neither null nor empty.
	 */
	public final void openDetails(int id){
		PushMessageDao dao=new PushMessageDao(context);
		String url=dao.getById(id).getUrl();
		if("".equals(url)||url==null){
			// 没有链接时不打开详情
		}else{
		Intent intent=new Intent();
    	 intent.setClass(context, com.pelderio.smartvideophone.pushmsg.HK_PushMessageDetailsUI.class);
    	 intent.putExtra("id", id);
    	 context.startActivity(intent);
	}
	}
	
	public final void showDeleteDialog(final PushMessage pm){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		DialogInterface.OnClickListener deleteListener=new DeleteDialogListener(this,pm);
		// A single item, so its index 0 is what DeleteDialogListener treats as delete.
		builder.setItems(new String[]{"删除"}, deleteListener);
		builder.show();
		
	}
	public final void setMessages(List messages) {
		this.messages = messages;
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return messages != null ? messages.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return messages != null ? messages.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		// Ids are positions, so they shift when an earlier message is deleted.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final PushMessage pm = (PushMessage) messages.get(position);
		MessageViewHolder holder = null;
		if (convertView == null || convertView.getTag(position) == null) {
			holder = new MessageViewHolder();
			convertView = inflater.inflate(R.layout.hk_pushmessage_item_left,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.dateTime = (TextView) convertView
					.findViewById(R.id.datetime);
			holder.content = (TextView) convertView
					.findViewById(R.id.textView2);
			// These listeners capture this position's message and are attached only when a row is
			// inflated.
			holder.content.setOnClickListener(new MessageClickListener(this,pm));
			holder.content.setOnLongClickListener(new MessageLongClickListener(this,pm));
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			convertView.setTag(position);
		} else {
			holder = (MessageViewHolder) convertView.getTag(position);
		}
		holder.dateTime.setText(pm.getDate());
		holder.dateTime.setVisibility(View.VISIBLE);
		String com=pm.getCom();
		// Substring checks run in order: 系统 first, then 交警, and any other com gets
		// push_msg_baoxian.
		if(com.contains("系统")){
		   holder.icon.setBackgroundResource(R.drawable.push_msg_pelderio);
		}else if(com.contains("交警")){
		   holder.icon.setBackgroundResource(R.drawable.push_msg_jiaojing);
		}else {
		   holder.icon.setBackgroundResource(R.drawable.push_msg_baoxian);
		}
		holder.content.setText(pm.getMsgTag());
		// The progress bar is hidden on every row.
		holder.progressBar.setVisibility(View.GONE);
		holder.progressBar.setProgress(50);
		return convertView;
	}

}
