/*
 * Loads a flat list of category items once, on first use of the class, from the JSON array text
 * returned by ExpandableDao.findAllNative, and answers tree queries over it in memory. Each item
 * records its parent id, so findByParentId returns one level of children, while findById and
 * findNameByVal scan the list from both ends.
 */
package com.torrerio.android.cpmp.biz;

import android.content.Context;

import cgt.jni.dao.ExpandableDao;

import com.torrerio.android.cpmp.entity.ExpandableItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableNative {
  static ArrayList<ExpandableItem> expandableItemList = new ArrayList<ExpandableItem>();
  static int id = 0;

  // 从本地库读取全部分类项（JSON数组）
  static {
      // A missing val becomes an empty string so that findNameByVal can trim it; a JSONException
      // stops the loop and keeps the items read so far.
      String jsonData = ExpandableDao.findAllNative();
      try {
          JSONArray jsonArray = new JSONArray(jsonData);
          for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject jsonObj = jsonArray.getJSONObject(i);
              expandableItemList.add(new ExpandableItem(jsonObj.getInt("id"), jsonObj.getString("name"),
                      jsonObj.has("val") ? jsonObj.getString("val") : "", jsonObj.getInt("parentId")));
          }
      } catch (JSONException e) {
          e.printStackTrace();
      }
  }

  static void init(Context context) {
  }

  /**
   * Returns a new list, empty when no item has that parent, in the order of the loaded array.
   */
  public static ArrayList<ExpandableItem> findByParentId(int parentId) {
      ArrayList<ExpandableItem> items = new ArrayList<ExpandableItem>();
      for (ExpandableItem item : expandableItemList) {
          if (item.getParentId() == parentId) {
              items.add(item);
          }
      }
      return items;
  }

  // 从两端同时查找
  public static ExpandableItem findById(int id) {
      // i moves forward and j moves back until they cross, checking two items per pass. With five
      // items, the pairs (0,4), (1,3) and (2,2) are checked; if the id sits at both 1 and 4, index
      // 4 wins. An empty list returns null.
      int j = expandableItemList.size() - 1;
      for (int i = 0; i <= j; i++, j--) {
          if (expandableItemList.get(i).getId() == id) {
              return expandableItemList.get(i);
          }
          if (expandableItemList.get(j).getId() == id) {
              return expandableItemList.get(j);
          }
      }
      return null;
  }

  // 从两端同时查找
  public static ExpandableItem findNameByVal(String val) {
      // val must be non-null, since trim is called on it; matching ignores surrounding spaces.
      int j = expandableItemList.size() - 1;
      for (int i = 0; i <= j; i++, j--) {
          if (expandableItemList.get(i).getVal().trim().equals(val.trim())) {
              return expandableItemList.get(i);
          }
          if (expandableItemList.get(j).getVal().trim().equals(val.trim())) {
              return expandableItemList.get(j);
          }
      }
      return null;
  }

  protected native String findByParentIdNative(int parentId);

}
