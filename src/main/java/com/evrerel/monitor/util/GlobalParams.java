/*
 * Holds app-wide settings: static monitor timing values and flags, fixed server and report-path
 * constants, and a lazily created singleton carrying screen and table sizes. The server IP is
 * derived from the server address string rather than stored separately.
 */
package com.evrerel.monitor.util;

import android.os.Environment;

public class GlobalParams {

	public static boolean discharge = false;
	public static boolean isfinish = false;
	private static GlobalParams instance = null;
	private long appStartTime = 0L;
	private float screenWidth = 800f; // 手机屏幕宽度，默认为800
	private float screenHeight = 480f; // 手机屏幕高度，默认为480
	private boolean isCheckNewVersion = true; // 是否检查新版本
	private float tableCellWidth; // 表格每个格子的宽度
	private float tableCellHeight; // 表格每个格子的高度

	public static int MonitorRecordInterval = 3; 				//monitor间隔时间
	public static String MonitorExecuteTime = "";
	public static int MonitorExecuteFrequency = 3;
	private static final String SERVER_ADDRESS = "http://203.0.113.10:8484/oController";//服务器地址
	public static final String UPLOAD_IP = "203.0.113.20";//服务器IP
	public static final String UPLOAD_PORT = "9000";//服务器端口
	public static final String OTS_REPORT_DIR = "/ots/detail_report"; //测试结果存放目录
	public static final String OTS_TAG = "OTSAPPLOG"; // 测试插件tag
	public static final String OTS_PATH = Environment.getExternalStorageDirectory()+"/ots/";


	/**
	 * 获取实例
	 */
	public synchronized static GlobalParams getInstance(){

		// Synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {

			instance = new GlobalParams();
		}

		return instance;
	}

	public static String getServerAddress(){

		return SERVER_ADDRESS;
	}

	public static String getServerIP(){

		String temp = "";
		String[] t = getServerAddress().split("//");

		temp = t[1].split("/")[0];

		return temp.split(":")[0];

	}
}
