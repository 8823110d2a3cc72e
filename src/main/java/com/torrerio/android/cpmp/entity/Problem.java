/*
 * Event record that passes between server JSON, the local Problem table and activity intents.
 * Every field starts as an empty string or 0. The JSON constructor overlays only the keys that are
 * present, and toString writes all of them back, so EventDetail can receive the text in an intent
 * and parse it again. The @Mark column names on the getters differ from the JSON keys in places:
 * tag is stored as "tag" but travels as "text", and mediaStr is stored as "mediaStr" but travels
 * as "medias".
 */
package com.torrerio.android.cpmp.entity;

import com.torrerio.android.commons.Mark;
import com.torrerio.android.commons.MarkTable;
import com.torrerio.android.commons.Primary;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题（事件）。JSON键为字段名，以下除外：_id为id，text为tag，medias为mediaStr。
 * toString()写出同样的JSON，构造方法可读回；缺少的键保留默认值。
 */
@Primary("id")
@MarkTable("Problem")
public class Problem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults of "" mean a freshly built object never hands null to callers such as EventDetail,
	 * which call equals, length and trim on these values directly.
	 */
	private String id = "";
	private String uname = "";
	private String name = "";
	private String icon = "";
	/** 文本"null"表示0级，否则"0".."4" */
	private String level = "";
	/** 内容，形如 #话题#内容,cgtp_face01 */
	private String tag = "";
	private String topicId = "";
	private String type = "";
	private String lng = "";
	private String lat = "";
	/** 省,市,区,街道 */
	private String addr = "";
	/** yyyy-MM-dd HH:mm:ss */
	private String flashTime = "";
	/** 服务器数据为[{type:0,id:'...'}]，草稿为本地图片路径 */
	private String mediaStr = "";
	private String imgPath = "";
	private String audioPath = "";
	private String videoPath = "";
	/** "0"列表，"1"我的收藏/上传，"101"草稿 */
	private String category = "";
	private String status = "";
	private String defaultState = "";
	private String from = "";
	private int state;
	private int assess;
	private int collectSum;
	private int commentSum;

	/**
	 * Empty event with every field at its default, to be filled through the setters.
	 */
	public Problem() {
	}

	/**
	 * Each opt call is seeded with the current field value, so a key missing from the JSON keeps
	 * its default, and only malformed JSON text throws. optString renders a JSON number as text,
	 * so "level":3 gives "3", and a JSON null gives the text "null", the same form level uses for
	 * level 0.
	 */
	public Problem(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		id = obj.optString("_id", id);
		uname = obj.optString("uname", uname);
		name = obj.optString("name", name);
		icon = obj.optString("icon", icon);
		level = obj.optString("level", level);
		tag = obj.optString("text", tag);
		topicId = obj.optString("topicId", topicId);
		type = obj.optString("type", type);
		lng = obj.optString("lng", lng);
		lat = obj.optString("lat", lat);
		addr = obj.optString("addr", addr);
		// The key is the lower-case "flashtime" both here and in toString, and the column name
		// matches it.
		flashTime = obj.optString("flashtime", flashTime);
		mediaStr = obj.optString("medias", mediaStr);
		imgPath = obj.optString("imgPath", imgPath);
		audioPath = obj.optString("audioPath", audioPath);
		videoPath = obj.optString("videoPath", videoPath);
		category = obj.optString("category", category);
		status = obj.optString("status", status);
		defaultState = obj.optString("defaultState", defaultState);
		from = obj.optString("from", from);
		// optInt accepts a number or a numeric string such as "1"; a value that cannot be parsed
		// keeps the current field value.
		state = obj.optInt("state", state);
		assess = obj.optInt("assess", assess);
		collectSum = obj.optInt("collectSum", collectSum);
		commentSum = obj.optInt("commentSum", commentSum);
	}

	/** 与Problem(String)相同的JSON；null值的键不写出 */
	@Override
	public String toString() {
		// A field set to null through a setter drops its key because put with a null value removes
		// it. Reading the text back then keeps the default, so that field comes back as "" after a
		// round trip.
		JSONObject obj = new JSONObject();
		try {
			obj.put("_id", id);
			obj.put("uname", uname);
			obj.put("name", name);
			obj.put("icon", icon);
			obj.put("level", level);
			obj.put("text", tag);
			obj.put("topicId", topicId);
			obj.put("type", type);
			obj.put("lng", lng);
			obj.put("lat", lat);
			obj.put("addr", addr);
			obj.put("flashtime", flashTime);
			obj.put("medias", mediaStr);
			obj.put("imgPath", imgPath);
			obj.put("audioPath", audioPath);
			obj.put("videoPath", videoPath);
			obj.put("category", category);
			obj.put("status", status);
			obj.put("defaultState", defaultState);
			obj.put("from", from);
			obj.put("state", state);
			obj.put("assess", assess);
			obj.put("collectSum", collectSum);
			obj.put("commentSum", commentSum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Mark("id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	@Mark("icon")
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Mark("level")
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * Stored under the column "tag" but carried in JSON as "text".
	 */
	@Mark("tag")
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Mark("topicId")
	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	@Mark("type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Mark("lng")
	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	@Mark("lat")
	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	@Mark("addr")
	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	/**
	 * The column name is lower case, unlike the getter and field.
	 */
	@Mark("flashtime")
	public String getFlashTime() {
		return flashTime;
	}

	public void setFlashTime(String flashTime) {
		this.flashTime = flashTime;
	}

	/**
	 * Column "mediaStr" holds the same text that JSON carries under "medias".
	 */
	@Mark("mediaStr")
	public String getMediaStr() {
		return mediaStr;
	}

	public void setMediaStr(String mediaStr) {
		this.mediaStr = mediaStr;
	}

	@Mark("imgPath")
	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	@Mark("audioPath")
	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	@Mark("videoPath")
	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	@Mark("category")
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/** 只由JSON和缓存写入；缓存按status查询 */
	@Mark("status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Mark("defaultState")
	public String getDefaultState() {
		return defaultState;
	}

	public void setDefaultState(String defaultState) {
		this.defaultState = defaultState;
	}

	/** from是SQL关键字，列名用origin */
	@Mark("origin")
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * EventDetail treats state 0 as an event that has not ended. It passes state together with
	 * assess to ProblemImpl.ListViewAdapter.getStateName to get the status text.
	 */
	@Mark("state")
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Mark("assess")
	public int getAssess() {
		return assess;
	}

	public void setAssess(int assess) {
		this.assess = assess;
	}

	/**
	 * EventDetail shows this count and the comment count, and returns both to the list as decimal
	 * text.
	 */
	@Mark("collectSum")
	public int getCollectSum() {
		return collectSum;
	}

	public void setCollectSum(int collectSum) {
		this.collectSum = collectSum;
	}

	@Mark("commentSum")
	public int getCommentSum() {
		return commentSum;
	}

	public void setCommentSum(int commentSum) {
		this.commentSum = commentSum;
	}
}
