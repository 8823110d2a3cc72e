/*
 * Requests a case file's handling history from the server and turns the reply into records.
 * findAllTransactProcessInfo escapes the user and task ids into an XML request and posts it with
 * SmRedirect. A bare numeric reply is mapped to a status code; any other reply goes through init,
 * which sets the shared static pull parser that the parse loop reads. findBoxResponseInfo and
 * findBoxTaskInfoById only return what the static fields currently hold.
 */
package com.torrerio.android.cpmp.biz;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.cpmp.biz.impl.TransactProcessInfo;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BoxDao extends Activity  {

	private static XmlPullParserFactory m_factory = null;
	private static XmlPullParser xpp = null;
	private static BoxResponseInfo boxResponseInfo = null;
	//存储boxTaskInfo的TaskID和boxTaskInfo的Map
	private static Map<String,BoxTaskInfo> boxTaskInfoMaps = new HashMap<String, BoxTaskInfo>();
	/**
	 * Parses and formats the history's BeginDate and EndDate values to the second, on a 24-hour
	 * clock.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat df2=new SimpleDateFormat("yyyy-MM-dd");
	private static String [] start_end_time = new String[2];
	
	
	
	/**
	 * 初始化
	 */
    private static void init(String xmlStr) {
        // Builds a new parser over the given text on each call; a parser error is printed and not
        // rethrown.
        try {
    		m_factory = XmlPullParserFactory.newInstance();
			xpp = m_factory.newPullParser();
			xpp.setInput(new StringReader(xmlStr));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
    }
	
	public static BoxResponseInfo findBoxResponseInfo(){
		
		return boxResponseInfo;
	}
	
	public static BoxTaskInfo findBoxTaskInfoById(String id){
		
		// HashMap.get returns null for an id not in the map.
		return boxTaskInfoMaps.get(id);
	}
	
	
	    /**
	     * The result is an Object: Integer 1 or 2 for a status, or a List of TransactProcessInfo
	     * for an XML reply, so callers must check its type.
	     */
	    public static Object findAllTransactProcessInfo(String httpUrl,String uid, String tid) {

	        // Values are escaped because they sit inside quoted attributes. For example, uid a"b
	        // becomes UserName="a&quot;b".
	        String request = "<Request T=\"210\" T1=\"2\" UserName =\""
	                + escapeXml(uid) + "\" TaskID=\"" + escapeXml(tid) + "\" />";

	        // T and T1 travel both as form fields and inside the request XML sent under CONTENT.
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("T", "210"));
	        params.add(new BasicNameValuePair("T1", "2"));
	        params.add(new BasicNameValuePair("CONTENT", "" + request));
	        String ideaStr = SmRedirect.post(httpUrl, params);
	        Object value = null;
	        System.err.println("ideaStr" + ideaStr);

	        // 无返回时为2；非xml返回值为1时返回1，为2、-3、-2、-1时返回2
	        if (ideaStr == null) {
	            value = 2;
	        } else {
	            // A reply of "-2", for example, fails isXml, parses to -2 and returns 2.
	            if (!isXml(ideaStr)) {
	                // 判断是否为“操作成功”
	                if (Integer.parseInt(ideaStr) == 1) {
	                    return 1;
	                }
	                if (Integer.parseInt(ideaStr) == 2
	                        || Integer.parseInt(ideaStr) == -3
	                        || Integer.parseInt(ideaStr) == -2
	                        || Integer.parseInt(ideaStr) == -1) {
	                    return 2;
	                }
	            }

	            // Must run before the loop, which reads the static xpp that init replaces.
	            BoxDao.init(ideaStr);
	            List<TransactProcessInfo> ideaInfoList = new ArrayList<TransactProcessInfo>();
	            // The list is returned even when no List element appears or parsing stops early,
	            // so it holds whatever entries were read before that point.
	            value = ideaInfoList;

	            int eventType = 0;
	            try {
	                eventType = xpp.getEventType();
	                while (eventType != XmlPullParser.END_DOCUMENT) {
	                    switch (eventType) {
	                    // Only start tags whose trimmed name is List make a record; every other
	                    // tag, and all end and text events, are skipped. Attributes are read with
	                    // an empty namespace.
	                    case XmlPullParser.START_TAG: {
	                        // 将过程信息解析添加到list中
	                        if ("List".equals(xpp.getName().trim())) {
	                            // A missing TaskName, Managers, HandleDesc or HandleStatus
	                            // attribute yields null, which is stored as it is.
	                            TransactProcessInfo ideaInfo = new TransactProcessInfo();
	                            ideaInfo.setTransactName(xpp.getAttributeValue("",
	                                    "TaskName"));
	                            ideaInfo.setTransactPerson(xpp
	                                    .getAttributeValue("", "Managers"));
	                            ideaInfo.setTransactIdea(xpp.getAttributeValue("",
	                                    "HandleDesc"));
	                            String BeginDate;
	                            String EndDate;
	                            // Parsing and then formatting with the same pattern rewrites the
	                            // dates into zero-padded fields. If BeginDate fails or is missing,
	                            // neither time is set; if only EndDate does (a step still in
	                            // progress has none), the start time is kept.
	                            try {
	                                BeginDate = df.format((df.parse((xpp
	                                        .getAttributeValue("", "BeginDate")))));
	                                ideaInfo.setTransactStartTime(BeginDate);
	                                EndDate = df.format((df.parse((xpp
	                                        .getAttributeValue("", "EndDate")))));
	                                ideaInfo.setTransactEndTime(EndDate);
	                            } catch (ParseException e) {
	                                e.printStackTrace();
	                            } catch (NullPointerException e) {
	                                e.printStackTrace();
	                            }
	                            ideaInfo.setTransactStatus(xpp.getAttributeValue("",
	                                    "HandleStatus"));
	                            ideaInfoList.add(ideaInfo);
	                        }
	                        break;
	                    }
	                    }
	                    eventType = xpp.next();
	                }
	            } catch (XmlPullParserException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return value;
	    }
		
	  
	  //验证是否为xml字符串
	  public static boolean isXml(String s){
		  // Same test as BoxBiz.isXml: trimmed text that starts with < and ends with >.
		  return s != null && s.trim().startsWith("<") && s.trim().endsWith(">");
	  }

	  //转义xml属性值中的特殊字符
	  private static String escapeXml(String s){
		  if (s == null) {
			  return null;
		  }
		  // & is replaced first so that the entities added after it are not escaped again; with &
		  // last, "<" would end up as "&amp;lt;".
		  return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				  .replace("\"", "&quot;").replace("'", "&apos;");
	  }
}
