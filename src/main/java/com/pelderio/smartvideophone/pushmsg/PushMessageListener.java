package com.pelderio.smartvideophone.pushmsg;

/**
 * 消息监听器
 *
 */
public interface PushMessageListener
{
}
