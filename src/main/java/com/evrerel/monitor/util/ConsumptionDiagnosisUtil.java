/*
 * Gathers device health figures for diagnosis: free memory from the activity manager, total memory
 * parsed from /proc/meminfo, battery percentage from the last battery broadcast, and Wi-Fi or
 * general connectivity from the connectivity manager. The methods are static and independent, with
 * no shared state and no required call order.
 */
package com.evrerel.monitor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.FileReader;

public class ConsumptionDiagnosisUtil {
	/**
	 * 剩余内存
	 * 
	 * @param context
	 * @return
	 */
	public static long getAvailMemory(Context context) {
		// A null context yields 0 instead of an exception, so callers cannot tell it apart from a
		// failed lookup.
		if(context == null)
		{
			return 0;
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * 总内存
	 * @param context
	 * @return
	 */
	public static long getTotalMemory(Context context) {
		String meminfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		long initial_memory = 0;
		BufferedReader reader = null;
	    try {
	        reader = new BufferedReader(new FileReader(meminfoPath), 8192);
	        firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

	        fields = firstLine.split("\\s+");

			// The first line reads like "MemTotal: 2048000 kB", so index 1 after the whitespace
			// split is the kilobyte count; 2048000 * 1024L gives 2097152000 bytes, and the long
			// factor keeps the product from overflowing int.
			initial_memory = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			reader.close();

		} catch (Exception e) {
			// Any failure, such as an unreadable file or an empty first line, reports 0.
			return 0;
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return initial_memory;
	}
	
	/**
	 * 获取百分比电量
	 * @return
	 */
	@SuppressWarnings("deprecation")
    public static String getQuantity(Context context) {
		// The phone's last battery state is the sticky ACTION_BATTERY_CHANGED broadcast; without
		// one there are no extras and the level is unknown.
		Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		if (batteryInfoIntent == null) {
			batteryInfoIntent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		}
		int rawlevel = batteryInfoIntent.getIntExtra("level", -1);
		int scale = batteryInfoIntent.getIntExtra("scale", -1);
		int level = -1; // percentage, or -1 for unknown
		if (rawlevel >= 0 && scale > 0) {
			// Example: rawlevel 45 with scale 50 gives 90%; a missing level or scale leaves "-1%".
			level = (rawlevel * 100) / scale;
		}
		return level+"%";
	}
	
	/**
	 * 是否是wifi连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiInfo.isConnected();
	}

	/**
	 * 是否有网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}
}
