/*
 * Holder filled per sample; the summary takes peaks and averages of cpu and ram, so cpu "10%" and
 * "25%" give a peak of 25%, and ram 40 and 61 give a peak of 61%.
 */
package com.evrerel.monitor.util;

/**
 * The whole phone's consumption in one sample: traffic since the previous sample, CPU text such as
 * "8%" and RAM use in percent.
 */
public class Resource {

	private long fluxup;//上行流量
	private long fluxdown;//下行流量
	private String cpu;//CPU占用
	private int ram;//内存占用百分比

	public long getFluxup() {
		return fluxup;
	}
	public void setFluxup(long fluxup) {
		this.fluxup = fluxup;
	}
	public long getFluxdown() {
		return fluxdown;
	}
	public void setFluxdown(long fluxdown) {
		this.fluxdown = fluxdown;
	}
	public String getCpu() {
		return cpu;
	}
	public void setCpu(String cpu) {
		this.cpu = cpu;
	}
	public int getRam() {
		return ram;
	}
	public void setRam(int ram) {
		this.ram = ram;
	}
}
