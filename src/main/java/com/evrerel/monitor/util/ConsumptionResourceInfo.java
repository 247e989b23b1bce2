/*
 * Plain holder that the monitor fills for each watched app and sample, then sorts for the report;
 * the setters store values as given and nothing is derived here.
 */
package com.evrerel.monitor.util;

/**
 * One watched app's consumption in one sample: its names, cpu and memory text from top, and the
 * traffic moved since the previous sample. Ordered by program name, the name each report row shows.
 */
public class ConsumptionResourceInfo implements Comparable<ConsumptionResourceInfo> {

	private String processName;//进程名
	private String packageName;//包名
	private String programName;//应用名称
	private String cpu;//如"8%"
	private String memory;//如"20480K"
	private String noramlFlow;//移动网络流量
	private String wifiFlow;//WiFi流量
	/**
	 * Set from the received-bytes counter: with a stored baseline of 1000 and a counter of 1800,
	 * the sample holds 800.
	 */
	private long dischargeup;//收到的流量(Rx)
	private long dischargedown;//发出的流量(Tx)

	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	public String getCpu() {
		return cpu;
	}
	public void setCpu(String cpu) {
		this.cpu = cpu;
	}
	public String getMemory() {
		return memory;
	}
	public void setMemory(String memory) {
		this.memory = memory;
	}
	public void setNoramlFlow(String noramlFlow) {
		this.noramlFlow = noramlFlow;
	}
	public void setWifiFlow(String wifiFlow) {
		this.wifiFlow = wifiFlow;
	}
	public long getDischargeup() {
		return dischargeup;
	}
	public void setDischargeup(long dischargeup) {
		this.dischargeup = dischargeup;
	}
	public long getDischargedown() {
		return dischargedown;
	}
	public void setDischargedown(long dischargedown) {
		this.dischargedown = dischargedown;
	}

	@Override
	public int compareTo(ConsumptionResourceInfo another) {
		return String.valueOf(programName).compareTo(String.valueOf(another.programName));
	}
}
