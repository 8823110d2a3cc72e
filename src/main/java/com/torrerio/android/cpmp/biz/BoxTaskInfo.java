/*
 * Carries one case file's fields between the data layer and the screens. Ids, names,
 * classification, summary, current step, dates and media count are strings, and IsDo is an int.
 * Each field has a plain getter and setter, and nothing checks formats, so numeric ids and counts
 * stay text that callers parse themselves.
 */
package com.torrerio.android.cpmp.biz;

/**
 *	案卷箱中的案卷包含的字段
 *
 *
 */
public class BoxTaskInfo {

	/**
	 * Compared as strings, so ids that differ only by padding, such as 7 and 07, count as
	 * different.
	 */
	private String tid;		//案卷id
	private String caseName;		//案卷名称
	private String addressDesc;		//案卷地点
	private String reportType;	//上报类型ID
	private String reportTypeName;	//上报类型
	private String mainCate;	//主分类ID
	private String mainCataDesc;	//主分类描述
	private String subCate;	//子分类ID
	private String subCataDesc;	//子分类描述
	private String taskDesc;	//案卷概要
	private String currentStep;	//当前步骤
	private String createDate;	//创建时间
	private String mediaNum;	//媒体数量
	/**
	 * An int field starts at 0, so a new object reads as not yet handled until setIsDo(1) is
	 * called.
	 */
	private int IsDo;		//1表示已经办理过,0表示未处理
	private String FTime ;	//到期时间
	
	public String getCaseName() {
		return caseName;
	}
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}
	public String getAddressDesc() {
		return addressDesc;
	}
	public void setAddressDesc(String addressDesc) {
		this.addressDesc = addressDesc;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	
	public String getReportType() {
		return reportType;
	}
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}
	public String getReportTypeName() {
		return reportTypeName;
	}
	public void setReportTypeName(String reportTypeName) {
		this.reportTypeName = reportTypeName;
	}
	public String getMainCate() {
		return mainCate;
	}
	public void setMainCate(String mainCate) {
		this.mainCate = mainCate;
	}
	public String getMainCataDesc() {
		return mainCataDesc;
	}
	public void setMainCataDesc(String mainCataDesc) {
		this.mainCataDesc = mainCataDesc;
	}
	public String getSubCate() {
		return subCate;
	}
	public void setSubCate(String subCate) {
		this.subCate = subCate;
	}
	public String getSubCataDesc() {
		return subCataDesc;
	}
	public void setSubCataDesc(String subCataDesc) {
		this.subCataDesc = subCataDesc;
	}
	public String getTaskDesc() {
		return taskDesc;
	}
	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}
	public String getCurrentStep() {
		return currentStep;
	}
	public void setCurrentStep(String currentStep) {
		this.currentStep = currentStep;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getMediaNum() {
		return mediaNum;
	}
	public void setMediaNum(String mediaNum) {
		this.mediaNum = mediaNum;
	}
	public int getIsDo() {
		return IsDo;
	}
	/**
	 * The field name differs from the parameter only in case, so the assignment needs no this
	 * prefix; setFTime below works the same way.
	 */
	public void setIsDo(int isDo) {
		IsDo = isDo;
	}
	public String getFTime() {
		return FTime;
	}
	public void setFTime(String fTime) {
		FTime = fTime;
	}
	
	
}
