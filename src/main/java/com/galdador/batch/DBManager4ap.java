/*
 * Static connection settings for batch code. It reads an INI-style file of [section] blocks into
 * nested maps, then for each request copies one section into shared static fields and opens a JDBC
 * connection from them. Which DBAccess or DBResult a later call returns depends on the provider
 * left by the most recent getConnection, so that call must come first. The methods are
 * class-synchronized, so loading the fields and connecting are not interleaved across threads.
 */
package com.galdador.batch;

import com.galdador.apps.BaseException;
import com.galdador.db.DBAccess;
import com.galdador.db.db2.Db2DBAccess;
import com.galdador.db.informix.IfxDBAccess;
import com.galdador.db.mssql.MsSQLDBAccess;
import com.galdador.db.oracle.OraDBAccess;
import com.galdador.db.query.DBResult;
import com.galdador.db.query.DBResultSet;
import com.galdador.db.query.SimpleResultSet;
import com.galdador.util.BlowfishCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;

import org.apache.log4j.Logger;

// ----------------------------------------------------
// 應用程式Class
// ----------------------------------------------------
public class DBManager4ap {

	// ----------------------------------------------------
	// 一般變數
	// ----------------------------------------------------
    private static Logger logger = Logger.getLogger(DBManager4ap.class);
	
	/**
	 * This becomes true only after a file has been read to the end; a failed read leaves it false,
	 * so init retries on the next call.
	 */
	private static boolean				isInit = false;
    private static String dbProvider;
	
	/**
	 * These four fields and dbProvider are overwritten by every readDBConfig and hold the last
	 * section read.
	 */
	private static String 				className;
	private static String 				url;
	private static String 				user;
	private static String 				password;
	private static String 				iniFile = "."+File.separator+"conf"+File.separator+"db.conf";
	private static String 				temp = "."+File.separator+"conf"+File.separator+"~";
	/**
	 * Maps a section name to a map of item names to values.
	 */
	private static HashMap 				config = new HashMap();
	
	
	//------------------------------------------------------
	// 一般方法..
	//------------------------------------------------------
	
	/** 
	 * <pre>
	 * 設定INI檔案路徑並讀取各區段設定
	 * </pre>
	 * @param inifile
	 * @throws IOException
	 */
	public static synchronized void setINIFile(String inifile) throws IOException {	
		// Passing null keeps the current path, which defaults to ./conf/db.conf.
		if (inifile != null) iniFile = inifile;
		HashMap detail = null;
		String key = null;

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(iniFile));
			String line_data = "";
			while((line_data=br.readLine()) != null) {
				// A header such as [DEFAULT] first stores the previous section, then starts a new
				// map; a repeated section name replaces the earlier one.
				if (line_data.startsWith("[") && line_data.endsWith("]")) {
				 	if (key!=null) config.put(key, detail);	
				 	key = line_data.substring(1,line_data.length()-1);
				 	detail = new HashMap();
				 	continue; 	
				}
				int index = line_data.indexOf("=");
				// Only the first '=' splits the line, so "URL=a=b" gives item URL and value "a=b".
				// Lines with no '=', lines starting with '=', and lines before any header are
				// ignored.
				if (index > 0 && detail != null) {
					String item = line_data.substring(0,index);
					String value = line_data.substring(index+1, line_data.length());
					detail.put(item, value);	
				}
			}
			// The last section has no following header, so it is stored here. The map is never
			// cleared, so a second file merges into it.
			if (key != null) config.put(key, detail);			
			isInit = true;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ex) {
				}
			}
		}
	}
	
	
	/**
	 * Loads the default file on first use only.
	 */
	private static void init() throws Exception {
		
		//尚未初始化時讀取預設設定檔
		if (!isInit) setINIFile(null);
	}
	

	/** 
	 * <pre>
	 * 取得DEFAULT設定之Connection
	 * @return Connection
	 * @throws Exception
	 * </pre>
	 */
	public synchronized static Connection getConnection() throws Exception {
		return getConnection("DEFAULT");
	}
	
	
	public synchronized static Connection getConnection(String name) throws Exception {
		
		init();
		// This returns false when the named section is missing; the cause has already been logged
		// at debug level.
		if (!readDBConfig(name)) {
			throw new Exception ("DBManager4ap.getConnection("+name+") Exception, readDBConfig(" + name + ") read nothing ..");
		}
		Connection con = null;
		try {
			Class.forName(className);
			// Empty user and password select the URL-only overload.
			if (user.length()==0 && password.length()==0) 
				con =  DriverManager.getConnection(url);
			else 
				con = DriverManager.getConnection(url, user, password);
			return con;
		} catch(Exception e) {
			throw e;
		}
		
	}
	
	
	public synchronized static DBAccess getDBAccess(Connection con) throws BaseException, Exception {
		
		// This is null before any getConnection; an unrecognised provider also yields null at the
		// end.
		if (dbProvider==null)  return null;
		if(dbProvider.equals("ORACLE")) return new OraDBAccess(con);
		else if (dbProvider.equals("DB2")) return new Db2DBAccess(con);
		else if (dbProvider.equals("INFORMIX")) return new IfxDBAccess(con);
		else if (dbProvider.equals("MSSQL")) return new MsSQLDBAccess(con);
		return null;
	}
	
	
	public synchronized static DBResult getResultSet(Connection con) throws BaseException, Exception {
		
		if (dbProvider==null)return null;
		// Any non-null provider gives a DBResultSet; the provider's value is not checked.
		return new DBResultSet(con);
	}
	
	
	public synchronized static DBResult getSimpleResultSet(Connection con) throws BaseException, Exception {
		
		if (dbProvider==null)return null;
		return new SimpleResultSet(con);
	}
	
	
	/** 
	 * <pre>
	 * 讀取指定名稱的DB設定
	 * @return Returns true if the settings could be read
	 * </pre>
	 */
	private synchronized static boolean readDBConfig(String key) {		
		if (config==null) {
			logger.debug("DB設定讀取有誤:請檢查設定檔是否存在及初始化是否成功!");
			return false;
		}
		try {
			// A missing section throws, and the catch below turns that into a false return.
			HashMap dbconf = (HashMap) config.get(key);
			if(dbconf==null) throw new Exception("DB設定讀取有誤("+key+"):請檢查設定資料是否正確!");
			dbProvider = (String) dbconf.get("DBProvider");
			className = (String) dbconf.get("ClassName");
			url = (String) dbconf.get("URL");
			user = decryptStringApp((String) dbconf.get("User"));
			password = decryptStringApp((String) dbconf.get("Password"));
			return true;
		} catch(Exception e) {	         
			logger.debug(e.getMessage());
			return false;
		}
	}
	
	
	
	/** 
	 * <pre>
	 * 應用程式的密碼解譯
	 * </pre>
	 * @throws Exception
	 */
	public synchronized static String decryptStringApp(String string) throws Exception {        
		try {
			// On failure this does not throw; the caller gets text starting with "decryptString
			// Exception," in place of the decrypted value.
			return BlowfishCipher.decryptString(string);  
		} catch(Exception e) {           
			return ("decryptString Exception," + e.toString());
		}        
	}
	
	
	/**
	 * Returns the live map, so changes to it affect later getConnection calls.
	 */
	public static HashMap getConfig() {
		return config;
	}
	
	
	protected void finalize() {
	}
	
}
