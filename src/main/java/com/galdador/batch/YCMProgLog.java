/*
 * Keeps a per-job batch log. The constructor builds a log directory from the job's organization
 * and system code, then appends a header to a UTF-8 file named after the job sequence number:
 * program name, version date and job parameters. The first writeLog call also records that file
 * path in YCMT110 and YCMT120. Later calls only append lines, and writeProgExecData stores the
 * exit code in YCMT110 before appending it to the file. Lookup and write failures become
 * LTSDefineException only when the batchjob.enable_ycm setting is "true"; otherwise they are
 * logged at debug level and the method returns its default.
 */
package com.galdador.batch;

import gov.fdc.framework.core.dao.DataAccess;
import gov.fdc.framework.core.dao.impl.DataAccessImpl;
import gov.fdc.framework.core.dao.support.FDCTransactionManager;
import gov.fdc.framework.core.log.LoggerUtil;
import gov.fdc.library.env.ApEnv;
import gov.fdc.library.exception.LTSDefineException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class YCMProgLog{
  //log4j initial
  private static Logger log = Logger.getLogger(YCMProgLog.class);
  private static String className = "com.galdador.batch.YCMProgLog";
  
  /**
   * Full path of the append-only log file, fixed once in the constructor as the work directory
   * plus jobSeqNo plus ".log"; every write reopens it.
   */
  private String filePaths = "";
  /**
   * Stays true until a first-call database registration commits, so a failed registration leaves
   * it true and the next writeLog call tries again.
   */
  private boolean first_time_access = true;
  private String jobSeqNo = "";
  private String progCd = "";

  private DataSource datasource;
  private DataSource fdcaDataSource;

  public String ExecRslt = "0";
  /**
   * Last exit code passed to writeProgExecData; 0 until that method runs.
   */
  public int progExecRslt = 0;
  public String progExecRsltExpl = "";

  public YCMProgLog(String jobSeqNo, String progCd, DataSource datasource, DataSource fdcaDataSource) throws FileNotFoundException, IOException{
    this.jobSeqNo = jobSeqNo;
    this.progCd = progCd;
    this.datasource = datasource;
    this.fdcaDataSource = fdcaDataSource;

    //LOG 目錄
    String ycmWorkPath = "";
    try{
      // Org and system code come from the job's YCMT110 data and are lowercased into path
      // segments, e.g. work path /w, org A01 and system XY give /w/a01/xy/batchlog/.
      String orgId = getOrg(jobSeqNo) == null ? "":getOrg(jobSeqNo).toLowerCase();
      String sysCd = getSysCd(jobSeqNo) == null ? "":getSysCd(jobSeqNo).toLowerCase();
      //linux環境必須指定路徑（分隔符號）
      ycmWorkPath = ApEnv.get("ycm.work.path") +File.separator + orgId + File.separator + sysCd+ File.separator + "batchlog" + File.separator;
      // mkdirs also creates missing parent directories; its result is not checked, so a failure
      // shows only when the file is first written.
      File f = new File(ycmWorkPath);
      if(!f.exists()){
        f.mkdirs();
      }
    }catch(Exception e){
      // When a lookup throws before the path is assigned, ycmWorkPath stays empty and the log file
      // becomes jobSeqNo.log relative to the working directory.
      e.printStackTrace();
    }
    filePaths = ycmWorkPath + jobSeqNo + ".log";
    log.debug("filePath:" + filePaths + ".END");

    String progName = "";
    String progDate = "";
    // The two header lookups fail independently: when one throws, only that field gets a
    // placeholder text, while an empty result without an exception stays empty.
    try{
      progName = getProgName(progCd);
    }catch(Exception e){
      progName = "查無對應程式名稱";
      e.printStackTrace();
    }
 
    try{
      progDate = getProgDate(progCd);
    }catch(Exception e){
      progDate = "查無版本資訊";
      e.printStackTrace();   
    }

    // The first writeLog here also performs the one-time registration of the log path; the header
    // order is job number, program code, name, version date, parameters, then the heading that
    // later progress lines follow.
    try{
      writeLog("工作序號：" + jobSeqNo);
      writeLog("*************************************************");
      writeLog("程式代號：" + progCd);
      writeLog("程式名稱：" + progName);
      writeLog("版本日期：" + progDate);
      writeLog("*************************************************");
      writeLog("");
      writeLog("輸入參數：");
      writeJobParamToLog();
      writeLog("");
      writeLog("執行過程：");
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Appends one line plus a newline to the log file. On the first call it also, in one
   * transaction, stores the path as JOB_RSLT in YCMT110 and as PROG_EXEC_RSLT_EXPL in the YCMT120
   * row for this job and program. The finally block writes the line to the file even when that
   * registration fails and is rolled back.
   */
  public void writeLog(String ycmLog) throws Exception{
    try{
      FDCTransactionManager tx = null;      
      log.debug("first_time_access:" + first_time_access + ".END");
      if(first_time_access){
        log.debug("first_time_access:" + first_time_access + ".END");
        try{
          DataAccess dataAccess = new DataAccessImpl(datasource);
          tx = FDCTransactionManager.createTransactionManager(datasource, 3);
          int rtn = 0;
          //建檔
          dataAccess.update("update YCMT110 set JOB_RSLT = ? where JOB_SEQ_NO = ?", new String[]{filePaths, jobSeqNo});
          // Update-then-insert acts as an upsert: rtn is the number of matched rows, so 0 means no
          // YCMT120 row exists yet for this job and program.
          rtn = dataAccess.update("update YCMT120 set JOB_SEQ_NO = ?, PROG_CD = ?, PROG_EXEC_RSLT_EXPL = ? where JOB_SEQ_NO = ? and PROG_CD = ?", new String[]{jobSeqNo, progCd, filePaths, jobSeqNo, progCd});
          if(rtn == 0)
            dataAccess.insert("insert into YCMT120(JOB_SEQ_NO, PROG_CD, PROG_EXEC_RSLT_EXPL) values(?, ?, ?)", new String[]{jobSeqNo, progCd, filePaths});

          //隨便寫多少行log 都只改變一次更新資料庫批次登記檔狀態
          tx.commit();
          // Cleared only after commit, so a rollback keeps the registration pending for the next
          // call.
          first_time_access = false;
        }catch(Exception e){
          if(tx != null){
            tx.rollback();
          }
          throw e;
        }finally{
          writeLogFile(ycmLog + "\n");
        }        
      }else{
        writeLogFile(ycmLog + "\n");
      }      
    }catch(Exception e){
      // Shared error policy: with batchjob.enable_ycm equal to "true" (trimmed, any case) the
      // failure propagates as LTSDefineException; any other value, or none, swallows it so the
      // batch job keeps running.
      boolean enableFlag = false;
      if(ApEnv.get("batchjob.enable_ycm") != null && "true".equalsIgnoreCase(ApEnv.get("batchjob.enable_ycm").trim())){
        enableFlag = true;
      }
      if(enableFlag){
        throw new LTSDefineException(e);
      }else{
        LoggerUtil.debug(getClass()," batchJob.enable_ycm_flag is false, skip this process ...");
      }
    }
  }

  /**
   * Records the program's result: sets the public fields, writes the code into EXEC_RSLT of
   * YCMT110 in its own transaction, then appends result and message lines. The file lines follow
   * the commit, so a database failure rolls back and leaves them out of the file.
   */
  public void writeProgExecData(int progExecCode, String progExecRslt){
    log.debug("writeProgExecData");
    FDCTransactionManager tx = null;

    try{
      try{
        // The public fields are set before any database work, so they keep the new values even
        // when the update fails.
        this.progExecRslt = progExecCode;
        progExecRsltExpl = progExecRslt;
        log.debug("progExecRslt:" + progExecCode + ".END");
        log.debug("progExecRsltExpl:" + progExecRslt + ".END");
        DataAccess dataAccess = new DataAccessImpl(datasource);
        tx = FDCTransactionManager.createTransactionManager(datasource, 3);

        //write exec result to DB
        dataAccess.update("update YCMT110 set EXEC_RSLT = ? where JOB_SEQ_NO = ?", new String[]{Integer.toString(progExecCode), jobSeqNo});

        tx.commit();
        writeLog("執行結果：" + progExecCode);
        writeLog("執行訊息：" + progExecRslt);
      }catch(Exception e){
        if(tx != null){
          tx.rollback();
        }
        log.debug("Exception:" + e.getMessage() + ".END");
        throw e;
      }
    }catch(Exception e){
      boolean enableFlag = false;
      if(ApEnv.get("batchjob.enable_ycm") != null && "true".equalsIgnoreCase(ApEnv.get("batchjob.enable_ycm").trim())){
        enableFlag = true;
      }
      if(enableFlag){
        throw new LTSDefineException(e);
      }else{
        LoggerUtil.debug(getClass()," batchJob.enable_ycm_flag is false, skip this process ...");
      }
    }
  }

  /**
   * Reads PRG_NM from YBDPRG for the program code; with several matching rows the loop keeps the
   * last one, and with none the result is an empty string.
   */
  private String getProgName(String progCd){
    String progName = "";
    try{
      String sql = "SELECT PRG_NM FROM YBDPRG WHERE PRG_CD = ? ORDER BY PRG_CD";
      DataAccess dataAccess = new DataAccessImpl(datasource);
      List rtn = dataAccess.queryForList(sql, new String[]{progCd});
      for(int i=0;i<rtn.size();i++){
        Map dataMap = (Map)rtn.get(i);
        progName = dataMap.get("PRG_NM").toString();
      }
    }catch(Exception e){
      boolean enableFlag = false;
      if(ApEnv.get("batchjob.enable_ycm") != null && "true".equalsIgnoreCase(ApEnv.get("batchjob.enable_ycm").trim())){
        enableFlag = true;
      }
      if(enableFlag){
        throw new LTSDefineException(e);
      }else{
        LoggerUtil.debug(getClass()," batchJob.enable_ycm_flag is false, skip this process ...");
      }
    }
    return progName;
  }

  /**
   * Queries the second datasource; rows come newest first, so row 0 holds the latest
   * VER_UPDATE_DATE, and a null date or no rows gives an empty string.
   */
  private String getProgDate(String progCd){
    String progDate = "";
    try{
      String sql = "SELECT VER_UPDATE_DATE FROM YPMT030 WHERE FUNC_CD = ? ORDER BY VER_UPDATE_DATE DESC";
      DataAccess dataAccess = new DataAccessImpl(fdcaDataSource);
      List rtn = dataAccess.queryForList(sql, new String[]{progCd});
      if(rtn.size() > 0){
        //只顯示最後一次修改日期
        Map dataMap = (Map)rtn.get(0);
        progDate = dataMap.get("VER_UPDATE_DATE") == null ? progDate:dataMap.get("VER_UPDATE_DATE").toString();
      }
    }catch(Exception e){
      boolean enableFlag = false;
      if(ApEnv.get("batchjob.enable_ycm") != null && "true".equalsIgnoreCase(ApEnv.get("batchjob.enable_ycm").trim())){
        enableFlag = true;
      }
      if(enableFlag){
        throw new LTSDefineException(e);
      }else{
        LoggerUtil.debug(getClass()," batchJob.enable_ycm_flag is false, skip this process ...");
      }
    }
    return progDate;
  }

  /**
   * Takes ORGID from the parsed USER_INFO map; if the key is absent, toString on null throws and
   * the shared handler returns an empty string or raises LTSDefineException.
   */
  private String getOrg(String jobSeqNo){
    String org = "";
    try{
      Map userInfo = getUserInfo(jobSeqNo);
      org = (userInfo.get("ORGID")).toString();
    }catch(Exception e){
      boolean enableFlag = false;
      if(ApEnv.get("batchjob.enable_ycm") != null && "true".equalsIgnoreCase(ApEnv.get("batchjob.enable_ycm").trim())){
        enableFlag = true;
      }
      if(enableFlag){
        throw new LTSDefineException(e);
      }else{
        LoggerUtil.debug(getClass()," batchJob.enable_ycm_flag is false, skip this process ...");
      }
    }
    return org;
  }

  /**
   * Parses USER_INFO of the job's YCMT110 rows, key=value pairs joined by &&, into a map with
   * upper-cased keys; e.g. "orgId=A01&&mode" gives ORGID=A01 and MODE="". Only text between the
   * first and second "=" becomes the value, and later rows overwrite equal keys.
   */
  private Map<String, String> getUserInfo(String jobSeqNo){
    Map userInfoMap = new HashMap();
    try{
      String sql = "SELECT USER_INFO FROM YCMT110 WHERE JOB_SEQ_NO = ? ORDER BY JOB_SEQ_NO";
      DataAccess dataAccess = new DataAccessImpl(datasource);
      List rtn = dataAccess.queryForList(sql, new String[]{jobSeqNo});    
      for(int i=0;i<rtn.size();i++){
        Map dataMap = (Map)rtn.get(i);
        String[] userInfo = dataMap.get("USER_INFO").toString().split("&&");
        for(int j=0;j<userInfo.length;j++){
          String[] tmp = userInfo[j].split("=");
          if(tmp != null){
            if(tmp.length == 1)
              userInfoMap.put(tmp[0].toUpperCase(), "");
            else
              userInfoMap.put(tmp[0].toUpperCase(), tmp[1]);
          }
        }
      }
    }catch(Exception e){
      boolean enableFlag = false;
      if(ApEnv.get("batchjob.enable_ycm") != null && "true".equalsIgnoreCase(ApEnv.get("batchjob.enable_ycm").trim())){
        enableFlag = true;
      }
      if(enableFlag){
        throw new LTSDefineException(e);
      }else{
        LoggerUtil.debug(getClass()," batchJob.enable_ycm_flag is false, skip this process ...");
      }
    }
    return userInfoMap;
  }

  /**
   * Appends one line per parameter of this job and program, joining YCMT130 values to their
   * YCMT030 names as code/name：content, with "?" for any null column. A line that fails is printed
   * and skipped so the remaining parameters are still written.
   */
  private void writeJobParamToLog(){
    try{
      Map progParam = new HashMap();
      String sql = "SELECT B.PARA_NM, A.PARA_CD,A.PARA_CNTNT FROM YCMT130 A,YCMT030 B WHERE A.PARA_CD = B.PARA_CD and A.PROG_CD = B.PROG_CD and A.JOB_SEQ_NO = ? and A.PROG_CD = ? ";
      DataAccess dataAccess = new DataAccessImpl(datasource);
      List rtn = dataAccess.queryForList(sql, new String[]{jobSeqNo, progCd});      
      for(int i=0;i<rtn.size();i++){        
        Map dataMap = (Map)rtn.get(i);
        try{   
          writeLog((dataMap.get("PARA_CD") == null ? "?":dataMap.get("PARA_CD").toString()) 
                     +"/"+ 
                   (dataMap.get("PARA_NM") == null ? "?":dataMap.get("PARA_NM").toString()) 
                     +"：" + 
                   (dataMap.get("PARA_CNTNT") == null ? "?":dataMap.get("PARA_CNTNT").toString())
                  );
        }catch(Exception e){
          e.printStackTrace();
        }
      }
    }catch(Exception e){
      boolean enableFlag = false;
      if(ApEnv.get("batchjob.enable_ycm") != null && "true".equalsIgnoreCase(ApEnv.get("batchjob.enable_ycm").trim())){
        enableFlag = true;
      }
      if(enableFlag){
        throw new LTSDefineException(e);
      }else{
        LoggerUtil.debug(getClass()," batchJob.enable_ycm_flag is false, skip this process ...");
      }
    }
  }

  /**
   * Finds the system code through the job's JOB_CD in YCMT010; with several matches the loop keeps
   * the last in SYS_CD order, with none it returns an empty string.
   */
  private String getSysCd(String jobSeqNo){
    String sysCd = "";
    try{
      String sql = "SELECT SYS_CD FROM YCMT010 A, YCMT110 B WHERE A.JOB_CD = B.JOB_CD and B.JOB_SEQ_NO = ? ORDER BY SYS_CD";
      DataAccess dataAccess = new DataAccessImpl(datasource);
      List rtn = dataAccess.queryForList(sql, new String[]{jobSeqNo});    
      for(int i=0;i<rtn.size();i++){
        Map dataMap = (Map)rtn.get(i);
        sysCd = dataMap.get("SYS_CD").toString();
        //TODO: sys_cd>1個=>例外處理
      }
    }catch(Exception e){
      boolean enableFlag = false;
      if(ApEnv.get("batchjob.enable_ycm") != null && "true".equalsIgnoreCase(ApEnv.get("batchjob.enable_ycm").trim())){
        enableFlag = true;
      }
      if(enableFlag){
        throw new LTSDefineException(e);
      }else{
        LoggerUtil.debug(getClass()," batchJob.enable_ycm_flag is false, skip this process ...");
      }
    }
    log.debug("sysCd:" + sysCd + ".END");
    return sysCd;
  }

  /**
   * Opens the file in append mode on every call and closes it in finally, so no handle is held
   * between lines and each line is flushed before returning; text is encoded as UTF-8.
   */
  private void writeLogFile(String ycmLog) throws Exception{
    OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(filePaths, true), "UTF-8");  
    try {
      out.write(ycmLog);
      out.flush();
    } finally {
      out.close();
    }
  }

  /**
   * Maps the os.name property to windows, linux or mac by substring match, tested in that order;
   * any other system gives an empty string.
   */
  private static String getOsName(){
    String os = "";
    if(System.getProperty("os.name").toLowerCase().indexOf("windows") > -1){
      os = "windows";
    }else if(System.getProperty("os.name").toLowerCase().indexOf("linux") > -1){
      os = "linux";
    }else if(System.getProperty("os.name").toLowerCase().indexOf("mac") > -1){
      os = "mac";
    }
    return os; 
  }
}
