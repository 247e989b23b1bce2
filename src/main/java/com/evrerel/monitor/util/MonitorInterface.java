/*
 * Declares the calls a monitor implements: setup from a Context and Bundle returning a string,
 * execute, status as strings, finish check, stop and teardown.
 */
package com.evrerel.monitor.util;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public interface MonitorInterface {

	public String setup4monitor(Context context, Bundle bundle);

	public void executemonitor();
	
	public List<String> checkStatus();
	
	public boolean isMonitorFinish();
	
	public void stopMonitor();
	
	public void teardown4monitor();

}
