package com.galdador.apps;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/** CONFIG FILE 工具類別
 *
 */
public class APConfig {
	//properties object
	private static Properties apconfig = null;
	//web root real path
	private static String realPath = null;
	
	/** 初始化 properties 但不指定檔案路徑
	 * @param configProp Properties 物件
	 * @param reset 是否重新初始化
	 */
	public static void init(Properties configProp, boolean reset) throws Exception {
		// With reset false an existing Properties object is kept. With reset true it is replaced
		// by the argument, even a null one.
		synchronized(APConfig.class) {
			if (apconfig == null || (apconfig != null && reset)) {
				apconfig = configProp;
			}
		}
	}
	
	/** 初始化 properties 但不指定檔案路徑
	 * @param is InputStream 物件
	 * @param reset 是否重新初始化
	 */
	public static void init(InputStream is, boolean reset) throws Exception {
		synchronized(APConfig.class) {
			if (!reset) {
				if (apconfig != null) {
					return;
				}
				apconfig = new Properties();
			} else {
				// A new Properties is created before loading, so after a reset no keys from the
				// earlier load remain.
				apconfig = new Properties();
			}
			try {
				apconfig.load(is);
			} catch(Exception e) {
				throw new Exception(e);
			} finally {
				// The caller's stream is always closed here, and errors on close are ignored.
				try { if(is != null) is.close(); } catch(Exception ee){}
			}
		}
	}
	
	/** 初始化 properties 指定檔案路徑
	 * @param config Config file
	 * @param reset 是否重新初始化
	 */
	public static void init(String config, boolean reset) throws Exception {
		init(new File(config), reset);
	}
	
	/** 初始化 properties 指定檔案路徑
	 * @param confFile Config file
	 * @param reset 是否重新初始化
	 */
	public static void init(File confFile, boolean reset) throws Exception {
		synchronized(APConfig.class) {
			if (!reset) {
				if (apconfig != null) {
					return;
				}
			}
			// The file is read into a new set that replaces apconfig only once it is loaded, so a
			// missing or unreadable file keeps the earlier configuration.
			Properties loaded = new Properties();
			if (!confFile.exists()) {
				throw new Exception(" con file not found! confFile:["+ confFile +"]");
			} else {
				FileInputStream fis=null;
				try {
					fis = new FileInputStream(confFile);
					loaded.load(fis);
				} catch(Exception e) {
					throw new Exception(e);
				} finally {
					try { if(fis!=null) fis.close(); } catch(Exception ee){}
				}
			}
			apconfig = loaded;
		}
	}
	
	/** 取得 property
	 * @param key 要取得屬性的key
	 * @return property 值
	 */
	public static String getProperty(String key) {
		// Never returns null: a missing config or a missing key both give "".
		if (apconfig == null) {
			return "";
		}
		return apconfig.getProperty(key, "");
	}
	
	/** 取得網站根系統路徑
	 * @return String 網站根系統路徑
	 */
	public static String getRealPath() {
		return realPath; 
	}
	
	/** 
	 * 設置網站根系統路徑
	 * @param rootRealPath 網站根系統路徑實體位置 
	 */
	public static void setRealPath(String rootRealPath) {
		realPath=rootRealPath;
	}
}
