/*
 * Holds a category entry that points to its parent through parentId. Fields are set only by the
 * two constructors and there are no setters, so an item never changes once built. That also means
 * the JSON text from toString rebuilds an equal set of values.
 */
package com.torrerio.android.cpmp.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类项。toString()的JSON（id、name、val、parentId）可由ExpandableItem(String)读回
 */
public class ExpandableItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String val;
	private int parentId;

	public ExpandableItem(int id, String name, String val, int parentId) {
		this.id = id;
		this.name = name;
		this.val = val;
		this.parentId = parentId;
	}

	/**
	 * Uses the strict getters, so a missing key throws JSONException instead of leaving a default.
	 */
	public ExpandableItem(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		id = obj.getInt("id");
		name = obj.getString("name");
		val = obj.getString("val");
		parentId = obj.getInt("parentId");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVal() {
		return val;
	}

	public int getParentId() {
		return parentId;
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		// Putting a null name or val removes that key, so the text leaves it out and the String
		// constructor then fails on it.
		try {
			obj.put("id", id);
			obj.put("name", name);
			obj.put("val", val);
			obj.put("parentId", parentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
