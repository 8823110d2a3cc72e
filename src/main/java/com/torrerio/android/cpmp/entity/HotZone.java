/*
 * Holds one hot zone: an id, a count, a street line, content text and a time. It is filled either
 * from a server JSON object or from separate values, with the class marked for table "HotZone"
 * with "_id" as its primary key. toString writes the fields back out as JSON-style text.
 */
package com.torrerio.android.cpmp.entity;

import com.torrerio.android.commons.Mark;
import com.torrerio.android.commons.MarkTable;
import com.torrerio.android.commons.Primary;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Primary("_id")
@MarkTable("HotZone")
public class HotZone implements Serializable {
	/**
	 * Fixed version number for Java serialization of this Serializable class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the raw text only when the JSON constructor is used; other constructors leave it
	 * empty.
	 */
	private String json = "";

	public HotZone() {
	}

	/**
	 * The raw text is kept in json. Keys "_id", "sum", "addr1", "addr2" and "addr3" are
	 * required, or JSONException is thrown. "sum" must hold an integer, or NumberFormatException
	 * is thrown. hot_content and flashtime stay null.
	 */
	public HotZone(String json) throws JSONException {

		this.json = json;

		JSONObject jsonObj = new JSONObject(json);
		// id
		this.setId(jsonObj.getString("_id"));
		// "sum" is read as text and then parsed, so "12" gives a count of 12.
		this.setCount(Integer.parseInt(jsonObj.getString("sum")));
		// street
		this.setStreet(jsonObj.getString("addr1") + " " + jsonObj.getString("addr2") + " " + jsonObj.getString("addr3"));
	}

	private String id;
	private int count;
	private String street;
	private String hot_content;
	private String flashtime;

	/**
	 * Sets every field but json, which stays an empty string.
	 */
	public HotZone(String id, int count, String street, String hot_content,
			String flashtime) {
		super();
		this.id = id;
		this.count = count;
		this.street = street;
		this.hot_content = hot_content;
		this.flashtime = flashtime;
	}

	@Mark("id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Mark("count")
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Mark("street")
	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	@Mark("hot_content")
	public String getHot_content() {
		return hot_content;
	}

	public void setHot_content(String hot_content) {
		this.hot_content = hot_content;
	}

	@Mark("flashtime")
	public String getFlashtime() {
		return flashtime;
	}

	public void setFlashtime(String flashtime) {
		this.flashtime = flashtime;
	}

	/**
	 * For id "7", street "A B C" and count 12 with the other two fields null, this gives
	 * {"_id":"7","street":"A B C","count":"12","hot_content":"null","flashtime":"null"}. The keys
	 * "street" and "count" differ from the "sum" and "addr" keys that the JSON constructor reads.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"_id\":\"").append(getId()).append("\",");
		sb.append("\"street\":\"").append(getStreet()).append("\",");
		sb.append("\"count\":\"").append(getCount() + "").append("\",");
		sb.append("\"hot_content\":\"").append(getHot_content()).append("\",");
		sb.append("\"flashtime\":\"").append(getFlashtime()).append("\"}");

		return sb.toString();
	}
}
