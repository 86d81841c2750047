/*
 * Generates a report either as HTML written to a Writer or as a text report file, choosing the
 * path by a string mode code. Each genReport overload, and genSQLReport, first checks for a
 * connection. It then builds a GenReport for the three file modes or a GenHTMLReport for the HTML
 * mode, hands it the dynamic variable map and the invoke class and method names, runs it and
 * copies the page count back. File modes then fill a ReportDTO with the config path and temp file
 * names and pass it to processReportFlow, which may run a status check and then moves the file to
 * work storage and records it through YCMProgReport. The mode, the skip flag and the last run's
 * page results persist across calls on one instance.
 */
package com.galdador.report;

import java.io.Writer;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class Report
{
  /**
   * Prefix placed in front of the wrapped exception messages built in this class.
   */
  private static String  className    = "com.galdador.report.report";
  /**
   * Mode codes compared to reportType with equals: "0", "2" and "3" take the file-generation
   * branch and "1" the HTML branch, while any other value runs neither branch.
   */
  public  static String  onlineBatchMode = "0";
  public  static String  onlineHtmlMode  = "1";
  public  static String  batchTxtMode    = "2";
  public  static String  batchRealTxtMode= "3"; 
  /**
   * Required by every generation path except the HTML branch of genReport(List) and
   * genReport(RptFile).
   */
  private Connection     conn         = null;
  private String         id           = null;
  private String         cnfName      = null;
  private String         programCd    = null;
  private String         reportRecvOrg= null;
  /**
   * The first three characters of cnfName, set only by the first two constructors, and used as the
   * leading part of the temp report file name.
   */
  private String         syscd        = null;
  private String         reportName   = null;
  /**
   * Can be rewritten from "3" to "0" by processReportFlow, so later calls on the same instance
   * then follow the plain batch flow.
   */
  private String         reportType   = null;
  private Writer         out          = null;
  /**
   * Handed by reference to each generator as staticHt before it runs, and replaced as a whole by
   * setDynamicVariable.
   */
  private Map            ht         = new Hashtable(); 
  /**
   * Page count of the last run and the value the generation methods return; it keeps its old value
   * when the mode matches no branch.
   */
  private int            newPageCount = 0;
  private int            rowSize      = 0;
  private String         paperSize    = "";
  /**
   * One-shot request set by skipRptFile and consumed only by genReport(RptFile).
   */
  private boolean             skipFlag     = false;
  private String              invokeClassName = "";
  private String              invokeMethodName= "";
  /**
   * Set only by file-mode runs, so it stays null until the first one and is left alone by HTML
   * runs.
   */
  private List         pageNumVt    = null;
  private String              ipAddr          = "";



  /**
   * cnfName must have at least three characters, since syscd takes its first three; a shorter name
   * makes substring throw, and the error is rethrown with this constructor's label.
   */
  public Report(Writer out, String ipAddr, Connection conn, String id, String cnfName ,String reportName, String reportType)throws Exception
  {
    try
    {
      this.ipAddr     = ipAddr;
      this.out        = out;
      this.conn       = conn;
      this.id         = id;
      this.cnfName    = cnfName;
      this.syscd      = cnfName.substring(0,3);
      this.reportName = reportName;
      this.reportType = reportType;
      
    }
    catch(Exception err)
    {
      throw new Exception(className + ".report (HttpServletRequest, Connection, String, String, String, String)Exception: \r\n" + err.toString());
    }
  }

  //for Batch Mode
  public Report(Connection conn, String id, String programCd, String reportRecvOrg , String cnfName ,String reportName, String reportType)throws Exception
  {
    // The only constructor that stores programCd and reportRecvOrg, which
    // processBatchTxtReportFlow passes on to YCMProgReport; it stores no Writer.
    try
    {
      this.conn           = conn;
      this.id             = id;
      this.programCd      = programCd;
      this.reportRecvOrg  = reportRecvOrg;
      this.cnfName        = cnfName;
      this.syscd          = cnfName.substring(0,3);
      this.reportName     = reportName;
      this.reportType     = reportType;
    }
    catch(Exception err)
    {
      throw new Exception(className + ".report (Connection, String, String, String, String)Exception: \r\n" + err.toString());
    }
  }

  public Report(Connection conn, Writer out, String cnfName ,String reportType)throws Exception
  {
    try
    {
      // Sets neither syscd nor id, which the file modes use to build the temp file name.
      this.conn       = conn;
      this.out        = out;
      this.cnfName    = cnfName;
      this.reportType = reportType;
    }
    catch(Exception err)
    {
      throw new Exception(className + ".report (Connection, Writer, String, String)Exception: \r\n" + err.toString());
    }
  }
  
  public Report(Writer out, String cnfName , String reportType)throws Exception
  {
    try
    {
    	// Without a connection, only the HTML branch of genReport(List) and genReport(RptFile)
    	// gets past the connection check; every other call throws the "must contain Connection"
    	// exception.
    	this.out        = out;
    	this.cnfName    = cnfName;
    	this.reportType = reportType;
    }
    catch(Exception err)
    {
    	throw new Exception(className + ".report (Connection, String, String)Exception: \r\n" + err.toString());
    }
  }

  public void setDynamicVariable(Hashtable ht) throws Exception
  {
    try
    {
      // Takes effect only for generators built after this call, because each genReport copies the
      // map at the start of its run.
      this.ht = ht;
    }
    catch(Exception err)
    {
      throw new Exception(className + ".setDynamicVariable (Hashtable)Exception: \r\n" + err.toString());
    }
  }
  
  public void setInvoke(String className, String methodName) throws Exception
  {
  	try
  	{
  		// Both names are copied onto each generator's rpt before it runs; until this is called
  		// they are empty strings.
  		this.invokeClassName = className;
  		this.invokeMethodName= methodName;
  	}
  	catch(Exception err)
  	{
  		throw new Exception(className + ".setInvoke ()Exception: \r\n" + err.toString());
  	}
  }

  

  /**
   * get Group Page Number of the last batch report.
   */
  public List getGroupPageNumber() throws Exception
  {
    try
    {
      // Returns the stored list itself, filled by the most recent file-mode run.
      return this.pageNumVt;
    }   
    catch(Exception err)
    {
      throw new Exception(className + ".getGroupPageNumber() Exception: \r\n" + err.toString());
    }
  }

  public int genReport(List vt) throws Exception
  {
    try
    {
      // A connection is needed here only for the file modes, so a connection-less instance can
      // still render HTML from a caller-supplied list.
      if(conn == null && !reportType.equals(onlineHtmlMode))
      {
        throw new Exception(className + ".genReport () Exception: \r\n[new Construct must contain Connection]");
      }
      else
      {
        if(reportType.equals(batchTxtMode)|| reportType.equals(onlineBatchMode)|| reportType.equals(batchRealTxtMode))
        {
          // The temp name is syscd + id + the generated name; for syscd "ABC", id "u01" and a
          // generated name "R1", the temp path is derived from "ABCu01R1" and the real file name
          // becomes "ABCu01R1.rpt".
          String cnfPath        = Rptutil.getBatchConfigFilePath(cnfName);
          String rptFileName    = Rptutil.getRptFileName();
          String rptPath        = Rptutil.getRptTmpFilePath(syscd+id+rptFileName);
          GenReport genReport   = new GenReport(conn, cnfPath, rptPath);
          // The map and invoke names must be set on the generator before report runs, or the run
          // would not see them.
          genReport.rpt.staticHt    = this.ht;
          genReport.rpt.invokeClassName = this.invokeClassName;
          genReport.rpt.invokeMethodName= this.invokeMethodName;
          genReport.report(vt);
          // Results are copied before processReportFlow, because the flow reads newPageCount for
          // the status check and the program report record.
          this.pageNumVt     = genReport.getGroupPageNumber();
          this.newPageCount  = genReport.rpt.newPageCount;
          this.paperSize     = genReport.rpt.paperSize;
          this.rowSize       = genReport.rpt.rowSize;
          ReportDTO dto      = ReportDTO.createReportDTO();
          dto.setCnfPath(cnfPath);
          dto.setRptFileName(rptFileName);
          dto.setRptPath(rptPath);
          dto.setRealRptFileName(syscd+id+rptFileName+".rpt");      
          // For mode "3" this may end with a status check only, while modes "0" and "2" always
          // move and record the file.
          this.processReportFlow(genReport, dto);
        }
        else if(reportType.equals(onlineHtmlMode))
        {
          String cnfPath         = Rptutil.getOnlineConfigFilePath(cnfName);
          GenHTMLReport genHTMLReport = new GenHTMLReport(conn, cnfPath ,out);
          genHTMLReport.rpt.staticHt    = this.ht;
          genHTMLReport.rpt.invokeClassName = this.invokeClassName;
          genHTMLReport.rpt.invokeMethodName= this.invokeMethodName;
          genHTMLReport.report(vt);
          this.newPageCount = genHTMLReport.rpt.newPageCount;
        }
      }
      // If the mode matched neither branch, nothing ran and the previous page count is returned,
      // which is 0 on a fresh instance.
      return this.newPageCount;
    }
    catch(Exception err)
    {
      // An exception whose text contains GenHTMLReport.errMessage is absorbed and reported as zero
      // pages, and any other exception is rethrown wrapped with this method's label.
      if(err.toString().indexOf(GenHTMLReport.errMessage) != -1)
      {
        return 0 ;
      }
      else
      {
        throw new Exception(className + ".genReport (Vector) Exception: \r\n" + err.toString());
      }
    }
  }


  /**
   * The only overload that honours skipFlag, passing it to the generator as skipRptFile before the
   * run.
   */
  public int genReport(RptFile rptFile) throws Exception
  {
 	
    try
    {
      if(conn == null && !reportType.equals(onlineHtmlMode))
      {
        throw new Exception(className + ".genReport () Exception: \r\n[new Construct must contain Connection]");
      }
      else
      {
        if(reportType.equals(batchTxtMode)|| reportType.equals(onlineBatchMode)|| reportType.equals(batchRealTxtMode))
        {
          String cnfPath        = Rptutil.getBatchConfigFilePath(cnfName);
          String rptFileName    = Rptutil.getRptFileName();
          String rptPath        = Rptutil.getRptTmpFilePath(syscd+id+rptFileName);
          GenReport genReport   = new GenReport(conn, cnfPath, rptPath);
          genReport.rpt.staticHt= this.ht;
          // The flag is cleared before the generator's skipRptFile call, so it is used up even if
          // generation fails afterwards.
          if(skipFlag)
          {
          	skipFlag = false;
          	genReport.skipRptFile();
          }
          genReport.rpt.invokeClassName = this.invokeClassName;
          genReport.rpt.invokeMethodName= this.invokeMethodName;
          genReport.report(rptFile);
          this.pageNumVt          = genReport.getGroupPageNumber(); 
          this.newPageCount       = genReport.rpt.newPageCount;
          this.paperSize          = genReport.rpt.paperSize;
          this.rowSize            = genReport.rpt.rowSize;
          ReportDTO dto           = ReportDTO.createReportDTO();
          dto.setCnfPath(cnfPath);
          dto.setRptFileName(rptFileName);
          dto.setRptPath(rptPath);
          dto.setRealRptFileName(syscd+id+rptFileName+".rpt"); 
          this.processReportFlow(genReport, dto);
        }
        else if(reportType.equals(onlineHtmlMode))
        {
          // In HTML mode a null or empty RptFile is rejected with a no-data-to-print message
          // before any generator is built.
          if(rptFile == null || rptFile.size() == 0)
          {
            throw new Exception("無資料可供列印.");
          }
          else
          {
            String cnfPath          = Rptutil.getOnlineConfigFilePath(cnfName);
            GenHTMLReport genHTMLReport = new GenHTMLReport(conn, cnfPath ,out);
            genHTMLReport.rpt.staticHt  = this.ht;
            if(skipFlag)
            {
             skipFlag = false; 
             genHTMLReport.skipRptFile();
            }
            genHTMLReport.rpt.invokeClassName = this.invokeClassName;
            genHTMLReport.rpt.invokeMethodName= this.invokeMethodName;
            genHTMLReport.report(rptFile);
            this.newPageCount     = genHTMLReport.rpt.newPageCount;
          }  
        }
      }
      return this.newPageCount;
    }
    catch(Exception err)
    {
      
      
      if(err.toString().indexOf(GenHTMLReport.errMessage) != -1)
      {
        return 0 ;
      }
      else
      {
        // Unlike the other overloads, this one rethrows the original exception without wrapping
        // it.
        throw err;
      }
    }
  }

  /**
   * Runs the given SQL through the generator's sqlReport; a connection is required in every mode,
   * including HTML.
   */
  public int genSQLReport(String sql) throws Exception
  {
    try
    {
      // reportType must not be null here, because equals is called on it in both branches.
      if(conn == null)
      {
        throw new Exception(className + ".genReport () Exception: \r\n[new Construct must contain Connection]");
      }
      else
      {
        if(reportType.equals(batchTxtMode)|| reportType.equals(onlineBatchMode)|| reportType.equals(batchRealTxtMode))
        {
          String cnfPath        = Rptutil.getBatchConfigFilePath(cnfName);
          String rptFileName    = Rptutil.getRptFileName();
          String rptPath        = Rptutil.getRptTmpFilePath(syscd+id+rptFileName);
          GenReport genReport   = new GenReport(conn, cnfPath, rptPath);
          genReport.rpt.staticHt= this.ht;
          genReport.rpt.invokeClassName = this.invokeClassName;
          genReport.rpt.invokeMethodName= this.invokeMethodName;
          genReport.sqlReport(sql);
          this.pageNumVt        = genReport.getGroupPageNumber();
          this.newPageCount     = genReport.rpt.newPageCount;
          this.paperSize        = genReport.rpt.paperSize;
          this.rowSize          = genReport.rpt.rowSize;
          ReportDTO dto         = ReportDTO.createReportDTO();
          dto.setCnfPath(cnfPath);
          dto.setRptFileName(rptFileName);
          dto.setRptPath(rptPath);
          dto.setRealRptFileName(syscd+id+rptFileName+".rpt");
          this.processReportFlow(genReport, dto);
        }
        else if(reportType.equals(onlineHtmlMode))
        {
          String cnfPath         = Rptutil.getOnlineConfigFilePath(cnfName);
          GenHTMLReport genHTMLReport = new GenHTMLReport(conn, cnfPath ,out);
          genHTMLReport.rpt.staticHt       = this.ht;
          genHTMLReport.rpt.invokeClassName = this.invokeClassName;
          genHTMLReport.rpt.invokeMethodName= this.invokeMethodName;
          genHTMLReport.sqlReport(sql);
          this.newPageCount                = genHTMLReport.rpt.newPageCount;
        }
      }
      return this.newPageCount;
    }
    catch(Exception err)
    {
      // The same errMessage match as in the other overloads turns the failure into a zero page
      // count.
      if(err.toString().indexOf(GenHTMLReport.errMessage) != -1)
      {
        return 0 ;
      }
      else
      {
        throw new Exception(className + ".genReport (String, String[]) Exception: \r\n" + err.toString());
      }
    }
  }

  /**
   * Passes a condition string to the generator's report method; unlike the List and RptFile
   * overloads, it needs a connection even in HTML mode.
   */
  public int genReport(String condition) throws Exception
  {
 	
    try
    {
      if(conn == null)
      {
        throw new Exception(className + ".genReport () Exception: \r\n[new Construct must contain Connection]");
      }
      else
      {
        if(reportType.equals(batchTxtMode)|| reportType.equals(onlineBatchMode)|| reportType.equals(batchRealTxtMode))
        {
          String cnfPath        = Rptutil.getBatchConfigFilePath(cnfName);
          String rptFileName    = Rptutil.getRptFileName();
          String rptPath        = Rptutil.getRptTmpFilePath(syscd+id+rptFileName);
          GenReport genReport   = new GenReport(conn, cnfPath, rptPath);
          genReport.rpt.staticHt= this.ht;
          genReport.rpt.invokeClassName = this.invokeClassName;
          genReport.rpt.invokeMethodName= this.invokeMethodName;
          // The condition goes to the generator unchanged, and how it is applied is up to
          // GenReport.
          genReport.report(condition);
          this.pageNumVt    = genReport.getGroupPageNumber();
          this.newPageCount = genReport.rpt.newPageCount;
          this.paperSize    = genReport.rpt.paperSize;
          this.rowSize      = genReport.rpt.rowSize;
          ReportDTO dto     = ReportDTO.createReportDTO();
          dto.setCnfPath(cnfPath);
          dto.setRptFileName(rptFileName);
          dto.setRptPath(rptPath);
          dto.setRealRptFileName(syscd+id+rptFileName+".rpt");      
          this.processReportFlow(genReport, dto);
        }
        else if(reportType.equals(onlineHtmlMode))
        {
          String cnfPath         = Rptutil.getOnlineConfigFilePath(cnfName);
          GenHTMLReport genHTMLReport = new GenHTMLReport(conn, cnfPath ,out);
          genHTMLReport.rpt.staticHt          = this.ht;
          genHTMLReport.rpt.invokeClassName = this.invokeClassName;
          genHTMLReport.rpt.invokeMethodName= this.invokeMethodName;
          genHTMLReport.report(condition);
          this.newPageCount                   = genHTMLReport.rpt.newPageCount;
        }
      }
      return this.newPageCount;
    }
    catch(Exception err)
    {
      if(err.toString().indexOf(GenHTMLReport.errMessage) != -1)
      {
        return 0 ;
      }
      else
      {
        throw new Exception(className + ".genReport (String) Exception: \r\n" + err.toString());
      }
    }
  }



  /**
   * Passes parallel name and value arrays plus a condition to the generator; this method does not
   * check their lengths.
   */
  public int genReport(String[] setName, String[] setValue, String condition) throws Exception
  {
    try
    {
      if(conn == null)
      {
        throw new Exception(className + ".genReport () Exception: \r\n[new Construct must contain Connection]");
      }
      else
      {
        if(reportType.equals(batchTxtMode)|| reportType.equals(onlineBatchMode)|| reportType.equals(batchRealTxtMode))
        {
          String cnfPath        = Rptutil.getBatchConfigFilePath(cnfName);
          String rptFileName    = Rptutil.getRptFileName();
          String rptPath        = Rptutil.getRptTmpFilePath(syscd+id+rptFileName);
          GenReport genReport   = new GenReport(conn, cnfPath, rptPath);
          genReport.rpt.staticHt= this.ht;
          genReport.rpt.invokeClassName = this.invokeClassName;
          genReport.rpt.invokeMethodName= this.invokeMethodName;
          genReport.report(setName, setValue, condition);
          this.pageNumVt     = genReport.getGroupPageNumber();
          this.newPageCount  = genReport.rpt.newPageCount;
          this.paperSize     = genReport.rpt.paperSize;
          this.rowSize       = genReport.rpt.rowSize;
          ReportDTO dto      = ReportDTO.createReportDTO();
          dto.setCnfPath(cnfPath);
          dto.setRptFileName(rptFileName);
          dto.setRptPath(rptPath);
          dto.setRealRptFileName(syscd+id+rptFileName+".rpt");      
          this.processReportFlow(genReport, dto);
        }
        else if(reportType.equals(onlineHtmlMode))
        {
          String cnfPath         = Rptutil.getOnlineConfigFilePath(cnfName);
          GenHTMLReport genHTMLReport = new GenHTMLReport(conn, cnfPath ,out);
          genHTMLReport.rpt.staticHt        = this.ht;
          genHTMLReport.rpt.invokeClassName = this.invokeClassName;
          genHTMLReport.rpt.invokeMethodName= this.invokeMethodName;
          genHTMLReport.report(setName, setValue, condition);
          this.newPageCount                 = genHTMLReport.rpt.newPageCount;
        }
      }
      return this.newPageCount;
    }
    catch(Exception err)
    {
      if(err.toString().indexOf(GenHTMLReport.errMessage) != -1)
      {
        return 0;
      }
      else
      {
        throw new Exception(className + ".genReport (String[], String[], String) Exception: \r\n" + err.toString());
      }
    }
  }

  /**
   * Same flow as the three-argument overload, but without a condition.
   */
  public int genReport(String[] setName, String[] setValue) throws Exception
  {
    try
    {
      if(conn == null)
      {
        throw new Exception(className + ".genReport () Exception: \r\n[new Construct must contain Connection]");
      }
      else
      {
        if(reportType.equals(batchTxtMode)|| reportType.equals(onlineBatchMode)|| reportType.equals(batchRealTxtMode))
        {
          String cnfPath          = Rptutil.getBatchConfigFilePath(cnfName);
          String rptFileName      = Rptutil.getRptFileName();
          String rptPath          = Rptutil.getRptTmpFilePath(syscd+id+rptFileName);
          GenReport genReport     = new GenReport(conn, cnfPath, rptPath);
          genReport.rpt.staticHt  = this.ht;
          genReport.rpt.invokeClassName = this.invokeClassName;
          genReport.rpt.invokeMethodName= this.invokeMethodName;
          genReport.report(setName, setValue);
          this.pageNumVt          = genReport.getGroupPageNumber();
          this.newPageCount       = genReport.rpt.newPageCount;
          this.paperSize          = genReport.rpt.paperSize;
          this.rowSize            = genReport.rpt.rowSize;
          ReportDTO dto           = ReportDTO.createReportDTO();
          dto.setCnfPath(cnfPath);
          dto.setRptFileName(rptFileName);
          dto.setRptPath(rptPath);
          dto.setRealRptFileName(syscd+id+rptFileName+".rpt"); 
          this.processReportFlow(genReport, dto);
        }
        else if(reportType.equals(onlineHtmlMode))
        {
          String cnfPath          = Rptutil.getOnlineConfigFilePath(cnfName);
          GenHTMLReport genHTMLReport = new GenHTMLReport(conn, cnfPath ,out);
          genHTMLReport.rpt.staticHt        = this.ht;
          genHTMLReport.rpt.invokeClassName = this.invokeClassName;
          genHTMLReport.rpt.invokeMethodName= this.invokeMethodName;
          genHTMLReport.report(setName, setValue);
          this.newPageCount                 = genHTMLReport.rpt.newPageCount;
        }
      }
      return this.newPageCount;
    }
    catch(Exception err)
    {
      if(err.toString().indexOf(GenHTMLReport.errMessage) != -1)
      {
        return 0;
      }
      else
      {
        throw new Exception(className + ".genReport (String[], String[]) Exception: \r\n" + err.toString());
      }
    }
  }

  /**
   * Runs the report with no caller input, relying only on the config file, the dynamic map and the
   * invoke settings.
   */
  public int genReport() throws Exception
  {
  	
    try
    {
      if(conn == null)
      {
        throw new Exception(className + ".genReport () Exception: \r\n[new Construct must contain Connection]");
      }
      else
      {
        if(reportType.equals(batchTxtMode)|| reportType.equals(onlineBatchMode)|| reportType.equals(batchRealTxtMode))
        {
          String cnfPath        = Rptutil.getBatchConfigFilePath(cnfName);
          String rptFileName    = Rptutil.getRptFileName();
          String rptPath        = Rptutil.getRptTmpFilePath(syscd+id+rptFileName);
          GenReport genReport   = new GenReport(conn, cnfPath, rptPath);
          genReport.rpt.staticHt= this.ht;
          genReport.rpt.invokeClassName = this.invokeClassName;
          genReport.rpt.invokeMethodName= this.invokeMethodName;
          genReport.report();
          this.pageNumVt        = genReport.getGroupPageNumber();
          this.newPageCount     = genReport.rpt.newPageCount;
          this.paperSize        = genReport.rpt.paperSize;
          this.rowSize          = genReport.rpt.rowSize;
          ReportDTO dto         = ReportDTO.createReportDTO();
          dto.setCnfPath(cnfPath);
          dto.setRptFileName(rptFileName);
          dto.setRptPath(rptPath);
          dto.setRealRptFileName(syscd+id+rptFileName+".rpt");    
          this.processReportFlow(genReport, dto);
        }
        else if(reportType.equals(onlineHtmlMode))
        {
          String cnfPath          = Rptutil.getOnlineConfigFilePath(cnfName);
          GenHTMLReport genHTMLReport = new GenHTMLReport(conn, cnfPath ,out);
          genHTMLReport.rpt.staticHt        = this.ht;
          genHTMLReport.rpt.invokeClassName = this.invokeClassName;
          genHTMLReport.rpt.invokeMethodName= this.invokeMethodName;
          genHTMLReport.report();
          this.newPageCount                 = genHTMLReport.rpt.newPageCount;
        }
      }
      return this.newPageCount;
    }
    catch(Exception err)
    {
      if(err.toString().indexOf(GenHTMLReport.errMessage) != -1)
      {
        return 0;
      }
      else
      {
        throw new Exception(className + ".genReport () Exception: \r\n" + err.toString());
      }
    }
  }

  /**
   * In real-text mode a failed status check switches to the batch flow.
   */
  public void processReportFlow(GenReport GenReport, ReportDTO dto)throws Exception
  {
    // In real-text mode, ReportHelper.checkStatus gets the page count as a string, the system
    // code, id, DTO, IP address and config name, and writes to out.
    if(this.reportType.equals(batchRealTxtMode))
    {
      ReportHelper helper = new ReportHelper(conn);
      if(!helper.checkStatus(out,Integer.toString(this.newPageCount),this.syscd,this.id, dto, this.ipAddr, this.cnfName))
      {
        // When the check returns false, the mode becomes "0", an alert script is written that
        // closes the top window, and control falls into the batch branch below, so the file is
        // still moved and recorded; when it returns true, neither branch below matches.
        this.reportType = onlineBatchMode;
        out.write("<script>alert('列印資料已儲存完畢!!');top.close();</script>");
        out.flush();
      }
    }
    // Modes "2" and "0" take the same batch text flow.
    if(this.reportType.equals(batchTxtMode))
    {
      processBatchTxtReportFlow(GenReport, dto);
    }
    else if(this.reportType.equals(onlineBatchMode))
    {
      processBatchTxtReportFlow(GenReport, dto);
    } 
  }

  public void processBatchTxtReportFlow(GenReport GenReport, ReportDTO dto)throws Exception
  {
    try
    {
      // The move runs first, because the work path recorded below is read from the DTO only after
      // this call; genReport never sets it.
      Rptutil.moveRptToWork(dto, true);
      YCMProgReport ycmProgReport = new YCMProgReport(conn, id, programCd);
      String fileName     = dto.getRptPath();
      Rptutil.getRptFileBasePath(fileName);
      // The reported size is taken from the file at the temp path held in the DTO.
      String reportSize   = Rptutil.getRptFileSize(fileName);
      // Records the config name, work path, report name, size, page count and receiving
      // organisation against the id and program code given to YCMProgReport.
      ycmProgReport.writeReportData(cnfName,dto.getRptWorkPath(),reportName,reportSize,this.newPageCount,reportRecvOrg);
    }
    catch(Exception err)
    {
      // On any failure the temp report file is deleted before the error is rethrown, so a failed
      // record leaves no temp file at that path.
      Rptutil.removeRptFile(dto.getRptPath());
      throw new Exception(className + ".processBatchTxtReportFlow Exception: \r\n" + err.toString());
    }
  }

  public void skipRptFile() throws Exception
  {
  	// Affects only the next genReport(RptFile) call, which clears the flag again.
  	this.skipFlag = true;
  }
  
  /**
   * Carries the config path and report file names from a genReport file-mode run into
   * processReportFlow and processBatchTxtReportFlow, and also gives ReportHelper and
   * Rptutil.moveRptToWork access to them.
   */
  public static class ReportDTO
  {
    private String cnfPath;
    private String rptFileName;
    private String rptPath;  
    private String realRptFileName;
    /**
     * Not set by any genReport method, and read by processBatchTxtReportFlow only after
     * Rptutil.moveRptToWork has been given this DTO.
     */
    private String rptWorkPath;

    /**
     * The private constructor means instances come only from createReportDTO.
     */
    private ReportDTO()
    {

    }

    public static ReportDTO createReportDTO()
    {
      // Returns a new empty DTO on every call, so no path values carry over between report runs.
      return new ReportDTO();
    }

    public String getCnfPath()
    {
      return this.cnfPath;
    }

    public void setCnfPath(String cnfPath)
    {
      this.cnfPath = cnfPath;
    }

    public String getRptFileName()
    {
      return this.rptFileName;
    }

    public void setRptFileName(String rptFileName)
    {
      this.rptFileName = rptFileName;
    }

    public String getRptPath()
    {
      return this.rptPath;
    }

    public void setRptPath(String rptPath)
    {
      this.rptPath = rptPath;
    }

    public String getRealRptFileName()
    {
      return this.realRptFileName;
    }

    public void setRealRptFileName(String realRptFileName)
    {
      this.realRptFileName = realRptFileName;
    }

    public String getRptWorkPath()
    {
      return this.rptWorkPath;
    }

    public void setRptWorkPath(String rptWorkPath)
    {
      this.rptWorkPath    = rptWorkPath;
    }
  }
}
