/*
 * On servlet context startup, loads the DDField.json classpath resource into the shared DDManager
 * through the JSON loader; shutdown does nothing.
 */
package com.galdador.dd.support;

import com.galdador.dd.DDManager;
import com.galdador.dd.impl.DDJsonLoaderImpl;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 
 * 資料字典快取初始化
 * 
 */
public class DDInitListener implements ServletContextListener {
	
    public DDInitListener() {
    }
    
    /**
     * servlet container初始化時被呼叫
     */
    public void contextInitialized(ServletContextEvent arg0) {
    	 try {
    		 // Turning the resource URL into a File works only when the resource is a plain file
    		 // on disk, not inside a jar; any failure here or in loading is rethrown as
    		 // IllegalStateException so context startup fails.
    		 File ddFieldFile = new File( getClass().getResource("/lts/xyz/core/dd/DDField.json").toURI() );
    		 DDManager.getInstance().loadDDField(new DDJsonLoaderImpl(ddFieldFile));
    	 } catch (Exception e) {
    		 throw new IllegalStateException(e);
    	 }
    }
    
    /**
     * servlet container 關閉時被呼叫
     */
    public void contextDestroyed(ServletContextEvent arg0) {
    }
    
}
