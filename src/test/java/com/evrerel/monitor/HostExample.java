/*
 * Runs a CasesMonitor through one whole session under Robolectric and prints what it returns.
 * System properties become the launch Bundle, and each app listed in MonitorParamJson is installed
 * in the shadow package manager. The calls then go in a fixed order: setup4monitor,
 * executemonitor, a timed pump of the main looper, stopMonitor, a wait on isMonitorFinish,
 * checkStatus, finding the report, and teardown4monitor. The main looper only runs when loop()
 * idles it, so the monitor's handler only gets samples while loop() is running.
 */
package com.evrerel.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.nio.file.Paths;

import com.evrerel.monitor.statistics.MonitorConsumeItemInfo;
import com.evrerel.monitor.statistics.TestSettings;
import com.evrerel.monitor.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host example: does the test host's part, with Robolectric as the phone. Not a test; it runs only
 * when named: mvn -q test -Dtest=HostExample -DMonitorSeconds=10 -DOTSLanguageCode=en ...
 * (the README lists the values it takes).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The phone's external storage: a folder of this machine that outlives the run.
		File storage = Paths.get("target", "phone-storage").toAbsolutePath().toFile();
		// This is set before setup4monitor, so every file the monitor writes to external storage
		// lands under target/phone-storage.
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		Bundle bundle = new Bundle();
		// A string key goes into the bundle only when its property is set, so an unset key stays
		// absent rather than null.
		for (String key : new String[] { "OTSLanguageCode", "MonitorReportOutputPath", "MonitorParamJson",
				"OTSCloudServerIP", "OTSVersionName", "taskItemParamPath" }) {
			if (System.getProperty(key) != null) {
				bundle.putString(key, System.getProperty(key));
			}
		}
		for (String key : new String[] { "MonitorIsDischarge", "MonitorIsVillage", "MonitorIsConsum",
				"MonitorIsItemconsum" }) {
			if (System.getProperty(key) != null) {
				// Boolean.getBoolean reads the system property named by key and is true only for
				// "true", in any case. For example, -DMonitorIsVillage=yes puts false.
				bundle.putBoolean(key, Boolean.getBoolean(key));
			}
		}
		// The interval is always put and defaults to 3 when the property is unset.
		bundle.putInt("MonitorRecordInterval", Integer.getInteger("MonitorRecordInterval", 3));
		// isFlag is true exactly when taskItemParamPath is given.
		FileUtil.isFlag = System.getProperty("taskItemParamPath") != null;

		CasesMonitor monitor = new CasesMonitor();
		// The phone's part: the watched apps are installed, named by their label, run as their package.
		if (System.getProperty("MonitorParamJson") != null) {
			// Each item that onresolution returns is installed with its package name as the
			// package and process name and its display name as the label.
			for (MonitorConsumeItemInfo item : monitor.onresolution(System.getProperty("MonitorParamJson"))) {
				PackageInfo info = new PackageInfo();
				info.packageName = item.getMonitorConsumePackageName();
				info.applicationInfo = new ApplicationInfo();
				info.applicationInfo.packageName = info.packageName;
				info.applicationInfo.processName = info.packageName;
				info.applicationInfo.nonLocalizedLabel = item.getMonitorConsumeName();
				shadowOf(context.getPackageManager()).installPackage(info);
			}
		}

		System.out.println("setup4monitor: " + monitor.setup4monitor(context, bundle));
		monitor.executemonitor();
		// With the default of 10 this becomes 10 * 1000L = 10000 ms, worked out as a long.
		loop(Integer.getInteger("MonitorSeconds", 10) * 1000L);
		shadowOf(Looper.getMainLooper()).idle(); // as on the phone, a pending sample is handled before the stop
		monitor.stopMonitor();
		// This polls every 100 ms with no time limit, so a monitor that never finishes keeps the
		// run waiting forever.
		while (!monitor.isMonitorFinish()) {
			loop(100);
		}
		loop(2000); // the stop summary is written off the main thread
		System.out.println("checkStatus: " + monitor.checkStatus());
		String report = TestSettings.MonitorSetting.MonitorReportOutputPath;
		if (report == null || report.equals("")) { // DiagnosisReport.flush's folder: the newest file is this run's
			File newest = null;
			File[] files = new File(storage, "ots/detail_report/monitor_report").listFiles();
			// listFiles gives null when the folder is missing; newest then stays null and the
			// printed report is "null".
			for (File f : files == null ? new File[0] : files) {
				if (newest == null || f.lastModified() > newest.lastModified()) {
					newest = f;
				}
			}
			report = String.valueOf(newest);
		}
		System.out.println("report: " + report);
		monitor.teardown4monitor();
	}

	/** Lets the main looper run for ms milliseconds, so the monitor's handler gets the samples. */
	private static void loop(long ms) throws InterruptedException {
		// The loop keeps to wall-clock time. idle runs the tasks that are due, and the 50 ms sleep
		// lets other threads move on between passes.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
