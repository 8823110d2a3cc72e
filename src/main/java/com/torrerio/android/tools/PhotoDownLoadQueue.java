/*
 * Downloads images from URLs on one background daemon thread and saves them under basePath.
 * addTask wraps each URL and its callback in a single-entry map, appends it to the queue and wakes
 * the worker. run waits on the queue's monitor while it is empty, then polls one task at a time
 * and hands it to work. work calls download, which derives a file name from the URL, streams the
 * body to disk and returns the file, then reports success or error through the callback.
 */
package com.torrerio.android.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 处理一般下载图片的需求，下载图片，并将其放入指定的文件夹中。
 * 
 */
public class PhotoDownLoadQueue implements Runnable {

    //单例模式
    private static PhotoDownLoadQueue instance = new PhotoDownLoadQueue();

    //存放下载请求的队列 (thread-safe, as the worker checks and polls it outside the lock)
    private Queue<Map<String, PhotoDownLoadCallBack>> queue = new ConcurrentLinkedQueue<Map<String, PhotoDownLoadCallBack>>();

    // 保存路径
    private static final String basePath = "/sdcard/test/photos/";

    /**
     * 私有构造函数，初始化，并启动线程
     */
    private PhotoDownLoadQueue() {
        // Runs while the static instance field is initialized, so the first use of the class
        // creates the directory and starts the worker.
        start();
    }

    /**
     * 单例模式
     * 
     * @return
     */
    public static PhotoDownLoadQueue getInstance() {
        return instance;
    }

    /**
     * 添加当前下载的任务。一般需要传入一个图片的路径，
     * 以及一个接口PhotoDownLoadCallBack的实现，对应不同情况的回调。
     * 
     * @param pathName
     *            表示一个需要下载的图片的路径
     * @param photoDownLoadCallBack
     *            一个下载的回调接口
     */
    public void addTask(String pathName,
            PhotoDownLoadCallBack photoDownLoadCallBack) {
        // Adding and notifying under the queue's lock pairs with the worker's wait, so a task
        // added while the worker is idle wakes it. A repeated URL is queued again, because each
        // call gets its own map.
        synchronized (queue) {
            // 定义一个map，放入队列。
            Map<String, PhotoDownLoadCallBack> map = new HashMap<String, PhotoDownLoadCallBack>();
            // 放入下载的数据。
            map.put(pathName, photoDownLoadCallBack);
            queue.add(map); // 放入队列尾部
            queue.notify(); // 唤醒等待中的下载线程
        }
    }

    /**
     * 开始当前线程,判断当前目录是否存在，如果不存在就创建该目录，并启动线程。
     */
    private void start() {
        // 判断当前存放照片的目录是否存在。
        File file = new File(basePath);
        if (!file.exists()) {
            file.mkdirs(); // 创建当前目录
        }

        Thread thread = new Thread(this);
        // Daemon, so the endless loop does not on its own keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 实现线程的运行
     */
    @Override
    public void run() {
        while (true) {
            synchronized (queue) {
                // An if rather than a loop: after waking, or after an interrupt that is only
                // printed, the unlocked isEmpty check below decides whether there is work.
                if (queue.isEmpty()) {
                    try {
                        queue.wait();// 空的，就让当前线程进入等待
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 判断当前队列是否有需要处理的。
            if (!queue.isEmpty()) {

                // 判断当前队列是否为空，如果不为空，就poll
                Map<String, PhotoDownLoadCallBack> task = queue.poll();
                work(task);
            }
        }
    }

    /**
     * 循环使用entrySet，取出当前map中的内容并下载。
     * 
     * @param task
     */
    private void work(Map<String, PhotoDownLoadCallBack> task) {

        // 先将当前图片下载下来。
        for (Map.Entry<String, PhotoDownLoadCallBack> entry : task.entrySet()) {

            // 取出当前路径
            String relativePath = entry.getKey();

            PhotoDownLoadCallBack photoDownLoadCallBack = entry.getValue();

            try {
                // 使用download(relativePath)下载图片。
                File file = download(relativePath);
                // 下载的图片回调
                if ((file != null) && (photoDownLoadCallBack != null)) {
                    photoDownLoadCallBack.success(file);
                }
            } catch (Exception e) {
                // IO failures, and exceptions thrown by success itself, land here and are reported
                // through error with the original URL.
                e.printStackTrace();
                // 错误的回调，字符串的位置是下载的URL地址
                if (photoDownLoadCallBack != null) {
                    // Wrapped so that an error callback that throws cannot end the worker thread's
                    // loop.
                    try {
                        photoDownLoadCallBack.error(relativePath);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 将发送过来的路径下载至本地，同时返回本地的文件对象
     * 
     * @param relativePath
     * @return
     * @throws IOException
     */
    private File download(String relativePath) throws IOException {

        File file = null;

        // 如果参数信息有误，就直接返回当前的文件为null
        if ((relativePath == null) || (relativePath.length() == 0)) {
            // return---> file。
            return file;
        }

        String pathName = parseFileName(relativePath);
        if (pathName == null) {
            return file;
        }

        InputStream inputStream = new URL(relativePath).openStream();

        // 文件名加上我们需要存储的地址的basePath——> "/sdcard/test/photos/"
        file = new File(basePath + pathName);

        if (!file.exists()) {
            // An existing file with the same name is reused, and FileOutputStream overwrites it
            // from the start.
            file.createNewFile(); // 创建文件
        }

        OutputStream outputStream = new FileOutputStream(file);

        try {
            byte buffer[] = new byte[512];
            int len; // 每次读取的长度，最大512。
            // read()每次读取时，会返回当次的长度，-1表示读完。
            while ((len = inputStream.read(buffer)) != -1) {
                // Only len bytes are written, because the last read may fill less than the
                // 512-byte buffer.
                outputStream.write(buffer, 0, len);
            }
        } finally {
            closeIO(inputStream, outputStream);// 完成了后，还要关闭流
        }

        return file;
    }

    /**
     * 关闭输入输出流，忽略关闭时的IO异常
     */
    private void closeIO(InputStream inputStream, OutputStream outputStream) {
        try {
            inputStream.close();
        } catch (IOException e) {

        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * 解析至服务区的文件路径，最终返回响应的文件名
     * 
     * @param wholePathName
     *            所要解析的文件地址
     * @return String 文件对应的名字，附带着后缀名
     */
    private String parseFileName(String wholePathName) {
        String locationPathName = null;
        // 直接用lastIndexOf去找就行，这样的话，不用去考虑其他因素，比如路径长度等
        int postion = wholePathName.lastIndexOf("/");
        if (postion != -1) {
            locationPathName = wholePathName.substring(postion);
            // 处理掉没后缀的图片，默认使用.jpg。
            if ((locationPathName.length() <= 0)
                    || (locationPathName.indexOf(".") <= 0)) {
                locationPathName += ".jpg";
            }
        }
        return locationPathName;
    }
}
