/*
 * One shared instance, created on the first GetInstance call, over ten native template calls into
 * nativejni: five getters return strings, and the five add, update and delete calls return ints,
 * including adding or removing a column on a template.
 */
package cgt.jni.dao;

/**
 * @ClassName: Template
 * @Description: 模板管理器
 * 
 */
public class Template {

	private static Template templateMgr_Native = null;

	private Template() {
	}

	public static Template GetInstance() {
		if (templateMgr_Native == null) {
			templateMgr_Native = new Template();
		};
		return templateMgr_Native;
	}

	// 获得本地模板列表
	public native String getAllTemplate();

	// 获取本地差天 消息模板
	public native String getAllTemplateColumn();

	// 获取模板信息
	public native String getTemplateInfo(int type);

	public native int addTemplate(String name, String content);

	public native int updateTemplate(int type, String name, String content);

	public native int deleteTemplat(int type);

	/**
	 * Takes the same two int arguments as addColumnToTemplate below.
	 */
	public native int deleteColumnToTemplate(int type, int temcType);

	public native int addColumnToTemplate(int type, int temcType);

	public native String getTemplateColumn(int id);

	public native String getEventTemplate(int id_Event);
	static {
		System.loadLibrary("nativejni");
	}

}
