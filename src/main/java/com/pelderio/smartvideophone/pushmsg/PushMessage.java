package com.pelderio.smartvideophone.pushmsg;

/**
 * One stored push message; id -1 means the row is not yet in the database, status "0" means
 * unread.
 */
public final class PushMessage
{
    private int id = -1;
	/**
	 * 消息序号
	 */
	private int sequence = -1;
	
	/**
	 * 消息到达时间
	 */
	private String date = "";
	
	/**
	 * 消息类型
	 */
	private String msgType = "";
	
	/**
	 * 消息标签
	 */
	private String msgTag = "";
	
	/**
	 * 消息URL地址
	 */
	private String url = "";
	
	/**
	 * 消息状态（0 未读）
	 */
	private String status = "0";
	
	/**
	 * 消息公司
	 */
	private String com = "";
	
	
	/**
	 * @return the id
	 */
	public int getId()
	{
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id)
	{
		this.id = id;
	}
    
    /**
     * @param msgType the msgType to set
     */
    public void setMsgType(String msgType)
    {
    	this.msgType = msgType;
    }
    
	/**
	 * @return the sequence
	 */
	public int getSequence()
	{
		return sequence;
	}
	/**
	 * @param sequence the sequence to set
	 */
	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}
	/**
	 * @param msgTag the msgTag to set
	 */
	public void setMsgTag(String msgTag)
	{
		this.msgTag = msgTag;
	}
	/**
	 * @return the msgType
	 */
	public String getMsgType()
	{
		return msgType;
	}
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	/**
	 * @return the msgTag
	 */
	public String getMsgTag()
	{
		return msgTag;
	}
	
	/**
	 * @param date the date to set
	 */
	public void setDate(String date)
	{
		this.date = date;
	}
	
	/**
	 * @return the url
	 */
	public String getUrl()
	{
		return url;
	}
	
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	/**
	 * @return the date
	 */
	public String getDate()
	{
		return date;
	}

	/**
	 * @param com the com to set
	 */
	public void setCom(String com)
	{
		this.com = com;
	}
	
	/**
	 * @return the status
	 */
	public String getStatus()
	{
		return status;
	}
	
	
	/**
	 * @return the com
	 */
	public String getCom()
	{
		return com;
	}
	
	/**
	 * Used only for logging; the field order matches the table columns.
	 */
	@Override
	public String toString()
	{
	    return id+" seque-"+sequence+" date-"+date+" msgtype-"+msgType+ " msgtag-" +msgTag+" url-"+url+" msgstatus-"+status+" msgcom-"+com;
	}

}
