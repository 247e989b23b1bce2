/*
 * Samples device state on a timer and turns it into a diagnosis report of network traffic, signal,
 * cell, battery, memory, CPU and per-app consumption. setup4monitor stores the context, the
 * settings (into the static TestSettings) and the report writer, and executemonitor then starts
 * updateThread and getdataThread. Each updateThread pass packs one sample into a Bundle and posts
 * it to the handler, which builds a Control from it, adds live network and cell data, and writes
 * Controls to DiagnosisReport in pairs. getdataThread fills in the external IP in the background.
 * stopMonitor clears isrun and writes the remaining Controls with the summary from analysis();
 * teardown4monitor then releases the signal listener.
 */
package com.evrerel.monitor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.evrerel.monitor.statistics.MonitorConsumeItemInfo;
import com.evrerel.monitor.statistics.TestSettings;
import com.evrerel.monitor.util.ConsumptionDiagnosisUtil;
import com.evrerel.monitor.util.ConsumptionPackageUtil;
import com.evrerel.monitor.util.ConsumptionProcessMemoryUtil;
import com.evrerel.monitor.util.ConsumptionResourceInfo;
import com.evrerel.monitor.util.Control;
import com.evrerel.monitor.util.FileUtil;
import com.evrerel.monitor.util.GlobalParams;
import com.evrerel.monitor.util.MonitorInterface;
import com.evrerel.monitor.util.OTSLog;
import com.evrerel.monitor.util.Resource;
import com.evrerel.monitor.util.SharedPreferencesUtility;
import com.evrerel.monitor.util.SignalPara;
import com.evrerel.monitorlibrary.util.GetLteSignal;
import com.evrerel.monitorlibrary.util.UtilInterfaceMethod;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs either as an Activity, where onCreate starts sampling, or through the MonitorInterface
 * calls in the order setup4monitor, executemonitor, stopMonitor, teardown4monitor. Fields are
 * shared by updateThread, getdataThread and the handler's thread; the only lock is the handler
 * object, held by handleMessage and by the report thread in stopMonitor.
 */
public class CasesMonitor extends Activity implements MonitorInterface {
	/**
	 * Log lines appended by sendLog; checkStatus hands out this same list, so callers also see
	 * entries added later.
	 */
	public ArrayList<String> events = new ArrayList<String>();
	/**
	 * Battery level text such as "57%" written by batteryChangedReceiver; it stays empty until the
	 * first broadcast arrives and is read at the first handled sample and again at the end of
	 * analysis.
	 */
	private String quantity = "";
	/**
	 * Loop flag for both worker threads and the handler; onPause, onStop, stopMonitor and
	 * teardown4monitor clear it, and a sleeping thread sees the change only when it wakes.
	 */
	private boolean isrun = true;
	public ConsumptionProcessMemoryUtil processMemoryUtil;
	private List<Resource> resourceList = new ArrayList<Resource>();
	long disparity2g = 0, disparity3g = 0, disparitylte = 0, wifidisparity = 0;
	private int log = 0;
	private int interval = 3000;
	/**
	 * Mobile TX/RX byte counters from the previous updateThread pass; they are the baseline for
	 * the next traffic delta.
	 */
	private long dischargeup = 0, dischargedown = 0;
	/**
	 * Wi-Fi counters from the previous pass, each derived as the total counter minus the mobile
	 * counter for the same direction.
	 */
	private long wifidischargeup = 0, wifidischargedown = 0;
	/**
	 * Taken when the object is constructed and passed to fillHeader as the report's start time.
	 */
	private long timeStamp = System.currentTimeMillis();
	private Context mcontext = null;
	private GetLteSignal gsmSingalListener = null;
	private TelephonyManager tm;
	/**
	 * Controls waiting to be written; the handler flushes them two at a time and stopMonitor
	 * writes whatever is left.
	 */
	private List<Control> list = new ArrayList<Control>();
	private Control control;
	private List<ActivityManager.RunningAppProcessInfo> procList;
	
	// Monitor Param
	private List<MonitorConsumeItemInfo> monitorConsumelist;
	
	private String DetailReportPath;
	
	ActivityManager am = null;// 获取正在运行的程序列表
	public String mExternalIPvalue = "N/A";

	protected DiagnosisReport mDetail;
	private boolean isMonitrFinish = false;
	protected static final String TAG = "Monitor";
	private String model = android.os.Build.MODEL;
	private UtilInterfaceMethod um;
	private boolean isfirst = true;
	boolean isfirstCsv = true;
	private int isfirstItem = 0;
	private String Ltecell;
    private String Gsmcell;
    private String LteRssi;
    private String LteRsrq;
    private String GsmRssi;

	private int firstquantity = 0;
	public ConsumptionPackageUtil packageUtil;
	private boolean ishave = false;
	/**
	 * Filled by the handler: each sample's program-name map is added once for every entry it
	 * holds, so three monitored apps give three references to one map per sample; analysis reads
	 * it by index modulo the package count.
	 */
	private List<Map<String, ConsumptionResourceInfo>> listmap = new ArrayList<Map<String, ConsumptionResourceInfo>>();
	/**
	 * Filled by doInBackGround, which adds its single per-sample map once for every package it
	 * found; executemonitor clears it at the start of a run.
	 */
	private List<Map<String, ConsumptionResourceInfo>> resultCpuList = new ArrayList<Map<String, ConsumptionResourceInfo>>();
	private String OTSLanguageCode = "";
	private String taskItemParamPath;
	private String taskItemChildFileName;
	private String taskItemScriptPath;
	private String taskItemOutputPath;
	private String taskItemOutputDetailReportPath;
	private String taskItemTempPath;
	private String taskItemDataPath;
	private String taskItemLogPath;
	private String OTSPackageName;
	private String OTSVersionName;
	private String baseStandardNum;
	private String OTSCloudServerIP;
	private String OTSCloudServerPort;
	
	/**
	 * Converts the battery broadcast into a percentage using integer division, e.g. level 45 with
	 * scale 50 gives 4500 / 50 = "90%", and level 33 with scale 70 gives 3300 / 70 = "47%"; a
	 * missing scale is taken as 100.
	 */
	private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				quantity = (level * 100 / scale) + "%";
			}
		}
	};

	/**
	 * Each pass gathers one sample into a Bundle, posts it to the handler, then sleeps for the
	 * configured record interval. A Thread can be started only once, so this object supports one
	 * start, from onCreate or from executemonitor.
	 */
	Thread updateThread = new Thread(new Runnable() {
		public void run() {

			while (isrun) {
				final Message msg = new Message();
				final Bundle b = new Bundle();
				if (!isrun) {
					isMonitrFinish = true;
					break;
				}
				
				// A new ConsumptionProcessMemoryUtil is made each pass and stored in the field;
				// its cpuPercent is read below, and the handler's per-app path calls
				// getMemInfoByPname on it. When neither flag is set, the field keeps its old value
				// but neither of those readers runs.
				if (TestSettings.MonitorSetting.isconsum || TestSettings.MonitorSetting.isitemconsum) {
					processMemoryUtil = new ConsumptionProcessMemoryUtil();
					processMemoryUtil.initPMUtil();
				}

				b.putString("monitortime", UtilsMethod.getSimpleDateFormat7(System.currentTimeMillis()));
				if (TestSettings.MonitorSetting.isdischarge) {
					// TrafficStats reports UNSUPPORTED when the device has no counters; all four
					// buckets are then zero strings and no totals are put, so the handler's
					// getLong calls return 0.
					if (TrafficStats.getMobileRxBytes() == TrafficStats.UNSUPPORTED) {
						b.putString("disparity2g", "0.00B/0.00B");
						b.putString("disparity3g", "0.00B/0.00B");
						b.putString("disparitylte", "0.00B/0.00B");
						b.putString("wifi", "0.00B/0.00B");
					} else {
						long mobile = TrafficStats.getMobileRxBytes()
								+ TrafficStats.getMobileTxBytes();
						long total = TrafficStats.getTotalRxBytes()
								+ TrafficStats.getTotalTxBytes();
						long wifiTotal = total - mobile;
						long mobileup = TrafficStats.getMobileTxBytes();
						long mobiledown = TrafficStats.getMobileRxBytes();
						long totalup = TrafficStats.getTotalTxBytes();
						long totaldown = TrafficStats.getTotalRxBytes();
						// Wi-Fi traffic is whatever the total counters show beyond the mobile
						// counters, per direction.
						long wifidown = totaldown - mobiledown;
						long wifiup = totalup - mobileup;
						String disparity = "";
						String wifidis = "";
						long fluxdown = 0;// 下载流量
						long fluxup = 0;// 上传流量
						long fluxupwifi = 0;
						long fluxdownwifi = 0;
						// GlobalParams.discharge is false on the first pass after executemonitor,
						// so the first sample keeps empty strings and zero flux; only the
						// baselines below are stored, and later passes report deltas against them.
						if (GlobalParams.discharge) {
							// If either mobile counter went down since the baseline, zero is
							// reported instead of a negative value. Example: baseline up 5000, now
							// 7048, so fluxup is 2048 bytes, formatted by
							// Formatter.formatFileSize.
							if (mobileup - dischargeup >= 0
									&& mobiledown - dischargedown >= 0) {
								fluxdown = mobiledown - dischargedown;
								fluxup = mobileup - dischargeup;
								disparity = Formatter.formatFileSize(mcontext,
										fluxup)
										+ "/"
										+ Formatter.formatFileSize(mcontext,
												fluxdown);
							} else {
								disparity = Formatter.formatFileSize(mcontext,
										0)
										+ "/"
										+ Formatter.formatFileSize(mcontext, 0);
							}
							if (wifiup - wifidischargeup >= 0
									&& wifidown - wifidischargedown >= 0) {
								fluxupwifi = wifiup - wifidischargeup;
								fluxdownwifi = wifidown - wifidischargedown;
								wifidis = Formatter.formatFileSize(mcontext,
										fluxupwifi)
										+ "/"
										+ Formatter.formatFileSize(mcontext,
												fluxdownwifi);
							} else {
								wifidis = Formatter.formatFileSize(mcontext, 0)
										+ "/"
										+ Formatter.formatFileSize(mcontext, 0);
							}
						}

						String disparity2g = "0.00B/0.00B";
						String disparity3g = "0.00B/0.00B";
						String disparitylte = "0.00B/0.00B";
						String wifidisparity = "0.00B/0.00B";

						// Only the bucket for the current connection type gets a value, tested in
						// the order 2G, 3G, LTE, Wi-Fi with the first match winning. The mobile
						// delta goes to the 2G/3G/LTE buckets and the Wi-Fi delta only to the
						// Wi-Fi bucket; the totals below add both regardless.
						if (UtilsMethod.isConnect2Gor3G(mcontext).contains("2G")) {
							disparity2g = disparity;
						} else if (UtilsMethod.isConnect2Gor3G(mcontext).contains("3G")) {
							disparity3g = disparity;
						} else if (UtilsMethod.isConnect2Gor3G(mcontext).contains("LTE")) {
							disparitylte = disparity;
						} else if (UtilsMethod.isConnect2Gor3G(mcontext).contains("WIFI")) {
							wifidisparity = wifidis;
						}
						// The baselines move on every pass, including passes whose deltas were
						// clamped to zero, so the next delta starts from the current counters.
						GlobalParams.discharge = true;
						dischargeup = mobileup;
						dischargedown = mobiledown;
						wifidischargeup = wifiup;
						wifidischargedown = wifidown;
						b.putString("disparity2g", disparity2g);
						b.putString("disparity3g", disparity3g);
						b.putString("disparitylte", disparitylte);
						b.putString("wifi", wifidisparity);
						b.putLong("totalup", fluxup + fluxupwifi);
						b.putLong("totaldown", fluxdown + fluxdownwifi);
					}
				}

				// Battery text, total and available memory, and the CPU figure from this pass's
				// process utility; the handler turns the two memory values into a percentage.
				if (TestSettings.MonitorSetting.isconsum) {
					b.putString("quantity", ConsumptionDiagnosisUtil.getQuantity(mcontext));
					b.putLong("totalMemory", ConsumptionDiagnosisUtil.getTotalMemory(mcontext));
					b.putLong("freeMemory", ConsumptionDiagnosisUtil.getAvailMemory(mcontext));
					b.putString("cpuPercent", processMemoryUtil.cpuPercent);
				}
				msg.setData(b);
				handler.sendMessage(msg);
				if (isrun) {
					try {
						// The interval is in seconds. When it is above 4 and consumption sampling
						// is on, the sleep is shortened by 3000 ms (interval 10 sleeps 7000 ms).
						// Otherwise the sleep is interval * 1000 ms, or 1000 ms when the interval
						// is 0 or negative, which is what happens when the bundle carried no
						// interval.
						if (TestSettings.MonitorSetting.MonitorRecordInterval > 4
								&& (TestSettings.MonitorSetting.isconsum
								||TestSettings.MonitorSetting.isitemconsum )) {
							if (TestSettings.MonitorSetting.MonitorRecordInterval * 1000 > 4000) {
								Thread.sleep(TestSettings.MonitorSetting.MonitorRecordInterval * 1000 - 3000);
							} else {
								Thread.sleep(1000);
							}
						} else {
							if (TestSettings.MonitorSetting.MonitorRecordInterval * 1000 > 0) {

								Thread.sleep(TestSettings.MonitorSetting.MonitorRecordInterval * 1000);

							} else {
								Thread.sleep(1000);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					isMonitrFinish = true;
					break;
				}
			}
			// Marks the monitor finished once the loop has ended because isrun was cleared.
			if (!isrun) {
				isMonitrFinish = true;
			}
		}
	});

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * handleMessage runs there. The synchronized method locks this Handler instance, the same lock
	 * stopMonitor's report thread takes, so a sample and the final report are never processed
	 * together.
	 */
	private Handler handler = new Handler() {
		// Last RAM percentage text; it persists between messages.
		String ram = "";
		@Override
		public synchronized void handleMessage(Message msg) {
			LanguageManager.getInstance().init(CasesMonitor.class,
					OTSLanguageCode);
			Bundle b = msg.getData();
			String time = b.getString("monitortime");
			String discharge2g = b.getString("disparity2g");
			String discharge3g = b.getString("disparity3g");
			String dischargelte = b.getString("disparitylte");
			String wifi = b.getString("wifi");
			// getLong returns 0 when updateThread did not put the key, which happens when counters
			// are unsupported or traffic monitoring is off.
			long fluxupTotal = b.getLong("totalup");
			long fluxdownTotal = b.getLong("totaldown");
			control = new Control();
			Resource resource = new Resource();
			resource.setFluxdown(fluxdownTotal);
			resource.setFluxup(fluxupTotal);

			int percent = 0;
			if (TestSettings.MonitorSetting.isconsum) {
				String cpu = b.getString("cpuPercent");
				long totalMemory = b.getLong("totalMemory");
				long freeMemory = b.getLong("freeMemory");

				// Used-memory percentage in long arithmetic: total 4,000,000 and free 1,000,000
				// give 3,000,000 * 100 / 4,000,000 = 75, so "75%". A non-positive total gives "0%"
				// and avoids dividing by zero.
				if (totalMemory <= 0) {
					ram = "0%";
					percent = 0;
				} else {
					percent = (int) ((totalMemory - freeMemory) * 100L / totalMemory);
					ram = percent + "%";
				}
				// The first handled sample records the starting battery level. If the receiver has
				// not filled quantity yet, firstquantity stays 0 and analysis reports 0% consumed;
				// the flag is cleared either way.
				if (isfirst) {
					if (quantity != null && !"".equals(quantity)
							&& quantity.contains("%")) {
						firstquantity = Integer.parseInt(quantity.split("%")[0]);
					}
					isfirst = false;
				}
				resource.setCpu(cpu);
				resource.setRam(percent);
				control.setCpu(cpu);
				control.setQuantity(quantity);
				control.setStorage(ram);
			}
			// One Resource is kept per sample even when consumption is off (then CPU is null and
			// RAM is 0); analysis averages over all of them.
			resourceList.add(resource);
			List<ConsumptionResourceInfo> resourcelist = new  ArrayList<ConsumptionResourceInfo>();
			// The per-app scan runs on the handler's thread, and its "item" list becomes this
			// sample's resource list.
			if (TestSettings.MonitorSetting.isitemconsum) {
				Map<String, Object> map = doInBackGround();
				resourcelist = (List<ConsumptionResourceInfo>) map.get("item");
			}
			WifiManager wifi_service = (WifiManager) mcontext.getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = wifi_service.getConnectionInfo();
			control.setTime(time);
			
			// Location and serving-cell identifiers; splitString keeps only the value after '=' in
			// strings such as "cid=1234".
			if (TestSettings.MonitorSetting.isvillage && isrun) {
				control.setGps(um.getGpsCoordinate());
                control.setGpsSpeed(um.getGPSSpeedInfo());
                // On SV-LTE devices the four identifiers are read separately. Otherwise LAC and
                // CID are shown as "--" and the combined getters fill PCI and TAC.
                if(UtilsMethod.isSvLte(mcontext)){
                	control.setCid(splitString(UtilsMethod.getCid(mcontext)));
                	control.setLac(splitString(UtilsMethod.getLac(mcontext)));
                	control.setPci(splitString(UtilsMethod.getPci(mcontext)));
                	control.setTac(splitString(UtilsMethod.getTac(mcontext)));
                }else{
                	control.setLac("--");
                	control.setCid("--");
                	control.setPci(splitString(UtilsMethod.getCidOrPci(mcontext)));
                	control.setTac(splitString(UtilsMethod.getLacOrTac(mcontext)));
                }	
			}
			// Builds the network label and a "first|second" SINR pair. An empty getNetworkType()
			// falls back to the connection-type checks; a non-empty one is expected as
			// "LTE,<second>".
			if (TestSettings.MonitorSetting.isdischarge&&isrun) {
				String net = "";
                String Sinr = "";
                String type = UtilsMethod.getNetworkType();
                // In this branch only the three listed connection types set net and Sinr; any
                // other answer leaves both empty.
                if("".equals(type)){
                	if(UtilsMethod.isSvLte(mcontext)){
	                	if(UtilsMethod.isConnect2Gor3GNoWifi(mcontext).equals("LTE")){
	                		net = "LTE/2G";
	                		Sinr = um.getLTESnr() + "|N/A";
	                	}
	                	else if(UtilsMethod.isConnect2Gor3GNoWifi(mcontext).equals("3G")){
	                		net = "3G/2G";
	                		Sinr = "N/A|N/A";
	                	}
	                	else if(UtilsMethod.isConnect2Gor3GNoWifi(mcontext).equals("2G")){
	                		net = "LTE/2G";
	                		Sinr = um.getLTESnr() + "|N/A";
	                	}
	                }else{
	                	net = UtilsMethod.getNetWorkTypes(mcontext);
	                	Sinr = "N/A|N/A";
	                }
                	control.setNetwork(net);
    				control.setSinr(Sinr);
				}else{
					// Only second parts "3G" and "2G" are mapped; any other value leaves net and
					// Sinr empty.
					if(type.contains("LTE,")){
	                	if(type.split(",")[1].equals("3G")){
	                		net = "LTE/TD_SCDMA";
	                		Sinr = um.getLTESnr() + "|N/A";
	                	}
	                	if(type.split(",")[1].equals("2G")){
	                		net = "LTE/GSM";
	                		Sinr = um.getLTESnr() + "|N/A";
	                	}
                	}
					control.setNetwork(net);
    				control.setSinr(Sinr);
				}
	            // If either signal string is null or empty, handleMessage returns here. This
	            // sample's Control is then never added to list, although its Resource is already
	            // in resourceList, and the finish flag is not updated in this call.
	            if(UtilsMethod.isSvLte(mcontext)){
	            	if(um.getGsmSignal()==null||"".equals(um.getGsmSignal())){
	    				return;
	    			}
	            	control.setLtesignal(um.getGsmSignal());
	            } else{
	            	control.setLtesignal("N/A");
	            }
	            if(um.getSignal()==null||"".equals(um.getSignal())){
    				return;
    			}
	            control.setMobilesignel(um.getSignal());
	            // Placeholders such as "<unknown ssid>" and "0x" count as no SSID and become
	            // "N/A".
	            if (wifiInfo.getSSID() != null && !"".equals(wifiInfo.getSSID())
						&& !"<unknown ssid>".equals(wifiInfo.getSSID())&&!"0x".equals(wifiInfo.getSSID())) {
					control.setSsid(wifiInfo.getSSID());
				} else {
					control.setSsid("N/A");
				}
	            // externalIP is filled in the background by getdataThread; until then the report
	            // shows "N/A".
	            if (TestSettings.MonitorSetting.externalIP != null&&!"".equals(TestSettings.MonitorSetting.externalIP)) {
	                control.setExternalIP(TestSettings.MonitorSetting.externalIP);
				} else {
					control.setExternalIP("N/A");
				}
	            String localip = UtilsMethod.getLocalIP();
	            if (localip != null&&!"".equals(localip)){
	                control.setLoaclIp(localip);
	            } else {
	                control.setLoaclIp("N/A");
	            }
	            control.setLocalCurrentNet(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(mcontext));
				control.setWifisignel(getwifiSingal());
				control.setDischarge2g(discharge2g);
				control.setDischarge3g(discharge3g);
				control.setDischargeLte(dischargelte);
				control.setDischargeWifi(wifi);
			}
			// One map per sample keyed by program name, filled with each resource entry; the same
			// map is added to listmap after every put.
			Map<String, ConsumptionResourceInfo> map = new HashMap<String, ConsumptionResourceInfo>();
			for (int i = 0; i < resourcelist.size(); i++) {
				map.put("" + resourcelist.get(i).getProgramName(), resourcelist.get(i));
				listmap.add(map);
			}
			control.setResource(resourcelist);
			list.add(control);
			// ishave becomes true on the first recorded Control and is never reset here;
			// stopMonitor uses it to decide whether to write the final report.
			if (list.size() > 0) {
				ishave = true;
			}

			// The report header is written once, at the first sample that gets this far while
			// running, from a fresh SignalPara and the Wi-Fi signal.
			if (isfirstCsv&&isrun) {
				isfirstCsv = false;
				SignalPara sp = getSignalPara(mcontext, um);
				mDetail.fillHeader(timeStamp, mExternalIPvalue, um, tm, sp,
						getwifiSingal());
			}
			// Writes every second Control: after sample 2 the list holds 2, so it is flushed and
			// cleared. Sample 3 then waits for sample 4 or for stopMonitor.
			if (list.size() % 2 == 0 && list.size() > 0) {
				mDetail.setlist(list,null);
				mDetail.flush();
				mDetail.reset();
				list.clear();
			}
			if (!isrun) {
				isMonitrFinish = true;
			}
		}
	};

	/**
	 * Once a second while running, resolves the external IP through UtilsMethod.getExternalIP,
	 * using the server address given to setup. It stops trying once externalIP holds a value other
	 * than empty or "N/A"; an empty answer is stored as "N/A", so the next pass tries again.
	 */
	Thread getdataThread = new Thread(new Runnable() {
		public void run() {
			while (isrun) {
				 try {
					// 在服务器运行的过程中，如果没有获取到外网ip，则需要轮询获取外网ip

					if (mExternalIPvalue != null
							&& !"N/A".equals(mExternalIPvalue)
							&& (TextUtils.isEmpty(TestSettings.MonitorSetting.externalIP) || "N/A".equals(TestSettings.MonitorSetting.externalIP))) {
						TestSettings.MonitorSetting.externalIP = UtilsMethod
								.getExternalIP(mExternalIPvalue);

						if (TestSettings.MonitorSetting.externalIP.equals("")) {
							TestSettings.MonitorSetting.externalIP = "N/A";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			registerReceiver(batteryChangedReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception e) {
			;
		}
		isrun = true;
		updateThread.start();
	}

	/**
	 * Returns the RSSI as text such as "-65dBm" only when the connection is reported exactly as
	 * "WIFI" and the value lies strictly between -130 and 0; every other case gives "N/A".
	 */
	public String getwifiSingal() {
		WifiManager mWifiManager = (WifiManager) mcontext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		int wifisignel = mWifiInfo.getRssi();
		int wfsignel = 0;
		if (UtilsMethod.isConnect2Gor3G(mcontext).equals("WIFI")) {
			if ((wifisignel < 0) && (wifisignel > -130)) {
				wfsignel = wifisignel;
				return wfsignel + "dBm";
			} else {
				return "N/A";
			}
		} else {
			return "N/A";
		}
	}
	
	/**
	 * "cid=1234" gives "1234", and text without '=' comes back unchanged; with several '=' only
	 * the part between the first and the second is kept. The value must not be null.
	 */
	public String splitString(String value){
		return (value.contains("=")? value.split("=")[1] : value);
	}

    /**
     * Builds the report header's signal block for two networks. getCellInfo() must have more than
     * three comma-separated fields, e.g. "a,b,c,d" gives cell1 "a/b" and cell2 "c/d"; otherwise
     * both stay "--/--", and any exception while parsing is ignored.
     */
    private SignalPara getSignalPara(Context mContext, UtilInterfaceMethod uim) {
        String cell1 = "--/--";
        String cell2 = "--/--";
        try {
        	if(uim.getCellInfo()!=null&&uim.getCellInfo().split(",").length>3){
        		cell1 = uim.getCellInfo().split(",")[0] + "/" + uim.getCellInfo().split(",")[1];
                cell2 = uim.getCellInfo().split(",")[2] + "/" + uim.getCellInfo().split(",")[3];
        	}
		} catch (Exception e) {
			;
		}
        // The array must have at least two entries; empty standards become "N/A".
        String[] netWorkArray = UtilsMethod.getNetWorkArray(mContext);
        String net1standard = netWorkArray[0];
        String net2standard = netWorkArray[1];
        if ("".equals(net1standard)) {
            net1standard = "N/A";
        }
        if ("".equals(net2standard)) {
            net2standard = "N/A";
        }
        String net1sinr;
        // SINR is reported only for standards containing "LTE", ignoring case; both networks use
        // the same LTE SNR reading.
        if (net1standard.toUpperCase().contains("LTE")) {
            net1sinr = uim.getLTESnr();

        } else {
            net1sinr = "N/A";
        }
        String net2sinr;
        if (net2standard.toUpperCase().contains("LTE")) {
            net2sinr = uim.getLTESnr();

        } else {
            net2sinr = "N/A";
        }
        // Signal text "N/AdBm", where a unit was appended to a missing value, is reduced to "N/A".
        String rssi1 = uim.getSignal().replace("N/AdBm", "N/A");
        String rssi2 = uim.getGsmSignal().replace("N/AdBm", "N/A");
        SignalPara sp = new SignalPara();
        sp.setCell1(cell1);
        sp.setCell2(cell2);
        sp.setNet1standard(net1standard);
        sp.setNet2standard(net2standard);
        sp.setRssi1(rssi1);
        sp.setRssi2(rssi2);
        sp.setSinr1(net1sinr);
        sp.setSinr2(net2sinr);

        return sp;
    }

	/**
	 * Refreshes the process list, then builds a ConsumptionResourceInfo for each monitored package
	 * that is installed; getApplicationInfo returning null skips the package. monitor_parkage must
	 * not be null, since it is iterated directly. The handler reads only "item"; the memory and
	 * traffic entries are computed alongside.
	 */
	private HashMap<String, Object> doInBackGround() {
		getProcessInfo();
		packageUtil = new ConsumptionPackageUtil(mcontext);
		HashMap<String, Object> mapResult = new HashMap<String, Object>();
		// A single map is filled across the loop and added to resultCpuList each time a package is
		// found, so one sample adds the same map once per found package.
		Map<String, ConsumptionResourceInfo> map = new HashMap<String, ConsumptionResourceInfo>();
		ConsumptionResourceInfo programUtil;
		// 查询到的软件资源信息的集合
		ArrayList<ConsumptionResourceInfo> result = new ArrayList<ConsumptionResourceInfo>();

		// 遍历需要监控的应用
			for (MonitorConsumeItemInfo procInfo : TestSettings.MonitorSetting.monitor_parkage) {
				ApplicationInfo info = packageUtil.getApplicationInfo(procInfo
						.getMonitorConsumePackageName());
				if (info != null) {
					programUtil = buildProgramUtilSimpleInfo(info.processName,
							info.packageName, info.uid);
					map.put(procInfo.getMonitorConsumePackageName(), programUtil);
					resultCpuList.add(map);
					result.add(programUtil);
				}
			}

		if (result.size() > 0) {
			// Sorts using ConsumptionResourceInfo's own ordering; the comparison rule lives in
			// that class.
			Collections.sort(result);
		}
		mapResult.put("item", result);
		mapResult.put("totalMemory", ConsumptionDiagnosisUtil.getTotalMemory(mcontext));
		mapResult.put("freeMemory", ConsumptionDiagnosisUtil.getAvailMemory(mcontext));
        
        if (TrafficStats.getMobileRxBytes() == TrafficStats.UNSUPPORTED) {
			mapResult.put("mobile", 0L);
			mapResult.put("wifi", 0L);
		} else {
			long mobile = 0, package_traffic = 0;
			mobile = TrafficStats.getMobileRxBytes()
					+ TrafficStats.getMobileTxBytes();
			package_traffic = TrafficStats.getTotalRxBytes()
					+ TrafficStats.getTotalTxBytes();
			long wifi = package_traffic - mobile;
			mapResult.put("mobile", mobile);
			mapResult.put("wifi", wifi);
		}
		return mapResult;
	}

	/**
	 * Fills one app's record: the label from PackageManager (or the package name when the app is
	 * not found), CPU and memory from processMemoryUtil by process name, and per-uid traffic since
	 * the previous call. processMemoryUtil must already be set, which updateThread does when
	 * per-item monitoring is on.
	 */
	public ConsumptionResourceInfo buildProgramUtilSimpleInfo(
			String procNameString, String packageName, int uid) {
		ConsumptionResourceInfo programUtil = new ConsumptionResourceInfo();
		programUtil.setProcessName(procNameString);
		programUtil.setPackageName(packageName);
		
		PackageManager packageManager = mcontext.getApplicationContext()
				.getPackageManager();
		ApplicationInfo tempAppInfo = packageUtil.getApplicationInfo(packageName);
		if (tempAppInfo != null) {
			if (packageManager != null) {
				programUtil.setProgramName(tempAppInfo
						.loadLabel(packageManager).toString());
			}
		} else {
			programUtil.setProgramName(packageName);
		}
		// An empty result leaves CPU and memory unset, and analysis then counts them as 0.
		HashMap<String, String> map = processMemoryUtil.getMemInfoByPname(procNameString);
		if (map.size() > 0) {
			programUtil.setCpu(map.get("cpu"));
			programUtil.setMemory(map.get("memory"));
		}
		if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED) {
			programUtil.setNoramlFlow("0");
			programUtil.setWifiFlow("0");
		} else {
			// The stored value is expected as "<first>/<second>", the format written at the end of
			// this method.
			String lastFlow = SharedPreferencesUtility.getAppFlow(mcontext, String.valueOf(uid));
			// The RX counter is read into bytesup and the TX counter into bytesdown; a zero from
			// TrafficStats falls back to the kernel's /proc/uid_stat files.
			long bytesup = TrafficStats.getUidRxBytes(uid);
			if(bytesup == 0){
				bytesup = getRxBytesFromFile(uid);
			}
			long bytesdown = TrafficStats.getUidTxBytes(uid);
			if(bytesdown == 0){
				bytesdown = getTxBytesFromFile(uid);
			}

			long lastFlowup = Long.parseLong(lastFlow.split("/")[0]);
			long lastFlowdown = Long.parseLong(lastFlow.split("/")[1]);
			long thisUseup = 0;
			long thisUsedown = 0;

			// isfirstItem is one counter for the whole object, not per uid, so only the first two
			// calls overall report zero. With three packages, the third package's first call
			// already computes a delta.
			if (isfirstItem < 2) {
				thisUseup = 0;
				thisUsedown = 0;
				isfirstItem++;
			} else {
				// Negative deltas are clamped: stored 10000 and now 12500 give 2500, while now
				// 8000 gives 0.
				if (bytesup - lastFlowup > 0) {
					thisUseup = bytesup - lastFlowup;
				} else {
					thisUseup = 0;
				}
				if (bytesdown - lastFlowdown > 0) {
					thisUsedown = bytesdown - lastFlowdown;
				} else {
					thisUsedown = 0;
				}

			}
			programUtil.setDischargeup(thisUseup);
			programUtil.setDischargedown(thisUsedown);
			// The current counters become the new baseline even on the zero-reporting first calls.
			SharedPreferencesUtility.updateAppFlow(mcontext, String.valueOf(uid), bytesup + "/" + bytesdown);
		}
		return programUtil;
	}
	
	/**
	 * Reads /proc/uid_stat/<uid>/tcp_snd, joins its lines and parses them as a long. A missing
	 * directory, a read error or non-numeric text gives 0.
	 */
	private long getTxBytesFromFile(int appuid){
		long bytes = 0;
		File uidFileDir = new File("/proc/uid_stat/" + appuid); 
		if(uidFileDir.isDirectory()) {
			BufferedReader br = null;
			try {
				File uidActualFileSend = new File(uidFileDir, "tcp_snd"); 
				br = new BufferedReader(new FileReader(uidActualFileSend)); 
				String textLineSend = ""; 
				StringBuilder builderSend = new StringBuilder(); 
				while((textLineSend = br.readLine()) != null) { 
					builderSend.append(textLineSend); 
				}
				try { 
					bytes = Long.parseLong(builderSend.toString()); 
				} 
				catch(NumberFormatException nfe) { 
					nfe.printStackTrace();
					bytes = 0; 
				}	
			} catch (IOException e) {
				e.printStackTrace();
				bytes = 0; 
			}finally{
				// The reader is closed whether parsing succeeded or not; a close failure is only
				// logged.
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bytes;
	}
	
	/**
	 * Same as getTxBytesFromFile but reads tcp_rcv, the received-byte count.
	 */
	private long getRxBytesFromFile(int appuid){
		long bytes = 0;
		File uidFileDir = new File("/proc/uid_stat/" + appuid); 
		if(uidFileDir.isDirectory()) {
			BufferedReader br = null;
			try {
				File uidActualFileSend = new File(uidFileDir, "tcp_rcv"); 
				br = new BufferedReader(new FileReader(uidActualFileSend)); 
				String textLineSend = ""; 
				StringBuilder builderSend = new StringBuilder(); 
				while((textLineSend = br.readLine()) != null) { 
					builderSend.append(textLineSend); 
				}
				try { 
					bytes = Long.parseLong(builderSend.toString()); 
				} 
				catch(NumberFormatException nfe) { 
					nfe.printStackTrace();
					bytes = 0; 
				}	
			} catch (IOException e) {
				e.printStackTrace();
				bytes = 0; 
			}finally{
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bytes;
	}


	/**
	 * Stores the running processes in procList and returns how many there are.
	 */
	public int getProcessInfo() {

		ActivityManager activityManager = (ActivityManager) mcontext.getSystemService(ACTIVITY_SERVICE);
		procList = activityManager.getRunningAppProcesses();

		return procList.size();
	}

	/**
	 * Parses a JSON array of objects with "monitorConsumeName" and "monitorConsumePackageName"
	 * into a new list, which is also kept in monitorConsumelist. The literal "[null]" (after
	 * trimming) gives an empty list, and a parse error stops at the items read so far.
	 */
	public List<MonitorConsumeItemInfo> onresolution(String taskparam) {
		monitorConsumelist = new ArrayList<MonitorConsumeItemInfo>();
		try {
			if (!"[null]".equals(taskparam.trim())) {
				JSONArray ar4 = new JSONArray(taskparam);
				for (int i = 0; i < ar4.length(); i += 1) {
					JSONObject iObject1 = ar4.getJSONObject(i);
					MonitorConsumeItemInfo vo = new MonitorConsumeItemInfo();
					vo.setMonitorConsumeName(iObject1.getString("monitorConsumeName"));
					vo.setMonitorConsumePackageName(iObject1.getString("monitorConsumePackageName"));
					monitorConsumelist.add(vo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return monitorConsumelist;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isrun = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isrun = false;
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(batteryChangedReceiver);
		} catch (Exception e) {
			;
		}
		super.onDestroy();
	}

	/**
	 * Builds the summary text appended to the final report. Everything, including the battery
	 * line, sits inside the isitemconsum check, so without per-item monitoring it returns an empty
	 * string.
	 */
	public String analysis() {
		StringBuilder resultBuilder=new StringBuilder();
		String resource ="";
		if(TestSettings.MonitorSetting.isitemconsum){
		List<Map<String, ConsumptionResourceInfo>> listcpu = resultCpuList;
		ArrayList<Double> cpulist=new ArrayList<Double>();
		ArrayList<Double> ramlist=new ArrayList<Double>();
		ArrayList<Long> upFluxlist=new ArrayList<Long>();
		ArrayList<Long> downFluxlist=new ArrayList<Long>();
		String result = "";
		// Header row of the per-app table; the labels come from LanguageManager in the current
		// language.
		resultBuilder.append(LanguageManager.getInstance().getString("appName")+","+ LanguageManager.getInstance().getString("cpuUseRateMax")+","+LanguageManager.getInstance().getString("cpuUseRateAverge")+","+ LanguageManager.getInstance().getString("memoryUseRateMax")+","+LanguageManager.getInstance().getString("memoryUseRateAverge")+","+LanguageManager.getInstance().getString("upTotalBytes")+","+LanguageManager.getInstance().getString("downloadTotalBytes")+","+"\r\n");
		// For each monitored package, the CPU and memory samples are collected from resultCpuList
		// entries keyed by package name, and the lists are cleared for every package.
		for (int l = 0; l < TestSettings.MonitorSetting.monitor_parkage.size(); l++) {
			MonitorConsumeItemInfo procInfo = TestSettings.MonitorSetting.monitor_parkage.get(l);
			 cpulist.clear();
			 upFluxlist.clear();
			 downFluxlist.clear();
			 ramlist.clear();
			 boolean isFirstItem=true;
			for (Map<String, ConsumptionResourceInfo> map : listcpu) {
				ConsumptionResourceInfo cf = map.get(procInfo.getMonitorConsumePackageName());
				if (cf != null) {
					String cpuvalue = cf.getCpu();
					String ramvalue = cf.getMemory();
					
					double doubleCpu=0, doubleRam=0;
					// "20480K" gives 20480.0 and "12%" gives 12.0; missing text gives 0. Zero CPU
					// samples still count in the average, but zero memory samples are left out.
					if(ramvalue != null && !"".equals(ramvalue) && ramvalue.contains("K")){
						doubleRam = Double.parseDouble(ramvalue.split("K")[0]);
					}
					if(cpuvalue != null && !"".equals(cpuvalue) && cpuvalue.contains("%")){
						doubleCpu = Double.parseDouble(cpuvalue.split("%")[0]);
					}
					cpulist.add(doubleCpu);
					if (doubleRam > 0) {
						ramlist.add(doubleRam);
					}
					
				}
			}
			// Traffic comes from listmap entries whose index modulo the package count equals this
			// package's index, read only when the map holds more than that many entries and looked
			// up by monitorConsumeName; the first matching entry counts as zero.
			for(int k=0;k<listmap.size();k++){
				int size = k%TestSettings.MonitorSetting.monitor_parkage.size();
				if(l == size){
					Map<String, ConsumptionResourceInfo> map =listmap.get(k);
					for(int j=0;j<map.size();j++){
						if(j ==l){
							MonitorConsumeItemInfo cri2 = TestSettings.MonitorSetting.monitor_parkage.get(l);
							ConsumptionResourceInfo cri = map.get(""+cri2.getMonitorConsumeName());
							if(cri!=null){
							long upflux = 0, downflux = 0;
							if(isFirstItem) {
								upflux = 0;
								downflux = 0;
								isFirstItem=false;
							} else {
								upflux = cri.getDischargeup();
								downflux = cri.getDischargedown();
							}
							upFluxlist.add(upflux);
							downFluxlist.add(downflux);
						}
						}
					}
				}
			}
			// Sorted in descending order so element 0 is the maximum.
			Collections.sort(cpulist, Collections.reverseOrder());
			Collections.sort(ramlist, Collections.reverseOrder());
			double countCPU=0;
			double countRAM=0;
			double AVGCPU;
			double MaxRam=0;
			double AVGRAM=0;
			long totleup=0;
			long totledown=0;
			String strram="0.00";
			for(int i=0; i<cpulist.size();i++){
				countCPU += cpulist.get(i);
			}
			for(int i=0; i<ramlist.size();i++){
				countRAM += ramlist.get(i);
			}
			for(int i=0; i<upFluxlist.size();i++){
				totleup += upFluxlist.get(i);
			}
			for(int i=0; i<downFluxlist.size();i++){
				totledown += downFluxlist.get(i);
			}
			// Example: CPU samples 10, 20 and 30 give max 30 and average 20. Memory samples in K
			// are divided by 1024, so 20480K shows as 20 MB. A package with no CPU samples gets no
			// row.
			if(cpulist!=null&&cpulist.size()>0){
			AVGCPU = countCPU / cpulist.size();
			if(ramlist.size()>0&&ramlist!=null){
				MaxRam = ramlist.get(0)/1024;
				AVGRAM = countRAM / (ramlist.size()*1024);
				strram = UtilsMethod.decFormat3.format(AVGRAM);
			}
			result = result + procInfo.getMonitorConsumeName() + ","+UtilsMethod.decFormat3.format(cpulist.get(0))+"%,"+UtilsMethod.decFormat3.format(AVGCPU)+"%,"+UtilsMethod.decFormat3.format(MaxRam)+"MB,"+strram+"MB,"+Formatter.formatFileSize(mcontext, totledown)+","+Formatter.formatFileSize(mcontext, totleup)+","+"\r\n";
			}  
		}
		
		resultBuilder.append(result);
		
		/*进程资源消耗汇总信息*/
		if (TestSettings.MonitorSetting.isitemconsum&&TestSettings.MonitorSetting.isconsum) {
			int totalram = 0;
			int totalcpu = 0;
			long totalup=0;
			long totaldown=0;
			int maxcpu=0;
			int maxram=0;
			for (Resource rs : resourceList) {
				String cpudata = rs.getCpu();
				if(cpudata != null){
					if(cpudata.contains("%")){
						int cpunum = Integer.parseInt(cpudata.split("%")[0]);
						totalcpu += cpunum;
						if(cpunum > maxcpu){
							maxcpu = cpunum;
						}
					}else{
						totalcpu += 0;
					}
				}
				totalram += rs.getRam();
				if(rs.getRam() >  maxram){
					maxram = rs.getRam();
				}
				totalup += rs.getFluxup();
				totaldown+= rs.getFluxdown();
			}
			int lengt = resourceList.size();
			if(lengt!=0){
				resource = "\r\n" + 
						LanguageManager.getInstance().getString("resTotalConsume") +
						"," + maxcpu + "%" + "," + totalcpu / lengt + "%" + "," + maxram + "%" + "," + 
						totalram / lengt + "%" + "," + 
						Formatter.formatFileSize(mcontext, totalup) + "," +
						Formatter.formatFileSize(mcontext, totaldown);
				resultBuilder.append(resource);
				// Logs a KPI line: average CPU%, average RAM%, total up and total down in KB
				// (bytes / 1024), separated by '$' and ending in "kpi".
				sendLog((totalcpu/lengt)+"%$"+(totalram/lengt)+"%$"+UtilsMethod.decFormat3.format(totalup/(1024.0))+"$"+UtilsMethod.decFormat3.format(totaldown/(1024.0))+"$"+"kpi");
			}
		}
		// Battery used is the start level minus the current one: 90 and 84 give 6%. If no start
		// level was captured, 0% is reported.
		if(TestSettings.MonitorSetting.isconsum){
			String Stringquantity = "";
			// 测试结束时间与开始时间电量的差值
			int quantitylast = 0;
			if (quantity != null && quantity.contains("%")) {
				quantitylast = Integer.parseInt(quantity.split("%")[0]);
			}
			if(firstquantity>0){
			Stringquantity = "\r\n" + LanguageManager.getInstance().getString("chargeTotalConsume") + ":" + (firstquantity - quantitylast)+ "%" + "\r\n";
			}
			else{
				Stringquantity = "\r\n" + LanguageManager.getInstance().getString("chargeTotalConsume") + ":" + 0 + "%" + "\r\n";
			}
			resultBuilder.append(Stringquantity);
		}}
		return resultBuilder.toString();
	}

	@Override
	public String setup4monitor(Context context, Bundle paramBundle) {
		if (paramBundle.getString("OTSLanguageCode") != null) {
			OTSLanguageCode = paramBundle.getString("OTSLanguageCode");
			LanguageManager.getInstance().init(CasesMonitor.class, OTSLanguageCode);
		} else {
			OTSLanguageCode = "zh";
			LanguageManager.getInstance().init(CasesMonitor.class, OTSLanguageCode);
		}
		TestSettings.LanguageCode = OTSLanguageCode;
		isrun = true;
		isfirst = true;
		// 初始化结束是否的标志为false
		this.isMonitrFinish = false;
		mcontext = context;
		// Bundle mode: registers for battery updates and copies the flags and intervals into the
		// static TestSettings. Traffic, cell and consumption default to true, per-item consumption
		// to false, and the integers to 0.
		if(!FileUtil.isFlag){
			try {
				mcontext.registerReceiver(batteryChangedReceiver, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
			} catch (Exception e) {
				;
			}
			mExternalIPvalue = paramBundle.getString("OTSCloudServerIP");
			if (mExternalIPvalue != null&&!"N/A".equals(mExternalIPvalue)) {
				TestSettings.MonitorSetting.externalIPvalue = mExternalIPvalue;
			}
			TestSettings.MonitorSetting.isdischarge = paramBundle.getBoolean("MonitorIsDischarge", true);
			TestSettings.MonitorSetting.isvillage = paramBundle.getBoolean("MonitorIsVillage", true);
			TestSettings.MonitorSetting.isconsum = paramBundle.getBoolean("MonitorIsConsum", true);
			TestSettings.MonitorSetting.isitemconsum = paramBundle.getBoolean("MonitorIsItemconsum");
			TestSettings.MonitorSetting.MonitorReportOutputPath = paramBundle.getString("MonitorReportOutputPath");
			TestSettings.MonitorSetting.MonitorExecuteFrequency = paramBundle.getInt("MonitorExecuteFrequency");
			TestSettings.MonitorSetting.MonitorRecordInterval = paramBundle.getInt("MonitorRecordInterval");
			TestSettings.OTSVersionName = paramBundle.getString("OTSVersionName");
			// monitor_parkage is replaced only when the Bundle carries MonitorParamJson (an empty
			// string also passes); otherwise the previous list remains.
			if (paramBundle.getString("MonitorParamJson") != null
					|| "".equals(paramBundle.getString("MonitorParamJson"))) {
				TestSettings.MonitorSetting.monitor_parkage = onresolution(paramBundle.getString("MonitorParamJson"));
			}
			tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if(um == null){
				um = new UtilInterfaceMethod(mcontext, false,OTSLanguageCode);
			}
			mDetail = new DiagnosisReport(context);
		}else{
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(um == null){
				um = new UtilInterfaceMethod(mcontext, false,OTSLanguageCode);
			}
			mDetail = new DiagnosisReport(context);
			OTSLog.i("monitor", "---FileUtil.isFlag = true------>");
			taskItemParamPath = paramBundle.getString("taskItemParamPath");
			taskItemChildFileName = paramBundle.getString("taskItemChildFileName");
			taskItemScriptPath = paramBundle.getString("taskItemScriptPath");
			taskItemOutputPath = paramBundle.getString("taskItemOutputPath");
			taskItemOutputDetailReportPath = paramBundle.getString("taskItemOutputDetailReportPath");
			taskItemTempPath = paramBundle.getString("taskItemTempPath");
			taskItemDataPath = paramBundle.getString("taskItemDataPath");
			taskItemLogPath = paramBundle.getString("taskItemLogPath");
			OTSPackageName = paramBundle.getString("OTSPackageName");
			OTSVersionName = paramBundle.getString("OTSVersionName");
			baseStandardNum = paramBundle.getString("baseStandardNum");
			OTSCloudServerIP = paramBundle.getString("OTSCloudServerIP");
			OTSCloudServerPort = paramBundle.getString("OTSCloudServerPort");
			DetailReportPath = paramBundle.getString("DetailReportPath");
			
			File dir = new File(taskItemParamPath);
			String params = FileUtil.ReadFile(dir);
			sendLog(LanguageManager.getInstance().getString("time")+ "开始监听"+ "\r\n");
			try {
				// A JSONException here is only logged, so setup still returns "success".
				parseParams(params);
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "success";
	}


	/**
	 * Events are only collected here; callers read them through checkStatus.
	 */
	private void sendLog(String message) {
		events.add(message);
	}
	
	
	public void parseParams(String params) throws JSONException {
	    JSONObject json = new JSONObject(params);
	    parseMonitorParams(json);
	    
	}
	
	/**
	 * "taskitemname", "taskitemid" and "taskitempara.filename" are required and throw when
	 * missing. The three interval keys are optional, and each missing one is only logged.
	 */
	public void parseMonitorParams(JSONObject json) throws JSONException {
	    TestSettings.setTaskitemname(json.getString("taskitemname"));
	    TestSettings.setTaskitemid(json.getString("taskitemid"));
	    OTSLog.e("parseParams", "--parseParams--");
	    JSONObject jsonObj = json.getJSONObject("taskitempara");
	    TestSettings.setFileName(jsonObj.getString("filename"));
	    try {
	    	TestSettings.setRecordInterval(jsonObj.getString("recordInterval"));
		} catch (Exception e) {
			OTSLog.e("parseParams", "no key recordInterval");
		}
	    try {
	    	 TestSettings.setWriteReportInterval(jsonObj.getString("writeReportInterval"));
		} catch (Exception e) {
			OTSLog.e("parseParams", "no key writeReportInterval");
		}
	    try {
	    	 TestSettings.setDataStoreTime(jsonObj.getString("dataStoreTime"));
		} catch (Exception e) {
			OTSLog.e("parseParams", "no key dataStoreTime");
		}
	}

	@Override
	public void executemonitor() {
		resultCpuList.clear();
		isrun = true;
		this.isMonitrFinish = false;
		GlobalParams.discharge = false;
		updateThread.start();
		getdataThread.start();
		GlobalParams.isfinish = false;
	}

	@Override
	public void stopMonitor() {
		try {
			// Unregistering first stops further battery updates, so analysis reads the last level
			// received.
			mcontext.unregisterReceiver(batteryChangedReceiver);
		} catch (Exception e1) {
			;
		}
		LanguageManager.getInstance().init(CasesMonitor.class, OTSLanguageCode);
		// The final report is built off the calling thread, holding the handler so that no sample
		// is handled meanwhile. It is written once at least one Control was recorded; analysis()
		// adds the summary only when per-item monitoring ran.
		new Thread() {
			@Override
			public void run() {
				synchronized (handler) {
					if(ishave){
						String str = analysis();
						mDetail.setlist(list,str);
						mDetail.flush();
						mDetail.reset();
						list.clear();
					}
				}
			}
		}.start();
		// Cleared after the report thread is started; the sampling loop exits at its next check,
		// and a sample already posted waits for the handler lock.
		isrun = false;
		GlobalParams.isfinish = true;
	}

	@Override
	public boolean isMonitorFinish() {
		return this.isMonitrFinish;
	}

	@Override
	public List<String> checkStatus() {
		return events;
	}

	@Override
	public void teardown4monitor() {
		isrun = false;
		GlobalParams.isfinish = true;
		LanguageManager.setInstance();
		if (um != null) {
			um.removeSignal();
			um = null;
		}
		batteryChangedReceiver = null;
		tm = null;
	}
}
