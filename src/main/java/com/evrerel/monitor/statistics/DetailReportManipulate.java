/*
 * Base class for report writers that share one header record describing the device, network and
 * app state at a moment. A subclass is built with a Context and calls fillHeader to load the
 * header from Build, the Wi-Fi service, telephony helpers, the given signal snapshot and
 * LanguageManager strings. It then writes through gb2312Write and implements flush, reset and
 * readDetailFile. The header is one mutable object kept for the life of the instance and
 * overwritten field by field, so a field that fillHeader does not set keeps its earlier value.
 * LanguageManager must be initialised before fillHeader runs, or its getString calls fail on the
 * null Properties.
 */
package com.evrerel.monitor.statistics;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.evrerel.monitor.LanguageManager;
import com.evrerel.monitor.util.ConsumptionDiagnosisUtil;
import com.evrerel.monitor.util.GlobalParams;
import com.evrerel.monitor.util.SignalPara;
import com.evrerel.monitorlibrary.util.UtilInterfaceMethod;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public abstract class DetailReportManipulate {
	protected Context mcontext;
	/**
	 * Created once in the constructor and never replaced. fillHeader never writes quantity or
	 * mobilesignel, so those keep their initial empty strings.
	 */
	public header mheader;
	public static final String tag = "DetailReportManipulate";
	
	/**
	 * Inner and non-static, so each instance belongs to its enclosing report object. Fields
	 * without an initializer (systemtype, cpu and the net, rssi, sinr and cell values) are null
	 * until fillHeader runs.
	 */
	public class header{
		public String time="";
		public String model="";
		public String firmware="";
		public String gps ="";
		public String gpsSpeed = "";//GPS速度
		public String network = "";
		/**
		 * Stays at this default when there is no Wi-Fi service or no connection info.
		 */
		public String network_name = "CMCC/CMNET";
		public String server="";
		public String localIp="";
		public String publicIp = "";
		public String macAddr = "";
		public String operation = "";
		public String OTSVersionName = "";
		public String systemtype;					//系统类型
		public String mobileVersion;				//手机版本号
		public String currentVersion;				//当前的版本号
		public String imei = "";					//IMEI
		public String resolution="";					//手机分辨率
		public String baseVersion="";				//基带版本号
		public String storage="";					//手机运存容量
		public String quantity="";					//运存数量
		public String coreVersion="";				//内核版本号
		public String insideVersion="";				//内部版本号
		public String manufacturer="";				//制造商
		public String simSerialnum="";				//SIM卡序列号
		public String simStatus="";					//SIM卡状态
		public String romingStatus="";				//漫游状态
		public String nwStatus="";					//网络状态
		public String imsi="";						//IMSI
		public String mobilesignel="";				//手机信号
		public String serviceStatus="";				//服务状态
		public String dateStatus="";				//数据状态
		public String callStatus="";				//呼叫状态
		public String cpu;						//cpu值
		public String net1standard;					//制式1
		public String net2standard;					//制式2
	    public String rssi1;						//rssi1
	    public String rssi2;						//rssi2
	    public String net1sinr;						//制式1SINR
	    public String net2sinr;						//制式2SINR
	    public String wifiRssi;						//WiFiRssi
	    public String cell1;						//Cell1
	    public String cell2;						//Cell2
	    }

	public class resultFileSuffix{
	}
	
	public DetailReportManipulate(Context mcontext){
		this.mcontext = mcontext;
		this.mheader = new header();
	} 
	
	/**
	 * The value is written encoded as GB2312. Encoding and write errors are printed, not rethrown,
	 * so the caller never learns a write failed.
	 */
	protected void gb2312Write(String value,FileOutputStream fp){
		try {
			fp.write(value.getBytes("GB2312"));
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public abstract void flush();

	public abstract void reset();
	
	public abstract void readDetailFile(long nowtime);
	/**
	 * nowtime goes into new Date(nowtime), so it is epoch milliseconds, and UtilsMethod.sdFormat
	 * formats it into time.
	 */
	public void fillHeader(long nowtime,String server,UtilInterfaceMethod mInterfaceMethod,
			TelephonyManager mTm,SignalPara mSignal,String wifiRssi){
		mheader.model = android.os.Build.MODEL;
		WifiManager wifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
		// Without a WifiManager or connection info, macAddr and network_name keep whatever they
		// held before.
		if(wifiManager != null){
		 WifiInfo  wifiInfo  = wifiManager.getConnectionInfo();
           if(wifiInfo != null){       	   
        	   String macAddr = wifiInfo.getMacAddress();
        	   mheader.macAddr = macAddr;
               // A null SSID is recorded as "N/A".
               if (wifiInfo.getSSID() == null)
            	   mheader.network_name="N/A";
               else
            	   mheader.network_name = wifiInfo.getSSID();  
           }
		}
		mheader.systemtype = "Android";
		mheader.mobileVersion = UtilsMethod.getSystemVersion();
		mheader.currentVersion = UtilsMethod.getAPPVersionName(mcontext, mcontext.getPackageName());
		mheader.time = UtilsMethod.sdFormat.format(new Date(nowtime)); 
		mheader.network = UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(mcontext);
		mheader.localIp = UtilsMethod.getLocalIP();
		
		// The lookup runs only when externalIPvalue is non-null and not "N/A". With the default
		// "N/A" in TestSettings.MonitorSetting, publicIp is set to "N/A" instead.
		if ((TestSettings.MonitorSetting.externalIPvalue != null && !"N/A".equals(TestSettings.MonitorSetting.externalIPvalue))) {
			UtilsMethod.getExternalIP(TestSettings.MonitorSetting.externalIPvalue,
					new UtilsMethod.ExternalIpListener() {
						
						@Override
						public void onExternalIpObtain(String externalIp) {
							// publicIp is assigned inside the listener, not at the call, so it
							// changes only when getExternalIP delivers a result and keeps its
							// previous value until then.
							mheader.publicIp = externalIp;
						}
					});
		}
		else {
			mheader.publicIp = "N/A";
		}
		mheader.firmware = android.os.Build.VERSION.RELEASE;
		mheader.server = GlobalParams.getServerIP();
		mheader.gps = mInterfaceMethod.getGpsCoordinate();
		mheader.gpsSpeed = mInterfaceMethod.getGPSSpeedInfo();
		mheader.operation = UtilsMethod.getOperationInfo(mTm);
		mheader.imei = UtilsMethod.getIMEI(mTm);
		mheader.cpu = UtilsMethod.getCpuName() + " " + UtilsMethod.getCurCpuFreq();
		mheader.resolution=UtilsMethod.getResolution(mcontext);
		// storage joins the first label, the formatted total, a space, the second label and the
		// formatted available memory. No separator is added between a label and its size, so the
		// labels must carry their own colon or spacing.
		String total_memoty = LanguageManager.getInstance().getString("total_memory_with_colon");
		String usable = LanguageManager.getInstance().getString("usable");
		mheader.storage= total_memoty
				+ Formatter.formatFileSize(mcontext,
						ConsumptionDiagnosisUtil.getTotalMemory(mcontext))
				+ " " + usable
				+ Formatter.formatFileSize(mcontext,
						ConsumptionDiagnosisUtil.getAvailMemory(mcontext));
		mheader.baseVersion=UtilsMethod.getBaseVersion();
		mheader.coreVersion=UtilsMethod.getCoreVersion();
		mheader.insideVersion=UtilsMethod.getInsideVersion();
		mheader.manufacturer=UtilsMethod.getManufacturer();
		
		mheader.simSerialnum=UtilsMethod.getSimSerialNumber(mTm);
		
		
		mheader.simStatus=UtilsMethod.getSIMStatus(mTm);
		mheader.cell1=mSignal.getCell1();
	    mheader.cell2=mSignal.getCell2();
	    mheader.net1standard=mSignal.getNet1standard();
	    mheader.net2standard=mSignal.getNet2standard();
	    mheader.rssi1=mSignal.getRssi1();
	    mheader.rssi2=mSignal.getRssi2();
	    mheader.net1sinr=mSignal.getSinr1();
	    mheader.net2sinr=mSignal.getSinr2();
	    mheader.wifiRssi=wifiRssi;
		mheader.nwStatus=UtilsMethod.getNetworkStatus(mcontext);
		mheader.romingStatus=UtilsMethod.getRoamingInfo(mTm);
		mheader.imsi=UtilsMethod.getIMSI(mTm);
		
		// Service state code 0 selects the "no_service" text, and any other code selects
		// "in_service".
		if(UtilsMethod.getServiceStateCode(mcontext)==0){
		    	mheader.serviceStatus = LanguageManager.getInstance().getString("no_service");
		    	}else{
		    	mheader.serviceStatus = LanguageManager.getInstance().getString("in_service");
		    	}
		mheader.dateStatus=UtilsMethod.getDataState(mcontext);
		mheader.callStatus=UtilsMethod.getcallState(mcontext);
		// Copied from TestSettings, so it is null unless it was set there first.
		mheader.OTSVersionName = TestSettings.OTSVersionName;
	}
	
	
	}
