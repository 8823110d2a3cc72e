/*
 * Row of the ListCache table. @MarkTable and @Primary sit on the class, and each getter carries
 * @Mark with a column name equal to its field name. The type value tells which list a cached page
 * belongs to, and content holds that page's text.
 */
package com.torrerio.android.cpmp.entity;

import com.torrerio.android.commons.Mark;
import com.torrerio.android.commons.MarkTable;
import com.torrerio.android.commons.Primary;

/**
 * 列表缓存：一页问题的JSON数组文本，按类别type存放
 */
@Primary("id")
@MarkTable("ListCache")
public class ListCache {
	private int id;
	private int type;
	/** 空串表示无缓存 */
	private String content = "";

	@Mark("id")
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Mark("type")
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Mark("content")
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
