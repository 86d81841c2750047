/*
 * Returns message text for a key from an INI file picked by the key's first three letters,
 * lowercased: key "ABC001" reads "abc_msg.ini" under the SYSE_MESSAGEINI_PATH directory. Each
 * lookup calls reload, which parses that file again into one shared util_IniFile, and then reads
 * the key from section MSG. The client and log variants forward to getMsg unchanged.
 */
package com.galdador.util;

import com.galdador.apps.APConfig;

import java.io.File;

public class msg_Ap {
        private msg_Ap() { }


	private static util_IniFile msgIniFile = new util_IniFile() ;	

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
	   
	   // Each getter reads from this shared msgIniFile right after reload, so the key is looked
	   // up in the file just loaded.
	   msgIniFile.loadIniFile(msgName);
	}

	public static synchronized void reload(String msgName) throws Exception {
		   // A key shorter than three characters makes substring throw, and getMsg turns that into
		   // the not-set text.
		   String read_iniFile = msgName.substring(0,3).toLowerCase()+ "_msg.ini";
		   loadiniFile(read_iniFile);
	}	

	public static synchronized String getMsg(String msgName)
	{
		if(msgName==null)return "";
		try{
			reload(msgName) ;
			return msgIniFile.readString("MSG",msgName);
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
			// String.replace substitutes every "$$". A null replace throws, so the caller gets the
			// not-set text.
			return msgIniFile.readString("MSG",msgName).replace("$$",replace);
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
