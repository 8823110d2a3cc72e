package com.torrerio.android.tools;

/**
 * 图片搜索的回调图片搜索完成
 * 
 */
public interface PhotoSearchCallBack {
    /** 结束搜索 */
    public void finish();

    /**
     * 成功 这儿的参数意为。图片搜索服务请求图层时，返回的pathName。
     * 获取完整路径的话，需要拼装上服务器的路径地址。
     * @param pathName
     */
    public void success(String pathName);
}
