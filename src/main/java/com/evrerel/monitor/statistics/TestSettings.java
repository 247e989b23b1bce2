/*
 * Keeps process-wide test settings in static fields shared by every caller, with no
 * synchronisation. The task fields are private and reached only through static accessors, which
 * return null until set. OTSVersionName, LanguageCode and the nested MonitorSetting values are
 * public and read directly, as DetailReportManipulate.fillHeader does with OTSVersionName and
 * MonitorSetting.externalIPvalue.
 */
package com.evrerel.monitor.statistics;

import java.util.List;

public class TestSettings {
	
	private static String dataStoreTime;
	private static String writeReportInterval;
	private static String recordInterval;
	private static String postserver;
	private static String fileName;
	private static String taskitemid;
	private static String taskitemname;
	public static String OTSVersionName;
	/**
	 * LanguageManager.init recognises "en" and "zh", and any other code falls back to the language
	 * file with no suffix.
	 */
	public static String LanguageCode = "zh";
	public static final String logVersionName = "_10";
	
	public static String getDataStoreTime() {
		return dataStoreTime;
	}
	
	public static void setDataStoreTime(String dataStoreTime) {
		TestSettings.dataStoreTime = dataStoreTime;
	}

	public static String getWriteReportInterval() {
		return writeReportInterval;
	}
	
	public static void setWriteReportInterval(String writeReportInterval) {
		TestSettings.writeReportInterval = writeReportInterval;
	}

	public static String getRecordInterval() {
		return recordInterval;
	}
	
	public static void setRecordInterval(String recordInterval) {
		TestSettings.recordInterval = recordInterval;
	}

	public static String getPostserver() {
		return postserver;
	}

	public static void setPostserver(String postserver) {
		TestSettings.postserver = postserver;
	}
	public static String getFileName() {
		return fileName;
	}

	public static void setFileName(String fileName) {
		TestSettings.fileName = fileName;
	}
	public static String getTaskitemid() {
		return taskitemid;
	}

	public static void setTaskitemid(String taskitemid) {
		TestSettings.taskitemid = taskitemid;
	}
	public static String getTaskitemname() {
		return taskitemname;
	}

	public static void setTaskitemname(String taskitemname) {
		TestSettings.taskitemname = taskitemname;
	}
		
	public static class MonitorSetting {

		public static String MonitorReportOutputPath="";
	    public static int time=30;
	    public static int MonitorRecordInterval=1;
	    public static int MonitorExecuteFrequency=3;
	    public static int monitor_consumenum=5;
	    public static boolean isfirst=true;
	    public static boolean isvillage=true;
	    public static boolean isdischarge=true;
	    public static boolean isconsum=true;
	    public static boolean isitemconsum=false;
	    public static String externalIP="N/A";
	    /**
	     * fillHeader starts an external IP lookup only when this value is non-null and not "N/A".
	     */
	    public static String externalIPvalue="N/A";
	    /**
	     * Null until assigned, since it has no initializer.
	     */
	    public static List<MonitorConsumeItemInfo> monitor_parkage;
	}	

}
