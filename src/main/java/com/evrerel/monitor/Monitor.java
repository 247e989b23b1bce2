/*
 * Samples device resource use on a timer and writes it to a DiagnosisReport, driven by
 * setup4monitor, executemonitor, stopMonitor and teardown4monitor in that order. executemonitor
 * starts two threads. One refreshes the external IP every second. The other builds a Bundle each
 * interval with traffic deltas, battery, memory and CPU, and posts it to the handler.
 * handleMessage turns each Bundle into a Resource and a Control, adds per-package figures when
 * item sampling is on, and flushes Controls to the report in pairs. stopMonitor writes what is
 * left, together with the summary from analysis(), which totals the Resources, the per-package
 * maps and the battery drop.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.evrerel.monitor.statistics.MonitorConsumeItemInfo;
import com.evrerel.monitor.statistics.TestSettings;
import com.evrerel.monitor.util.ConsumptionDiagnosisUtil;
import com.evrerel.monitor.util.ConsumptionPackageUtil;
import com.evrerel.monitor.util.ConsumptionProcessMemoryUtil;
import com.evrerel.monitor.util.ConsumptionResourceInfo;
import com.evrerel.monitor.util.Control;
import com.evrerel.monitor.util.GlobalParams;
import com.evrerel.monitor.util.OTSLog;
import com.evrerel.monitor.util.Resource;
import com.evrerel.monitor.util.SharedPreferencesUtility;
import com.evrerel.monitor.util.SignalPara;
import com.evrerel.monitorlibrary.util.GetLteSignal;
import com.evrerel.monitorlibrary.util.UtilInterfaceMethod;
import com.evrerel.monitorlibrary.util.UtilsMethod;
import com.evrerel.report.map.db.bean.BDMapMessage;
import com.evrerel.report.map.db.util.BDDaoHelpImpl;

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
import org.json.JSONObject;

/**
 * 资源监控
 */
@Deprecated
public class Monitor extends Activity {

	protected static final String TAG = "Monitor";

	/**
	 * Battery level as "NN%", kept current by batteryChangedReceiver; stays "" until the first
	 * battery broadcast arrives.
	 */
	private String quantity = "";

	/**
	 * Loop condition of both worker threads; setup4monitor and executemonitor set it, and
	 * stopMonitor, onPause and onStop clear it.
	 */
	private boolean isrun = true;

	/**
	 * One Resource per handled message over the whole run, never cleared; analysis() sums it for
	 * the total-consumption row.
	 */
	private List<Resource> resourceList = new ArrayList<Resource>();// 资源对象集合

	long disparity2g = 0;

	long disparity3g = 0;

	long disparitylte = 0;

	long wifidisparity = 0;

	private int log = 0;

	private int interval = 3000;

	/**
	 * Mobile transmit and receive byte counters from the previous sample, the baseline for the
	 * next delta.
	 */
	private long dischargeup = 0;
	private long dischargedown = 0;

	/**
	 * Same baseline for the non-mobile share, computed as total minus mobile bytes.
	 */
	private long wifidischargeup = 0;
	private long wifidischargedown = 0;
	/**
	 * Taken when the instance is built and passed to the report header as the start time.
	 */
	private long timeStamp = System.currentTimeMillis();


	public ConsumptionPackageUtil packageUtil;
	private List<ActivityManager.RunningAppProcessInfo> procList;

	private Context mcontext = null;
	private TelephonyManager tm;
	private GetLteSignal gsmSingalListener = null;
	/**
	 * Controls not yet flushed to mDetail; handleMessage empties it after every second Control, so
	 * it holds at most one between messages.
	 */
	private List<Control> list = new ArrayList<Control>();
	ActivityManager am = null;
	public String mExternalIPvalue = "N/A";
	private Control control;
	private boolean isMonitrFinish = false;

	private String model = Build.MODEL;
	/**
	 * Makes the first consum sample record the battery level in firstquantity; setup4monitor
	 * resets it.
	 */
	private boolean isfirst = true;
	/**
	 * Makes handleMessage fill the report header once, on the first Control that gets through the
	 * early returns.
	 */
	boolean isfirstCsv = true;
	private String LteRssi;
	private String LteRsrq;

	private String GsmRssi;

	private String Ltecell;

	private String Gsmcell;

	/**
	 * Counts calls to buildProgramUtilSimpleInfo across all packages, not per package; the first
	 * two calls report zero traffic.
	 */
	private int isfirstItem = 0;
	public ConsumptionProcessMemoryUtil processMemoryUtil;

	/**
	 * Battery percent at the first consum sample; 0 means it was unknown, and analysis() then
	 * reports a drop of 0%.
	 */
	private int firstquantity = 0;

	/**
	 * Set once any Control has been recorded and never cleared; stopMonitor writes the final
	 * report only when it is true.
	 */
	private boolean ishave = false;

	/**
	 * Per-sample maps keyed by program label; each map is added once per package found, so a
	 * sample with three packages gives three entries that all refer to the same map.
	 */
	private List<Map<String, ConsumptionResourceInfo>> listmap = new ArrayList<Map<String, ConsumptionResourceInfo>>();

	/**
	 * Per-sample maps keyed by package name, filled by doInBackGround and cleared by
	 * executemonitor; analysis() reads CPU and memory from it.
	 */
	private List<Map<String, ConsumptionResourceInfo>> resultCpuList = new ArrayList<Map<String, ConsumptionResourceInfo>>();


	private UtilInterfaceMethod utilInterfaceMethod;
	protected DiagnosisReport mDetail;
	private List<MonitorConsumeItemInfo> monitorConsumelist;


	private String OTSLanguageCode = "zh";



	/**
	 * Thread objects are created with the instance, so each can be started only once per Monitor;
	 * a second executemonitor throws IllegalThreadStateException.
	 */
	Thread getdataThread = new Thread(new Runnable() {

		@Override
		public void run() {
			while (isrun) {
				try {
					// The external IP is resolved only when a server address was supplied; the
					// result goes into the static setting that handleMessage reads at each sample.
					if (mExternalIPvalue != null) {
						if (!"N/A".equals(mExternalIPvalue)) {
							TestSettings.MonitorSetting.externalIP = UtilsMethod.getExternalIP(mExternalIPvalue);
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
		};
	});

	/**
	 * Producer thread: it never touches the report, it only posts Bundles to the handler, which
	 * does the work on its Looper.
	 */
	Thread updateThread = new Thread(new Runnable() {

		@Override
		public void run() {
			while (isrun) {
				
				isMonitrFinish = false;
				
				// Checked again after the Bundle is built, so a stop that lands while the Bundle
				// is being built drops that sample instead of posting it.
				if (GlobalParams.isfinish) {
					break;
				}
				Message msg = Message.obtain();
				Bundle b = new Bundle();
				// processMemoryUtil is created here before any message is posted, which
				// buildProgramUtilSimpleInfo needs because it calls processMemoryUtil without a
				// null check.
				if (TestSettings.MonitorSetting.isconsum || TestSettings.MonitorSetting.isitemconsum) {
					if (processMemoryUtil == null) {
						processMemoryUtil = new ConsumptionProcessMemoryUtil();
					}
					processMemoryUtil.initPMUtil();
				}
				b.putString("monitortime", UtilsMethod.getSimpleDateFormat7(System.currentTimeMillis()));
				if (TestSettings.MonitorSetting.isdischarge) {

					// Without mobile counters every delta is reported as zero, and totalup and
					// totaldown stay absent, so the handler reads them as 0.
					if (TrafficStats.getMobileRxBytes() == TrafficStats.UNSUPPORTED) {
						b.putString("disparity2g", "0.00B/0.00B");
						b.putString("disparity3g", "0.00B/0.00B");
						b.putString("disparitylte", "0.00B/0.00B");
						b.putString("wifi", "0.00B/0.00B");
					} else {
						// The non-mobile share is the total minus the mobile counters. Example:
						// total receive 5,000,000 and mobile receive 3,000,000 give 2,000,000
						// bytes.
						long mobile = (TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes());
						long total = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
						long l = total - mobile;
						long mobileup = TrafficStats.getMobileTxBytes();
						long mobiledown = TrafficStats.getMobileRxBytes();
						long totalup = TrafficStats.getTotalTxBytes();
						long totaldown = TrafficStats.getTotalRxBytes();
						long wifidown = totaldown - mobiledown;
						long wifiup = totalup - mobileup;


						String disparity = "";
						String wifidis = "";
						long fluxup = 0L;
						long fluxdown = 0L;
						long fluxupwifi = 0L;
						long fluxdownwifi = 0L;
						// On the first sample GlobalParams.discharge is false, so no delta is
						// taken, the strings stay "" and the fluxes stay 0; the baselines are
						// stored below for the next sample.
						if (GlobalParams.discharge) {
							// A counter below its baseline, for example after a counter reset,
							// gives a "0/0" string, and the flux for that sample stays 0.
							if ((mobileup - dischargeup >= 0) && (mobiledown - dischargedown >= 0)) {
								fluxdown = mobiledown - dischargedown;
								fluxup = mobileup - dischargeup;
								disparity = Formatter.formatFileSize(mcontext, fluxup) + "/"
										+ Formatter.formatFileSize(mcontext, fluxdown);
							} else {
								disparity = Formatter.formatFileSize(mcontext, 0) + "/"
										+ Formatter.formatFileSize(mcontext, 0);
							}
							if ((wifiup - wifidischargeup >= 0) && (wifidown - wifidischargedown >= 0)) {
								fluxupwifi = wifiup - wifidischargeup;
								fluxdownwifi = wifidown - wifidischargedown;
								wifidis = Formatter.formatFileSize(mcontext, fluxupwifi) + "/"
										+ Formatter.formatFileSize(mcontext, fluxdownwifi);
							} else {
								wifidis = Formatter.formatFileSize(mcontext, 0) + "/"
										+ Formatter.formatFileSize(mcontext, 0);
							}
						}
						// Only the network type matched below gets the delta string; the others
						// keep the zero text. Example: on LTE, going from 1,000,000 to 1,050,000
						// sent bytes puts about 50 kB into disparitylte only.
						String disparity2g = "0.00B/0.00B";
						String disparity3g = "0.00B/0.00B";
						String disparitylte = "0.00B/0.00B";
						String wifidisparity = "0.00B/0.00B";

						if (UtilsMethod.isConnect2Gor3G(mcontext).contains("2G")) {
							disparity2g = disparity;
						} else if (UtilsMethod.isConnect2Gor3G(mcontext).contains("3G")) {

							disparity3g = disparity;
						} else if (UtilsMethod.isConnect2Gor3G(mcontext).contains("LTE")) {

							disparitylte = disparity;
						} else if (UtilsMethod.isConnect2Gor3G(mcontext).contains("WIFI")) {
							wifidisparity = wifidis;
						}
						// Baselines are updated on every sample, so each delta covers only one
						// interval.
						GlobalParams.discharge = true;
						dischargeup = mobileup;
						dischargedown = mobiledown;
						wifidischargeup = wifiup;
						wifidischargedown = wifidown;
						b.putString("disparity2g", disparity2g);
						b.putString("disparity3g", disparity3g);
						b.putString("disparitylte", disparitylte);
						b.putString("wifi", wifidisparity);
						// Unlike the strings, the totals always add the mobile and the non-mobile
						// deltas, whatever the connection type.
						b.putLong("totalup", fluxup+fluxupwifi);
						b.putLong("totaldown", fluxdown+fluxdownwifi);

					}
				}
				if (TestSettings.MonitorSetting.isconsum) {
					// 获取电量等消耗信息
					b.putString("quantity", UtilsMethod.getQuantity());
					b.putLong("totalMemory", UtilsMethod.getTotalMemory());// 内存情况
					b.putLong("freeMemory", UtilsMethod.getAvailMemory(mcontext));
					b.putString("cpuPercent", processMemoryUtil.cpuPercent);// cpu使用情况
				}
				msg.setData(b);
				if (GlobalParams.isfinish) {
					break;
				}
				handler.sendMessage(msg);
				try {
					if (TestSettings.MonitorSetting.MonitorRecordInterval > 4) {
						if ((TestSettings.MonitorSetting.isconsum || TestSettings.MonitorSetting.isitemconsum)) {
							if (TestSettings.MonitorSetting.MonitorRecordInterval * 1000 > 4000) {
								Thread.sleep(TestSettings.MonitorSetting.MonitorRecordInterval * 1000 - 3000);
							} else {
								Thread.sleep(1000);
							}
						} else {
							Thread.sleep(TestSettings.MonitorSetting.MonitorRecordInterval * 1000);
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
			}
			// Reached only after the loop exits through isrun or GlobalParams.isfinish.
			isMonitrFinish = true;
		}
	});

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs Monitor, so that
	 * thread must have one. handleMessage runs there and is synchronized on the handler, the same
	 * lock stopMonitor takes.
	 */
	private Handler handler = new Handler() {

		String ram = "";

		@Override
		public synchronized void handleMessage(Message msg) {
			// Resets the language on every message, because analysis() and the report read strings
			// from LanguageManager.
			LanguageManager.getInstance().init(Monitor.class, OTSLanguageCode);
			// A message handled after stop keeps the monitor finished, also when it returns early.
			isMonitrFinish = !isrun;
			Bundle b = msg.getData();
			String time = b.getString("monitortime");
			String discharge2g = b.getString("disparity2g");
			String discharge3g = b.getString("disparity3g");
			String dischargelte = b.getString("disparitylte");
			String wifi = b.getString("wifi");


				// getLong returns 0 when the keys are absent, which happens when traffic sampling
				// is off, counters are unsupported or it is the first sample.
				long fluxupTotal = b.getLong("totalup");
				long fluxdownTotal = b.getLong("totaldown");

				OTSLog.e("123456", "111--------fluxdownTotal-->" + fluxdownTotal);
				OTSLog.e("123456", "111--------fluxupTotal-->" + fluxupTotal);
			control = new Control();

			Resource resource = new Resource();
			resource.setFluxdown(fluxdownTotal);
			resource.setFluxup(fluxupTotal);

			if (TestSettings.MonitorSetting.isconsum) {
				String cpu = b.getString("cpuPercent");
				long totalMemory = b.getLong("totalMemory");
				long freeMemory = b.getLong("freeMemory");
				int percent = 0;
				// Memory use is (total - free) * 100 / total in integer arithmetic. Example: total
				// 4,000,000 and free 1,000,000 give 75%. A total of 0 or less gives 0%, which
				// avoids dividing by zero.
				if (totalMemory <= 0) {
					percent = 0;
					ram = 0 + "%";
				} else {
					percent = (int) (((totalMemory - freeMemory) * 100) / totalMemory);
					ram = percent + "%";
				}
				// The first level is read from the receiver's string. If no battery broadcast has
				// arrived yet, firstquantity stays 0 and isfirst is still cleared.
				if (isfirst) {
					if (quantity != null && !"".equals(quantity) && quantity.contains("%")) {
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

			// Added before any early return below, so a sample dropped later still counts in the
			// totals of analysis().
			resourceList.add(resource);// add resource

			List<ConsumptionResourceInfo> resourcelist = new ArrayList<ConsumptionResourceInfo>();
			// Per-package sampling reads only the "item" list from doInBackGround's result.
			if (TestSettings.MonitorSetting.isitemconsum) {
				Map<String, Object> map = doInBackGround();
				resourcelist = (List<ConsumptionResourceInfo>) map.get("item");
			}
			WifiManager wifi_service = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi_service.getConnectionInfo();// 获得当前连接		
			control.setTime(time);
			if (TestSettings.MonitorSetting.isvillage) {
				control.setGps(utilInterfaceMethod.getGpsCoordinate());
				control.setGpsSpeed(utilInterfaceMethod.getGPSSpeedInfo());

				// splitString keeps the part after "=", so a value like "key=123" is stored as
				// "123".
				if (UtilsMethod.isSvLte(mcontext)) {
					control.setCid(splitString(UtilsMethod.getCid(mcontext)));
					control.setLac(splitString(UtilsMethod.getLac(mcontext)));
					control.setPci(splitString(UtilsMethod.getPci(mcontext)));
					control.setTac(splitString(UtilsMethod.getTac(mcontext)));
				} else {
					control.setLac("--");
					control.setCid( "--");
					control.setPci(splitString(UtilsMethod.getCidOrPci(mcontext)));
					control.setTac(splitString(UtilsMethod.getLacOrTac(mcontext)));
				}
			}
			// The two branches differ only in the separator between the two network standards: "|"
			// when getNetworkType() is "", and "/" otherwise.
			if (TestSettings.MonitorSetting.isdischarge) {
				String type = UtilsMethod.getNetworkType();
				if ("".equals(type)) {
					final SignalPara sp = getSignalPara(mcontext, utilInterfaceMethod);
					final String networkStr = sp.getNet1standard() + "|" + sp.getNet2standard();
					final String Sinr = sp.getSinr1() + "|" + sp.getSinr2();
					control.setLocalCurrentNet(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(mcontext));
					control.setNetwork(networkStr);
					control.setSinr(Sinr);
				} else {
					final SignalPara sp = getSignalPara(mcontext, utilInterfaceMethod);
					final String net = sp.getNet1standard() + "/" + sp.getNet2standard();
					final String Sinr = sp.getSinr1() + "|" + sp.getSinr2();
					control.setLocalCurrentNet(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(mcontext));
					control.setNetwork(net);
					control.setSinr(Sinr);

				}
				if (UtilsMethod.isSvLte(mcontext)) {
					if (utilInterfaceMethod.getGsmSignal() == null || "".equals(utilInterfaceMethod.getGsmSignal())) {
						// Returning here drops this sample's Control entirely, so nothing reaches
						// list or the report for it.
						return;
					} else {
						control.setLtesignal(utilInterfaceMethod.getGsmSignal());
					}
				} else {
					control.setLtesignal("N/A");
				}
				// An empty mobile signal also drops the Control for this sample.
				if (utilInterfaceMethod.getSignal() == null || "".equals(utilInterfaceMethod.getSignal())) {
					return;
				} else {
					control.setMobilesignel(utilInterfaceMethod.getSignal());
				}

				// An SSID that is null, "", "<unknown ssid>" or "0x" is shown as "N/A".
				if (wifiInfo.getSSID() == null || "".equals(wifiInfo.getSSID())
						|| "<unknown ssid>".equals(wifiInfo.getSSID()) || "0x".equals(wifiInfo.getSSID())) {
					control.setSsid("N/A");
				} else {
					control.setSsid(wifiInfo.getSSID());
				}
				if (TestSettings.MonitorSetting.externalIP == null || "".equals(TestSettings.MonitorSetting.externalIP)) {
					control.setExternalIP("N/A");
				} else {
					control.setExternalIP(TestSettings.MonitorSetting.externalIP);
				}
				String localip = UtilsMethod.getLocalIP();
				if (localip == null || "".equals(localip)) {
					control.setLoaclIp("N/A");
				} else {
					control.setLoaclIp(localip);
				}
				control.setWifisignel(getwifiSingal());
				control.setDischarge2g(discharge2g);
				control.setDischarge3g(discharge3g);
				control.setDischargeLte(dischargelte);
				control.setDischargeWifi(wifi);

			}
			// One map per sample, keyed by program label; the loop adds that same map object once
			// for each package sampled.
			Map<String, ConsumptionResourceInfo> map = new HashMap<String, ConsumptionResourceInfo>();
			for (int i = 0; i < resourcelist.size(); i++) {
				map.put(resourcelist.get(i).getProgramName() + "", resourcelist.get(i));
				(listmap).add(map);
			}
			control.setResource(resourcelist);
			list.add(control);
			if (list.size() > 0) {
				ishave = true;
			}
			// The header is built from the signal state at the first recorded Control, not at
			// setup.
			if (isfirstCsv) {
				isfirstCsv = false;
				SignalPara sp = getSignalPara(mcontext, utilInterfaceMethod);
				mDetail.fillHeader(timeStamp, mExternalIPvalue, utilInterfaceMethod,tm,sp,getwifiSingal());
			}
			// Flushes every second Control. For example, the first Control waits, and the second
			// writes both and clears list, so stopMonitor has at most one left to write.
			if (list.size() % 2 == 0 && list.size() > 0) {
				mDetail.setlist(list, null);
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
	 * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once, and
	 * later changes follow.
	 */
	private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Level scaled to a percentage in integer arithmetic. Example: level 45 with scale
				// 50 gives "90%".
				quantity = (level * 100 / scale) + "%";
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	
	/**
	 * Must run before executemonitor. It stores the Context, reads the options into static
	 * TestSettings fields, registers the battery receiver, and builds the report and the signal
	 * helper. It returns "success".
	 */
	public String setup4monitor(Context context, Bundle paramBundle) {
		if (paramBundle.getString("OTSLanguageCode") != null) {
			OTSLanguageCode = paramBundle.getString("OTSLanguageCode");
			LanguageManager.getInstance().init(Monitor.class, OTSLanguageCode);
		} else {
			OTSLanguageCode = "zh";
			LanguageManager.getInstance().init(Monitor.class, OTSLanguageCode);
		}
		TestSettings.LanguageCode = OTSLanguageCode;
		isrun = true;
		isfirst = true;
		mcontext = context;
		isMonitrFinish=false;
		// Registered each time setup runs; stopMonitor and onDestroy unregister it and ignore
		// failures.
		mcontext.registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));// 注册电池状态监听
		mExternalIPvalue = paramBundle.getString("OTSCloudServerIP");
		if (mExternalIPvalue != null) {
			if (!"N/A".equals(mExternalIPvalue)) {
				TestSettings.MonitorSetting.externalIPvalue = mExternalIPvalue;
			}
		}
		// Traffic, location and consumption sampling default to on. Item sampling defaults to off,
		// and the interval and frequency default to 0, because getBoolean and getInt have no
		// defaults given.
		TestSettings.MonitorSetting.isdischarge = paramBundle.getBoolean("MonitorIsDischarge",true);
		TestSettings.MonitorSetting.isvillage = paramBundle.getBoolean("MonitorIsVillage",true);
		TestSettings.MonitorSetting.isconsum = paramBundle.getBoolean("MonitorIsConsum",true);
		TestSettings.MonitorSetting.isitemconsum = paramBundle.getBoolean("MonitorIsItemconsum");
		TestSettings.MonitorSetting.MonitorReportOutputPath = paramBundle.getString("MonitorReportOutputPath");
		TestSettings.MonitorSetting.MonitorExecuteFrequency = paramBundle.getInt("MonitorExecuteFrequency");
		TestSettings.MonitorSetting.MonitorRecordInterval = paramBundle.getInt("MonitorRecordInterval");
		TestSettings.OTSVersionName = paramBundle.getString("OTSVersionName");
		// The package list is parsed only when the key holds a non-null string; otherwise
		// monitor_parkage keeps its earlier value.
		if (paramBundle.getString("MonitorParamJson") != null || "".equals(paramBundle.getString("MonitorParamJson"))) {
			TestSettings.MonitorSetting.monitor_parkage = onresolution(paramBundle.getString("MonitorParamJson"));
		}
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The signal helper is created only once, so a later setup reuses it along with its
		// language code; teardown4monitor clears it.
		if (utilInterfaceMethod == null) {
			utilInterfaceMethod = new UtilInterfaceMethod(mcontext, false, OTSLanguageCode);
		}
		// A new report is made on each setup, so Controls from an earlier run are not written to
		// it.
		mDetail = new DiagnosisReport(context);
		new Handler(Looper.getMainLooper());
		return "success";
	}


	/**
	 * Resets the stop flags and the traffic baseline, so the first sample only records counters,
	 * then starts both threads.
	 */
	public void executemonitor() {
		resultCpuList.clear();
		isrun = true;
		isMonitrFinish=false;
		GlobalParams.isfinish = false;
		GlobalParams.discharge = false;
		updateThread.start();
		getdataThread.start();
	}

	/**
	 * The final report is written on a separate thread, holding the handler so that no sample is
	 * handled meanwhile. It is written once at least one Control was recorded; analysis() adds the
	 * summary only when per-item sampling was on. The sampling threads stop at their next isrun
	 * check.
	 */
	public void stopMonitor() {
		LanguageManager.getInstance().init(Monitor.class, OTSLanguageCode);
		new Thread(new Runnable() {
			public void run() {
				synchronized (handler) {
					if (ishave) {
						String str = analysis();
						mDetail.setlist(list, str);
						mDetail.flush();
						mDetail.reset();
						list.clear();
					}
				}
			}
		}).start();

		isrun = false;
		try {
			mcontext.unregisterReceiver(batteryChangedReceiver);
		} catch (Exception e) {
		}
		GlobalParams.isfinish = true;
	}

	public boolean isMonitorFinish() {
		return isMonitrFinish;
	}

	/**
	 * Returns "-65dBm"-style text only when the connection type is exactly "WIFI" and the RSSI
	 * lies strictly between -130 and 0; otherwise it returns "N/A".
	 */
	public String getwifiSingal() {
		WifiManager mWifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		String singal;
		int wifisignel = mWifiInfo.getRssi();
		if (!UtilsMethod.isConnect2Gor3G(mcontext).equals("WIFI")) {
			singal = "N/A";
		} else {
			if (wifisignel < 0 && wifisignel > -130) {
				singal = wifisignel + "dBm";
			} else {
				singal = "N/A";
			}
		}
		return singal;
	}

	/**
	 * Refreshes procList with the running processes and returns their count.
	 */
	public int getProcessInfo() {
		ActivityManager activityManager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
		procList = activityManager.getRunningAppProcesses();
		return procList.size();
	}

	public String analysis() {

		// 资源分析报告
		StringBuilder resultBuilder = new StringBuilder("");
		if (TestSettings.MonitorSetting.isitemconsum) {
			List<Map<String, ConsumptionResourceInfo>> listcpu = resultCpuList;
			ArrayList<Double> cpulist = new ArrayList<Double>();
			ArrayList<Double> ramlist = new ArrayList<Double>();
			ArrayList<Long> upFluxlist = new ArrayList<Long>();
			ArrayList<Long> downFluxlist = new ArrayList<Long>();
			String result = "";
			resultBuilder.append(new StringBuilder(LanguageManager.getInstance().getString("appName")).append(",")
					.append(LanguageManager.getInstance().getString("cpuUseRateMax")).append(",")
					.append(LanguageManager.getInstance().getString("cpuUseRateAverge")).append(",")
					.append(LanguageManager.getInstance().getString("memoryUseRateMax")).append(",")
					.append(LanguageManager.getInstance().getString("memoryUseRateAverge")).append(",")
					.append(LanguageManager.getInstance().getString("upTotalBytes")).append(",")
					.append(LanguageManager.getInstance().getString("downloadTotalBytes")).append(",").append("\r\n").toString());
			// For each configured package, CPU and memory come from resultCpuList by package name,
			// while traffic comes from listmap by configured name, which matches only when that
			// name equals the app's label.
			for (int l = 0; l < TestSettings.MonitorSetting.monitor_parkage.size(); l++) {
				MonitorConsumeItemInfo procInfo = TestSettings.MonitorSetting.monitor_parkage.get(l);
				cpulist.clear();
				upFluxlist.clear();
				downFluxlist.clear();
				ramlist.clear();
				String strram = "0.00";
				boolean isFirstItem = true;
				// Each sample's map appears in resultCpuList once per package found, so every
				// value is repeated equally often; the maximum and the average are the same as
				// without repeats.
				for (Map<String, ConsumptionResourceInfo> map : listcpu) {
					ConsumptionResourceInfo cf = map.get(procInfo.getMonitorConsumePackageName());
					if (cf != null) {
						String cpuvalue = cf.getCpu();
						String ramvalue = cf.getMemory();
						double doubleCpu = 0;
						double doubleRam = 0;
						// Memory strings like "2048K" are parsed as kB, and CPU strings like
						// "12.5%" as percent. Missing or other formats count as 0 CPU, and zero
						// memory is left out of ramlist.
						if (ramvalue != null && !"".equals(ramvalue) && ramvalue.contains("K")) {
							doubleRam = Double.parseDouble(ramvalue.split("K")[0]);

						}
						if (cpuvalue != null && !"".equals(cpuvalue) && cpuvalue.contains("%")) {
							doubleCpu = Double.parseDouble(cpuvalue.split("%")[0]);
						}

						cpulist.add(doubleCpu);
						if (doubleRam > 0)
							ramlist.add(doubleRam);
					}
				}
				// An entry k belongs to package l when k % package count equals l; the inner loop
				// only checks that l is below the map's size before looking up by name.
				for (int k = 0; k < listmap.size(); k++) {
					int size = k % TestSettings.MonitorSetting.monitor_parkage.size();
					if (l == size) {
						Map<String, ConsumptionResourceInfo> map = listmap.get(k);
						for (int j = 0; j < map.size(); j++) {
							if (j == l) {
								MonitorConsumeItemInfo cri2 = TestSettings.MonitorSetting.monitor_parkage.get(l);
								ConsumptionResourceInfo cri = map.get(cri2.getMonitorConsumeName() + "");
								if (cri != null) {
									long upflux = 0;
									long downflux = 0;
									// The first traffic value found for each package is counted as
									// 0.
									if (isFirstItem) {
										isFirstItem = false;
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
				// After sorting in descending order, element 0 is the maximum.
				Collections.sort(cpulist, Collections.reverseOrder());
				Collections.sort(ramlist, Collections.reverseOrder());
				double countCPU = 0;
				double countRAM = 0;
				long totleup = 0;
				long totledown = 0;
				for (int i = 0; i < cpulist.size(); i++) {
					countCPU += cpulist.get(i);
				}

				for (int i = 0; i < ramlist.size(); i++) {
					countRAM += ramlist.get(i);
				}

				for (int i = 0; i < upFluxlist.size(); i++) {
					totleup += upFluxlist.get(i);
				}

				for (int i = 0; i < downFluxlist.size(); i++) {
					totledown += downFluxlist.get(i);
				}
				// A row is written only for packages seen in at least one sample.
				if (cpulist != null && cpulist.size() > 0) {
					double MaxCPU = cpulist.get(0);
					double MaxRam = 0;
					double AVGCPU = countCPU / cpulist.size();
					double AVGRAM = 0;
					if (ramlist.size() > 0 && ramlist != null) {
						// kB are converted to MB. Example: samples of 2048K and 4096K give a
						// maximum of 4.000MB and an average of 3.000MB.
						MaxRam = ramlist.get(0) / 1024;
						AVGRAM = countRAM / (ramlist.size() * 1024);
						strram = UtilsMethod.decFormat3.format(AVGRAM);
					}
					result = result + procInfo.getMonitorConsumeName() + "," + UtilsMethod.decFormat3.format(MaxCPU)
							+ "%," + UtilsMethod.decFormat3.format(AVGCPU) + "%," + UtilsMethod.decFormat3.format(MaxRam) + "MB,"
							+ strram + "MB," + Formatter.formatFileSize(mcontext, totledown) + ","
							+ Formatter.formatFileSize(mcontext, totleup) + "," + "\r\n";
				}
			}
			resultBuilder.append(result);
			// The total row needs both consumption kinds, since resourceList has CPU and RAM only
			// when isconsum was on.
			if (TestSettings.MonitorSetting.isitemconsum && TestSettings.MonitorSetting.isconsum) {

				int totalram = 0;
				int totalcpu = 0;
				long totalup = 0;
				long totaldown = 0;
				// 资源总消耗（平均值）
				int maxcpu = 0;
				int maxram = 0;
				String resource = "";

				for (Resource rs : resourceList) {
					String cpudata = rs.getCpu();
					if (cpudata != null) {
						if (cpudata.contains("%")) {
							// Per-sample CPU is parsed as a whole number before "%". Averages use
							// integer division, so 10%, 20% and 25% give 55/3 = 18%.
							int cpunum = Integer.parseInt(cpudata.split("%")[0]);
							totalcpu += cpunum;
							if (cpunum > maxcpu) {
								maxcpu = cpunum;
							}
						} else {
							totalcpu += 0;
						}
					}

					totalram += rs.getRam();
					if (rs.getRam() > maxram) {
						maxram = rs.getRam();
					}
					totalup += rs.getFluxup();
					totaldown += rs.getFluxdown();
				}
				int lengt = resourceList.size();
				if (lengt != 0) {
					resource = "\r\n" + LanguageManager.getInstance().getString("resTotalConsume") + "," + maxcpu + "%,"
							+ (totalcpu / lengt) + "%," + maxram + "%," + (totalram / lengt) + "%,"
							+ Formatter.formatFileSize(mcontext, totalup) + "," + Formatter.formatFileSize(mcontext, totaldown);
					OTSLog.e("123456", "111--------Totalup-->" + totalup);
					OTSLog.e("123456", "111--------Totaldown-->" + totaldown);
					resultBuilder.append(resource);
				}
			}

			// The battery drop is firstquantity minus the latest level. Example: 90% at start and
			// 84% now give 6%.
			if (TestSettings.MonitorSetting.isconsum) {
				int quantitylast = 0;
				if (quantity != null && quantity.contains("%")) {
					quantitylast = Integer.parseInt(quantity.split("%")[0]);
				}
				String Stringquantity;
				if (firstquantity > 0) {
					Stringquantity = "\r\n" + LanguageManager.getInstance().getString("chargeTotalConsume") + ":" + (firstquantity - quantitylast) + "%\r\n";
				} else {
					Stringquantity = "\r\n" + LanguageManager.getInstance().getString("chargeTotalConsume") + ":0%\r\n";
				}
				resultBuilder.append(Stringquantity);
			}
		}
		return resultBuilder.toString();
	}

	/**
	 * Builds one ConsumptionResourceInfo per configured package that is installed. It stores them
	 * in a single map by package name, and adds that map to resultCpuList once per package found.
	 */
	private HashMap<String, Object> doInBackGround() {
		getProcessInfo();
		packageUtil = new ConsumptionPackageUtil(mcontext);
		HashMap<String, Object> mapResult = new HashMap<String, Object>();
		Map<String, ConsumptionResourceInfo> map = new HashMap<String, ConsumptionResourceInfo>();
		List<ConsumptionResourceInfo> result = new ArrayList<ConsumptionResourceInfo>();
		for (MonitorConsumeItemInfo procInfo : TestSettings.MonitorSetting.monitor_parkage) {

			ApplicationInfo info = packageUtil.getApplicationInfo(procInfo.getMonitorConsumePackageName());
			if (info != null) {
				ConsumptionResourceInfo programUtil = buildProgramUtilSimpleInfo(info.processName, info.packageName,
						info.uid);
				map.put(procInfo.getMonitorConsumePackageName(), programUtil);
				resultCpuList.add(map);
				result.add(programUtil);
			}
		}
		// The order comes from ConsumptionResourceInfo's compareTo.
		if (result.size() > 0)
			Collections.sort(result);
		mapResult.put("item", result);
		mapResult.put("totalMemory", ConsumptionDiagnosisUtil.getTotalMemory(mcontext));
		mapResult.put("freeMemory", ConsumptionDiagnosisUtil.getAvailMemory(mcontext));
		// The memory and traffic entries are filled as well, but handleMessage reads only "item".
		if (TrafficStats.getMobileRxBytes() == TrafficStats.UNSUPPORTED) // 判定网络流量是否可用
		{
			mapResult.put("mobile", 0L);
			mapResult.put("wifi", 0L);
		} else {
			long mobile = (TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes());
			long total = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
			long wifi = total - mobile;
			mapResult.put("mobile", mobile);
			mapResult.put("wifi", wifi);
		}
		return mapResult;
	}

	/**
	 * Its CPU and memory come from processMemoryUtil, so initPMUtil must already have run in this
	 * cycle, which updateThread does before posting.
	 */
	public ConsumptionResourceInfo buildProgramUtilSimpleInfo(String procNameString, String packageName, int uid) {
		ConsumptionResourceInfo programUtil = new ConsumptionResourceInfo();
		programUtil.setProcessName(procNameString);
		programUtil.setPackageName(packageName);
		PackageManager packageManager = mcontext.getApplicationContext().getPackageManager();
		ApplicationInfo tempAppInfo = packageUtil.getApplicationInfo(packageName);
		if (tempAppInfo != null) {
			if (packageManager != null) {
				programUtil.setProgramName(tempAppInfo.loadLabel(packageManager).toString());
			}
		} else {
			programUtil.setProgramName(packageName);
		}
		// An empty map leaves CPU and memory unset, and analysis() then counts this sample as 0%
		// CPU and leaves out its memory.
		HashMap<String, String> map = processMemoryUtil.getMemInfoByPname(procNameString);
		if (map.size() > 0) {
			programUtil.setCpu(map.get("cpu"));
			programUtil.setMemory(map.get("memory"));
		}
		// flows
		if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED) {
			programUtil.setNoramlFlow("0");
			programUtil.setWifiFlow("0");
		} else {
			// The last counts are stored as "received/sent" in preferences per uid, written at the
			// end of this method. The parsing below expects that format with a "/".
			String lastFlow = SharedPreferencesUtility.getAppFlow(mcontext, String.valueOf(uid));
			long bytesup = TrafficStats.getUidRxBytes(uid);
			// bytesup holds the uid's received count and bytesdown its sent count; a zero from
			// TrafficStats falls back to reading /proc/uid_stat.
			if (bytesup == 0) {
				bytesup = getRxBytesFromFile(uid);
			}
			long bytesdown = TrafficStats.getUidTxBytes(uid);
			if (bytesdown == 0) {
				bytesdown = getTxBytesFromFile(uid);
			}
			OTSLog.e("123456", "111--------bytesup-->" + bytesup);
			OTSLog.e("123456", "111--------bytesdown-->" + bytesdown);
			long lastFlowup = Long.parseLong(lastFlow.split("/")[0]);
			long lastFlowdown = Long.parseLong(lastFlow.split("/")[1]);
			long thisUseup = 0;
			long thisUsedown = 0;
			// After the first two calls, each delta is the current count minus the stored one,
			// floored at 0. Example: 150,000 now against 100,000 stored gives 50,000.
			if (isfirstItem < 2) {
				isfirstItem++;
			} else {
				if ((bytesup - lastFlowup) > 0) {
					thisUseup = bytesup - lastFlowup;
				} else {
					thisUseup = 0;
				}
				if ((bytesdown - lastFlowdown) > 0) {
					thisUsedown = bytesdown - lastFlowdown;
				} else {
					thisUsedown = 0;
				}
			}

			programUtil.setDischargeup(thisUseup);
			programUtil.setDischargedown(thisUsedown);

			// Stored even on the zero-delta calls, so the next call measures from this point.
			SharedPreferencesUtility.updateAppFlow(mcontext, String.valueOf(uid), bytesup + "/" + bytesdown);
		}
		return programUtil;
	}

	/**
	 * Reads tcp_snd for the uid, joining all lines into one number; a missing directory, a read
	 * error or a non-numeric text gives 0.
	 */
	private long getTxBytesFromFile(int appuid) {
		long txBytes = 0;
		File uidFileDir = new File("/proc/uid_stat/" + appuid);
		if (uidFileDir.isDirectory()) {
			File uidActualFile = new File(uidFileDir, "tcp_snd");
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(uidActualFile));
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
				}
				txBytes = Long.parseLong(text.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return txBytes;
	}

	/**
	 * Same as getTxBytesFromFile, but it reads tcp_rcv.
	 */
	private long getRxBytesFromFile(int appuid) {
		long rxBytes = 0;
		File uidFileDir = new File("/proc/uid_stat/" + appuid);
		if (uidFileDir.isDirectory()) {
			File uidActualFile = new File(uidFileDir, "tcp_rcv");
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(uidActualFile));
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
				}
				rxBytes = Long.parseLong(text.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return rxBytes;
	}

	/**
	 * When run as an Activity, pausing or stopping ends both loops at their next check.
	 */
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

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
	 * the failure is ignored.
	 */
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(batteryChangedReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	

	/**
	 * Expects a JSON array of objects with monitorConsumeName and monitorConsumePackageName. The
	 * exact text "[null]\r\n" gives an empty list, and a parse error returns the entries read
	 * before it.
	 */
	public List<MonitorConsumeItemInfo> onresolution(String t) {
		monitorConsumelist = new ArrayList<MonitorConsumeItemInfo>();
		try {
			JSONArray memorys = new JSONArray(t);

			if (!"[null]\r\n".equals(t)) {
				for (int i = 0; i < memorys.length(); i++) {
					JSONObject object = memorys.getJSONObject(i);
					MonitorConsumeItemInfo vo = new MonitorConsumeItemInfo();
					vo.setMonitorConsumeName(object.getString("monitorConsumeName"));
					vo.setMonitorConsumePackageName(object.getString("monitorConsumePackageName"));
					monitorConsumelist.add(vo);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return monitorConsumelist;
	}
	
	/**
	 * Returns the text after the first "=" up to any next "=", for example "a=5" gives "5"; text
	 * without "=" is returned unchanged.
	 */
	public String splitString(String str) {
		if (str.contains("=")) {
			return str.split("=")[1];
		} else {
			return str;
		}
	}
		
	
	/**
	 * Returns the first stored row, or a new empty BDMapMessage when there are none, and closes
	 * the database either way.
	 */
	private BDMapMessage getBDMessageFromDB(Context mContext) throws Exception {
		BDDaoHelpImpl bdDaoHelp = new BDDaoHelpImpl(mContext);
		List<BDMapMessage> al = bdDaoHelp.findAll();
		BDMapMessage bdMapMessage;
		if (al == null || al.size() == 0) {
			bdMapMessage = new BDMapMessage();
		} else {
			bdMapMessage = al.get(0);
		}
		bdDaoHelp.closeDB();
		return bdMapMessage;
	}

	/**
	 * Collects cells, network standards, SINR and RSSI for two slots into a SignalPara;
	 * handleMessage and the report header both use it.
	 */
	private SignalPara getSignalPara(Context mContext, UtilInterfaceMethod uim) {
		SignalPara sp = new SignalPara();
		String cell1 = "--/--";
		String cell2 = "--/--";
		UtilInterfaceMethod utilinterfacemethod = uim;
		String cellInfo = utilinterfacemethod.getCellInfo();
		try {
			if (cellInfo != null) {
				// Needs at least four comma fields. Example: "1,2,3,4" gives cell1 "1/2" and cell2
				// "3/4"; with fewer, both stay "--/--".
				if (cellInfo.split(",").length > 3) {
					cell1 = cellInfo.split(",")[0] + "/" + cellInfo.split(",")[1];
					cell2 = cellInfo.split(",")[2] + "/" + cellInfo.split(",")[3];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		String[] netWorkArray = UtilsMethod.getNetWorkArray(mContext);
		String net1standard = netWorkArray[0];
		String net2standard = netWorkArray[1];
		// An empty standard is shown as "N/A", and SINR is read only for a standard containing
		// "LTE".
		if ("".equals(net1standard)) {
			net1standard = "N/A";
		}

		if ("".equals(net2standard)) {
			net2standard = "N/A";
		}

		
		String net1sinr = "N/A";
		// Both slots read the same getLTESnr() value when both are LTE.
		if (net1standard.toUpperCase().contains("LTE")) 
		{
			net1sinr = utilinterfacemethod.getLTESnr();
		}

		String net2sinr = "N/A";
		if (net2standard.toUpperCase().contains("LTE")) 
		{
			net2sinr=utilinterfacemethod.getLTESnr();
		}

		// Signals containing "N/AdBm" are shown as plain "N/A".
		String rssi1 = utilinterfacemethod.getSignal();
		if (rssi1.contains("N/AdBm")) {
			rssi1 = "N/A";
		}

		String rssi2 = utilinterfacemethod.getGsmSignal();
		if (rssi2.contains("N/AdBm")) {
			rssi2 = "N/A";
		}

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
	 * Call after stopMonitor. It drops the language instance and the signal listener and nulls the
	 * receiver, so a later stopMonitor can no longer unregister it and setup4monitor must run
	 * again before new monitoring.
	 */
	public void teardown4monitor() {
		LanguageManager.setInstance();
		if (utilInterfaceMethod != null) {
			utilInterfaceMethod.removeSignal();
			utilInterfaceMethod = null;
		}
		batteryChangedReceiver=null;
		tm = null;

	}


}
