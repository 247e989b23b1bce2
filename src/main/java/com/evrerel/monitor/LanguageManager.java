/*
 * Serves localized strings from one properties resource, chosen by a language code, with optional
 * MessageFormat arguments. init must run before getString, because the static Properties stays
 * null until then. setInstance drops only the singleton, and the loaded strings survive it.
 */
package com.evrerel.monitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Properties;

public class LanguageManager {
	private static LanguageManager instance = null;
	private static Properties pro = null;

	private LanguageManager() {

	}

	public static LanguageManager getInstance() {
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	public void init(Class<?> cls, String language) {
		String file_language = "";
		// Codes other than "en" and "zh" leave the suffix empty, so /assets/otsLanguage.properties
		// is loaded with no suffix.
		if (language.equals("en")) {
			file_language = "_en_US";
		} else if (language.equals("zh")) {
			file_language = "_zh_CN";
		}
		pro = new Properties();
		try (InputStream in = cls.getResourceAsStream("/assets/otsLanguage" + file_language
				+ ".properties")) {
			pro.load(in);
		} catch (IOException e) {
		}
	}

	public String getString(String key) {
		String temp = pro.getProperty(key);
		String res = "";
		try {
			// Properties.load reads bytes as ISO-8859-1, so the raw bytes are recovered and
			// decoded again as UTF-8. A missing key makes temp null, the catch prints it, and ""
			// is returned.
			res = new String(temp.getBytes("ISO-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return res;
	}

	public String getString(String key, Object... param) {
		String res = getString(key);
		return MessageFormat.format(res, param);
	}
	
	public static void setInstance(){
		if (instance != null)
			instance=null;
		
	}
}
