/*
 * Holds one bound car's details as plain strings with no checks; every field stays null until its
 * setter is called.
 */
package com.pelderio.smartvideophone.b;

/**
 * 返回车辆信息对象
 * 
 * 
 */
public final class CarInfo
{
	private	String	carNum;
	private	String	phoneNum;
	private	String	frameNum;
	/**
	 * The car list adapter reads "0", "1" and "2" as pending, passed and failed verification.
	 */
	private	String 	status;
	/**
	 * Read by the car list adapter as "1" owner, "2" family member, "3" other.
	 */
	private	String	type;
	private	String 	other;
	
	
	// setter/getter方法
	public String getCarNum()
	{
		return carNum;
	}
	public void setCarNum(String carNum)
	{
		this.carNum = carNum;
	}
	public String getPhoneNum()
	{
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum)
	{
		this.phoneNum = phoneNum;
	}
	public String getFrameNum()
	{
		return frameNum;
	}
	public void setFrameNum(String frameNum)
	{
		this.frameNum = frameNum;
	}
	public String getStatus()
	{
		return status;
	}
	public void setStatus(String status)
	{
		this.status = status;
	}
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public String getOther()
	{
		return other;
	}
	public void setOther(String other)
	{
		this.other = other;
	}
}
