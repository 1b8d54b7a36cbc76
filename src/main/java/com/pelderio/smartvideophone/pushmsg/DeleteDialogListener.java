/*
 * Handles a tap in the message delete dialog by removing the message from the database and from
 * the adapter's list, then refreshing the list.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.content.DialogInterface;

final class DeleteDialogListener implements DialogInterface.OnClickListener {
	
	private final PushMessage pm;
	/*(non-Javadoc)
	 * @Fields adapter : MessageAdapter
	 */
	final MessageAdapter adapter;
   
  
	/**
	 * 构造函数
	 */
	DeleteDialogListener(MessageAdapter adapter, PushMessage pm) {
		this.adapter = adapter;
		this.pm = pm;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		System.out.println(which);
		// Index 0 is the only item, 删除, set in showDeleteDialog; the dialog closes whatever was
		// chosen.
		if(which==0){
			PushMessageDao dao=new PushMessageDao(adapter.context);
			   dao.delete(pm);
			   adapter.messages.remove(pm);
			   adapter.notifyDataSetChanged();
			 
		}
        dialog.dismiss();
}
    
}
