package com.pelderio.smartvideophone.b;

/**
 * 双卡信息对象（MSim 接口）
 * 
 * 
 */
public final class MsimInfo
{
	/**
	 * imei1 and imei2 have setters but no getters in this class.
	 */
	private String imei1;
	private String name;
	private String imsi1;
	private String imei2;
	private String imsi2;
	/**
	 * token and name are plain values with no checks, and null is kept as given.
	 */
	private String token;
	private boolean available;
	/**
	 * slot1 starts at 0 and has no general setter.
	 */
	private int slot1;
	/**
	 * slot2 starts at 0 and can only be raised to 1.
	 */
	private int slot2;
	/**
	 * The default values are null, false and 0 unless a setter is called. slot1 only goes back to
	 * 0 through resetSlot1(), and slot2 only becomes 1 through setSlot2ToOne().
	 */
	private String imsi = null;
	
	/**
	 * 重置状态
	 */
	public void resetSlot1()
	{
		this.slot1 = 0;
	}
	
	/**
	 * 将模式设为1
	 */
	public void setSlot2ToOne()
	{
		this.slot2 = 1;
	}
	
	// setter/getter方法
	public int getSlot1()
	{
		return slot1;
	}
	public void setImei1(String imei1)
	{
		this.imei1 = imei1;
	}
	public void setToken(String token)
	{
		this.token = token;
	}
	public String getToken()
	{
		return token;
	}
	public void setImsi1(String imsi1)
	{
		this.imsi1 = imsi1;
	}
	public String getImsi1()
	{
		return imsi1;
	}
	public void setImei2(String imei2)
	{
		this.imei2 = imei2;
	}
	public void setImsi2(String imsi2)
	{
		this.imsi2 = imsi2;
	}
	public String getImsi2()
	{
		return imsi2;
	}
	public void setAvailable(boolean b)
	{
		this.available = b;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public boolean isAvailable()
	{
		return available;
	}
	public void setImsi(String imsi)
	{
		this.imsi = imsi;
	}
	public String getImsi()
	{
		return imsi;
	}
	public int getSlot2()
	{
		return slot2;
	}
}
