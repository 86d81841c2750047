/*
 * Returns message text for a key, with the same key-to-file rule as the application reader: the
 * first three letters lowercased plus "_msg.ini" under SYSE_MESSAGEINI_PATH. Parsed files are kept
 * one per resolved path in a Hashtable and are rebuilt only when isModified reports a change.
 * loadiniFile leaves the chosen instance in the static cacheIniFile, which getMsg reads right
 * afterwards. The methods are synchronized so another thread cannot swap that instance between the
 * load and the read. Any failure comes back as the key followed by a not-set notice.
 */
package com.galdador.util;

import com.galdador.apps.APConfig;

import java.io.File;
import java.util.Hashtable;

public class msg_Web {
    private msg_Web() { }


	/**
	 * Holds whichever cached file the last reload selected. Its value is only meaningful directly
	 * after reload.
	 */
	private static util_cacheIniFile cacheIniFile = null;
	private static Hashtable cacheIniResult = new Hashtable();

	private static void loadiniFile(String msgName) throws Exception
	{
       if(util_File.isFileExist(APConfig.getProperty("SYSE_MESSAGEINI_PATH")+"/"+msgName))
          msgName=APConfig.getProperty("SYSE_MESSAGEINI_PATH")+"/"+msgName;
      else
           throw  new Exception("File: "+APConfig.getProperty("SYSE_MESSAGEINI_PATH")+"/"+msgName + " not exists");	
	 
		File f = new File(msgName);
		
		if ( !f.exists() ) {
	      throw new Exception("File:"+msgName+" not exists");
	   }
	
	  // A just-created entry still goes through the isModified check below, so it is tested
	  // against the file at once.
	  if( cacheIniResult.get(msgName) == null ) {  //如果Cache中沒有，應該是第一次Cache或是重新啟動Server後第一次Cache
			cacheIniFile = new util_cacheIniFile(msgName);
			cacheIniResult.put(msgName,cacheIniFile) ;  //根據檔名做Cache
	  } else {
      	cacheIniFile = (util_cacheIniFile)cacheIniResult.get(msgName);   //從Cache中取出該檔案最後一次更新時間
      }
	  
      if( cacheIniFile.isModified() ) {    //判斷檔案是否被更動過
			cacheIniFile = new util_cacheIniFile(msgName);    //重新取得檔案資料，並且重新取得檔案最後一次更新時間
			cacheIniResult.put(msgName,cacheIniFile);  //重新Cache起來
	   }
	}

	public static synchronized void reload(String msgName) throws Exception {
		   String read_iniFile = msgName.substring(0,3).toLowerCase()+ "_msg.ini";
		   loadiniFile(read_iniFile);
	}	

	public static synchronized String getMsg(String msgName)
	{
		if(msgName==null)return "";
		try{
			reload(msgName) ;
			return cacheIniFile.readString("MSG",msgName);
		} 
		catch(Exception e){
		    return msgName +"訊息未設定!";
		}
	}

	public static synchronized String getMsg(String msgName,String replace)
	{
		if(msgName==null)return "";
		try{
			reload(msgName) ;
			// String.replace substitutes every "$$". A null replace throws, and the not-set text
			// is returned instead.
			return cacheIniFile.readString("MSG",msgName).replace("$$",replace);
		} 
		catch(Exception e){
		    return msgName +"訊息未設定!";	
		}
	}

	public static synchronized String getClientMsg(String msgName){
		return getMsg(msgName);
	}

	public static synchronized String getClientMsg(String msgName,String replace)
	{
		return getMsg(msgName,replace);
	}
	
	
	public static synchronized String getLogMsg(String msgName){
		return getMsg(msgName);
	}

	public static synchronized String getLogMsg(String msgName,String replace)
	{
		return getMsg(msgName,replace);
	}
	
}
