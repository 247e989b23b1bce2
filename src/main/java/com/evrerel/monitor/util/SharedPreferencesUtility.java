/*
 * Forwards reads and writes of a stored string to SharedPreferencesHelper; getAppFlow passes the
 * uid with a fixed "0/0" argument, while updateAppFlow passes key and value unchanged.
 */
package com.evrerel.monitor.util;

import android.content.Context;

/**
 * SharedPreferences操作 
 *
 */
public class SharedPreferencesUtility {
	 
    /*
     * 获取配置内容
     */
    public static String getAppFlow(Context context, String uid) {
    	return SharedPreferencesHelper.getSharedPreferences(context, uid, "0/0");
    }
    
    /*
     * 更新配置信息
     */
    public static void updateAppFlow(Context context, String key, String value) {
    	SharedPreferencesHelper.setEditor(context, key, value);
    }
    
}
