/*
 * Plain holder for signal strength, cell ID and network type, each as a string, kept separately
 * for the data network and the voice network. Every field has a matching getter and setter that
 * store and return the value unchanged, with no validation or conversion.
 */
package com.evrerel.monitor.util;

public class NetworkInfo {
	
	private String datanetworksignal;//数据网络无线信号强度
	private String voicenetworksignal;//语音网络无线信号强度
	private String datanetworkcell;//数据网络基站ID
	private String voicenetworkcell;//语音网络基站ID
	private String datanetworktype;//数据网络类型
	private String voicenetworktype;//语音网络类型
	
	
	/**
	 * No constructor or initializer sets the fields, so each getter returns null until its setter
	 * has been called.
	 */
	public String getDatanetworksignal() {
		return datanetworksignal;
	}
	public void setDatanetworksignal(String datanetworksignal) {
		this.datanetworksignal = datanetworksignal;
	}
	public String getVoicenetworksignal() {
		return voicenetworksignal;
	}
	public void setVoicenetworksignal(String voicenetworksignal) {
		this.voicenetworksignal = voicenetworksignal;
	}
	public String getDatanetworkcell() {
		return datanetworkcell;
	}
	public void setDatanetworkcell(String datanetworkcell) {
		this.datanetworkcell = datanetworkcell;
	}
	public String getVoicenetworkcell() {
		return voicenetworkcell;
	}
	public void setVoicenetworkcell(String voicenetworkcell) {
		this.voicenetworkcell = voicenetworkcell;
	}
	public String getDatanetworktype() {
		return datanetworktype;
	}
	public void setDatanetworktype(String datanetworktype) {
		this.datanetworktype = datanetworktype;
	}
	public String getVoicenetworktype() {
		return voicenetworktype;
	}
	public void setVoicenetworktype(String voicenetworktype) {
		this.voicenetworktype = voicenetworktype;
	}
	
	

}
