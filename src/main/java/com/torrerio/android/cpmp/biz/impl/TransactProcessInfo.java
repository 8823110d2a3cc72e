/*
 * Holds the six text fields of one processing step of a task. BoxProcess reads them: a list row
 * uses name, person and idea, and the detail popup shows all six.
 */
package com.torrerio.android.cpmp.biz.impl;

public class TransactProcessInfo {
	
	private String transactName;
	/**
	 * May be null or the text "null"; BoxProcess treats both as no idea, and its list rows also
	 * treat an empty string that way.
	 */
	private String transactIdea;
	/**
	 * Times and status are kept and shown as given, with no parsing or checks.
	 */
	private String transactStartTime;
	private String transactEndTime;
	private String transactStatus;
	private String transactPerson;
	public String getTransactName() {
		return transactName;
	}
	public void setTransactName(String transactName) {
		this.transactName = transactName;
	}
	public String getTransactIdea() {
		return transactIdea;
	}
	public void setTransactIdea(String transactIdea) {
		this.transactIdea = transactIdea;
	}
	public String getTransactStartTime() {
		return transactStartTime;
	}
	public void setTransactStartTime(String transactStartTime) {
		this.transactStartTime = transactStartTime;
	}
	public String getTransactEndTime() {
		return transactEndTime;
	}
	public void setTransactEndTime(String transactEndTime) {
		this.transactEndTime = transactEndTime;
	}
	public String getTransactStatus() {
		return transactStatus;
	}
	public void setTransactStatus(String transactStatus) {
		this.transactStatus = transactStatus;
	}
	public String getTransactPerson() {
		return transactPerson;
	}
	public void setTransactPerson(String transactPerson) {
		this.transactPerson = transactPerson;
	}
}
