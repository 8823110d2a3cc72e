/*
 * Activity that exercises the application's data and business singletons with fixed test inputs.
 * Each singleton is fetched once into a public static field when the class loads, and every method
 * here calls into those shared objects or into singletons fetched on the spot. The JSON string
 * fields are the sample payloads that some of these methods hand to the task, part and outbox
 * calls. At startup only the history query runs, and its result replaces the screen as text; every
 * other method must be called from elsewhere to run.
 */
package curl.jni;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cgt.jni.business.BDataUpdate;
import cgt.jni.business.BTask;
import cgt.jni.business.BXmlMgr;
import cgt.jni.business.BZFTask;
import cgt.jni.business.DBTask;
import cgt.jni.business.LogMgr;
import cgt.jni.business.MapMgr;
import cgt.jni.business.SocketMgr;
import cgt.jni.business.UserMgr;
import cgt.jni.dao.Config;
import cgt.jni.dao.Control;
import cgt.jni.dao.KPTask;
import cgt.jni.dao.MySmsDao;
import cgt.jni.dao.Part;
import cgt.jni.dao.SingnIn;
import cgt.jni.dao.Task;
import cgt.jni.dao.Template;
import cgt.jni.dao.ThemeDao;
import cgt.jni.dao.Version;
import cgt.jni.dao.ZFTask;

import com.torrerio.android.cpmp.R;

/**
 * Each static field below is filled when the class is first loaded, so the singletons exist before
 * onCreate runs. Since the fields are public and static, any code can reach the same instances as
 * main.<field>. Reassigning a field here changes what every later caller sees.
 */
public class main extends Activity {
	/**
	 * The field types share one GetInstance() pattern, and this class only reads the returned
	 * objects.
	 */
	public static Config config_Native = Config.GetInstance();
	public static UserMgr login_Native = UserMgr.GetInstance();
	public static Task task_Native = Task.GetInstance();
	public static BTask btask_Native = BTask.GetInstance();
	public static Template template_Native = Template.GetInstance();
	public static SocketMgr socket_Native = SocketMgr.GetInstance();
	public static SingnIn singnIn = SingnIn.GetInstance();
	public static MapMgr map_native = MapMgr.GetInstance();
	public static Part part_native = Part.GetInstance();
	public static KPTask kpTask_native = KPTask.GetInstance();
	public static BZFTask enTask_native = BZFTask.GetInstance();
	public static ZFTask zfTask = ZFTask.GetInstance();
	public static Version version = Version.GetInstance();
	public static BDataUpdate bdata = BDataUpdate.GetInstance();
	public static BXmlMgr bxml = BXmlMgr.GetInstance();
	public static DBTask dbTask = DBTask.GetInstance();
	public static LogMgr log_Native = LogMgr.GetInstance();
	
	
	/**
	 * Sample payload for CaseUp with type 1. It is a JSON array of objects keyed by eid, etcid and
	 * eElementValue. Most values are plain strings, but the etcid 6 entry holds a nested array
	 * with x, y, p and partNum keys.
	 */
	String Caseup = "[{\"eid\":\"10385\",\"etcid\":\"1\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"10385\",\"etcid\":\"2\",\"eElementValue\":\"2\"},"
			+ "{\"eid\":\"10385\",\"etcid\":\"3\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"10385\",\"etcid\":\"6\",\"eElementValue\": [{\"x\":\"21299.507823358865\",\"y\":\"10644.92429398481\",\"p\":\"\",\"partNum\":\"\"}] },"
			+ "{\"eid\":\"10385\",\"etcid\":\"8\",\"eElementValue\":\"859\"},"
			+ "{\"eid\":\"10385\",\"etcid\":\"9\",\"eElementValue\":\"0\"},"
			+ "{\"eid\":\"10385\",\"etcid\":\"11\",\"eElementValue\":\"2011-11-08 14:58:07\"},"
			+ "{\"eid\":\"10385\",\"etcid\":\"15\",\"eElementValue\":\"2011-11-08 14:58:07\"},"
			+ "{\"eid\":\"10385\",\"etcid\":\"21\",\"eElementValue\":\"10385\"}]";
	/**
	 * Request-style sample in which each object also carries an eeid. Here two entries use etcid
	 * 16, so anything that keys on etcid alone sees both.
	 */
	String jsonreq = "[{\"eeid\":\"281\",\"eElementValue\":[{\"picture\":\"/sdcard/cgt_data_support/photos/catoon.jpg\"}],\"etcid\":\"4\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"282\",\"eElementValue\":[{\"x\":\"11232.222\",\"y\":\"2332.333\",\"p\":\"地址\",\"partNum\":\"0\"}],\"etcid\":\"6\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"283\",\"eElementValue\":\"20110405333\",\"etcid\":\"7\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"284\",\"eElementValue\":\"858\",\"etcid\":\"8\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"285\",\"eElementValue\":\"0\",\"etcid\":\"9\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"286\",\"eElementValue\":\"1\",\"etcid\":\"10\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"287\",\"eElementValue\":\"1\",\"etcid\":\"12\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"288\",\"eElementValue\":\"1\",\"etcid\":\"13\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"289\",\"eElementValue\":\"1\",\"etcid\":\"14\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"290\",\"eElementValue\":\"2011-08-2610:30:32\",\"etcid\":\"11\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"290\",\"eElementValue\":\"2011-08-2610:30:32\",\"etcid\":\"15\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"291\",\"eElementValue\":\"描述\",\"etcid\":\"16\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"292\",\"eElementValue\":\"0\",\"etcid\":\"17\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"293\",\"eElementValue\":\"0\",\"etcid\":\"18\",\"eid\":\"20110805333\"},"
			+ "{\"eeid\":\"294\",\"eElementValue\":\"dddfsdfsdf\",\"etcid\":\"16\",\"eid\":\"20110805333\"}]";
	/**
	 * Task sample mixing two eid values, with the picture entry under a different eid from the
	 * rest. Its coordinate values are preceded by tab characters, which JSON allows as whitespace
	 * between tokens.
	 */
	String myTask = "[{\"eid\":\"20110805333\",\"etcid\":\"4\",\"eElementValue\":[{\"picture\":\"/sdcard/database/2.jpg\"}]},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"6\",\"eElementValue\":[{\"x\":\t\"11232.222\",\"y\":\t\"2332.333\",\"p\":\t\"地址\",\"partNum\":\"0\"}]},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"7\",\"eElementValue\":\"20110405333\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"8\",\"eElementValue\":\"237\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"9\",\"eElementValue\":\"2\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"10\",\"eElementValue\":\"2\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"12\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"13\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"14\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"15\",\"eElementValue\":\"0\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"16\",\"eElementValue\":\"描述\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"17\",\"eElementValue\":\"0\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"18\",\"eElementValue\":\"未处理\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"19\",\"eElementValue\":\"0\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"16\",\"eElementValue\":\"dddfsdfsdf\"}]";
	/**
	 * Same shape as myTask, except that the etcid 9 and 10 values are "1" here where myTask has
	 * "2".
	 */
	String myTask1 = "[{\"eid\":\"20110805333\",\"etcid\":\"4\",\"eElementValue\":[{\"picture\":\"/sdcard/database/2.jpg\"}]},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"6\",\"eElementValue\":[{\"x\":\t\"11232.222\",\"y\":\t\"2332.333\",\"p\":\t\"地址\",\"partNum\":\"0\"}]},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"7\",\"eElementValue\":\"20110405333\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"8\",\"eElementValue\":\"237\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"9\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"10\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"12\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"13\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"14\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"15\",\"eElementValue\":\"0\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"16\",\"eElementValue\":\"描述\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"17\",\"eElementValue\":\"0\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"18\",\"eElementValue\":\"未处理\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"19\",\"eElementValue\":\"0\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"16\",\"eElementValue\":\"dddfsdfsdf\"}]";
	/**
	 * Part upload sample. Its first object has no eeid while the others do, so a reader of this
	 * array must tolerate a missing eeid.
	 */
	String partUp = "[{\"eElementValue\":\"0\",\"etcid\":\"23\",\"eid\":\"805333\"},"
			+ "{\"eeid\":\"3\",\"eElementValue\":\"805333\",\"etcid\":\"21\",\"eid\":\"805333\"},"
			+ "{\"eeid\":\"288\",\"eElementValue\":\"1\",\"etcid\":\"2\",\"eid\":\"805333\"},"
			+ "{\"eeid\":\"289\",\"eElementValue\":\"1\",\"etcid\":\"3\",\"eid\":\"805333\"},"
			+ "{\"eeid\":\"2\",\"eElementValue\":[{\"x\":\"11232.222\",\"y\":\"2332.333\",\"p\":\"地址\",\"partNum\":\"0\"}],\"etcid\":\"6\",\"eid\":\"805333\"},"
			+ "{\"eeid\":\"4\",\"eElementValue\":\"858\",\"etcid\":\"8\",\"eid\":\"805333\"},"
			+ "{\"eeid\":\"290\",\"eElementValue\":\"2011-08-26 10:30:32\",\"etcid\":\"11\",\"eid\":\"805333\"},"
			+ "{\"eeid\":\"291\",\"eElementValue\":\"描述\",\"etcid\":\"16\",\"eid\":\"805333\"},"
			+ "{\"eeid\":\"293\",\"eElementValue\":\"2222121111\",\"etcid\":\"22\",\"eid\":\"805333\"},"
			+ "{\"eeid\":\"292\",\"eElementValue\":\"0\",\"etcid\":\"17\",\"eid\":\"805333\"}]";
	/**
	 * Sample list whose picture value (etcid 4) is a quoted string holding bracketed text, not a
	 * nested JSON array. One entry also carries a different eid, so the array is not uniform on
	 * eid.
	 */
	String KP = "[{\"eeid\":\"3\",\"eid\":\"20110011111\",\"etcid\":\"28\",\"eElementValue\":\"未央区\"},"
			+ "{\"eeid\":\"10\",\"eid\":\"20110011111\",\"etcid\":\"15\",\"eElementValue\":\"0\"},"
			+ "{\"eeid\":\"4\",\"eid\":\"20110011111\",\"etcid\":\"29\",\"eElementValue\":\"迎泽大街\"},"
			+ "{\"eeid\":\"5\",\"eid\":\"20110011111\",\"etcid\":\"30\",\"eElementValue\":\"滨河路\"},"
			+ "{\"eeid\":\"8\",\"eid\":\"20110011111\",\"etcid\":\"12\",\"eElementValue\":\"1\"},"
			+ "{\"eeid\":\"4\",\"eElementValue\":\"858\",\"etcid\":\"8\",\"eid\":\"805333\"},"
			+ "{\"eeid\":\"9\",\"eid\":\"20110011111\",\"etcid\":\"13\",\"eElementValue\":\"3\"},"
			+ "{\"eeid\":\"12\",\"eid\":\"20110011111\",\"etcid\":\"14\",\"eElementValue\":\"5\"},"
			+ "{\"eeid\":\"14\",\"eid\":\"20110011111\",\"etcid\":\"4\",\"eElementValue\":\"[{picture:a.jpg}]\"},"
			+ "{\"eeid\":\"15\",\"eid\":\"20110011111\",\"etcid\":\"5\",\"eElementValue\":\"0\"},"
			+ "{\"eeid\":\"16\",\"eid\":\"20110011111\",\"etcid\":\"6\",\"eElementValue\":[{\"x\":\"11232.222\",\"y\":\"2332.333\",\"p\":\"地址\",\"partNum\":\"0\"}]},"
			+ "{\"eeid\":\"1\",\"eid\":\"20110011111\",\"etcid\":\"10\",\"eElementValue\":\"0\"},"
			+ "{\"eeid\":\"2\",\"eid\":\"20110011111\",\"etcid\":\"21\",\"eElementValue\":\"20110011111\"},"
			+ "{\"eeid\":\"6\",\"eid\":\"20110011111\",\"etcid\":\"31\",\"eElementValue\":\"2011-10-15 12:30:00\"},"
			+ "{\"eeid\":\"7\",\"eid\":\"20110011111\",\"etcid\":\"32\",\"eElementValue\":\"2011-10-30 18:30:00\"},"
			+ "{\"eeid\":\"11\",\"eid\":\"20110011111\",\"etcid\":\"16\",\"eElementValue\":\"这是本地获取的考评任务一号\"}]";
	/**
	 * Part payload sent by PartMgr through CaseUp with type 6. The x and y values are in exponent
	 * notation, so any parser of these coordinates has to accept that form.
	 */
	String PART = "[{\"eid\":\"10340\",\"etcid\":\"1\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"10340\",\"etcid\":\"2\",\"eElementValue\":\"2\"},"
			+ "{\"eid\":\"10340\",\"etcid\":\"3\",\"eElementValue\":\"3\"},"
			+ "{\"eid\":\"10340\",\"etcid\":\"4\",\"eElementValue\":[{\"picture\":\"/sdcard/cgt_data_support/photos/20110928142824.jpg\"}]},"
			+ "{\"eid\":\"10340\",\"etcid\":\"6\",\"eElementValue\": [{\"x\":\"6.908080921690005E33\",\"y\":\"3.3508547133418067E34\",\"p\":\"\",\"partNum\":\"\"}] },"
			+ "{\"eid\":\"10340\",\"etcid\":\"8\",\"eElementValue\":\"237\"},"
			+ "{\"eid\":\"10340\",\"etcid\":\"9\",\"eElementValue\":\"0\"},"
			+ "{\"eid\":\"10340\",\"etcid\":\"10\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"10340\",\"etcid\":\"11\",\"eElementValue\":\"2011-10-19 21:02:52\"},"
			+ "{\"eid\":\"10340\",\"etcid\":\"15\",\"eElementValue\":\"2011-10-19 21:02:52\"},"
			+ "{\"eid\":\"10340\",\"etcid\":\"21\",\"eElementValue\":\"10340\"}]";
	/**
	 * Sample with etcid values 38 to 53 alongside the shared ones, all under one eid except the
	 * picture entry.
	 */
	String zfTask1 = "[{\"eid\":\"20110405333\",\"etcid\":\"38\",\"eElementValue\":\"大类\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"39\",\"eElementValue\":\"小类\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"40\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"43\",\"eElementValue\":\"0\"},"
			+ "{\"eid\":\"20110805333\",\"etcid\":\"4\",\"eElementValue\":[{\"picture\":\"/sdcard/database/2.jpg\"}]},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"6\",\"eElementValue\":[{\"x\":\t\"11232.222\",\"y\":\t\"2332.333\",\"p\":\t\"地址\",\"partNum\":\"0\"}]},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"16\",\"eElementValue\":\"描述\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"21\",\"eElementValue\":\"20110405333\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"8\",\"eElementValue\":\"237\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"10\",\"eElementValue\":\"1\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"11\",\"eElementValue\":\"2011-11-03 22:13:34\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"15\",\"eElementValue\":\"2011-11-03 22:13:34\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"45\",\"eElementValue\":\"门店名称\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"47\",\"eElementValue\":\"电话01\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"52\",\"eElementValue\":\"10\"},"
			+ "{\"eid\":\"20110405333\",\"etcid\":\"53\",\"eElementValue\":\"处罚描述\"}]";
	/**
	 * Startup entry point, and the only place in this class that runs a test on its own.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// This layout is shown only briefly, because the TextView set at the end of this method
		// replaces it as the content view.
		setContentView(R.layout.about_us);
		// Built in code rather than taken from the layout, so it is independent of about_us.
		TextView tv = new TextView(this);
		testhistory();
		// testhistory is also called on the line above with its result ignored. Only this second
		// call's result is displayed.
		Object dt = testhistory();
		// String concatenation turns a null result into "OK---null" and any other object into its
		// toString() text.
		tv.setText("OK---"+dt);
		// Replaces the whole content view, so views from about_us are no longer on screen.
		setContentView(tv);

		
	}
	/**
	 * Reads the unread count first and discards it, then returns the contact record fetched with
	 * id 1.
	 */
	private Object SmsTest(){
		MySmsDao dao = MySmsDao.GetInstance();
		dao.getUnreadSmsCount();
		return dao.getConInfoById(1);
	}
	/**
	 * Returns whatever deletePackageInfo reports for the fixed package name passed to it.
	 */
	private Object ThemeTest(){
		return ThemeDao.GetInstance().deletePackageInfo("com.torrerio.theme.yellow");
	}
	/**
	 * Passes a user name, a record id and an opinion text, in that order, to the supervision call.
	 */
	public void dbProces(){
		dbTask.taskSupervisor("测试用户", "20111100000178", "新督办意见");
	}
	/**
	 * Calls getAllVersion first, then runs DataUpdate for the types 0, 1 and 2 with the same id
	 * "859". The program update comes last.
	 */
	public void CateUpdate(){
		version.getAllVersion();
		bdata.DataUpdate(0, "859");
		bdata.DataUpdate(1, "859");
		bdata.DataUpdate(2, "859");
		// print adds no newline, so this output runs on into whatever is printed next on standard
		// output.
		System.out.print("++++++++" + bdata.ProgramUpdate(1, "859"));
	}
	/**
	 * Passes an id and a place name, in that order, to the detail query.
	 */
	public void Enforce(){
		enTask_native.getMDDetail("859", "雁塔");
	}
	/**
	 * Fetches tasks for one user with flag 0, then that user's whole history.
	 */
	public void KPMgr(){
		kpTask_native.getTask("kaopingyuan", 0);
		kpTask_native.getAllHistory("kaopingyuan");
	}
	/**
	 * Submits the PART payload first, so the history calls that follow can include it. They then
	 * read all history, each of the two flags, and a time-bounded window of 60.
	 */
	public void PartMgr(){
		btask_Native.CaseUp(6, PART);
		part_native.getAllHistory();
		part_native.getHistory(1);
		part_native.getHistory(0);
		part_native.getHistoryByTime(60);
	}
	/**
	 * Media lookup for one record id. The returned value is ignored.
	 */
	public void GetMedia(){
		btask_Native.getMedia("20110900000017");
	}
	/**
	 * Coordinates are passed as strings, not numbers.
	 */
	public void map(){
		map_native.getPositionDesc("100.00", "102.221");
	}
	/**
	 * Queries the same id with flag 0 and then flag 1, so both result sets are requested one after
	 * the other.
	 */
	public void getTask(){
		task_Native.getTask("859", 0);
		task_Native.getTask("859", 1);
	}
	/**
	 * Deletes one task by id first, then everything. This leaves no tasks, so after deleteAllTask
	 * the single delete has no visible effect.
	 */
	public void deleteTask(){
		task_Native.deleteTask("20110405335");
		task_Native.deleteAllTask();
	}
	/**
	 * Connects only when getState() reports a value other than 0. A state of 0 makes this method
	 * do nothing.
	 */
	public void connect(){
		if (socket_Native.getState() != 0) {
			socket_Native.Connect("192.168.0.18", 8090);
		}
	}
	public void sendTask(){
		btask_Native.CaseUp(1, Caseup);
	}
	/**
	 * Passes the login result code straight through to the caller unchanged.
	 */
	public int login(){
		return login_Native.login("858", "<password>");
	}
	/**
	 * Reads the control setting for 1 and then for 0. Both results are discarded.
	 */
	public void controlTest(){
		Control controlMgr = Control.GetInstance();
		controlMgr.getControl(1);
		controlMgr.getControl(0);
	}
	/**
	 * Refers to the static singleton through the class name. This is the same object an
	 * unqualified singnIn would give. The path upload and the sign-in use different ids but the
	 * same coordinates.
	 */
	public void SingnInTest(){
		main.singnIn.pathUpLoad("223.333", "333.222", "858", 0);
		main.singnIn.singnIn("223.333", "333.222", "859", 0);
	}
	/**
	 * Looks up one configuration key. The value found is not kept.
	 */
	public void configTest(){
		config_Native.getValueConfigration("ServiceAddress");
	}
	/**
	 * Builds its own outbox payload locally instead of using the class fields. The payload has the
	 * same eid, etcid and eElementValue shape as jsonreq.
	 */
	public void OutBox(){
		String task = "[{\"eeid\":\"281\",\"eElementValue\":[{\"picture\":\"/sdcard/database/2.jpg\"}],\"etcid\":\"4\",\"eid\":\"20110805333\"},"
				+ "{\"eeid\":\"282\",\"eElementValue\":[{\"x\":\"11232.222\",\"y\":\"2332.333\",\"p\":\"地址\",\"partNum\":\"0\"}],\"etcid\":\"6\",\"eid\":\"20110805333\"},"
				+ "{\"eeid\":\"283\",\"eElementValue\":\"20110405333\",\"etcid\":\"7\",\"eid\":\"20110805333\"},"
				+ "{\"eeid\":\"284\",\"eElementValue\":\"237\",\"etcid\":\"8\",\"eid\":\"20110805333\"},"
				+ "{\"eeid\":\"285\",\"eElementValue\":\"1\",\"etcid\":\"9\",\"eid\":\"20110805333\"},"
				+ "{\"eeid\":\"286\",\"eElementValue\":\"1\",\"etcid\":\"10\",\"eid\":\"20110805333\"},"
				+ "{\"eeid\":\"287\",\"eElementValue\":\"1\",\"etcid\":\"12\",\"eid\":\"20110805333\"},"
				+ "{\"eeid\":\"288\",\"eElementValue\":\"1\",\"etcid\":\"13\",\"eid\":\"20110805333\"},"
				+ "{\"eeid\":\"289\",\"eElementValue\":\"1\",\"etcid\":\"14\",\"eid\":\"20110805333\"},"
				+ "{\"eeid\":\"290\",\"eElementValue\":\"2011-08-2610:30:32\",\"etcid\":\"15\",\"eid\":\"20110805333\"},"
				+ "{\"eeid\":\"291\",\"eElementValue\":\"描述\",\"etcid\":\"16\",\"eid\":\"20110805333\"},"
				+ "{\"eeid\":\"292\",\"eElementValue\":\"0\",\"etcid\":\"17\",\"eid\":\"20110805333\"},"
				+ "{\"eeid\":\"293\",\"eElementValue\":\"未处理\",\"etcid\":\"18\",\"eid\":\"20110805333\"},"
				+ "{\"eeid\":\"294\",\"eElementValue\":\"dddfsdfsdf\",\"etcid\":\"16\",\"eid\":\"20110805333\"}]";
		// The reads run before the send, so they reflect the outbox as it was before this call
		// adds to it.
		task_Native.getHistoryTask("20110805333", 2);
		task_Native.getOutBoxTask(0);
		task_Native.getOutBoxTask(1);
		task_Native.getOutBoxTask(2);
		// Sends the local payload with type 2, the same flag that was just read back with
		// getOutBoxTask(2).
		btask_Native.sendOutBoxTask(task, 2);
	}
	/**
	 * onCreate shows this method's result, so changes here alter what appears on screen.
	 */
	public Object testhistory(){
		task_Native.getHistoryByTime(7,"888" ,0);
		// The first call uses flag 0 and is discarded. Only the flag 1 result for the same range
		// and id is returned.
		return task_Native.getHistoryByTime(7,"888" ,1);
	}
	public void template(){
		template_Native.getEventTemplate(7);
	}
	/**
	 * Writes a line and then asks for the log location. The path is not kept.
	 */
	public void logMgr(){
		log_Native.writeLog("log test!");
		log_Native.getLogPath();
	}
}
