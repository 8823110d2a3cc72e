package com.torrerio.android.cpmp.entity;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON texts the entities pass between screens as extras and hidden row text. */
@RunWith(RobolectricTestRunner.class)
public class EntityJsonTest {

	@Test
	public void aDraftReachesProblemSendAsTheJsonItReads() throws Exception {
		// stored as ProblemSend stores a report that failed to send
		Problem draft = new Problem();
		draft.setId("d1");
		draft.setTag("#市容环境#垃圾,cgtp_face03");
		draft.setType("1");
		draft.setImgPath("/sdcard/a.jpg, /sdcard/b.jpg");
		draft.setMediaStr(draft.getImgPath());

		// read back as ProblemSend.onCreate reads its "currentProblem" extra
		JSONObject jObj = new JSONArray("[" + draft.toString() + "]").getJSONObject(0);
		assertEquals("d1", jObj.getString("_id"));
		assertEquals("#市容环境#垃圾,cgtp_face03", jObj.getString("text"));
		assertEquals(1, Integer.parseInt(jObj.getString("type")));
		String[] medias = jObj.getString("medias").split(",");
		assertEquals("/sdcard/b.jpg", medias[1].trim());
	}

	@Test
	public void aServerRowSurvivesTheHiddenRowText() throws Exception {
		Problem p = new Problem("{\"_id\":\"9\",\"uname\":\"u1\",\"name\":\"李\",\"level\":\"2\",\"text\":\"#交通设施#灯坏了\","
				+ "\"medias\":[{\"type\":0,\"id\":\"m1\"}],\"addr\":\"北京市,北京市,海淀区,中关村\",\"state\":1,"
				+ "\"assess\":\"3\",\"collectSum\":4,\"commentSum\":5,\"status\":\"0\"}");
		// the list row parses the media list; EventDetail and the lists rebuild the problem from toString()
		assertEquals("m1", new JSONArray(p.getMediaStr()).getJSONObject(0).getString("id"));
		Problem back = new Problem(p.toString());
		assertEquals(p.toString(), back.toString());
		assertEquals(3, back.getAssess());
		assertEquals("北京市,北京市,海淀区,中关村", back.getAddr());

		// ExpandableList rebuilds the clicked item from its row text; a user row carries the "uinfo" shape
		ExpandableItem item = new ExpandableItem(12, "路灯", "0301", 3);
		ExpandableItem clicked = new ExpandableItem(item.toString());
		assertEquals(12, clicked.getId());
		assertEquals(3, clicked.getParentId());
		assertEquals("0301", clicked.getVal());
		JSONObject uinfo = new JSONObject(new UserInfo("{\"uname\":\"u2\",\"name\":\"王\",\"acciconid\":\"i9\",\"sex\":\"1\"}").toString());
		assertEquals("u2", uinfo.getString("uname"));
		assertEquals("i9", uinfo.getString("acciconid"));
	}
}
