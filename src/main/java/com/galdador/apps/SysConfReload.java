/*
 * Reloads the log4j configuration from conf/log4j.conf under a given root, rewriting file paths to
 * sit under that root, and reports success as true or false. reloaded is set to "Y" on success and
 * null otherwise.
 */
package com.galdador.apps;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class SysConfReload{
	private final static String dbconf="db.conf";
	private final static String log4jconf="log4j.conf";
	private final static String envconf="env.conf";
	private final static String apdataconf="apdata.conf";
	private static String reloaded=null;

	public synchronized static boolean reload(String rootPath) {
		try{
			if(rootPath!=null){
				// For example, root R reads R/conf/log4j.conf.
				if(!rootPath.endsWith(File.separator)) rootPath+=File.separator;
				String confPath=rootPath+"conf"+File.separator;
				Properties props = new Properties();
				FileInputStream fis = new FileInputStream(confPath + log4jconf);
				try {
					props.load(fis);
				} finally {
					fis.close();
				}
				Enumeration keys = props.propertyNames();
				String key,path;
				while(keys.hasMoreElements()){
					key = (String)keys.nextElement();
					if(key.toUpperCase().endsWith(".FILE")){
						// A key ending in .FILE, in any case, gets its value prefixed with the
						// root, so logs/app.log becomes R/logs/app.log.
						path = rootPath + props.getProperty(key);
						props.setProperty(key, path);
					}
				}
				PropertyConfigurator.configure(props);
				reloaded="Y";
			}else{
				reloaded=null;
				System.out.println("System Config Reload Error!!!");
				return false;
			}
			return true;
		}catch(Exception e){
			reloaded=null;
			e.printStackTrace();
			return false;
		}
	}
}
