/*
 * Holds one case's number, time and position as plain strings; the case list adapter prints each
 * with "" + value, so a null field shows as the text "null".
 */
package com.pelderio.smartvideophone.b;

/**
 * 案件信息对象
 * 
 * 
 */
public final class CaseInfo
{
	private String caseNum;
	private String caseTime;
	private String casePos;
		
	// setter/getter方法
	public String getCaseNum()
	{
		return caseNum;
	}
	public void setCaseNum(String caseNum)
	{
		this.caseNum = caseNum;
	}
	public String getCaseTime()
	{
		return caseTime;
	}
	public void setCaseTime(String caseTime)
	{
		this.caseTime = caseTime;
	}
	public String getCasePos()
	{
		return casePos;
	}
	public void setCasePos(String casePos)
	{
		this.casePos = casePos;
	}
}
