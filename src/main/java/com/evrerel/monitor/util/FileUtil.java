/*
 * Reads a whole text file into one string, returning null when the file does not exist or any
 * exception is thrown while reading.
 */
package com.evrerel.monitor.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtil {

	public static boolean isFlag = false;
	
	/**
	 * 读取文本内容，文件不存在或读取失败时返回null
	 */
	public static String ReadFile(File file) {
		FileReader fr = null;
		BufferedReader br = null;
		String txt = "";
		
		if(!file.exists()) return null;
		
		try{
			
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			String r;
			while ((r = br.readLine()) != null) {
				// Joins lines with "\n\r", adding the separator only once text has built up; lines
				// "a","b" give "a\n\rb", and leading empty lines vanish ("" then "x" gives "x").
				txt += (txt.equals("") ? "" : "\n\r") + r;
			}
			br.close();
			
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			
			if(fr != null){
				try {
					fr.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
			if(br != null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return txt;
	}
}
