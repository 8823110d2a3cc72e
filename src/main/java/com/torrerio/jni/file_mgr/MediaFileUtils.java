/*
 * Converts between files and Base64 text through the nativejni library, with Java checks before
 * each native call. Encoding needs an existing, readable file or throws FileNotFoundException.
 * Decoding returns false for null or blank arguments, removes any existing output file, then lets
 * the native code write it.
 */
package com.torrerio.jni.file_mgr;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaFileUtils {
    static {
        System.loadLibrary("nativejni"); // 加载.so 库
    }

    /**
     * 对指定的文件进行base64编码
     * 
     * @param encodeFile 待编码文件
     * @return string base64编码
     * 
     * @throws FileNotFoundException
     *             文件不存在或不可读时抛出异常
     */
    public static String encodeBase64(String encodeFile)
            throws FileNotFoundException {
        File file = new File(encodeFile);
        if (file.exists() && file.canRead()) {
            return encodeNative(encodeFile);
        }
        throw new FileNotFoundException("文件不存在");
    }

    /**
     * 解码Base64编码，生成本地文件
     * 
     * @param base64 base64编码内容
     * @param outPath 本地文件保存路径
     * @return 参数有效并已执行解码时返回true
     */
    public static boolean decodeBase64(String base64, String outPath) {
        if ((base64 == null) || "".equals(base64.trim())) {
            return false;
        }
        if ((outPath == null) || "".equals(outPath.trim())) {
            return false;
        }
        File file = new File(outPath);
        if (file.exists()) {// 当前文件已经存在。
            file.delete(); // 先删除掉当前文件。
        }
        decodeNative(base64, outPath);
        // True only means the arguments passed and the native call returned, because the native
        // side reports no outcome.
        return true;
    }

    private static native String encodeNative(String file);

    private static native void decodeNative(String base64, String outPath);

}
