package com.torrerio.android.tools;

import java.io.File;

/**
 * 定义个两个方法，区分正确错误的处理 也可以在里面，再定义个类，处理回调回来的结果。
 * 
 */
public interface PhotoDownLoadCallBack {

    /** 出现错误的回调方法 */
    public void error(String pathName);

    /**
     * 成功的回调方法
     * 
     * @param file
     *            可能有的人，需要获取已经下载图片的文件。所以在这儿传入
     */
    public void success(File file);

}
