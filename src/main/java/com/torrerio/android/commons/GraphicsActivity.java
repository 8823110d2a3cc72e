package com.torrerio.android.commons;

import android.app.Activity;

/**
 * 绘图界面的基类（ScrawlView继承它）
 */
public class GraphicsActivity extends Activity {
}
