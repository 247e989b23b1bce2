/*
 * Stateless static helpers: each call asks the Android services, system properties or /proc files
 * afresh. A missing value, an empty string or a caught exception becomes "N/A" through text(),
 * num() and orNA(). Network standards go through networkClass and classOf, cell identities through
 * getCellIdentity, and state words through LanguageManager in whatever language the monitor set
 * last. getExternalIP blocks for up to two 5-second timeouts unless its listener form runs it on a
 * new thread.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evrerel.monitor.LanguageManager;
import com.evrerel.monitor.util.ConsumptionDiagnosisUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * Static device, network and SIM helpers for the monitor and its report. Each answer lands in a CSV
 * cell, so where the phone gives nothing the answer is "N/A".
 */
public class UtilsMethod {

	private static final String NA = "N/A";
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static SimpleDateFormat sdFormat = new SimpleDateFormat(DATE_PATTERN);
	public static DecimalFormat decFormat3 = new DecimalFormat("0.00");

	/**
	 * 获取外网IP的回调
	 */
	public interface ExternalIpListener {
		/**
		 * Called on the worker thread that the listener form of getExternalIP starts, not on the
		 * main thread; the value is the server's trimmed first line or "N/A".
		 */
		void onExternalIpObtain(String externalIp);
	}

	public static String getSimpleDateFormat7(long ms) {
		return new SimpleDateFormat(DATE_PATTERN).format(new Date(ms));
	}

	/**
	 * Asks the cloud server (host[:port]) with a plain HTTP GET which address it sees this phone at.
	 * @return the server's answer, or "" when it can't be had
	 */
	public static String getExternalIP(String server) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + server + "/").openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// A refused connection, a timeout or an error status throws IOException here and gives
			// "". Otherwise only the first line of the body counts, trimmed, and an empty body
			// also gives "".
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			try {
				String ip = br.readLine();
				return ip == null ? "" : ip.trim();
			} finally {
				br.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Same as getExternalIP(server), off the calling thread; the listener gets "N/A" when it fails.
	 */
	public static void getExternalIP(final String server, final ExternalIpListener listener) {
		new Thread() {
			@Override
			public void run() {
				// orNA turns the blocking call's "" into "N/A"; each call starts its own thread.
				listener.onExternalIpObtain(orNA(getExternalIP(server)));
			}
		}.start();
	}

	/**
	 * 当前连接: "WIFI", "2G", "3G", "LTE", or "N/A" without a connection.
	 */
	public static String isConnect2Gor3G(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NA;
		}
		// Any type other than Wi-Fi is classified by its subtype; a subtype that classOf doesn't
		// know gives N/A even while connected.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : networkClass(info.getSubtype());
	}

	/**
	 * The mobile network's standard ("2G", "3G", "LTE"), whether or not Wi-Fi is up.
	 */
	public static String isConnect2Gor3GNoWifi(Context context) {
		// Reads the telephony data type, so the answer ignores Wi-Fi and can also be "N/A".
		return getRadioNetworkType(context);
	}

	public static String getCurrentNetworkUseMethoddispatchNetWorkTypes(Context context) {
		return isConnect2Gor3G(context);
	}

	public static String getRadioNetworkType(Context context) {
		try {
			// A missing phone-state permission throws SecurityException here, which the catch
			// turns into N/A.
			return networkClass(tm(context).getDataNetworkType());
		} catch (Exception e) {
			return NA;
		}
	}

	/**
	 * A dual-SIM phone's network standards per SIM, such as "LTE,2G", from gsm.network.type; "" when
	 * the phone doesn't give two.
	 */
	public static String getNetworkType() {
		// An unset property splits into one empty element and gives "". For "LTE,GSM" the answer
		// is "LTE,2G"; if either entry classifies as N/A, the whole answer is "".
		String[] types = SystemProperties.get("gsm.network.type", "").split(",");
		if (types.length < 2 || NA.equals(classOf(types[0])) || NA.equals(classOf(types[1]))) {
			return "";
		}
		return classOf(types[0]) + "," + classOf(types[1]);
	}

	/**
	 * Network 1 (data) and network 2 (voice, when it runs on another radio) as "net1/net2", or the
	 * one network alone.
	 */
	public static String getNetWorkTypes(Context context) {
		String[] nets = getNetWorkArray(context);
		// With data on LTE and voice on GSM this gives "LTE/2G"; with no data network but a voice
		// network it gives "/2G", and with neither it gives "".
		return "".equals(nets[1]) ? nets[0] : nets[0] + "/" + nets[1];
	}

	/**
	 * The standards of network 1 (data) and network 2 (voice on another radio); "" for none.
	 */
	public static String[] getNetWorkArray(Context context) {
		String data = getRadioNetworkType(context);
		String voice;
		try {
			voice = networkClass(tm(context).getVoiceNetworkType());
		} catch (Exception e) {
			voice = NA;
		}
		// Voice equal to data is blanked, so LTE data with LTE voice gives {"LTE", ""}, and 3G
		// data with GSM voice gives {"3G", "2G"}.
		return new String[] { NA.equals(data) ? "" : data, NA.equals(voice) || voice.equals(data) ? "" : voice };
	}

	/**
	 * Simultaneous voice and LTE: data on LTE while voice stays on 2G or 3G.
	 */
	public static boolean isSvLte(Context context) {
		String[] nets = getNetWorkArray(context);
		// True only for LTE data together with a classifiable voice network of another standard,
		// such as {"LTE", "2G"}.
		return "LTE".equals(nets[0]) && !"".equals(nets[1]);
	}

	private static String networkClass(int networkType) {
		return classOf(TelephonyManager.getNetworkTypeName(networkType));
	}

	/**
	 * 2G, 3G or LTE for a network type name as TelephonyManager and gsm.network.type give it.
	 */
	private static String classOf(String name) {
		// Names starting with "LTE" count as LTE. The other patterns must match the whole name, so
		// "HSPA" and "HSPA+" are 3G, "CDMA - 1xRTT" is 2G, and any "CDMA - " name going on with E
		// or e is 3G. Every other name, the empty one included, is N/A.
		if (name.startsWith("LTE")) {
			return "LTE";
		} else if (name.matches("GPRS|EDGE|CDMA|CDMA - 1xRTT|iDEN|GSM")) {
			return "2G";
		} else if (name.matches("UMTS|HSDPA|HSUPA|HSPA\\+?|CDMA - [Ee].*|TD_SCDMA")) {
			return "3G";
		}
		return NA;
	}

	/**
	 * The registered cell's identity of the given kind, or null.
	 */
	static <T extends CellIdentity> T getCellIdentity(Context context, Class<T> kind) {
		try {
			// Takes the first registered entry whose identity is of the requested kind, in list
			// order; a null list or a missing permission lands in the catch and gives null. Each
			// call asks the phone for the list anew.
			for (CellInfo info : tm(context).getAllCellInfo()) {
				if (info.isRegistered() && kind.isInstance(info.getCellIdentity())) {
					return kind.cast(info.getCellIdentity());
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static String getCid(Context context) {
		CellIdentityGsm gsm = getCellIdentity(context, CellIdentityGsm.class);
		return gsm == null ? NA : num(gsm.getCid());
	}

	public static String getLac(Context context) {
		CellIdentityGsm gsm = getCellIdentity(context, CellIdentityGsm.class);
		return gsm == null ? NA : num(gsm.getLac());
	}

	public static String getPci(Context context) {
		CellIdentityLte lte = getCellIdentity(context, CellIdentityLte.class);
		return lte == null ? NA : num(lte.getPci());
	}

	public static String getTac(Context context) {
		CellIdentityLte lte = getCellIdentity(context, CellIdentityLte.class);
		return lte == null ? NA : num(lte.getTac());
	}

	public static String getCidOrPci(Context context) {
		// With a registered LTE cell the answer is its PCI, otherwise the GSM CID, or N/A with
		// neither.
		return getCellIdentity(context, CellIdentityLte.class) != null ? getPci(context) : getCid(context);
	}

	public static String getLacOrTac(Context context) {
		return getCellIdentity(context, CellIdentityLte.class) != null ? getTac(context) : getLac(context);
	}

	static String num(int value) {
		return value == CellInfo.UNAVAILABLE ? NA : String.valueOf(value);
	}

	/**
	 * This machine's first non-loopback IPv4 address.
	 */
	public static String getLocalIP() {
		try {
			// Interfaces and addresses are walked in the order the system lists them, so with
			// several, the first IPv4 one wins. IPv6 and loopback addresses are skipped, and any
			// failure gives N/A.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return NA;
	}

	public static String getSystemVersion() {
		return orNA(Build.VERSION.RELEASE);
	}

	public static String getAPPVersionName(Context context, String packageName) {
		try {
			return orNA(context.getPackageManager().getPackageInfo(packageName, 0).versionName);
		} catch (Exception e) {
			return NA;
		}
	}

	public static String getManufacturer() {
		return orNA(Build.MANUFACTURER);
	}

	/**
	 * 基带版本
	 */
	public static String getBaseVersion() {
		return orNA(Build.getRadioVersion());
	}

	/**
	 * 内核版本
	 */
	public static String getCoreVersion() {
		return orNA(System.getProperty("os.version"));
	}

	/**
	 * 内部版本号
	 */
	public static String getInsideVersion() {
		return orNA(Build.DISPLAY);
	}

	public static String getCpuName() {
		// Lines are trimmed first, so "model name\t: X" matches; the answer is the text after the
		// first colon, here "X", from the first matching line of the file.
		String line = readLine("/proc/cpuinfo", "(Hardware|model name|Processor)\\s*:.*");
		return line == null ? NA : line.substring(line.indexOf(':') + 1).trim();
	}

	public static String getCurCpuFreq() {
		String khz = readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "\\d+");
		// The file holds kHz for cpu0 only; 1800000 becomes "1800MHz" by integer division, and a
		// line with anything other than digits gives N/A.
		return khz == null ? NA : Long.parseLong(khz) / 1000 + "MHz";
	}

	/**
	 * The first line of a file that matches regex, or null.
	 */
	private static String readLine(String path, String regex) {
		try {
			// A missing or unreadable file throws FileNotFoundException, which is an IOException,
			// so the answer is null.
			BufferedReader br = new BufferedReader(new FileReader(path));
			try {
				for (String line = br.readLine(); line != null; line = br.readLine()) {
					if (line.trim().matches(regex)) {
						return line.trim();
					}
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
		}
		return null;
	}

	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getOperationInfo(TelephonyManager tm) {
		return orNA(tm.getNetworkOperatorName());
	}

	public static String getIMEI(TelephonyManager tm) {
		try {
			// Without the phone-state permission this throws SecurityException, and the catch
			// gives N/A.
			return orNA(tm.getImei());
		} catch (Exception e) {
			return NA;
		}
	}

	public static String getIMSI(TelephonyManager tm) {
		try {
			return orNA(tm.getSubscriberId());
		} catch (Exception e) {
			return NA;
		}
	}

	public static String getSimSerialNumber(TelephonyManager tm) {
		try {
			return orNA(tm.getSimSerialNumber());
		} catch (Exception e) {
			return NA;
		}
	}

	public static String getSIMStatus(TelephonyManager tm) {
		// Only READY and ABSENT have their own text; every other state, such as a locked SIM,
		// reads as unknown.
		switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_READY:
			return text("sim_ready");
		case TelephonyManager.SIM_STATE_ABSENT:
			return text("sim_absent");
		default:
			return text("sim_unknown");
		}
	}

	public static String getRoamingInfo(TelephonyManager tm) {
		return text(tm.isNetworkRoaming() ? "roaming" : "not_roaming");
	}

	public static String getNetworkStatus(Context context) {
		return text(ConsumptionDiagnosisUtil.isNetConnected(context) ? "connected" : "disconnected");
	}

	public static String getDataState(Context context) {
		// States other than the three named read as disconnected; unlike getcallState there is no
		// catch here, so an exception reaches the caller.
		switch (tm(context).getDataState()) {
		case TelephonyManager.DATA_CONNECTED:
			return text("connected");
		case TelephonyManager.DATA_CONNECTING:
			return text("connecting");
		case TelephonyManager.DATA_SUSPENDED:
			return text("suspended");
		default:
			return text("disconnected");
		}
	}

	public static String getcallState(Context context) {
		try {
			switch (tm(context).getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				return text("call_ringing");
			case TelephonyManager.CALL_STATE_OFFHOOK:
				return text("call_offhook");
			default:
				return text("call_idle");
			}
		} catch (Exception e) {
			return NA;
		}
	}

	/**
	 * @return 0 without service, 1 in service
	 */
	public static int getServiceStateCode(Context context) {
		try {
			ServiceState ss = tm(context).getServiceState();
			// A null state, or any state other than in-service, gives 0.
			return ss != null && ss.getState() == ServiceState.STATE_IN_SERVICE ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Creates the folder under external storage.
	 * @return path as given
	 */
	public static String createDirIfNotExistsReturnPath(String path) {
		// The path is taken relative to external storage; the result of mkdirs is ignored, so an
		// existing folder and a failure both return path unchanged.
		new File(Environment.getExternalStorageDirectory(), path).mkdirs();
		return path;
	}

	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String text(String key) {
		// The key is looked up in the language that setup last selected, so "model" gives "Model"
		// for "en".
		return LanguageManager.getInstance().getString(key);
	}

	static String orNA(String value) {
		// Only null and "" become N/A; whitespace-only text is kept.
		return value == null || "".equals(value) ? NA : value;
	}
}
