/*
 * Row of the User table keyed by uname; it holds only the user name, which starts as an empty
 * string.
 */
package com.torrerio.android.cpmp.entity;

import com.torrerio.android.commons.Mark;
import com.torrerio.android.commons.MarkTable;
import com.torrerio.android.commons.Primary;

@Primary("uname")
@MarkTable("User")
public class User {
	private String uname = "";

	@Mark("uname")
	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
}
