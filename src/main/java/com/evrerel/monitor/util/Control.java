/*
 * Mutable record of one sample of readings, held as strings plus a start flag and a list of
 * resource entries. Every field except sinr is public, and the getters and setters read and write
 * those same fields directly, so callers may use either path and see the same value. There is no
 * validation, copying or synchronisation: each setter stores exactly what it is given. Most
 * strings start empty, while localCurrentNet and Resource start null and isstart starts false.
 */
package com.evrerel.monitor.util;

import java.util.List;

public class Control {

	public String ssid="";
	public boolean isstart=false;
	public String time="";
	public String mobilesignel="";
	public String ltesignal = "";
	public String wifisignel="";
	public String discharge2g="";
	public String discharge3g="";
	public String dischargeLte="";
	public String dischargeWifi="";
	public String firstdischarge2g="";
	public String storage="";
	public String cpu="";
	public String quantity="";
	public String gps="";
	public String gpsSpeed="";
	public String lac="";
	public String cid="";
	public String network="";
	public String pci="";
	public String tac="";
	/**
	 * Has no initializer, so it is null rather than empty until setLocalCurrentNet runs. Code that
	 * concatenates or compares it must allow for null.
	 */
	public String localCurrentNet;
	public String getLocalCurrentNet() {
		return localCurrentNet;
	}

	public void setLocalCurrentNet(String localCurrentNet) {
		this.localCurrentNet = localCurrentNet;
	}
	/**
	 * The only private field, so it can be reached only through getSinr and setSinr.
	 */
	private String sinr="";
	public String getSinr() {
		return sinr;
	}

	public void setSinr(String sinr) {
		this.sinr = sinr;
	}
	/**
	 * Read and written through getLoaclIp and setLoaclIp, spelled as the field is.
	 */
	public String loaclIp="";
	public String externalIP="";

	
				
	public String getExternalIP() {
		return externalIP;
	}

	public void setExternalIP(String externalIP) {
		this.externalIP = externalIP;
	}
	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getLtesignal() {
		return ltesignal;
	}

	public void setLtesignal(String ltesignal) {
		this.ltesignal = ltesignal;
	}



	public String getPci() {
		return pci;
	}

	public void setPci(String pci) {
		this.pci = pci;
	}

	public String getTac() {
		return tac;
	}

	public String getLoaclIp() {
		return loaclIp;
	}

	public void setLoaclIp(String loaclIp) {
		this.loaclIp = loaclIp;
	}

	public void setTac(String tac) {
		this.tac = tac;
	}

	public String getGpsSpeed() {
		return gpsSpeed;
	}

	public void setGpsSpeed(String gpsSpeed) {
		this.gpsSpeed = gpsSpeed;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getFirstdischarge2g() {
		return firstdischarge2g;
	}

	public void setFirstdischarge2g(String firstdischarge2g) {
		this.firstdischarge2g = firstdischarge2g;
	}

	public boolean isIsstart() {
		return isstart;
	}

	public void setIsstart(boolean isstart) {
		this.isstart = isstart;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMobilesignel() {
		return mobilesignel;
	}

	public void setMobilesignel(String mobilesignel) {
		this.mobilesignel = mobilesignel;
	}

	public String getWifisignel() {
		return wifisignel;
	}

	public void setWifisignel(String wifisignel) {
		this.wifisignel = wifisignel;
	}

	public String getDischarge2g() {
		return discharge2g;
	}

	public void setDischarge2g(String discharge2g) {
		this.discharge2g = discharge2g;
	}

	public String getDischarge3g() {
		return discharge3g;
	}

	public void setDischarge3g(String discharge3g) {
		this.discharge3g = discharge3g;
	}

	public String getDischargeLte() {
		return dischargeLte;
	}

	public void setDischargeLte(String dischargeLte) {
		this.dischargeLte = dischargeLte;
	}

	public String getDischargeWifi() {
		return dischargeWifi;
	}

	public void setDischargeWifi(String dischargeWifi) {
		this.dischargeWifi = dischargeWifi;
	}
	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getLac() {
		return lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}
	/**
	 * Null until setResource runs. setResource keeps the caller's list reference, so later changes
	 * to that list show through getResource.
	 */
	public List<ConsumptionResourceInfo> Resource;
	public List<ConsumptionResourceInfo> getResource() {
		return Resource;
	}

	public void setResource(List<ConsumptionResourceInfo> resource) {
		Resource = resource;
	}

}
