/*
 * Web helpers that return a log4j logger and the current page's file name.
 */
package com.galdador.util;

import com.galdador.apps.APConfig;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class ComFun {
    public static Logger getLogger(){
        String cate=APConfig.getProperty("Log4j_Category");
        // The logger's category name comes from the Log4j_Category setting in APConfig.
        return Logger.getLogger(cate);
    }
    
    public static String getPageName(HttpServletRequest request){
        String page_name=request.getServletPath();
        int index_st=page_name.lastIndexOf("/");
        if(index_st<0){return "";}
        // For /admin/list.jsp this returns list.jsp; a path with no slash yields an empty string.
        return page_name.substring(index_st+1);        
    }
}
