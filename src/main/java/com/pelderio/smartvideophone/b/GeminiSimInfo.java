/*
 * Stores phone data for two SIM slots as paired fields suffixed 1 and 2 (slot, IMEI, IMSI, phone
 * type), plus a separate imsi and an available flag. It only holds values: nothing here checks or
 * links them, so each field is set on its own.
 */
package com.pelderio.smartvideophone.b;

/**
 * 双卡信息对象（MTK Gemini 接口）
 * 
 * 
 */
public final class GeminiSimInfo
{
	/**
	 * The int fields
	 * default to 0 and the boolean to false until they are set.
	 */
	private int phoneType1;
	/**
	 * Set only through setAvailable; nothing here derives it from the other fields.
	 */
	private boolean available;
	private String imsi2;
	/**
	 * Kept apart from imsi1 and imsi2; setting either slot's IMSI does not change it.
	 */
	private String imsi;
	private int slot1;
	private String imei1;
	private int slot2;
	private String imei2;
	private String imsi1;
	private int phoneType2;
		
	// setter/getter方法
	public int getPhoneType1()
	{
		return phoneType1;
	}
	public void setPhoneType1(int phoneType1)
	{
		this.phoneType1 = phoneType1;
	}
	public String getImsi2()
	{
		return imsi2;
	}
	public void setImsi2(String imsi2)
	{
		this.imsi2 = imsi2;
	}
	public boolean isAvailable()
	{
		return available;
	}
	public String getImsi()
	{
		return imsi;
	}
	public void setImsi(String imsi)
	{
		this.imsi = imsi;
	}
	public void setAvailable(boolean available)
	{
		this.available = available;
	}
	public int getSlot1()
	{
		return slot1;
	}
	public void setSlot1(int slot1)
	{
		this.slot1 = slot1;
	}
	public String getImei1()
	{
		return imei1;
	}
	public void setImei1(String imei1)
	{
		this.imei1 = imei1;
	}
	public int getSlot2()
	{
		return slot2;
	}
	public void setSlot2(int slot2)
	{
		this.slot2 = slot2;
	}
	public String getImei2()
	{
		return imei2;
	}
	public void setImei2(String imei2)
	{
		this.imei2 = imei2;
	}
	public String getImsi1()
	{
		return imsi1;
	}
	public void setImsi1(String imsi1)
	{
		this.imsi1 = imsi1;
	}
	public void setPhoneType2(int phoneType2)
	{
		this.phoneType2 = phoneType2;
	}
}
