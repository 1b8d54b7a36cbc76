package com.pelderio.smartvideophone.b;

/**
 * 记录信息对象
 * 
 * 
 */
public final class RecordInfo
{
	/**
	 * The int fields
	 * default to 0 and the boolean to false until they are set.
	 */
	private int level;
	private boolean selected;
	private String remark;
	private String code;
	private int type;
	private String name;
	private int count;
	private String address;
	private String phone;
	private int status;
		
	// setter/getter方法
	public int getLevel()
	{
		return level;
	}
	public void setLevel(int level)
	{
		this.level = level;
	}
	public String getRemark()
	{
		return remark;
	}
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
	public boolean isSelected()
	{
		return selected;
	}
	public String getCode()
	{
		return code;
	}
	public void setCode(String code)
	{
		this.code = code;
	}
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public int getCount()
	{
		return count;
	}
	public void setCount(int count)
	{
		this.count = count;
	}
	public String getAddress()
	{
		return address;
	}
	public void setAddress(String address)
	{
		this.address = address;
	}
	public String getPhone()
	{
		return phone;
	}
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	public void setStatus(int status)
	{
		this.status = status;
	}
}
