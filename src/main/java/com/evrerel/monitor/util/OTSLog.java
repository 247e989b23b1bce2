/*
 * Wraps android.util.Log and System.out so messages are emitted only while the static isDebug flag
 * is true, which starts false.
 */
package com.evrerel.monitor.util;

import android.util.Log;

public class OTSLog {

	public static boolean isDebug = false;

	/**
	 * Prepended to every tag, and to the message in out.
	 */
	private static String wgwString = "";

	public static void e(String tag, String msg) {

		if (isDebug) {

			Log.e(wgwString + tag, msg);
		}
	}

	public static void d(String tag, String msg) {

		if (isDebug) {

			Log.d(wgwString + tag, msg);
		}
	}

	public static void i(String tag, String msg) {

		if (isDebug) {

			Log.i(wgwString + tag, msg);
		}
	}

	public static void out(String msg) {

		if (isDebug) {

			System.out.println(wgwString + msg);
		}
	}
}
