package cgt.jni.business;

/**
 * @ClassName: MapMgr
 * @Description: 地图管理器
 * 
 */
public class MapMgr {
	/**
	 * getPositionDesc takes longitude before latitude, both as Strings, so the caller decides how
	 * the numbers are formatted.
	 */
	private static MapMgr map_Native = null;

	private MapMgr() {
	}

	public static MapMgr GetInstance() {
		if (map_Native == null) {
			map_Native = new MapMgr();
		}
		return map_Native;
	}

	/**
	 * @Description: 查询经纬度描述
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	public native String getPositionDesc(String longitude, String latitude);

	static {
		System.loadLibrary("nativejni");
	}
}
