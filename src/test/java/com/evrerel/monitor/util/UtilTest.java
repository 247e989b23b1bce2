/*
 * Checks the monitor's utilities against the real machine: /proc, a renamed bash process whose
 * memory is measured, and Robolectric shadows of the activity manager, battery broadcast,
 * connectivity and package manager. setUp starts a fresh process for each test and tearDown
 * destroys it. setUp also resets GlobalParams.isfinish, a static that topParserRules sets to true.
 * The private ps and top parsers are reached by reflection and fed hand-written text, so the rules
 * for their sums, caps and skipped rows are pinned down apart from the machine's real output.
 */
package com.evrerel.monitor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The utilities the monitor rests on, against this machine's /proc and the top and ps stand-ins of
 * stubs/ (linked at /system/bin as .ci/run does).
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private Process app;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		GlobalParams.isfinish = false;
		// exec -a makes the process show as com.example.mem to ps and top, and sleep 60 keeps it
		// alive longer than any test. The 200 ms pause lets it start, so /proc/<pid> exists when
		// the test reads it.
		app = new ProcessBuilder("bash", "-c", "exec -a com.example.mem sleep 60").start();
		Thread.sleep(200);
	}

	@After
	public void tearDown() {
		app.destroy();
	}

	/**
	 * Busy work that makes this JVM use CPU between two samples. Each step depends on x, so the
	 * loop keeps working until the time is up.
	 */
	private static void burnCpu(long ms) {
		long end = System.currentTimeMillis() + ms;
		double x = 0;
		while (System.currentTimeMillis() < end) {
			x += Math.sqrt(x + 1);
		}
	}

	/** The process's resident set as the kernel counts it, in kB. */
	private String vmRssKb() throws Exception {
		// A line such as "VmRSS:  3000 kB" splits so that index 1 is "3000". When no such line is
		// found the result is null.
		for (String line : Files.readAllLines(Paths.get("/proc/" + app.pid() + "/status"))) {
			if (line.startsWith("VmRSS:")) {
				return line.split("\\s+")[1];
			}
		}
		return null;
	}

	@Test
	public void cpuUsageFromProc() throws Exception {
		// After clear, the first getCPUProcessRate is expected to match the since-boot busy share
		// worked out below, within one point.
		new CPUConsumptionUtil().clear();
		// "cpu" is followed by two spaces, so split(" ") leaves an empty token at index 1. Indexes
		// 2 to 8 are user, nice, system, idle, iowait, irq and softirq, and index 5 is idle. For
		// example, total 1000 with idle 800 gives 20.0.
		String[] stat = Files.readAllLines(Paths.get("/proc/stat")).get(0).split(" ");
		long total = 0;
		for (int i = 2; i <= 8; i++) {
			total += Long.parseLong(stat[i]);
		}
		double sinceBoot = 100.0 * (total - Long.parseLong(stat[5])) / total;
		assertEquals(sinceBoot, Double.parseDouble(CPUConsumptionUtil.getCPUProcessRate()), 1.0);

		new CPUConsumptionUtil();
		int pid = (int) ProcessHandle.current().pid();
		// The first call's result is ignored. Only the second, taken after the CPU burn, must come
		// back above 0 with a "%" suffix.
		CPUConsumptionUtil.getAPPCpuRate(pid);
		burnCpu(300);
		double system = Double.parseDouble(CPUConsumptionUtil.getCPUProcessRate());
		String share = CPUConsumptionUtil.getAPPCpuRate(pid);
		assertTrue(system > 0 && system <= 100);
		assertTrue(share, share.endsWith("%") && Double.parseDouble(share.replace("%", "")) > 0);
	}

	@Test
	public void processMemoryFromPsAndTop() throws Exception {
		String rss = MemoryConsumptionUtil.getMemory(String.valueOf(app.pid()));
		// The ps figure may differ from VmRSS by up to a quarter of VmRSS: 3000 allows 2250 to
		// 3750.
		assertEquals(Double.parseDouble(vmRssKb()), Double.parseDouble(rss), Double.parseDouble(vmRssKb()) / 4);
		ConsumptionProcessMemoryUtil top = new ConsumptionProcessMemoryUtil();
		top.initPMUtil();
		assertTrue(top.cpuPercent, top.cpuPercent.matches("\\d+%"));
		// Looking the process up by pid or by name gives the ps figure with "K" added. A name top
		// does not list gives cpu "0%".
		assertEquals(rss + "K", top.getMemInfoByPid((int) app.pid()).get("memory"));
		assertEquals(rss + "K", top.getMemInfoByPname("com.example.mem").get("memory"));
		assertEquals("0%", top.getMemInfoByPname("no.such.app").get("cpu"));
	}

	@Test
	public void topParserRules() throws Exception {
		GlobalParams.isfinish = true; // initPMUtil then reads nothing, and the text below is parsed
		ConsumptionProcessMemoryUtil top = new ConsumptionProcessMemoryUtil();
		top.initPMUtil();
		Method parse = ConsumptionProcessMemoryUtil.class.getDeclaredMethod("parseProcessRunningInfo", String.class);
		parse.setAccessible(true);
		// The summary line gives 5+3+0+1 = 9%. Rows with ten columns are read. The last row has
		// eleven columns because its name is two words, so it is skipped.
		parse.invoke(top, "\nUser 5%, System 3%, IOW 0%, IRQ 1%\n"
				+ "  PID PR CPU% S  #THR     VSS     RSS PCY UID      Name\n"
				+ "  101  0   4% S    10   1000K   2048K  fg u0_a1    com.a\n"
				+ "  102  1 150% R    12   1000K   4096K  fg u0_a2    com.b\n"
				+ "  103  0   1% S     1   1000K    512K  fg u0_a3    two words\n");
		assertEquals("9%", top.cpuPercent);
		HashMap<String, String> a = top.getMemInfoByPname("com.a");
		assertEquals("4%", a.get("cpu"));
		assertEquals("2048K", a.get("memory"));
		// Looked up by name, the cpu share is capped at 99%; looked up by pid, the 150% stays as
		// it is.
		assertEquals("99%", top.getMemInfoByPname("com.b").get("cpu"));
		assertEquals("150%", top.getMemInfoByPid(102).get("cpu"));
		// a row of another width is skipped
		assertEquals("0K", top.getMemInfoByPid(103).get("memory"));
		// 70+40 = 110 is capped at 99%.
		parse.invoke(top, "\nUser 70%, System 40%, IOW 0%, IRQ 0%\n");
		assertEquals("99%", top.cpuPercent);
	}

	@Test
	public void psParserRules() throws Exception {
		Method parse = MemoryConsumptionUtil.class.getDeclaredMethod("parseProcessRunningInfo", String.class);
		parse.setAccessible(true);
		String header = "USER     PID   PPID  VSIZE  RSS     WCHAN    PC         NAME\n";
		// The parser returns the RSS column of the row after the header. Without a header, or for
		// a row that is too short, it returns "0".
		assertEquals("2000", parse.invoke(null, header + "root 1 0 100 2000 00000000 00000000 S init\n"));
		assertEquals("0", parse.invoke(null, "root 1 0 100 2000 00000000 00000000 S init\n"));
		assertEquals("0", parse.invoke(null, header + "root 1 0 100 2000\n"));
	}

	@Test
	public void deviceMemoryBatteryAndConnectivity() throws Exception {
		String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1];
		// MemTotal in /proc/meminfo is in kB, and getTotalMemory returns bytes, hence the * 1024.
		assertEquals(Long.parseLong(memTotal) * 1024, ConsumptionDiagnosisUtil.getTotalMemory(context));
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 123456789L;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		assertEquals(123456789L, ConsumptionDiagnosisUtil.getAvailMemory(context));
		assertEquals(0, ConsumptionDiagnosisUtil.getAvailMemory(null));
		// Level 45 of scale 50 is 45/50 = 90%.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		assertEquals("90%", ConsumptionDiagnosisUtil.getQuantity(context));

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertTrue(ConsumptionDiagnosisUtil.isWifiConnected(context));
		assertTrue(ConsumptionDiagnosisUtil.isNetConnected(context));
		// With no active network, isNetConnected is false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(ConsumptionDiagnosisUtil.isNetConnected(context));
	}

	@Test
	public void numberAndCoordinateFormatting() {
		// format1 keeps two decimals, format2 one, format3 always two with zero padding, and
		// format4 three.
		assertEquals("3.14", DecimalFormatUtil.format1(3.14159));
		assertEquals("3.1", DecimalFormatUtil.format2(3.14159));
		assertEquals("75.00", DecimalFormatUtil.format3(75));
		assertEquals("3.142", DecimalFormatUtil.format4(3.14159));
		// 39.5 gives 39°, then 0.5*60 = 30′ and 0.0″. A negative value keeps its minus sign and
		// takes S or W. For 116.26, 0.26*60 = 15.6 gives 15′, and 0.6*60 = 36.0″.
		assertEquals("39°30′0.0″N", DecimalFormatUtil.convertLatitudeToSexagesimal(39.5));
		assertEquals("-39°30′0.0″S", DecimalFormatUtil.convertLatitudeToSexagesimal(-39.5));
		assertEquals("116°15′36.0″E", DecimalFormatUtil.convertLongitudeToSexagesimal(116.26));
		assertEquals("-116°15′0.0″W", DecimalFormatUtil.convertLongitudeToSexagesimal(-116.25));
	}

	@Test
	public void fileReadingAndAppLookup() throws Exception {
		File file = tmp.newFile("params.txt");
		Files.write(file.toPath(), "\n\na\nb\n".getBytes());
		// Blank lines are dropped and the lines that are left are joined with "\n\r". A missing
		// file gives null.
		assertEquals("a\n\rb", FileUtil.ReadFile(file));
		assertNull(FileUtil.ReadFile(new File(tmp.getRoot(), "missing.txt")));

		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.app";
		shadowOf(context.getPackageManager()).installPackage(info);
		// getApplicationInfo gives null for a package that is not installed and for a null name.
		ConsumptionPackageUtil packages = new ConsumptionPackageUtil(context);
		assertEquals("com.example.app", packages.getApplicationInfo("com.example.app").packageName);
		assertNull(packages.getApplicationInfo("com.example.none"));
		assertNull(packages.getApplicationInfo(null));
	}
}
