package cgt.jni.business;

/**
 * @ClassName: PartEventNative
 * 
 */
public class PartEventNative {

	/*
	 * 部件信息批量更新接口
	 * 
	 * @param data 更新部件信息
	 * @return 批量更新结果
	 */
	public static native String batchUpdate(String data);

	/**
	 * @Description: 解密
	 * @param sourcePath
	 * @param targetPath
	 * @return
	 */
	public static native int deFile(String sourcePath, String targetPath);

	/**
	 * @Description: 返回解密结果
	 * @return
	 */
	public static native int ret();
	static {
		// All methods are static, so no instance is needed. ret reports the decryption outcome, so
		// read it after deFile.
		System.loadLibrary("nativejni");
	}
}
