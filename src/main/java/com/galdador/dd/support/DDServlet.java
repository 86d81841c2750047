/*
 * Preloads data dictionary JSON files from a web-app directory into the DDManager singleton when
 * the servlet starts, and reloads them on request. init reads the ddConfigLocation init parameter,
 * resolves it to a real path once, then calls loadAll. GET and POST both dispatch on the command
 * parameter, and only reLoadAll does any work. loadAll makes two passes over the same directory:
 * names starting with DDField go to loadDDField, every other entry goes to loadDDObject, so field
 * files are loaded before object files.
 */
package com.galdador.dd.support;

import com.galdador.dd.DDManager;
import com.galdador.dd.impl.DDJsonLoaderImpl;

import gov.fdc.framework.core.log.LoggerUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 資料字典載入程式
 * 
 */
public class DDServlet extends HttpServlet {

	private static final long serialVersionUID = 6119008619401395336L;
	/**
	 * preload 資料字典檔案放置位置
	 */
	private String ddConfigLocation;
	
	/**
	 * ddFile 檔案路徑
	 */
	private String realPathStr; 
	
	/**
	 * 資料字典檔案名稱前置字 - 此Servlet跳過不載入
	 */
	private final static String DEF_DDFIELD_FILE_NAME_PREFIX = "uidd";
	
	public DDServlet(){
		
	}
	
    public void init(ServletConfig config) throws ServletException
    {
    	super.init(config);
    	// May be null when the parameter is not configured; loadAll then skips preloading and only
    	// logs.
    	ddConfigLocation = config.getInitParameter("ddConfigLocation");
    	// The real path is resolved once here, so later reLoadAll requests reread this same
    	// directory: added or changed files are picked up, but a changed init parameter is not.
    	realPathStr = config.getServletContext().getRealPath(ddConfigLocation);
    	loadAll();
    }
    
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    	throws ServletException, IOException
    {
    	// GET is handled exactly like POST, so a reload can be triggered by a plain URL carrying
    	// command=reLoadAll.
    	doPost(req, resp);
    }
    
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
    	throws ServletException, IOException
    {
        String command = req.getParameter("command");
    	LoggerUtil.debug(this.getClass()," ### [DDServlet] do command ..., " +
    			         "command=[" + command + "] ### ");
    	
        try{
	        // Only reLoadAll reloads; reLoadDDField and reLoadDDObject are recognised but only log
	        // a warning, and a missing or unknown command is just logged.
	        if ("reLoadAll".equals(command)){
	        	loadAll();
	        } else if ("reLoadDDField".equals(command)){
	        	LoggerUtil.warn(this.getClass()," ### [DDServlet] command not implement! ### ");
	        } else if ("reLoadDDObject".equals(command)){
	        	LoggerUtil.warn(this.getClass()," ### [DDServlet] command not implement! ### ");
	        } else {
	        	LoggerUtil.warn(this.getClass()," ### [DDServlet] unsupport command. ### "); 
	        }
        } catch (final Throwable e) {
        	// Any failure thrown by loadAll, DDManager or the JSON loader is logged and wrapped,
        	// so the container reports the request as failed.
        	LoggerUtil.error(this.getClass()," ### [DDServlet] do command fail! ### ",e); 
        	throw new ServletException(e);
        }
    }
    
    /**
     * 讀入全部dd檔
     */
    private void loadAll(){
        // Without a configured location nothing is loaded, but the summary log at the end still
        // runs.
        if (ddConfigLocation != null){
            // 開始快取ddfield
            File realPath = new File(realPathStr + File.separatorChar);
            LoggerUtil.debug(this.getClass()," ### [DDServlet]" +
            		         "check init - parameter : [realPath]=[" + realPath + "] ### ");
            LoggerUtil.debug(this.getClass()," ### [DDServlet]load DDField.json ... ### ");
            
            // listFiles gives no guaranteed order, so files within each pass load in whatever
            // order the file system returns.
            File[] dds = realPath.listFiles(new FilenameFilter(){
            	public boolean accept(File dir, String name) {
            		// Case-sensitive prefix test: DDField.json and DDField_a.json pass,
            		// ddfield.json does not.
            		if (!name.startsWith("DDField")){
            			return false;
            		}
            		return true;
            	}
            });
            
            for (File ddFile : dds ) {
            	LoggerUtil.debug(this.getClass()," ### [DDServlet] load dd file : " + ddFile + " ... ### ");
            	DDManager.getInstance().loadDDField(new DDJsonLoaderImpl(ddFile));
            }
            if (dds.length == 0) {
            	LoggerUtil.debug(this.getClass()," ### [DDServlet]" +
            	                 DEF_DDFIELD_FILE_NAME_PREFIX + "_xxx.json not found. ### ");
            }
            
            // 查詢全部子系統上離線資料字典檔
			final File[] fs = realPath.listFiles(new FilenameFilter(){
            	public boolean accept(File dir, String name) {
            		// Inverse of the first filter, so together the two passes hand each directory
            		// entry, subdirectories included, to exactly one of loadDDField or
            		// loadDDObject.
            		if (name.startsWith("DDField")){
            			return false;
            		}
            		return true;
            	}
            });
			
			// 逐一載入
			for(final File f : fs){
				LoggerUtil.debug(this.getClass()," ### [DDServlet]load subSystem json file, " +
						         "file[" + f.getName() + "] ... ### ");
				
				DDManager.getInstance().loadDDObject(new DDJsonLoaderImpl(f));
			}
        } else {
        	LoggerUtil.info(this.getClass()," ### [DDServlet] ddConfigLocation is null, skip pre load. ### ");
        }
        // Logs the DDManager instance's string form after either branch.
        LoggerUtil.info(this.getClass()," ### [DDServlet] info : " + DDManager.getInstance() + " ### ");
    }
}
