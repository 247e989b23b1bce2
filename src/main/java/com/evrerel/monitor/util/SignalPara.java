/*
 * Plain text holder filled elsewhere and printed as the report header's network rows; nothing is
 * parsed or checked here.
 */
package com.evrerel.monitor.util;

/**
 * The report header's signal cells for network 1 and 2: cell, standard, signal strength and SINR,
 * all as text.
 */
public class SignalPara {

	/**
	 * Cell identity text per network; when the phone gives none they hold "--/--", as the test
	 * with a 3G data network and no GSM cell shows.
	 */
	private String cell1;
	private String cell2;
	private String net1standard;
	private String net2standard;
	/**
	 * Strength and SINR text, "N/A" without a reading, as getSignalPara leaves them when no signal
	 * has arrived.
	 */
	private String rssi1;
	private String rssi2;
	private String sinr1;
	private String sinr2;

	public String getCell1() {
		return cell1;
	}
	public void setCell1(String cell1) {
		this.cell1 = cell1;
	}
	public String getCell2() {
		return cell2;
	}
	public void setCell2(String cell2) {
		this.cell2 = cell2;
	}
	public String getNet1standard() {
		return net1standard;
	}
	public void setNet1standard(String net1standard) {
		this.net1standard = net1standard;
	}
	public String getNet2standard() {
		return net2standard;
	}
	public void setNet2standard(String net2standard) {
		this.net2standard = net2standard;
	}
	public String getRssi1() {
		return rssi1;
	}
	public void setRssi1(String rssi1) {
		this.rssi1 = rssi1;
	}
	public String getRssi2() {
		return rssi2;
	}
	public void setRssi2(String rssi2) {
		this.rssi2 = rssi2;
	}
	public String getSinr1() {
		return sinr1;
	}
	public void setSinr1(String sinr1) {
		this.sinr1 = sinr1;
	}
	public String getSinr2() {
		return sinr2;
	}
	public void setSinr2(String sinr2) {
		this.sinr2 = sinr2;
	}
}
