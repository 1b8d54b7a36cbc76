package com.pelderio.smartvideophone.b;

/**
 * 会话信息对象
 * 
 * 
 */
public final class SessionInfo
{
	private String title;
	private String name;
	private String url;
	private String serverIP;
	private String productID;
	private String token;
	private boolean enabled;
	private int state;
	private int mode;
	/**
	 * The default values are null, false and 0 unless a setter is called. state only goes back to
	 * 0 through resetState(), and mode only becomes 1 through activateMode().
	 */
	private String detail = null;
	
	/**
	 * 重置状态
	 */
	public void resetState()
	{
		this.state = 0;
	}
	
	/**
	 * 将模式设为1
	 */
	public void activateMode()
	{
		this.mode = 1;
	}
	
	// setter/getter方法
	public int getState()
	{
		return state;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public void setToken(String token)
	{
		this.token = token;
	}
	public String getToken()
	{
		return token;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	public String getUrl()
	{
		return url;
	}
	public void setServerIP(String serverIP)
	{
		this.serverIP = serverIP;
	}
	public void setProductID(String productID)
	{
		this.productID = productID;
	}
	public String getProductID()
	{
		return productID;
	}
	public void setEnabled(boolean b)
	{
		this.enabled = b;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public boolean isEnabled()
	{
		return enabled;
	}
	public void setDetail(String detail)
	{
		this.detail = detail;
	}
	public String getDetail()
	{
		return detail;
	}
	public int getMode()
	{
		return mode;
	}
}
