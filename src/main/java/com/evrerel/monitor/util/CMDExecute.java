package com.evrerel.monitor.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CMDExecute {
	
	private static String result = "";
	private static String line = "";
	private static Process process = null;
	
	/**
	 * workdirectory only decides whether the command runs; exec does not receive it. With null,
	 * nothing runs and the last stored result is returned.
	 */
	public static String run(String[] cmd, String workdirectory) throws IOException {
		InputStream in = null;
		try {
			if (workdirectory != null){
			    // Returns "" without starting a process once the finish flag is set.
			    if(GlobalParams.isfinish){ 
					return "";
				}
				process = new ProcessBuilder(cmd).redirectError(new File("/dev/null")).start(); 
				in = process.getInputStream(); 
				byte[] re = new byte[1024];
				result = "";
				int count;
				while ((count = in.read(re)) != -1) {
					result = result + new String(re, 0, count);
				}
				// Output is read to the end before waiting and the error output goes to /dev/null,
				// so the process cannot stall on a full pipe. On any exception the partial or
				// earlier output is dropped and "" is returned.
				process.waitFor();
			}
			if(in != null){
				in.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = "";
		} finally {
			// Ends the process and closes its streams, also when reading failed.
			if (process != null) {
				process.destroy();
			}
		}
		
		return result;
	}
	
}
