package com.galdador.apps;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/** AP DATA 工具類別
 *
 */
public class APData {
	/** 初始化 properties 指定檔案路徑
	 * @param config Config file
	 * @param reset 是否重新初始化
	 */
	public synchronized static void init(String config, boolean reset)	throws Exception{
		// A non-empty APDATA_ID system property marks data as loaded. Without reset, a second call
		// does nothing.
		if (!reset
			&& System.getProperty("APDATA_ID", "").length() != 0) {
				return;			
		}
		// The marker is set before the file is opened, so it stays set even if reading fails.
		System.setProperty("APDATA_ID", getPropertyID());

		BufferedReader _reader = null;
		try {
			_reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(config), "UTF-8"));
			String data = null;
			String[] item = null;
			while ((data = _reader.readLine()) != null) {
				if (data.length() == 0 || data.startsWith("#")) {
					continue;
				}
				// A line splits at its first '=', so "a=b=c" stores "b=c" and "=b" stores key "".
				item = data.split("=", 2);
				if (item.length != 2) {
					continue;
				}
                // Entries are JVM-wide system properties, e.g. Host becomes APData_Host. A reset
                // never removes keys from a previous load.
                System.setProperty(getPropertyID() + item[0], item[1]);
			}
		} finally {
			try {
				if (_reader != null) {
					_reader.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 初始化 properties 但不指定檔案路徑
	 * @param is InputStream 物件
	 * @param reset 是否重新初始化
	 */
	public synchronized static void init(InputStream is, boolean reset)	throws Exception{
		if (!reset
			&& System.getProperty("APDATA_ID", "").length() != 0) {
				return;			
		}
		System.setProperty("APDATA_ID", getPropertyID());

		BufferedReader _reader = null;
		try {
			_reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String data = null;
			String[] item = null;
			while ((data = _reader.readLine()) != null) {
				if (data.length() == 0 || data.startsWith("#")) {
					continue;
				}
				item = data.split("=", 2);
				if (item.length != 2) {
					continue;
				}
                System.setProperty(getPropertyID() + item[0], item[1]);
			}
		} finally {
			try {
				if (_reader != null) {
					_reader.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 取得 property
	 * @param key 要取得屬性的key
	 * @return property 值
	 */
    public static String getProperty(String key) {
        return System.getProperty(getPropertyID() + key, "");
    }
    
    private static String getPropertyID() {
        return "APData_";
    }
}
