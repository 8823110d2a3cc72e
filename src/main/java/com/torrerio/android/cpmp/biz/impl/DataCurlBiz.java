/*
 * Caches Problem records in a local SQLite store through one static SqliteHelp and answers paged
 * reads from it. initData builds that DAO once, and it must run, directly or through
 * isHasCacheData or isHasDraftBoxData, before the read, write and delete methods, which use
 * problemDao without a null check. Each query result is kept in the static problems field, which
 * all callers share. Each method prints and swallows the exceptions it catches, so callers see
 * only false, the previous list or no effect.
 */
package com.torrerio.android.cpmp.biz.impl;

import android.content.Context;

import com.torrerio.android.commons.BeanUtil;
import com.torrerio.android.commons.SqliteHelp;
import com.torrerio.android.cpmp.entity.Problem;
import com.torrerio.android.cpmp.entity.User;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据缓存处理
 */
public class DataCurlBiz{
	
	private static SqliteHelp<User> userDao;
	private static SqliteHelp<Problem> problemDao = null;
	private static User user = new User();
	private static ArrayList<Problem> problems;
	private static Problem problem;

	public static void initData(Context context) {
		problem = new Problem();
		try {
			// The DAO is created on the first call only, so contexts passed later are ignored; the
			// problem field is reset on every call.
			if (problemDao == null) {
				problemDao = new SqliteHelp<Problem>(context, Problem.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否有缓存数据
	 * @param context
	 * @return
	 */
	public static boolean isHasCacheData(Context context) {
		boolean isHas = false;
		try {
			initData(context);
			// An empty where reads the whole table; the result is true only when at least one row
			// comes back.
			problems = problemDao.findByWhere("");
			if (problems != null && problems.size() > 0) {
				isHas = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isHas;
	}
	
	/**
	 * 判断是否有草稿箱数据
	 * @param context
	 * @return
	 */
	public static boolean isHasDraftBoxData(Context context){
		boolean isHas = false;
		try {
			initData(context);
			problems = problemDao.findByWhere(" where category =\"101\"");
			if (problems != null && problems.size() > 0) {
				isHas = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isHas;
	}

	/**
	 * 获取缓存数据
	 * @param flashtime
	 * @param where
	 * 
	 * @return
	 */
	public static ArrayList<Problem> getCacheProblems(String flashtime,
			String where) {
		// An empty flashtime asks for the first page, the 10 newest rows. Otherwise the page holds
		// the 10 newest rows whose flashtime is less than the given one, so passing the last row's
		// flashtime fetches the next page.
		if ("".equals(flashtime)) {
			// 获取第一页缓存数据
			try {
				// Here where comes first, so it must be empty or begin with its own where clause.
				problems = problemDao.findByWhere(where
						+ " order by flashtime desc limit 10");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// Here where follows the flashtime test, so it must be empty or add a further
			// condition starting with and.
			try {
				// 获取早于flashtime的缓存数据
				problems = problemDao.findByWhere(" where flashtime < \""+flashtime+"\" "+where
						+ " order by flashtime desc limit 10");
				
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		// If the query threw, this is the list left by the last successful query, not null.
		return problems;
	}
	
	/**
	 * 更新缓存
	 * 
	 * @param problemlist
	 */
	public static void updateCacheProblems(ArrayList<Problem> problemlist) {
		// Upserts by id: an existing row is updated, otherwise one is created. A failure on one
		// item is printed and the loop moves on; a null list throws here before any row is
		// touched.
		for (int i = 0; i < problemlist.size(); i++) {
			try {
				// 查询该数据是否存在
				if (problemDao.findById(problemlist.get(i).getId()) != null) {
					problemDao.update(problemlist.get(i));
				} else {
					problemDao.create(problemlist.get(i));
				}
			} catch (IllegalAccessException e) {

				e.printStackTrace();
			} catch (InstantiationException e) {

				e.printStackTrace();
			} catch (ClassNotFoundException e) {

				e.printStackTrace();
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (InvocationTargetException e) {

				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void addProblem(Problem problem){
		try {
			problemDao.create(problem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateProblem(Problem problem){
		try {
			problemDao.update(problem);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteProblems(String id){
		try {
			problemDao.delete(id);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新用户信息
	 * 
	 * @param jsonUserInfo
	 * @return
	 */
	public static boolean updateUserInfo(String jsonUserInfo) {
		boolean isSuccess = false;

		if (BeanUtil.isJSON(jsonUserInfo)) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(jsonUserInfo);

				userDao = new SqliteHelp<User>(User.class);

				int len = jsonArray.length();

				// Each element overwrites the static user's name, so for elements with uname a
				// then b the user ends with b. A missing uname key throws and returns false after
				// earlier names were set; an empty array returns true.
				for (int i = 0; i < len; i++) {

					JSONObject jObj = jsonArray.getJSONObject(i);
					user.setUname(jObj.getString("uname"));

				}
				
				isSuccess = true;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}
}
