/*
 * Application subclass that, at startup, creates a Baidu LocationClient, registers a fix listener
 * and a proximity notifier on it, and installs a crash handler. Each non-null fix updates the
 * shared App coordinates and is formatted into a string passed to the ChangeHandler given through
 * setCallBack. POI results go to logMsg instead, which keeps the last string and shows it in mTv
 * when that view is set. Entering the notify radius makes NotifyLister vibrate the device.
 */
package com.torrerio.android.tools;

import android.app.Application;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.torrerio.android.commons.App;
import com.torrerio.android.commons.SmCrashHandler;

/**
 * 项目的百度地图定位类
 * 
 */
public class LocationUtil extends Application {

    /**
     * Public so other code can reach the client; it stays null until onCreate has run.
     */
    public LocationClient mLocationClient = null;
    public MyLocationListenner myListener = new MyLocationListenner();
    public NotifyLister mNotifyer = null;
    public Vibrator mVibrator;
    public TextView mTv;
    private String mData;
    /**
     * Receives each formatted fix; it is null until setCallBack is called, and fixes that arrive
     * before then are not delivered.
     */
    ChangeHandler mChangeHandler = null;

    @Override
    public void onCreate() {
        /***
         * 初始化定位sdk，建议在Application中创建
         */
        mLocationClient = new LocationClient(this);
        // 注册定位监听
        mLocationClient.registerLocationListener(myListener);
        mNotifyer = new NotifyLister();
        mNotifyer.SetNotifyLocation(42.03249652949337, 113.3129895882556, 3000,
                "gps");// 4个参数代表要位置提醒的点的坐标，具体含义依次为：纬度，经度，距离范围，坐标系类型
        mLocationClient.registerNotify(mNotifyer);
        SmCrashHandler smCrashHandler = SmCrashHandler.getInstance();
        /* 在此注册异常处理器 */
        smCrashHandler.init(getApplicationContext());
        super.onCreate();
        Log.d("locSDK_Demo1", "... Application onCreate... pid="
                + android.os.Process.myPid());
    }

    /**
     * 实现实位回调监听
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            if (location != null) {
                // App.x holds longitude and App.y latitude, as every reader uses them. They are
                // updated on every non-null fix, even when no handler is set.
                App.x = location.getLongitude();
                App.y = location.getLatitude();
                // Builds a string like {lat:<lat>,lon:<lon>,addr:'<parts>'}, with unquoted keys
                // and the address in single quotes; 256 is only the starting capacity.
                StringBuffer sb = new StringBuffer(256);
                sb.append("{lat:");
                sb.append(location.getLatitude());
                sb.append(",");
                sb.append("lon:");
                sb.append(location.getLongitude());
                sb.append(",");
                sb.append("addr:'");
                String strProvince = location.getProvince();
                // 直辖市不重复输出省份
                if (("北京市".equals(strProvince)) || ("天津市".equals(strProvince))
                        || ("重庆市".equals(strProvince))
                        || ("上海市".equals(strProvince))) {
                    // For the four municipalities the province is skipped, so province 上海市 yields
                    // addr 'city,district,street'. Any other province, including null, yields
                    // 'province,city,district,street', and a null province appears as the text
                    // null.
                    sb.append(location.getCity() + "," + location.getDistrict()
                            + "," + location.getStreet());
                } else {
                    sb.append(location.getProvince() + "," + location.getCity()
                            + "," + location.getDistrict() + ","
                            + location.getStreet());
                }
                sb.append("'}");
                // Without a handler the string is built and then dropped.
                if (mChangeHandler != null) {
                    mChangeHandler.callback(sb.toString());
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            // A null POI result is ignored; otherwise its coordinates and full address string are
            // shown through logMsg and never sent to mChangeHandler.
            if (poiLocation == null) {
                return;
            } else {
                double latitude = poiLocation.getLatitude();
                double longitude = poiLocation.getLongitude();
                String addrStr = poiLocation.getAddrStr();
                logMsg("{lat:" + latitude + ",lon:" + longitude + ",addr:'"
                        + addrStr + "'}");
            }
        }
    }

    /**
     * 显示请求字符串
     * 
     * @param str
     */
    public void logMsg(String str) {
        // Any exception from setText is printed and swallowed, so it never reaches the location
        // callback that called logMsg.
        try {
            mData = str;
            if (mTv != null)
                mTv.setText(mData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class NotifyLister extends BDNotifyListener {
        @Override
        public void onNotify(BDLocation mlocation, float distance) {
            // mVibrator must be assigned before a notification arrives. Each notification
            // vibrates for 1000 ms.
            mVibrator.vibrate(1000);
        }

    }

    /**
     * 用来及时返回定位结果
     * 
     */
    public static interface ChangeHandler {
        public void callback(String data);
    }

    /**
     * 设置返回结果的接口
     * 
     * @param handler
     */
    public void setCallBack(ChangeHandler handler) {
        // Replaces any earlier handler; passing null stops delivery of later fixes.
        mChangeHandler = handler;
    }
}
