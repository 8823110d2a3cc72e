/*
 * Holds one comment as strings, with the class marked for table "Comment" with "commid" as its
 * primary key and each getter labelled with its field's name.
 */
package com.torrerio.android.cpmp.entity;

import com.torrerio.android.commons.Mark;
import com.torrerio.android.commons.MarkTable;
import com.torrerio.android.commons.Primary;

@Primary("commid")
@MarkTable("Comment")
public class Comment {
	private String id = "";
	private String commid = "";
	private String flashtime = "";
	private String text = "";
	private String uname = "";
	private String name = "";
	private String caseid = "";

	/**
	 * Sets every field but id, which stays at its initial empty string.
	 */
	public Comment(String commid, String flashtime, String text, String uname,
			String name, String caseid) {
		super();
		this.commid = commid;
		this.flashtime = flashtime;
		this.text = text;
		this.uname = uname;
		this.name = name;
		this.caseid = caseid;
	}

	/**
	 * Each label repeats the field name, so renaming a field means changing its label to match.
	 */
	@Mark("commid")
	public String getCommid() {
		return commid;
	}

	public void setCommid(String commid) {
		this.commid = commid;
	}

	@Mark("flashtime")
	public String getFlashtime() {
		return flashtime;
	}

	public void setFlashtime(String flashtime) {
		this.flashtime = flashtime;
	}

	@Mark("text")
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Mark("uname")
	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	@Mark("name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Mark("caseid")
	public String getCaseid() {
		return caseid;
	}

	public void setCaseid(String caseid) {
		this.caseid = caseid;
	}
}
