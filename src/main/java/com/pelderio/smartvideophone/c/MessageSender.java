package com.pelderio.smartvideophone.c;

import android.os.Handler;
import android.os.Message;

/**
 * 消息发送类
 * 
 * 
 */
public final class MessageSender
{
	/** 消息Handler */
	private Handler handler = null;
	
	public MessageSender(Handler handler)
	{
		this.handler = handler;
	}
	
	public MessageSender()
	{
	}
	
	/**
	 * 发送消息
	 * 
	 * @param type  消息类型 (arg1)
	 * @param code  消息内容 (arg2)
	 */
	public void send(int type, int code)
	{
		// Built with no handler, every send does nothing without telling the caller.
		if (handler != null)
		{
			// The message carries its data in arg1 and arg2 and leaves what at 0, so receivers
			// must switch on arg1.
			Message mMessage = new Message();
			mMessage.arg1 = type;
			mMessage.arg2 = code;
			handler.sendMessage(mMessage);
		}
	}
	
	/**
	 * 发送消息
	 * 
	 * @param type  消息类型 (arg1)
	 * @param code  消息内容 (arg2)
	 * @param obj   附加对象
	 */
	public void send(int type, int code, Object obj)
	{
		if (handler != null)
		{
			Message mMessage = new Message();
			mMessage.arg1 = type;
			mMessage.arg2 = code;
			mMessage.obj = obj;
			handler.sendMessage(mMessage);
		}
	}
}
