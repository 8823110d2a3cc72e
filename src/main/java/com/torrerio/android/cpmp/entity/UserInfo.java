/*
 * Read-only user summary: the constructor takes id, nickname and icon from JSON, and toString
 * writes them back under the same keys, so the text can be passed on and parsed again.
 */
package com.torrerio.android.cpmp.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户列表项：JSON键 uname(id)、name(昵称)、acciconid(头像)
 */
public class UserInfo {
	private String id;
	private String nickName;
	private String icon;

	/**
	 * uname is required and a missing one throws JSONException, while a missing name or acciconid
	 * becomes "" through optString.
	 */
	public UserInfo(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		id = obj.getString("uname");
		nickName = obj.optString("name");
		icon = obj.optString("acciconid");
	}

	public String getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getIcon() {
		return icon;
	}

	/** 与构造方法相同的JSON，即MyEventActivity读取的uinfo格式 */
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("uname", id);
			obj.put("name", nickName);
			obj.put("acciconid", icon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
