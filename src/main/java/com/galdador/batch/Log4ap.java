/*
 * Configures log4j from ./conf/log4j.conf and can point the file of appender R at a given path.
 * Callers get the shared logger named "ELTAP".
 */
package com.galdador.batch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Log4ap {
    
    // ----------------------------------------------------
    // 取得Logger
    // ----------------------------------------------------
    public static Logger getLogger() throws Exception {
        // Log4j shares loggers by name, so a logger fetched before init still follows the
        // configuration applied later.
        return Logger.getLogger("ELTAP");
    }
    
    // ----------------------------------------------------
    // 初始化
    // ----------------------------------------------------
    public static void init(String logfile)
    throws FileNotFoundException, IOException {
        
        Properties props = new Properties();
        
        FileInputStream fis = new FileInputStream("."+File.separator+"conf"+File.separator+"log4j.conf");
        try {
            // The finally block closes the stream even when parsing fails.
            props.load(fis);
        } finally {
            fis.close();
        }
        
        // Log4j 設定
        if (logfile.length() > 0) {
            props.setProperty("log4j.appender.R.File", logfile);
        }
        PropertyConfigurator.configure(props);
    }
}
