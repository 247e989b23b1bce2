/*
 * Looks up a process's resident memory by running ps for one pid and reading the RSS column from
 * its text output. getMemory chains the command and the parser, returning the raw RSS value as a
 * string or "0" when nothing matches.
 */
package com.evrerel.monitor.util;

import android.text.TextUtils;

import java.io.IOException;

public class MemoryConsumptionUtil {
	public static String getMemory(String pid) {
		String resultString = getProcessRunningInfo(pid);
		String memStat = parseProcessRunningInfo(resultString);
		return memStat;
	}
	
	
	
	
	 /**
	  * Returns an empty string when the command throws IOException; the parser turns that into
	  * "0".
	  */
	 private static String getProcessRunningInfo(String pid) {
	        String result = "";
	        try {
	            String[] args = { "/system/bin/ps", pid };
	            result = CMDExecute.run(args, "/system/bin/");
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return result;
	    }
	 
	 
	 private static String parseProcessRunningInfo(String infoString) {
			boolean bIsProcInfo = false;
			String RSSString = "0";
			String keys[] = null;

			String rows[] = infoString.split("[\n]+");
			for (int i = 0; i < rows.length; ++i) {
				String tempString = rows[i];

				if (TextUtils.isEmpty(tempString))
					continue;

				// A row containing "USER" is taken as the header, and its tokens become the column
				// names. Data rows that come before a header are ignored.
				int pos = tempString.indexOf("USER");
				if (-1 != pos) {

					tempString = tempString.trim();
					keys = tempString.split("[ ]+");
					bIsProcInfo = true;
				} else {

					if (bIsProcInfo) {
						tempString = tempString.trim();
						String vals[] = tempString.split("[ ]+");
						// A data row is used only when it has as many tokens as the header or
						// exactly one more; for example, a 9-token row under an 8-column header
						// passes. Later matching rows overwrite earlier ones.
						if (vals.length != keys.length
								&& keys.length != vals.length - 1) {

						} else {

							for (int j = 0; j < keys.length; ++j) {

								// The value is taken from the first header column whose name
								// contains "RSS".
								pos = keys[j].indexOf("RSS");
								if (-1 != pos) {
									RSSString = vals[j];
									break;
								}
							}
						}

					}
				}
			}

			return RSSString;
		}
}
