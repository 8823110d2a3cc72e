package com.torrerio.jni.file_mgr;

public class FileOperate {

    static {
        // Loaded on class initialization. A missing library raises UnsatisfiedLinkError at first
        // use.
        System.loadLibrary("nativejni"); // 加载.so 库
    }

    /**
     * 获取android中的根目录
     * 
     * @return string 根目录的路径信息
     */
    public static native String getRootPath();

}
