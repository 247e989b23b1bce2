/*
 * Drives CasesMonitor the way its host does: setup4monitor from a Bundle or a task file, then
 * executemonitor, stopMonitor and teardown4monitor, with Robolectric shadows supplying telephony,
 * connectivity, traffic counters, battery and GPS. Sampling and writing run on other threads and
 * on the main looper, so tests idle the looper and poll the GB2312 report until the expected rows
 * appear. Report cells are found by the header row's labels, and private fields are reached by
 * reflection, so renaming either breaks these tests. Static settings are process-wide, so setUp
 * resets them before each test.
 */
package com.evrerel.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evrerel.monitor.statistics.MonitorConsumeItemInfo;
import com.evrerel.monitor.statistics.TestSettings;
import com.evrerel.monitor.util.ConsumptionPackageUtil;
import com.evrerel.monitor.util.ConsumptionProcessMemoryUtil;
import com.evrerel.monitor.util.ConsumptionResourceInfo;
import com.evrerel.monitor.util.FileUtil;
import com.evrerel.monitor.util.GlobalParams;
import com.evrerel.monitor.util.Resource;
import com.evrerel.monitor.util.SharedPreferencesUtility;
import com.evrerel.monitor.util.SignalPara;
import com.evrerel.monitorlibrary.util.UtilInterfaceMethod;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.SignalStrengthBuilder;

/**
 * The jobs of CasesMonitor as a host drives them, with Robolectric as the phone. Needs the stand-ins
 * of stubs/ set up as .ci/run does: /system/bin/top and ps, and the cloud server on 127.0.0.1:18080.
 */
@RunWith(RobolectricTestRunner.class)
public class CasesMonitorTest {

	/**
	 * Passed as OTSCloudServerIP; a server answering at this address must exist, and the public-IP
	 * test expects it to reply with the loopback address.
	 */
	private static final String SERVER = "127.0.0.1:18080";
	/**
	 * One watched app; its package must match installAndStartApp, and its name prefixes the
	 * per-app columns, as in "Sleepermemory".
	 */
	private static final String APP_JSON = "[{\"monitorConsumeName\":\"Sleeper\",\"monitorConsumePackageName\":\"com.example.sleeper\"}]";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application context;
	private TelephonyManager tm;
	private CasesMonitor monitor;
	private File report;
	private Process app;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// process-wide state that the host's next load would start afresh
		TestSettings.MonitorSetting.isfirst = true;
		TestSettings.MonitorSetting.externalIP = "N/A";
		TestSettings.MonitorSetting.externalIPvalue = "N/A";
		GlobalParams.discharge = false;
		GlobalParams.isfinish = false;
		FileUtil.isFlag = false;
		// A fresh monitor for each test; tearDown always calls teardown4monitor, so listeners
		// registered in setup never outlive the test.
		monitor = new CasesMonitor();
		report = new File(tmp.getRoot(), "monitor.csv");
	}

	@After
	public void tearDown() {
		monitor.teardown4monitor();
		// The watched process is killed after teardown; app stays null in tests that don't start
		// it.
		if (app != null) {
			app.destroy();
		}
	}

	private Bundle bundle(String language, boolean village, boolean consum, boolean itemconsum) {
		Bundle b = new Bundle();
		b.putString("OTSLanguageCode", language);
		// Every test bundle asks for discharge monitoring; the three flags below choose the
		// village, consumption and per-app parts.
		b.putBoolean("MonitorIsDischarge", true);
		b.putBoolean("MonitorIsVillage", village);
		b.putBoolean("MonitorIsConsum", consum);
		b.putBoolean("MonitorIsItemconsum", itemconsum);
		// An interval of 1 keeps the wait for two rows short.
		b.putInt("MonitorRecordInterval", 1);
		b.putString("MonitorReportOutputPath", report.getPath());
		b.putString("MonitorParamJson", APP_JSON);
		b.putString("OTSCloudServerIP", SERVER);
		b.putString("OTSVersionName", "2.1");
		return b;
	}

	/** The watched app as the phone holds it, and a process of this machine running under its name. */
	private void installAndStartApp() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.sleeper";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.processName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "Sleeper";
		info.applicationInfo.uid = 10123;
		shadowOf(context.getPackageManager()).installPackage(info);
		// exec -a makes bash replace itself with sleep, using the package name as argv[0], so
		// process listings show that name; it lives 60 s, longer than any wait here.
		app = new ProcessBuilder("bash", "-c", "exec -a com.example.sleeper sleep 60").start();
	}

	private void battery(int level) {
		// Sticky, so the monitor's battery receiver gets it even if it registers later; scale 100
		// makes level a percentage, and idling the looper delivers it now.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, as the host does, until the condition holds. */
	private void loopUntil(Callable<Boolean> condition) throws Exception {
		// A 30-second deadline; the failure message carries the report so far.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; report so far:\n" + text());
			}
			// Robolectric runs main-looper work only when the test idles it; the sleep gives the
			// monitor's background threads time to run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private String text() throws Exception {
		// The report is written in GB2312; before the file exists the text is "", so polling sees
		// no rows instead of an exception.
		return report.exists() ? new String(Files.readAllBytes(report.toPath()), "GB2312") : "";
	}

	private String[] rows() throws Exception {
		// Data rows start with a timestamp of the form dddd-dd-dd followed by a space; header and
		// summary lines don't.
		return text().lines().filter(l -> l.matches("\\d{4}-\\d\\d-\\d\\d .*")).toArray(String[]::new);
	}

	/** Cell of a row, by the column header's label. */
	private String cell(String row, String label) throws Exception {
		// The column header is the line containing "Local IP,Public IP"; a label missing from it
		// gives index -1 and an ArrayIndexOutOfBoundsException.
		String head = text().lines().filter(l -> l.contains("Local IP,Public IP")).findFirst().get();
		return row.split(",")[Arrays.asList(head.split(",")).indexOf(label)];
	}

	private void executeUntilRows(int n) throws Exception {
		monitor.executemonitor();
		// At least n, since further rows may arrive between polls.
		loopUntil(() -> rows().length >= n);
	}

	@Test
	public void setupFromBundleReadsEverySetting() {
		Bundle b = bundle("en", false, true, true);
		assertEquals("success", monitor.setup4monitor(context, b));
		// Each Bundle key lands in a static TestSettings field, which later tests see unless setUp
		// resets it.
		assertEquals("en", TestSettings.LanguageCode);
		assertTrue(TestSettings.MonitorSetting.isdischarge);
		assertFalse(TestSettings.MonitorSetting.isvillage);
		assertTrue(TestSettings.MonitorSetting.isconsum);
		assertTrue(TestSettings.MonitorSetting.isitemconsum);
		assertEquals(1, TestSettings.MonitorSetting.MonitorRecordInterval);
		assertEquals(report.getPath(), TestSettings.MonitorSetting.MonitorReportOutputPath);
		assertEquals(SERVER, TestSettings.MonitorSetting.externalIPvalue);
		assertEquals("2.1", TestSettings.OTSVersionName);
		assertEquals("com.example.sleeper", TestSettings.MonitorSetting.monitor_parkage.get(0).getMonitorConsumePackageName());
		assertEquals("Sleeper", TestSettings.MonitorSetting.monitor_parkage.get(0).getMonitorConsumeName());
	}

	@Test
	public void setupFromTaskFileReadsItsKeysAndLogsTheStart() throws Exception {
		File task = tmp.newFile("task.json");
		Files.write(task.toPath(), ("{\"taskitemname\":\"Monitor\",\"taskitemid\":\"7\",\"taskitempara\":"
				+ "{\"filename\":\"m.csv\",\"recordInterval\":\"5\"}}").getBytes());
		// Cleared first; the task file has no writeReportInterval key, so the value must still be
		// null after setup.
		TestSettings.setWriteReportInterval(null);
		// Set before setup; with it on, the start event shows up in checkStatus below.
		FileUtil.isFlag = true;
		Bundle b = new Bundle();
		b.putString("taskItemParamPath", task.getPath());
		assertEquals("success", monitor.setup4monitor(context, b));
		assertEquals("Monitor", TestSettings.getTaskitemname());
		assertEquals("7", TestSettings.getTaskitemid());
		assertEquals("m.csv", TestSettings.getFileName());
		assertEquals("5", TestSettings.getRecordInterval());
		// optional keys that are absent leave their settings alone
		assertNull(TestSettings.getWriteReportInterval());
		// the host reads the event list
		assertEquals(Arrays.asList("时间开始监听\r\n"), monitor.checkStatus());
	}

	@Test
	public void monitoringRunWritesHeaderAndRowsFromWhatThePhoneReports() throws Exception {
		// Phone state is set before setup, since setup and the first samples read it.
		shadowOf(tm).setImei("356938035643809");
		shadowOf(tm).setNetworkOperatorName("TestNet");
		shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setVoiceNetworkType(TelephonyManager.NETWORK_TYPE_GSM);
		shadowOf(tm).setAllCellInfo(Arrays.<CellInfo>asList(
				CellInfoLteBuilder.newBuilder().setRegistered(true)
						.setCellIdentity(CellIdentityLteBuilder.newBuilder().setTac(4660).setPci(123).build()).build(),
				CellInfoGsmBuilder.newBuilder().setRegistered(true)
						.setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(5).setCid(42).build()).build()));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		ShadowTrafficStats.setMobileRxBytes(4000);
		ShadowTrafficStats.setMobileTxBytes(1000);
		ShadowTrafficStats.setTotalRxBytes(9000);
		ShadowTrafficStats.setTotalTxBytes(3000);
		battery(90);

		monitor.setup4monitor(context, bundle("en", true, true, false));
		// Set after setup, once the monitor's signal listener is registered, so the listener
		// receives this reading; the same holds for the simulated GPS location.
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.<CellSignalStrength>asList(
				CellSignalStrengthLteBuilder.newBuilder().setRssi(-60).setRsrp(-95).setRsrq(-10).setRssnr(12).build(),
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(-80).build())).build());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.5);
		fix.setLongitude(116.25);
		fix.setSpeed(10);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		executeUntilRows(2);

		List<String> header = text().lines().toList();
		// Header lines are checked as whole lines: the LTE reading with RSRP -95 gives "-95dBm",
		// the location at 116.25 and 39.5 gives 116°15′0.0″E 39°30′0.0″N, and 10 m/s gives
		// 36.0km/h.
		for (String line : new String[] { "Model,robolectric", "IMEI,356938035643809", "Operator,TestNet",
				"Network 1 cell info,4660/123", "Network 2 cell info,5/42", "Network 1 standard,LTE",
				"Network 1 signal strength,-95dBm", "Network 1 SINR,12", "Network 2 standard,2G",
				"Network 2 signal strength,-80dBm", "Network 2 SINR,N/A", "GPS,116°15′0.0″E 39°30′0.0″N",
				"GPS speed,36.0km/h", "Local IP," + UtilsMethod.getLocalIP(), "Log version,2.1_10" }) {
			assertTrue(line + " in\n" + text(), header.contains(line));
		}
		String row = rows()[1];
		// The row repeats the header's readings: both cells as TAC/PCI and LAC/CID, both
		// standards, both strengths and the LTE SINR, followed by N/A cells.
		assertTrue(row, row.matches("[-0-9: ]+,4660/123,5/42,LTE,2G,-95dBm,-80dBm,12,N/A,N/A,N/A,LTE,.*"));
		// the delta goes to the bearer in use alone
		assertEquals("0.00B/0.00B", cell(row, "2G(up/down)"));
		// Only the shape is checked, since the 4G delta depends on when the baseline was taken.
		assertTrue(row, cell(row, "4G(up/down)").matches("\\d.* B/\\d.* B"));
		assertEquals("0.00B/0.00B", cell(row, "WIFI(up/down)"));
		assertEquals("90%", cell(row, "Battery"));
		assertEquals("116°15′0.0″E 39°30′0.0″N", cell(row, "GPS location"));
	}

	@Test
	public void perAppColumnsShowTheRunningAppsMemoryAndCpu() throws Exception {
		installAndStartApp();
		monitor.setup4monitor(context, bundle("en", false, false, true));
		executeUntilRows(2);
		String row = rows()[1];
		// The sleep process must show non-zero memory in K and an integer CPU percent, found under
		// the package name.
		assertTrue(row, cell(row, "Sleepermemory").matches("[1-9]\\d*K"));
		assertTrue(row, cell(row, "SleeperCPU").matches("\\d+%"));
		assertTrue(row, cell(row, "Sleepertraffic(up/down)").matches("\\d.* B/\\d.* B"));
	}

	@Test
	public void stopWritesTheSummaryAndTheKpiEvent() throws Exception {
		installAndStartApp();
		battery(90);
		// counters that stay put, and the traffic baseline flag as an earlier run in this process left it
		ShadowTrafficStats.setMobileRxBytes(4000);
		ShadowTrafficStats.setMobileTxBytes(1000);
		ShadowTrafficStats.setTotalRxBytes(9000);
		ShadowTrafficStats.setTotalTxBytes(3000);
		GlobalParams.discharge = true;
		monitor.setup4monitor(context, bundle("en", false, true, true));
		executeUntilRows(2);
		// The drop from 90 to 83 before stopping is what the summary's "Battery consumed:7%" line
		// reflects.
		battery(83);
		monitor.stopMonitor();
		// Stopping finishes asynchronously, so polling waits for both the finish flag and the
		// summary text.
		loopUntil(() -> monitor.isMonitorFinish() && text().contains("Battery consumed"));
		String text = text();
		assertTrue(text, text.contains("App,Peak CPU,Average CPU,Peak memory,Average memory,Total uploaded,Total downloaded,"));
		// Peak memory must contain a non-zero digit, so the sleep process was actually measured.
		assertTrue(text, text.matches("(?s).*\r\nSleeper,[\\d.]+%,[\\d.]+%,[\\d.]*[1-9][\\d.]*MB,[\\d.]+MB,.*"));
		assertTrue(text, text.contains("\r\nTotal consumption,"));
		assertTrue(text, text.endsWith("Battery consumed:7%\r\n"));
		// The KPI event is two percentages, two 0.00 figures and "kpi", joined by "$".
		assertTrue(monitor.checkStatus().toString(), monitor.checkStatus().get(0).matches("\\d+%\\$\\d+%\\$0\\.00\\$0\\.00\\$kpi"));
	}

	@Test
	public void stopWritesThePendingRowWithoutPerAppMonitoring() throws Exception {
		// Reads the private pending-sample list by reflection; the field name "list" must stay in
		// step with CasesMonitor.
		Field f = CasesMonitor.class.getDeclaredField("list");
		f.setAccessible(true);
		List<?> pending = (List<?>) f.get(monitor);
		monitor.setup4monitor(context, bundle("en", false, false, false));
		executeUntilRows(2);
		loopUntil(() -> pending.size() == 1); // rows go out in pairs: one sample waits
		monitor.stopMonitor();
		// Stopping must flush the waiting sample, which gives a third row.
		loopUntil(() -> monitor.isMonitorFinish() && rows().length >= 3);
	}

	@Test
	public void teardownStopsSignalAndLocationListening() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		monitor.setup4monitor(context, bundle("en", true, true, false));
		// The shadow's event flags and listener list show what setup registered and what teardown
		// removed.
		assertEquals(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, shadowOf(tm).getEventFlags());
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		monitor.teardown4monitor();
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tm).getEventFlags());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void publicIpComesFromTheCloudServerInHeaderAndRows() throws Exception {
		monitor.setup4monitor(context, bundle("en", false, false, false));
		executeUntilRows(2);
		// The public IP arrives from a background request, so the test waits until the last row's
		// final cell holds the server's answer.
		loopUntil(() -> rows()[rows().length - 1].endsWith(",127.0.0.1,"));
		assertTrue(text(), text().contains("\r\nPublic IP,127.0.0.1\r\n"));
	}

	@Test
	public void reportLanguageFollowsTheCode() {
		// An empty Bundle has no language code and gives Chinese text; "fr" gives English, just as
		// "en" does.
		monitor.setup4monitor(context, new Bundle());
		assertEquals("型号", LanguageManager.getInstance().getString("model"));
		monitor.setup4monitor(context, bundle("en", true, true, false));
		assertEquals("Model", LanguageManager.getInstance().getString("model"));
		monitor.setup4monitor(context, bundle("fr", true, true, false));
		assertEquals("Model", LanguageManager.getInstance().getString("model"));
	}

	@Test
	public void onresolutionKeepsWhatParsesAndNothingElse() {
		// "[null]" and "" both give empty lists, and an entry without a package name is dropped,
		// which leaves 1 of 2.
		assertTrue(monitor.onresolution("[null]").isEmpty());
		assertTrue(monitor.onresolution("").isEmpty());
		List<MonitorConsumeItemInfo> apps = monitor.onresolution(
				"[{\"monitorConsumeName\":\"A\",\"monitorConsumePackageName\":\"a.b\"},{\"monitorConsumeName\":\"B\"}]");
		assertEquals(1, apps.size());
		assertEquals("a.b", apps.get(0).getMonitorConsumePackageName());
	}

	@Implements(TrafficStats.class)
	public static class UidTrafficStats extends ShadowTrafficStats {
		static long rx;
		static long tx;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return rx;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return tx;
		}
	}

	@Test
	@Config(shadows = UidTrafficStats.class)
	public void appTrafficIsTheDeltaFromTheStoredBaselineAfterTwoSamples() throws Exception {
		monitor.setup4monitor(context, bundle("en", false, false, true));
		// buildProgramUtilSimpleInfo is called directly, so the test supplies these helpers
		// itself.
		monitor.packageUtil = new ConsumptionPackageUtil(context);
		monitor.processMemoryUtil = new ConsumptionProcessMemoryUtil();
		monitor.processMemoryUtil.initPMUtil();
		UidTrafficStats.rx = 1800;
		UidTrafficStats.tx = 700;
		long[] delta = new long[2];
		for (int sample = 1; sample <= 3; sample++) {
			// The baseline is reset to "1000/500" before every sample. The first two calls still
			// report 0; the third reports 1800 − 1000 = 800 up and 700 − 500 = 200 down, then
			// stores "1800/700".
			SharedPreferencesUtility.updateAppFlow(context, "10123", "1000/500");
			ConsumptionResourceInfo info = monitor.buildProgramUtilSimpleInfo("p", "p", 10123);
			delta = new long[] { info.getDischargeup(), info.getDischargedown() };
			if (sample < 3) {
				assertEquals(0, delta[0] + delta[1]);
			}
		}
		assertEquals(800, delta[0]);
		assertEquals(200, delta[1]);
		assertEquals("1800/700", SharedPreferencesUtility.getAppFlow(context, "10123"));
		// a counter that went back gives 0
		SharedPreferencesUtility.updateAppFlow(context, "10123", "5000/500");
		// A baseline of 5000, above the counter's 1800, gives 0 rather than −3200.
		assertEquals(0, monitor.buildProgramUtilSimpleInfo("p", "p", 10123).getDischargeup());
	}

	private static void set(Object target, String field, Object value) throws Exception {
		// Field names must match CasesMonitor's private fields.
		Field f = CasesMonitor.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	private static ConsumptionResourceInfo usage(String cpu, String memory) {
		ConsumptionResourceInfo info = new ConsumptionResourceInfo();
		info.setCpu(cpu);
		info.setMemory(memory);
		return info;
	}

	private static Resource resource(String cpu, int ram) {
		Resource r = new Resource();
		r.setCpu(cpu);
		r.setRam(ram);
		return r;
	}

	@Test
	public void analysisGivesPeaksAveragesAndBatteryDrain() throws Exception {
		monitor.setup4monitor(context, bundle("en", false, true, true));
		Map<String, ConsumptionResourceInfo> first = new HashMap<String, ConsumptionResourceInfo>();
		first.put("com.example.sleeper", usage("10%", "20480K"));
		Map<String, ConsumptionResourceInfo> second = new HashMap<String, ConsumptionResourceInfo>();
		second.put("com.example.sleeper", usage("30%", "40960K"));
		set(monitor, "resultCpuList", Arrays.asList(first, second));
		set(monitor, "resourceList", Arrays.asList(resource("10%", 40), resource("25%", 61)));
		set(monitor, "firstquantity", 90);
		set(monitor, "quantity", "83%");
		// From these samples, app CPU of 10% and 30% gives a peak of 30.00% and an average of
		// 20.00%, and memory of 20480K and 40960K gives 40.00MB and 30.00MB. Phone CPU of 10% and
		// 25% gives 25% and 17%, RAM of 40 and 61 gives 61% and 50%, and battery going from 90 to
		// 83% gives 7%.
		String summary = monitor.analysis();
		assertTrue(summary, summary.contains("\r\nSleeper,30.00%,20.00%,40.00MB,30.00MB,"));
		assertTrue(summary, summary.contains("\r\nTotal consumption,25%,17%,61%,50%,"));
		assertTrue(summary, summary.endsWith("Battery consumed:7%\r\n"));
		set(monitor, "firstquantity", 0);
		// A start level of 0 gives 0% rather than 0 minus 83.
		assertTrue(monitor.analysis().endsWith("Battery consumed:0%\r\n"));
	}

	@Test
	public void signalParaFallsBackToNaWithoutReadings() throws Exception {
		shadowOf(tm).setAllCellInfo(Arrays.<CellInfo>asList(CellInfoLteBuilder.newBuilder().setRegistered(true)
				.setCellIdentity(CellIdentityLteBuilder.newBuilder().setTac(1).setPci(2).build()).build()));
		shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		Method m = CasesMonitor.class.getDeclaredMethod("getSignalPara", Context.class, UtilInterfaceMethod.class);
		m.setAccessible(true);
		UtilInterfaceMethod um = new UtilInterfaceMethod(context, false, "en");
		// getSignalPara is private and is reached by reflection, with a UtilInterfaceMethod that
		// has had no signal callback.
		SignalPara sp = (SignalPara) m.invoke(monitor, context, um);
		// Unregisters the listeners that the constructor set up.
		um.removeSignal();
		// A registered LTE cell alone, with a 3G data network, still leaves both cells as --/--,
		// and with no voice network set, network 2's standard is N/A.
		assertEquals("--/--", sp.getCell1());
		assertEquals("--/--", sp.getCell2());
		assertEquals("3G", sp.getNet1standard());
		assertEquals("N/A", sp.getNet2standard());
		assertEquals("N/A", sp.getRssi1());
		assertEquals("N/A", sp.getRssi2());
		assertEquals("N/A", sp.getSinr1());
		assertEquals("N/A", sp.getSinr2());
	}
}
