/*
 * Estimates CPU usage as percentages. It samples cumulative tick counters from the Linux
 * /proc/stat file for the whole machine and from /proc/<pid>/stat for one process. The result is
 * the growth in busy or process ticks divided by the growth in total ticks between two samples.
 * Some methods take both samples themselves and sleep in between, which blocks the caller.
 * getCPUProcessRate and getAPPCpuRate instead keep the previous sample in static state and compare
 * it with the next call's sample, so their first call reports usage since the counters started.
 */
package com.evrerel.monitor.util;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class CPUConsumptionUtil {
	/**
	 * Last 'total&process' sample for each pid string, read and replaced by getAPPCpuRate. It is
	 * created only in the constructor and set to null by clear(), so an instance must be
	 * constructed before getAPPCpuRate is called.
	 */
	private static HashMap<String, String> appMap = null;
	/**
	 * Previous 'total&idle' sample kept by getCPUProcessRate; an empty string means there is no
	 * baseline yet.
	 */
	private static String systemInfo = "";
	/**
	 * Holds the result of the last init() call.
	 */
	public static String cpuPercent = "";
	
	public CPUConsumptionUtil(){
		if(appMap == null){
			appMap = new HashMap<String, String>();
		}
	}
	
	public static void init(){
		
		cpuPercent = getCPUProcessRate();
	}
	
	
	/**
	 * Takes two /proc/stat samples interval milliseconds apart and returns the busy share,
	 * 100*(Δtotal-Δidle)/Δtotal. Unlike getCPUProcessRate, it does not clamp the value and does
	 * not touch systemInfo.
	 */
	public static String getCPUProcessRateInterVal( long interval){
		String appinfo = getTotalCpuTimeAndIdle();
		
		float totalCpuTime1 = Float.valueOf(appinfo.split("&")[0]);
		float idle1 = Float.valueOf(appinfo.split("&")[1]);
		SystemClock.sleep(interval);
		appinfo = getTotalCpuTimeAndIdle();
		float totalCpuTime2 = Float.valueOf(appinfo.split("&")[0]);
		float idle2 = Float.valueOf(appinfo.split("&")[1]);
		
		float cpuRate  = 100.0f*(totalCpuTime2 - totalCpuTime1 - (idle2 - idle1))/(totalCpuTime2 - totalCpuTime1);
		
		return DecimalFormatUtil.format3(cpuRate);
	}

	public static String getCPUProcessRate(){
		String totalCpuTime1 = "";
		String totalCpuTime2 = "";
		String systemInfo1 = "";
		String idle1 = "";
		String idle2 = "";
		float cpuRate = 0.0f;
		
		systemInfo1 = getTotalCpuTimeAndIdle();
		
		// With a stored baseline, the rate covers the time since the previous call. For example,
		// previous 1000&600 and current 1200&700 give 100*(200-100)/200 = 50, returned as "50.00".
		if(!"".equals(systemInfo) && systemInfo != null){
			totalCpuTime1 = systemInfo.split("&")[0];
			idle1 = systemInfo.split("&")[1];
			totalCpuTime2 = systemInfo1.split("&")[0];
			idle2 = systemInfo1.split("&")[1];
			float totalCpu1 = Float.valueOf(totalCpuTime1);
			float totalCpu2 = Float.valueOf(totalCpuTime2);
			float idle1i = Float.valueOf(idle1);
			float idle2i = Float.valueOf(idle2);
			cpuRate = 100.0f*(totalCpu2-totalCpu1-(idle2i- idle1i))/(totalCpu2-totalCpu1);
		}
		else{
			// On the first call there is no baseline, so the ratio covers all ticks counted so
			// far.
			systemInfo = systemInfo1;
			float totalCpu1 = Float.valueOf(systemInfo1.split("&")[0]);
			float idle1i = Float.valueOf(systemInfo1.split("&")[1]);
			cpuRate = 100.0f*(totalCpu1-idle1i)/(totalCpu1);
		}
		
		// Values above 100 become 99 and negative values become 0, so the result stays within 0 to
		// 100.
		if(cpuRate > 100.0f){
			cpuRate = 99.0f;
		}
		else if (cpuRate < 0){
			cpuRate = 0.0f;
		}
		
		// The current sample becomes the baseline for the next call.
		systemInfo = systemInfo1;
		return DecimalFormatUtil.format3(cpuRate);
	}
		
	/**
	 * Share of total CPU ticks used by this pid since its previous call. Unlike the other methods,
	 * the result carries a '%' suffix.
	 */
	public static String getAPPCpuRate(int pid){
		String totalCpuTime1 = "";
		String processCpuTime1 = "";
		String totalCpuTime2 = "";
		String processCpuTime2 = "";
		float cpuRate = 0.0f;
		
		String totalCpuTimeandProcessCpuTime1 = appMap.get(String.valueOf(pid));

		if(!"".equals(appMap.get(String.valueOf(pid))) && appMap.get(String.valueOf(pid))!= null){
			totalCpuTime1 = totalCpuTimeandProcessCpuTime1.split("&")[0];
			processCpuTime1 = totalCpuTimeandProcessCpuTime1.split("&")[1];
			String totalCpuTimeandProcessCpuTime2 = getAPPTotalCpuTimeAndProcessCpuTime(String.valueOf(pid));
			appMap.put(String.valueOf(pid), totalCpuTimeandProcessCpuTime2);
			
			totalCpuTime2 = totalCpuTimeandProcessCpuTime2.split("&")[0];
			processCpuTime2 = totalCpuTimeandProcessCpuTime2.split("&")[1];
			
			float total1 = Float.valueOf(totalCpuTime1);
			float total2 = Float.valueOf(totalCpuTime2);
			float process1 = Float.valueOf(processCpuTime1);
			float process2 = Float.valueOf(processCpuTime2);
			
			// getAppCpuTime returns 0 when the stat file can't be read, so "0" is returned instead
			// of a ratio.
			if(process1 == 0 || process2 == 0){
				return "0";
			}
			
			cpuRate = 100.0f*(process2 - process1)/(total2 - total1);
		}
		else{
			// The first call for a pid stores the baseline and reports the process's share of all
			// ticks counted so far.
			String appinfo = getAPPTotalCpuTimeAndProcessCpuTime(String.valueOf(pid));
			appMap.put(String.valueOf(pid), appinfo);
			
			float total = Float.valueOf(appinfo.split("&")[0]);
			float process = Float.valueOf(appinfo.split("&")[1]);
			
			cpuRate = (float)(100.0*process/total);
		}
		
		return DecimalFormatUtil.format3(cpuRate) + "%";
	}
	
	
	/**
	 * Takes a single sample: process ticks over total ticks since the counters started, not a
	 * recent rate.
	 */
	public static String getInstantAPPCPURate(int pid){
		
		long totalCpu1 = getTotalCpuTime();
		long process1 = getAppCpuTime(String.valueOf(pid));
		float data = (float)(100.0*process1/totalCpu1);
		
		return DecimalFormatUtil.format3(data);
	}
	
	/**
	 * Uses pname directly as the /proc directory name. It blocks the caller for 3 seconds between
	 * samples.
	 */
	public static String getAPPCpuRatebyPName(String pname){
		float totalCpu1 = getTotalCpuTime();
		float process1 = getAppCpuTime(pname);
		SystemClock.sleep(3000);
		float totalCpu2 = getTotalCpuTime();
		float process2 = getAppCpuTime(pname);
		
		if(process1 == 0 || process2 == 0){
			return "0";
		}
		
		float data = 100.0f*(process2 - process1)/(totalCpu2 - totalCpu1);
		return DecimalFormatUtil.format3(data);
	}
	
	/**
	 * Same as getAPPCpuRatebyPName, but with a numeric pid.
	 */
	public static String getAPPCpuRatebyPID(int pid){
		float totalCpu1 = getTotalCpuTime();
		float process1 = getAppCpuTime(String.valueOf(pid));
		SystemClock.sleep(3000);
		float totalCpu2 = getTotalCpuTime();
		float process2 = getAppCpuTime(String.valueOf(pid));
		
		if(process1 == 0 || process2 == 0){
			return "0";
		}
		
		float data = 100.0f*(process2 - process1)/(totalCpu2 - totalCpu1);
		return DecimalFormatUtil.format3(data);
	}
	
	
	/**
	 * Samples the calling app's own process. An interrupted sleep is swallowed, so the sampling
	 * window may be shorter than interval.
	 */
	public static String getIntervalProcessCpuRate(long interval){
		float totalCpu1 = getTotalCpuTime();
		float process1 = getAppCpuTime();
		
		try{
			Thread.sleep(interval);   //sleep一段时间之后，进行第二次采样
		}catch(Exception e){
			
		}
		
		float totalCpu2 = getTotalCpuTime();
		float process2 = getAppCpuTime();
		
		float data = 100.0f*(process2-process1)/(totalCpu2-totalCpu1);
		String rate = DecimalFormatUtil.format3(data);
        return rate;
	}
	
	/**
	 * Returns 'total&process' with floats rendered by string concatenation, for example
	 * "12345.0&678.0". getAPPCpuRate splits this on '&' and parses it back with Float.valueOf.
	 */
	public static String getAPPTotalCpuTimeAndProcessCpuTime(String pid){
		float totalCpu1 = getTotalCpuTime();
		float process1 = getAppCpuTime(pid);
		
		return totalCpu1 + "&" + process1;
	}
	
	/**
	 * Reads only the first, aggregate line of /proc/stat, splits it on single spaces and sums the
	 * tokens at indexes 2 through 8. The indexes therefore depend on the exact spacing of that
	 * line. Returns 0 if the read fails.
	 */
	private static long getTotalCpuTime() {
		String[] cpuInfos = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/stat")), 1000);
			String load = reader.readLine();
			reader.close();
			cpuInfos = load.split(" ");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		if(cpuInfos == null)
			return 0 ;
		 
        return Long.parseLong(cpuInfos[2])
                + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5])
                + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
    }

	public static String getTotalCpuTimeAndIdle() {
		String[] cpuInfos = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/stat")), 1000);
			String load = reader.readLine();
			reader.close();
			cpuInfos = load.split(" ");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		if (cpuInfos == null)
			return "0&0";

		long totalCpu = Long.parseLong(cpuInfos[2])
				+ Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
				+ Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5])
				+ Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
		// Index 5 is treated as idle; the same token is also counted in the total above.
		long idle = Long.parseLong(cpuInfos[5]);

		return totalCpu + "&" + idle;
	}
	 
	/**
	 * Uses the current process, found through android.os.Process.myPid().
	 */
	private static long getAppCpuTime(){  
       int pid = android.os.Process.myPid();
       return getAppCpuTime(String.valueOf(pid));
   }
   
   private static long getAppCpuTime(String pid){  
		String[] cpuInfos = null;  
		try {  
			BufferedReader reader = new BufferedReader(new InputStreamReader(  
					new FileInputStream("/proc/" + pid + "/stat")), 1000);  
			String load = reader.readLine();  
			reader.close();  
			cpuInfos = load.split(" ");  
		} catch (IOException ex) {  
			ex.printStackTrace();  
	    }  
		// Sums tokens 13 to 16: user and system ticks plus the waited-for children's user and
		// system ticks, in the proc stat format. A result of 0 signals an unreadable file.
		if (cpuInfos != null && cpuInfos.length >= 16) {
			return Long.parseLong(cpuInfos[13])  
					+ Long.parseLong(cpuInfos[14])  
					+ Long.parseLong(cpuInfos[15])  
					+ Long.parseLong(cpuInfos[16]);
		} else {
			return 0;
		}
	}
	
	/**
	 * Resets the shared static state. Because appMap becomes null, a new instance must be
	 * constructed before the next getAPPCpuRate call.
	 */
	public void clear(){
		if(appMap != null){
			appMap.clear();
			appMap = null;
		}
		systemInfo = "";
		cpuPercent = "";
	}
}
