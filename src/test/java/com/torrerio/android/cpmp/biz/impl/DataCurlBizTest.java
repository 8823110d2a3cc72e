package com.torrerio.android.cpmp.biz.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.cpmp.entity.Problem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The SQLite cache of reports, queried with the where-clauses the lists pass. */
@RunWith(RobolectricTestRunner.class)
public class DataCurlBizTest {

	static Problem row(int i, String category, String status) throws Exception {
		Problem p = new Problem("{\"_id\":\"p" + i + "\",\"uname\":\"u" + (i % 2) + "\",\"text\":\"#市容环境#t" + i
				+ "\",\"flashtime\":\"2024-01-01 10:" + (10 + i) + ":00\",\"status\":\"" + status + "\"}");
		p.setCategory(category);
		return p;
	}

	static ArrayList<String> ids(ArrayList<Problem> ps) {
		ArrayList<String> ids = new ArrayList<String>();
		for (Problem p : ps) {
			ids.add(p.getId());
		}
		return ids;
	}

	@Test
	public void pagesUpsertsAndDraftsAsTheListsQueryThem() throws Exception {
		new File(FileUtils.APP_ROOT, "cpmp.db").delete();
		DataCurlBiz.initData(RuntimeEnvironment.getApplication());
		assertFalse(DataCurlBiz.isHasCacheData(RuntimeEnvironment.getApplication()));

		// server rows as ProblemImpl.getListByJson stores them, and a draft as ProblemSend does
		ArrayList<Problem> rows = new ArrayList<Problem>();
		for (int i = 1; i <= 12; i++) {
			rows.add(row(i, "0", i == 12 ? "1" : "0"));
		}
		DataCurlBiz.updateCacheProblems(rows);
		DataCurlBiz.addProblem(row(13, "101", ""));
		assertTrue(DataCurlBiz.isHasCacheData(RuntimeEnvironment.getApplication()));

		// ProblemsListActivity: newest ten, no draft; then the page older than the last one shown
		ArrayList<String> first = ids(DataCurlBiz.getCacheProblems("", " where category !='101'"));
		assertEquals(10, first.size());
		assertEquals("p12", first.get(0));
		assertEquals("p3", first.get(9));
		assertEquals("[p2, p1]", ids(DataCurlBiz.getCacheProblems("2024-01-01 10:13:00", " and category !='101'")).toString());

		// a row seen again is updated in place, not added twice
		Problem again = row(5, "0", "0");
		again.setCollectSum(7);
		ArrayList<Problem> update = new ArrayList<Problem>();
		update.add(again);
		DataCurlBiz.updateCacheProblems(update);
		ArrayList<Problem> all = DataCurlBiz.getCacheProblems("", "");
		assertEquals(10, all.size());
		assertEquals("p13", all.get(0).getId());
		assertEquals(7, all.get(8).getCollectSum());
		assertEquals("#市容环境#t5", all.get(8).getTag());

		// MyUpList: by user and status, double-quoted values as it writes them
		assertEquals("[p10, p8, p6, p4, p2]", ids(DataCurlBiz.getCacheProblems("", " where uname = "
				+ DatabaseUtils.sqlEscapeString("u0") + " and category !=\"101\" and status = \"0\"")).toString());

		// DraftBox: the draft, which ProblemSend deletes once it is sent
		assertEquals("[p13]", ids(DataCurlBiz.getCacheProblems("", " where category ='101'")).toString());
		assertTrue(DataCurlBiz.isHasDraftBoxData(RuntimeEnvironment.getApplication()));
		DataCurlBiz.deleteProblems("p13");
		// nothing cached reads as null, as the lists test it
		assertNull(DataCurlBiz.getCacheProblems("", " where category ='101'"));
		assertFalse(DataCurlBiz.isHasDraftBoxData(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void userInfoIsUpdatedOnlyFromAListOfUsers() {
		assertTrue(DataCurlBiz.updateUserInfo("[{\"uname\":\"lee\",\"name\":\"李\"}]"));
		assertFalse(DataCurlBiz.updateUserInfo("[{\"name\":\"李\"}]"));
		assertFalse(DataCurlBiz.updateUserInfo("{\"uname\":\"lee\"}"));
	}
}
