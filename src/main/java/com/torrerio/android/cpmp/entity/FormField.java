/*
 * Plain holder for one form element: ids etcid and etccid, a meta name, a prompt name and a value.
 * The no-argument constructor leaves the ints at 0 and the strings null.
 */
package com.torrerio.android.cpmp.entity;

public class FormField
{

	/**
	 * 表单元素值
	 */
	private int etccid;

	public int getEtccid()
	{
		return etccid;
	}

	private String etcMetaName;

	public String getEtcMetaName()
	{
		return etcMetaName;
	}

	public void setEtcMetaName(String etcMetaName)
	{
		this.etcMetaName = etcMetaName;
	}

	public void setEtccid(int etccid)
	{
		this.etccid = etccid;
	}

	public int getEtcid()
	{
		return etcid;
	}

	public void setEtcid(int etcid)
	{
		this.etcid = etcid;
	}

	/**
	 * 表单新增元素ID
	 */
	private int etcid;

	/**
	 * 表单元素的提示名
	 */
	private String etcName;

	/**
	 * Starts with both ids at 0 and all strings null until the setters run.
	 */
	public FormField()
	{}

	public String getEtcName()
	{
		return etcName;
	}

	public void setEtcName(String etcName)
	{
		this.etcName = etcName;
	}

	public String getEtcValue()
	{
		return etcValue;
	}

	public void setEtcValue(String etcValue)
	{
		this.etcValue = etcValue;
	}

	/**
	 * 表单元素的值
	 */
	private String etcValue;

	/**
	 * 
	 * @param etcid
	 *            表单新增元素ID
	 * @param etcName
	 *            表单元素名
	 * @param etcValue
	 *            表单元素值
	 */
	public FormField(int etcid, String etcName, String etcValue)
	{
		// etccid and etcMetaName are not set here, so they stay 0 and null.
		super();
		this.etcid = etcid;
		this.etcName = etcName;
		this.etcValue = etcValue;
	}

	/**
	 * Shows only etcid, etcName and etcValue; etccid and etcMetaName are left out.
	 */
	@Override
	public String toString()
	{
		return "FormField [etcid=" + etcid + ", etcName=" + etcName
				+ ", etcValue=" + etcValue + "]";
	}

}
