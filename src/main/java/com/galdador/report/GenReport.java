/*
 * Builds a paged text report from a SQL query, a result file, a list or a SelectResult, and hands
 * all drawing to the TempReport held in rpt. Each public entry point works out the row count and
 * total pages, then calls drawBody, which walks the rows and prints headers, bodies, group
 * summaries, page-body blocks, footers and nested sub-reports. totalLine counts the lines used on
 * the current page. Before each block is drawn, countLine checks that it fits above the footer
 * space; if it does not, it fills the rest of the page, draws the footer and starts a new page.
 * Group breaks are found by comparing "｜"-joined group values of the current row with those of the
 * previous row. A report object must be built and then driven through one report or sqlReport
 * call, because those calls set the row source, rowCount and totalPageNum that drawBody relies on.
 */
package com.galdador.report;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GenReport {
	/**
	 * Used as the prefix of every exception message this class rethrows, so a failure shows the
	 * chain of methods it passed through.
	 */
	private static String className = "com.galdador.report.GenReport";
	/**
	 * Public and static, so callers can replace the text that is reported when a query or result
	 * set has no rows.
	 */
	public static String errMessage ="無符合資料提供列印!!";
    /**
     * Used by sqlReport, getPageCount and drawSubReport. The constructor without a connection
     * leaves this field null, so SQL-based reports and sub-reports need the three-argument
     * constructor.
     */
    private Connection conn=null;
    //產生報表
    public  TempReport rpt ;
    //結果集
    protected ResultSet rs ;
    /**
     * Row source when drawBody runs with "SR". The rs field above is the row source for "RS", and
     * every per-row read picks one of the two by that type string.
     */
    protected SelectResult sr ;
    //已走行數
    protected int totalLine = 0;
    //目前列資料
    private Map ht;
    
    /**
     * Total rows, used for the page total; drawSubReportBody keeps its own local count with the
     * same name.
     */
    private int rowCount = 0;
    /**
     * Set by skipRptFile and consumed by the next report(RptFile) call, which then keeps the data
     * file instead of deleting it and clears the flag again.
     */
    private boolean skipFlag = false;
    /**
     * While true, the footer space includes pageBodyLine and drawFooter prints the page body.
     * drawBody sets it false after drawing a page body itself, so the next footer skips it once
     * and sets it back to true.
     */
    private boolean isDrawPageBody = true;
    //參數名稱
    public String[] setName;
    //參數值
    public String[] setValue;
    //頁次
    private int pageNumber = 0;
    //紀錄群組頁次
    public List pageNumVt = new Vector();

    /**
    * 建構式
    *
    * @param conn Connection
    * @param iniFilePath 報表設定檔路徑
    * @param reportFilePath 報表產出路徑
    */
    public GenReport (Connection conn, String iniFilePath, String reportFilePath)
    throws Exception
    {
        // Any failure while loading the settings file or setting the output path is rethrown with
        // this class's prefix, so a half-built object is never returned.
        try {
            this.conn = conn;
            //產生報表
            rpt = new TempReport(iniFilePath);
            //設定檔案路徑
            rpt.setOutput(reportFilePath);
        } catch (Exception err) {
            // The message names a four-argument signature, but it is raised by this three-argument
            // constructor.
            throw new Exception (className +".GenReport (Connection, String, String, boolean)Exception: \r\n" +
            err.toString());
        }
    }

    /**
    * 建構式
    *
    * @param iniFilePath 報表設定檔路徑
    * @param reportFilePath 報表產出路徑
    */
    public GenReport (String iniFilePath, String reportFilePath)
    throws Exception
    {
        try {
            this.conn = conn;
            //產生報表
            rpt = new TempReport(iniFilePath);
            //設定檔案路徑
            rpt.setOutput(reportFilePath);
        } catch (Exception err) {
            throw new Exception (className +".GenReport (String, String, boolean) Exception: \r\n" +
            err.toString());
        }
    }

    /**
    * 執行報表
    *@param sr 結果集
    */
    public void report (SelectResult sr)
    throws Exception
    {
        try {
            //取結果集
            this.sr = sr;
            //取結果集筆數
            rowCount = sr.count();
            // An empty source stops the report before anything is drawn or printed.
            if(rowCount==0){
            	throw new Exception (className +".report(SelectResult) Exception: 【" +errMessage +"】");
            }
            //設定總筆數
            rpt.totalRows = rowCount;
            //若本文份數為 0，設為 1
            if (rpt.bodyLine == 0) rpt.bodyLine = 1;
            //計算總頁數
            int bodyPageCount = (int)Math.floor((rpt.rptLine -
            rpt.headLine - rpt.footLine)/
            rpt.bodyLine);
            // Rows that fit on a page are (rptLine - headLine - footLine) / bodyLine in integer
            // division, and the page total rounds rowCount up to whole pages. Example: rptLine 60,
            // headLine 5, footLine 5, bodyLine 2 gives 25 rows per page; 51 rows give (51-1)/25+1
            // = 3 pages, and 50 rows give 2.
            rpt.totalPageNum = (rowCount%bodyPageCount==0) ?
            (rowCount/bodyPageCount) : ((rowCount-rowCount%bodyPageCount)/bodyPageCount)+1;

            // "SR" tells drawBody and its helpers to read rows from the sr field.
            drawBody("SR");
            // Printing starts only after drawBody has drawn the last footer.
            rpt.print();
        } catch (Exception err) {
            throw new Exception (className +".report(SelectResult) Exception: \r\n" +
            err.toString());
        }
    }

    /**
    * 執行報表
    *@param rptFile 報表資料檔
    */
    public void report (RptFile rptFile)
    throws Exception
    {
        // The file is closed for writing and reopened for reading, so rows written before this
        // call are read from the start.
        try {
            //關閉檔案
            rptFile.close();
            //將 Stream 放回從新讀取檔案
            rptFile.startReadr();
            //取得資料結果集
            report(new SelectResult(rptFile,rpt.columnName));
        } catch (Exception err) {
            throw new Exception(className +".report(RptFile) Exception: \r\n"+err.toString());
        } finally {
            // Runs even when the report fails. Unless skipRptFile was called first, the reader is
            // closed and the file is deleted. The skip flag lasts for one call only.
            if (skipFlag) {
                skipFlag = false;
            } else {
                rptFile.closeReader();
                rptFile.delete();
            }
        }
    }

    /**
    * 執行報表
    *@param vt 替代結果集
    */
    public void report (List vt)
    throws Exception
    {
        try {
            // The list is wrapped into a SelectResult with the configured column names, so lists
            // and files take the same path.
            report(new SelectResult(vt,rpt.columnName));
        } catch (Exception err) {
            throw new Exception (className +".report(Vector) Exception: \r\n" +
            err.toString());
        }
    }

    /**
    * 取得結果集筆數
    *@return int totalcount
    */
    private int getPageCount(Connection conn, String sql)
    throws Exception {

            Statement stmt = null;
            ResultSet rs = null;
            try {
            // The report SQL is wrapped as a subquery so the database counts the rows. A query
            // that returns no row gives 0.
            String tmpSql = "Select count(1) as cnt From(" + sql + ")" ;
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(tmpSql);
            int rowCount = 0;

            if (rs.next()) {
                rowCount = rs.getInt("cnt");
            }

            return rowCount;

        } catch (Exception err) {
            throw new Exception(className +".getPageCount Exception: \r\n" +
            err.getMessage());
        } finally {
            // Both resources are closed whether counting succeeds or fails.
            if( rs!= null) rs.close();
            if( stmt!= null )stmt.close();

        }
    }

    /**
    * 執行報表
    *@param sql SQL Statement
    */
    public void sqlReport (String sql)
    throws Exception
    {
        Statement stmt=null;
        try {
            // The SQL is echoed to standard output only when the path separator is a backslash,
            // that is on Windows hosts.
            if (File.separator.equals("\\")) z("[RPT SQL] ", sql);
            //ResultSet.TYPE_FORWARD_ONLY 只能向前移動
        	//ResultSet.CONCUR_READ_ONLY 唯讀
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // A failing query closes the statement here and adds the SQL text to the message
            // before the outer handler wraps it again.
            try {
                rs = stmt.executeQuery(sql);
            } catch (Exception err) {
                if (stmt != null) stmt.close();
                throw new Exception(className +".sqlReport(String) Exception: \r\n" +
                "SQL 錯誤\r\n" + sql +"\r\n"+ err.toString());
            }
            //取結果集筆數
            rowCount = getPageCount(conn,sql);
            if(rowCount==0){
            	throw new Exception (className +".sqlReport(String) Exception: 【" +errMessage +"】");
            }
            //設定總筆數
            rpt.totalRows = rowCount;
            //若本文份數為 0，設為 1
            if (rpt.bodyLine == 0) rpt.bodyLine = 1;
             //計算總頁數
            int bodyPageCount = (int)Math.floor((rpt.rptLine -
            rpt.headLine - rpt.footLine)/
            rpt.bodyLine);
            // Same page arithmetic as report(SelectResult).
            rpt.totalPageNum = (rowCount%bodyPageCount==0) ?
            (rowCount/bodyPageCount) : ((rowCount-rowCount%bodyPageCount)/bodyPageCount)+1;

            // "RS" makes drawBody read from the rs field opened above.
            drawBody("RS");
            rpt.print();
        } catch (Exception err) {
            throw new Exception(className +".sqlReport(String) Exception: \r\n"+err.toString());
        } finally {
            // The rs field is closed here, so it is spent once the report ends.
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }

    /**
    * 執行報表
    *@param condition 查詢條件
    */
    public void report (String condition)
    throws Exception
    {
        try {
        	 // The configured SQL is the template for both parameter substitution and the appended
        	 // condition.
        	 String sql = rpt.sql;
            // A non-blank condition gets a " Where " prefix and is appended after substitution. A
            // blank one adds nothing, so report() runs the template alone. The condition must not
            // be null, since trim is called on it.
            if(condition.trim().length()>0)
                condition = " Where " + condition;
            if (setName != null) {
                for (int i=0;i<setName.length;i++) {
                    // Each "<NAME>" placeholder, with the name upper-cased and matched ignoring
                    // case, is replaced by the value at the same index. setValue needs at least as
                    // many entries as setName, and a null name becomes "<>".
                    sql = Rptutil.replaceIgnoreCase(sql,"<"+Rptutil.checkNull(setName[i],"").toUpperCase()+">",setValue[i]);
                }
            }
            sqlReport(sql + condition);
        } catch (Exception err) {
            throw new Exception(className +".report(String) Exception: \r\n"+err.toString());
        }
    }

    /**
    * 執行報表
    *@param setName 參數名稱
    *@param setValue 參數值
    *@param condition 查詢條件
    */
    public void report (String[] setName,String[] setValue,String condition)
    throws Exception
    {
        try {
            // The arrays go into public fields, so they also apply to later report(String) calls
            // on this object.
            this.setName   = setName;
            this.setValue  = setValue;
            report(condition);
        } catch (Exception err) {
            throw new Exception(className +".report(String[], String[], String) Exception: \r\n"+err.toString());
        }
    }

    /**
    * 執行報表
    *@param setName 參數名稱
    *@param setValue 參數值
    */
    public void report (String[] setName,String[] setValue)
    throws Exception
    {
        try {
            this.setName   = setName;
            this.setValue  = setValue;
            // An empty condition means the configured SQL runs with only the placeholders filled
            // in.
            report("");
        } catch (Exception err) {
            throw new Exception(className +".report(String[], String[]) Exception: \r\n"+err.toString());
        }
    }

    /**
    * 執行報表
    */
    public void report ()
    throws Exception
    {
        try {
            // Runs the configured SQL as it stands, using any parameter arrays left by an earlier
            // call.
            report("");
        } catch (Exception err) {
            throw new Exception(className +".report() Exception: \r\n"+err.toString());
        }
    }
    /**
    * 設定欲空行的數字
    * @param rpt_ TempReport
    * @param currGroup String
    * @param tempGroup String
    * @exception Exception
    */
    private void setGroupEmptyCount(TempReport rpt_,String currGroup, String tempGroup)
    throws Exception {
        try{

          // groupEmptyCount tells TempReport how deep the group change goes. Strings with
          // different element counts leave the value as the caller set it.
          String[] currAry = Rptutil.split(currGroup, "｜");
          String[] tempAry = Rptutil.split(tempGroup, "｜");
          if(currAry.length != tempAry.length) return;
          // Worked example with three elements each: no difference in the first two gives 3-2 = 1;
          // a difference at index 1 gives 0; a difference at index 0 gives -1.
          rpt_.groupEmptyCount = currAry.length - 2;
          for(int i = 0; i < currAry.length - 1; i++) {
            if(! currAry[i].equals(tempAry[i])) {
              rpt_.groupEmptyCount = i - 1;
              return;
            }
          }
        }catch(Exception err) {
          throw new Exception(className+".setGroupEmptyCount Exception: \r\n" + err.toString());
        }
    }

    /**
    * 取得比對字串
    * @return String
    * @exception Exception
    */    
    private String getCompareStr(String tempStr,int level)
    throws Exception {
    	 try{
    	 	 String[] tempAry = Rptutil.split(tempStr, "｜");
    	 	 String tmpStr = "";
	         // Joins the first length-1-level elements, each prefixed by "_". With elements
	         // [a,b,c], level 0 gives "_a_b" and level 1 gives "_a". Higher levels compare fewer
	         // leading fields, and a level at or past the count gives "", which always compares
	         // equal.
	         int strLen = tempAry.length - 1 - level ;

	         for(int i = 0 ; i<strLen ; i++){
	         	tmpStr = tmpStr + "_"+tempAry[i];
	         }
	 	     return tmpStr;
         }catch(Exception err) {
          	throw new Exception(className+".getCompareStr Exception: \r\n" + err.toString());
         }	

    }

    /**
    * 比對群組值是否相同
    * @return boolean
    * @exception Exception
    */    
    private boolean compareGroup(String tempStr,String tempStr1)
    throws Exception {
    	 try{
    	 	 String[] tempAry = Rptutil.split(tempStr, "｜");
    	 	 String[] tempAry1 = Rptutil.split(tempStr1, "｜");

	         // Compares the trimmed elements positionally, up to the first array's length minus
	         // one. The second array needs at least that many elements, or the index error is
	         // rethrown.
	         for(int i = 0 ; i<tempAry.length-1 ; i++){
	         	if(!tempAry[i].trim().equals(tempAry1[i].trim())){
	         	  return false;
	         	}
	         }
	 	     return true;
         }catch(Exception err) {
          	throw new Exception(className+".compareGroup Exception: \r\n" + err.toString());
         }	

    }
    
    /**
    * 取得Group By值
    * @return String
    * @exception Exception
    */
    private String getGroupValue(TempReport currRpt,ResultSet currRs,String ObjectType)
    throws Exception {
        try{
        	String[] fieldAry=Rptutil.split(currRpt.rptGroupField, ",");
        	StringBuffer groupField = new StringBuffer();
        	for(int i=0;i<fieldAry.length;i++){
        		// Each value is followed by "｜", and a null column is appended as "null". Any type
        		// other than "RS" reads from the sr field, whatever report is passed in.
        		if(ObjectType.equals("RS")) groupField.append(currRs.getString(fieldAry[i].trim())+"｜");	
        		else groupField.append(sr.getString(fieldAry[i].trim())+"｜");	
        	}
			return groupField.toString();
        }catch(Exception err) {
        	throw new Exception(className+".getGroupValue Exception: \r\n" + err.toString());
        }
    }

    /**
    * 取得Group Jump值
    * @return String
    * @exception Exception
    */
    private String getGroupJumpValue(String ObjectType)
    throws Exception {
        try{
        	StringBuffer groupJumpField = new StringBuffer();
        	String[] fieldAry=Rptutil.split(rpt.rptGroupJump, ",");
        	for(int i=0;i<fieldAry.length;i++){
        		// Always reads the main report's jump fields from the rs or sr field, so it
        		// applies only to the top-level report.
        		if(ObjectType.equals("RS")) groupJumpField.append(rs.getString(fieldAry[i].trim())+"｜");	
        		else groupJumpField.append(sr.getString(fieldAry[i].trim())+"｜");
        	}
			return groupJumpField.toString();
        }catch(Exception err) {
          	throw new Exception(className+".getGroupJumpValue Exception: \r\n" + err.toString());
        }
    }

    /**
    * 本文
    * @exception Exception
    */
    private void drawBody(String ObjectType)
    throws Exception {
        try {
            String tempGroup = "";
            String currGroup = "";
            String currGroupJump = "";
            Hashtable tmpSqlHt = new Hashtable();
            String[] fieldAry;
            fieldAry=Rptutil.split(rpt.rptGroupField, ",");
            Vector groupFieldVt = new Vector();
            Hashtable tmpHt=null;
            Hashtable tmpHt1 = new Hashtable();           
            //走行結果集
            if(ObjectType.equals("SR")) sr.first();	
            while(ObjectType.equals("SR")?sr.next():rs.next()){
                //RUN 報表，並判斷是否需要略過
                if (!rpt.checkNeedProcess(rpt)) continue;
                if(!rpt.rptGroupField.equals("")) currGroup = getGroupValue(rpt,rs,ObjectType);
                // On the first row the row map is built before sub-report processing, because a
                // page break there calls drawHeader, which draws from ht.
                if (rpt.currentRow == 0) {
                	ht = null;
                	if(ObjectType.equals("SR")) ht = Rptutil.srToHt(rpt.columnName, sr);     	
			        else ht=Rptutil.rsToHt(rpt.columnName, rs);
                }
                
                // With isLast false, this prints the sub-report for the previous key values when
                // the current row's key SQL differs. That output therefore comes before the
                // current row's body.
                if (rpt.rptSubReport != null) drawSubReport(rpt,rs,ObjectType,tmpSqlHt,false);
                ht = null;
                 if(ObjectType.equals("SR")) ht = Rptutil.srToHt(rpt.columnName, sr);     	
			     else ht=Rptutil.rsToHt(rpt.columnName, rs);
                //第一筆且有群組資料時則初始換行欄
                if (rpt.currentRow == 0 && !rpt.rptGroupField.equals("") ) {
                    String tmpColumnStr = "";
                    String tmpStr = "";
                    for ( int i=0; i < rpt.groupColumnVt.size(); i++) {
                        tmpStr = rpt.groupColumnVt.elementAt(i).toString();
                        tmpColumnStr =(ObjectType.equals("SR")? sr.getString(tmpStr) : rs.getString(tmpStr) );
                        if(tmpColumnStr==null) tmpColumnStr="";
                        rpt.groupColumnHt.put("_GROUP_"+tmpStr,tmpColumnStr);
                    }
                }
                // The first header is drawn only when a row is actually processed, after the row
                // map exists.
                if (totalLine == 0) {
                    drawHeader();
                }
                // Hook called once per processed row, after the header and before group handling,
                // so a subclass can adjust state first.
                processExtendMethod();
                //判別是否有Group資料，有則介入Group Event的處理
                if(!rpt.rptGroupField.equals("")){                   
                	//紀錄是否印出PageBody
                	boolean isPrintPageBody = false;  
                	//Group Jump 欄位數 
                	int groupJumpLength = Rptutil.split(rpt.rptGroupJump, ",").length;                	
                	//取Group Jump欄位值
                	if(!rpt.rptGroupJump.equals("")) currGroupJump = getGroupJumpValue(ObjectType);           
                    // Reset on every row; setGroupEmptyCount below may replace it once the group
                    // strings are compared.
                    rpt.groupEmptyCount = -1;  
                    //對應Group已走筆數重置為 0
                    for(int i=0;i<rpt.groupBodyCount;i++){
                    //第一次不會進入，並判斷Group Title是否相同  	
                     if(!tempGroup.trim().equals("")){
                     	// For each group level, a changed prefix means the previous group ended.
                     	// Its group body is drawn from the previous row's values, then its counter
                     	// is reset. Nothing is compared on the first row, because tempGroup is
                     	// still "".
                     	if (!getCompareStr(currGroup,i).equals(getCompareStr(tempGroup,i))){
	                     	//以前一筆資料印出Group
                     		if (tmpHt==null) tmpHt=(Hashtable)((Hashtable)ht).clone();  
                     		// The current row's map is saved here so it can be restored after
                     		// drawing with the previous row's data.
                     		tmpHt1=(Hashtable)((Hashtable)ht).clone(); 
                            ht=(Hashtable)tmpHt.clone();  
	                        //設定換GroupTitle，且之間須隔空行，判斷是否換Group=PageBody
	                        if (countLine(rpt.groupBodyLine[i])){ 	       
	                        // When a jump group is configured and the jump values differ from the
	                        // previous group values, the page body is drawn once for this row
	                        // before the group body. isDrawPageBody goes false so the following
	                        // footer does not draw it again.
	                        if(!rpt.rptGroupJump.equals("") && rpt.pageBodyLine!=0 && isPrintPageBody==false ) {
	                        	 if(!compareGroup(currGroupJump,tempGroup) && countLine(rpt.pageBodyLine)){
		                         	isDrawPageBody=false;
		                         	rpt.drawPageBody(rpt,ht);
		                         	isPrintPageBody = true; 
	                        	 }
	                        	 
	                        }
	                        //印出變目        	                    	
	                    	rpt.drawGroupBody(rpt,ht,i);
	                        }
	                    // The current row's map comes back, so the body and totals below use this
	                    // row.
	                    ht=(Hashtable)tmpHt1.clone();  
	                    rpt.pageCountHt.put("_COUNT_GROUP_"+(i+1), "0");
                     	}
                   	  }	                   	
                    }
                    tmpHt = null;
                    // Saved as the previous row's data for group bodies drawn on the next
                    // iteration.
                    if(ObjectType.equals("SR")) tmpHt = Rptutil.srToHt(rpt.columnName, sr);     	
				    else tmpHt=Rptutil.rsToHt(rpt.columnName, rs);
                    //run setGroupEmptyCount
                    setGroupEmptyCount(rpt,currGroup,tempGroup);
                    //若換Group時需換頁
                    if(!rpt.rptGroupJump.equals("")){
                    	if(!tempGroup.trim().equals("")){
                    		// A change in jump values ends the page: it is filled, footed, and the
                    		// finished group's page count is stored. Page and row numbers are
                    		// reset only when the settings say "Y", and the next row starts on a
                    		// fresh header.
                    		if(!compareGroup(currGroupJump,tempGroup)){
                    			//補空行
	                     		drawEmptyLine();
	                      	 	//換頁
	                		    drawFooter();
	                        	//儲存上頁頁數
	                        	pageNumVt.add(Integer.toString(pageNumber));
	                        	//重置頁數
	                        	pageNumber = 0;            
								//是否需要頁次重新計算 Y/N
	                        	if (rpt.rptGroupPageReset.equals("Y")) rpt.pageNumber =0;
	                        	//由1開始的筆數 Y:重新計算 N:保持不變
	                        	if (rpt.rptGroupSerNoReset.equals("Y")) rpt.currentRow =0;
	                        	// Cleared first, because drawHeader adds headLine to it.
	                        	totalLine=0;                          	        	
	                    		drawHeader();
					 	    	
                    		}
                    	}
                   	 
                   	}
                    // Each group level's row counter goes up by one per row; the counters are
                    // stored as strings and parsed back each time.
                    for(int i=0;i<rpt.groupBodyCount;i++){
                      //每次RUN,Group計數+1
                      rpt.pageCountHt.put("_COUNT_GROUP_"+(i+1),Integer.toString(Integer.parseInt(rpt.pageCountHt.get("_COUNT_GROUP_"+(i+1)).toString())+1));
                    }
                }
                // Saved so the code below can tell whether countLine broke the page for this row.
                int tmpTotalLine = totalLine;
                //計算行數
                countLine(rpt.bodyLine);
                rpt.pageCount++;	
                // The blank-line flag is set only for grouped reports, when totalLine did not drop
                // during countLine and the row is not the first one under the header. Example:
                // headLine 5 and totalLine 5 before the row make it the first row, so the flag is
                // false.
                if (!rpt.rptGroupField.equals("") && (tmpTotalLine <= totalLine) && tmpTotalLine != rpt.headLine ){
                    rpt.printEmpty = true;
                } else {
                    rpt.printEmpty = false;
                }
               
                // Drawn after the line count, so a page break and new header come before this row.
                rpt.drawBody(rpt,ht);
                
                //累計欄位
                String  currName="";
                // Totals are kept as strings in countHt: "TC_" for the report, "PC_" for the page
                // and "C<level>_" for each group level. Example: "TC_AMT" of "100.0" plus 12.5 is
                // stored as "112.5". A value that is not a number fails with the column name and
                // value in the message.
                double currStr = 0;
                try {
                	if(rpt.countColumnName != null) {
                    	double totalCount = 0;
                    	double pageCount = 0;
                    	for(int i = 0; i < rpt.countColumnName.length; i++) {
                      		currName = rpt.countColumnName[i];
                      		if(!currName.equals("")){
                      			currStr=ObjectType.equals("SR")?sr.getDouble(currName):rs.getDouble(currName);
                        		totalCount = Double.parseDouble(rpt.countHt.get("TC_"+currName).toString())+currStr;
                        		pageCount = Double.parseDouble(rpt.countHt.get("PC_"+currName).toString())+currStr;
                        		rpt.countHt.put("TC_"+currName,Double.toString(totalCount));
                        		rpt.countHt.put("PC_"+currName,Double.toString(pageCount));
                        	}
	                  	}
	                  	for(int i=0;i<rpt.groupBodyCount;i++){
	                  		for (int j = 0; j < rpt.countColumnName.length; j++) {
	                    		currName = rpt.countColumnName[j];
	                    		if (!currName.equals("")) {
	                    			currStr=ObjectType.equals("SR")?sr.getDouble(currName):rs.getDouble(currName);
	                    			double count = Double.parseDouble(rpt.countHt.get("C"+(i+1)+"_"+currName).toString())+currStr;
	                    		    rpt.countHt.put("C"+(i+1)+"_"+currName,Double.toString(count));
	                    		}
	                    	}	
	                    }
	            	}
                }catch (Exception err1) {
                    throw new Exception(className + ".drawBody Exception: \r\n累計欄位:" + currName + "為非數字型態資料:" + currStr + "\r\n" +err1.toString());
                }
                // Saved after drawing, so the next row compares its group string against this one.
                if(!rpt.rptGroupField.equals("")) tempGroup = getGroupValue(rpt,rs,ObjectType);
                //更新群組欄位值
                if (!rpt.rptGroupField.equals("")) {
                    String tmpColumnStr = "";
                    String tmpStr = "";
                    for ( int i=0; i < rpt.groupColumnVt.size(); i++) {
                        tmpStr = rpt.groupColumnVt.elementAt(i).toString();
                        tmpColumnStr =(ObjectType.equals("SR")? sr.getString(tmpStr) : rs.getString(tmpStr) );
                        if(tmpColumnStr==null) tmpColumnStr="";
                        rpt.groupColumnHt.put("_GROUP_"+tmpStr,tmpColumnStr);
                    }
                }
            }
            // After the last row, the sub-report for the last stored key SQL is printed.
            if (rpt.rptSubReport != null) drawSubReport(rpt,rs,ObjectType,tmpSqlHt,true);
            
            //---------印出Group & PageBody-------------------            
             if(!rpt.rptGroupField.equals("")){                   
                	// The last group is closed the way a group change would close it: the page
                	// body first if a jump group is configured, then one group body per level from
                	// the last row's values.
                	if(!rpt.rptGroupJump.equals("") && rpt.pageBodyLine!=0 ) {
                		if(countLine(rpt.pageBodyLine)){
                			isDrawPageBody=false;
                			rpt.drawPageBody(rpt,ht);
                		}	 	                         	
                	}
                	//印出變目
                	for(int i=0;i<rpt.groupBodyCount;i++){
                     	if (countLine(rpt.groupBodyLine[i])){                	
	                    	//印最後筆資料的Group變目   
	                    	rpt.drawGroupBody(rpt,ht,i);
                     	}
                	}
                	if(!rpt.rptGroupJump.equals("")){
                		// Stores the page count of the last jump group, so the list has one entry
                		// per group.
                		pageNumVt.add(Integer.toString(pageNumber));
                	}                   	  
                }                
                
            // After end, the fill and footer code below use lastFootLine in place of footLine
            // whenever rpt.isEnd is set.
            rpt.end();
            drawEmptyLine();
            drawFooter();
        } catch (Exception err) {
            throw new Exception(className +".drawBody Exception: \r\n" +
            err.toString());
        }
    }

    /**
    * 子報表
    * @param currRpt 本報表
    * @param currRs 本報表結果集
    * @param ObjectType 結果集種類 (RS/SR)
    * @param tmpSqlHt 子報表SQL暫存
    * @param isLast 是否為最後一次
    * @exception Exception
    */
    private void drawSubReport(TempReport currRpt,ResultSet currRs, String ObjectType,Map tmpSqlHt,boolean isLast)
    throws Exception {
        try {
            // Each sub-report's settings are loaded again on every call, so its counters and
            // totals start fresh each time it is printed.
            for(int i=0; i < currRpt.rptSubReport.length; i++) {
            	String iniFilePath = Rptutil.getBatchConfigFilePath(currRpt.rptSubReport[i].trim());
            	TempReport subRpt = new TempReport(iniFilePath);
                String sql = subRpt.sql;
                // Key columns are read from the current row and substituted into "<KEY>"
                // placeholders. The first SQL is only stored, and an unchanged SQL is skipped. A
                // changed SQL runs the stored, previous one and then stores the new one.
                if(!isLast) {
                    String keyStr = "";
                    String keyVal = "";
                    String[] keyAry = Rptutil.split(currRpt.rptSubReportKey[i], ",");
                    for(int j=0; j < keyAry.length; j++) {
                    	//取KeyColumn
                    	keyStr = keyAry[j].trim();
                     	keyVal =(ObjectType.equals("SR")?sr.getString(keyStr):currRs.getString(keyStr));
                     	sql = Rptutil.replaceIgnoreCase(sql,"<"+keyStr.toUpperCase()+">",keyVal);
                    }
                    //SQL 未變動時不印出，變動時印出前一組 SQL 的子報表
                    if (tmpSqlHt.get("SQL_"+i)==null) {
                        tmpSqlHt.put("SQL_"+i,sql);
                        continue;
                    } else {
                        if (tmpSqlHt.get("SQL_"+i).toString().equals(sql)) {
                            continue;
                        }
                    }
                } else {
                    // On the last call the stored SQL is used as is, so the final key group is
                    // printed.
                    sql = tmpSqlHt.get("SQL_"+i).toString();
                }
                Connection subConn = null;
                Statement subStmt = null;
                ResultSet subRs = null;
                try {
                	// Shares the main connection, which is not closed here; only the statement and
                	// result set are.
                	subConn = conn;
                    subStmt = subConn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    // Runs the stored SQL, not the new one. Example: keys 10, 10, 20 store SQL for
                    // 10, skip the repeat, run 10's SQL when 20 arrives and store 20's; the final
                    // call runs 20's.
                    subRs = subStmt.executeQuery(tmpSqlHt.get("SQL_"+i).toString());
                    drawSubReportBody(subRpt,subRs);
                    if (File.separator.equals("\\")) z("[RPT SUBREPORT SQL] ", tmpSqlHt.get("SQL_"+i).toString());
                    // Only after a successful run does the new key SQL replace the stored one.
                    tmpSqlHt.put("SQL_"+i,sql);
                } catch (Exception err) {
                    throw new Exception(className +".drawSubReport() Exception: \r\n" +
                    tmpSqlHt.get("SQL_"+i).toString()+"\r\n"+ err.toString());
                } finally {
                    if (subRs != null) subRs.close();
                    if (subStmt != null) subStmt.close();
                }
            }
        } catch (Exception err) {
            throw new Exception(className+".drawSubReport() Exception: \r\n" + err.toString());
        }
    }



    /**
    * 子報表本文
    * @param subRpt 子報表
    * @param subRs 子報表結果集
    * @exception Exception
    */
    private void drawSubReportBody(TempReport subRpt,ResultSet subRs)
    throws Exception {
        try {
            String tempGroup = "";
            String currGroup = "";
            String currGroupJump = "";
            int rowCount = 0;
            String[] fieldAry=Rptutil.split(subRpt.rptGroupField, ",");
            Map subHt = new Hashtable();
            // A separate SQL store per sub-report body, so nested sub-reports track their own key
            // changes.
            Map tmpSqlHt = new Hashtable();
            //走行結果集
            while(subRs.next()){
                //取Group欄位值    
                if(!subRpt.rptGroupField.equals("")) currGroup=getGroupValue(subRpt,subRs,"RS");
                
                rowCount++;
                subHt = null;
                subHt = Rptutil.rsToHt(subRpt.columnName, subRs);
                
                // The sub-header is drawn above the first sub-row only, and its lines count toward
                // the main page.
                if (rowCount==1) {
                    countLine(subRpt.headLine);
                    subRpt.drawSubHeader(rpt,rpt.content,subHt);
                }
                subRpt.pageCount++;

                //若有子報表 RUN 子報表
                if (subRpt.rptSubReport != null) drawSubReport(subRpt,subRs,"RS",tmpSqlHt,false);
                //判別是否有Group資料，有則介入Group Event的處理
                if(!subRpt.rptGroupField.equals("")){
                    // Same level-by-level group change logic as the main body, except that group
                    // bodies are drawn with the current sub-row's values.
                    for(int i=0;i<subRpt.groupBodyCount;i++){
                      if(!tempGroup.trim().equals("")){
                      	//判斷Group Title是否相同
                    	if (!getCompareStr(currGroup,i).equals(getCompareStr(tempGroup,i))){
                        	//設定換Group Title，且之間須隔空行
	                        if (countLine(subRpt.groupBodyLine[i],subRpt,subHt)){
	                        	//印出變目
	                        	subRpt.drawSubGroupBody(rpt,rpt.content,subHt,i);
	                        }
                    	subRpt.pageCountHt.put("_COUNT_GROUP_"+(i+1), "0");
                    	}
                      }
                    }
                    setGroupEmptyCount(subRpt,currGroup,tempGroup);
                    for(int i=0;i<subRpt.groupBodyCount;i++){
                    //每次RUN,Group計數+1
                      subRpt.pageCountHt.put("_COUNT_GROUP_"+(i+1),Integer.toString(Integer.parseInt(subRpt.pageCountHt.get("_COUNT_GROUP_"+(i+1)).toString())+1));
                   }
                }
                //累計欄位
                String  currName="";
                double currStr = 0;
                try {
	                if(subRpt.countColumnName != null) {
	                	for(int i = 0; i < subRpt.countColumnName.length; i++) {
	                  		currName = subRpt.countColumnName[i];
	                  		if(!currName.equals("")){
	                  			// Sub-reports keep totals for the report and each group level
	                  			// only; there is no per-page total.
	                  			currStr=subRs.getDouble(currName);
	                    		double totalCount = Double.parseDouble(subRpt.countHt.get("TC_"+currName).toString())+currStr;
	                    		subRpt.countHt.put("TC_"+currName,Double.toString(totalCount));
	                    	}
	                  	}
	                  	for(int i=0;i<subRpt.groupBodyCount;i++){
	                  		for (int j = 0; j < subRpt.countColumnName.length; j++) {
	                    		currName = subRpt.countColumnName[j];
	                    		if (!currName.equals("")) {
	                    			currStr=subRs.getDouble(currName);
	                    			double count = Double.parseDouble(subRpt.countHt.get("C"+(i+1)+"_"+currName).toString())+currStr;
	                    		    subRpt.countHt.put("C"+(i+1)+"_"+currName,Double.toString(count));
	                    		}
	                    	}	
	                    }
	            	}
                }catch (Exception err1) {
                    throw new Exception(className + ".drawBody Exception: \r\n累計欄位:" + currName + "為非數字型態資料:" + currStr + "\r\n" +err1.toString());
                }
                int tmpTotalLine = totalLine;
                //計算行數
                countLine(subRpt.bodyLine,subRpt,subHt);

                // The first-row test compares against the main report's headLine, since sub-rows
                // share the main page.
                if (!subRpt.rptGroupField.equals("") && (tmpTotalLine <= totalLine) && tmpTotalLine != rpt.headLine ){
                    subRpt.printEmpty = true;
                } else {
                    subRpt.printEmpty = false;
                }

                // The row number is raised before drawing, so the first sub-row is drawn as row 1.
                subRpt.currentRow++;
                subRpt.drawSubBody(rpt,rpt.content,subHt);
                
                if(!subRpt.rptGroupField.equals("")) tempGroup = getGroupValue(subRpt,subRs,"RS");
                //更新群組欄位值
                if (!subRpt.rptGroupField.equals("")) {
                    String tmpColumnStr = "";
                    String tmpStr = "";
                    for ( int i=0; i < subRpt.groupColumnVt.size(); i++) {
                        tmpStr = subRpt.groupColumnVt.elementAt(i).toString();
                        tmpColumnStr = subRs.getString(tmpStr);
                        if(tmpColumnStr==null) tmpColumnStr="";
                        subRpt.groupColumnHt.put("_GROUP_"+tmpStr,tmpColumnStr);
                    }
                }
            }
            // An empty sub-result prints nothing, not even a header or foot.
            if (rowCount == 0) return;

            //判別是否有Sub Report資料，有則介入Sub Report Event的處理
            if (subRpt.rptSubReport != null) drawSubReport(subRpt,subRs,"RS",tmpSqlHt,true);
            //判別是否有Group資料，有則介入Group Event的處理
            if(!subRpt.rptGroupField.equals("")){
                // Prints the closing group body at every level for the last sub-group.
                for(int i=0;i<subRpt.groupBodyCount;i++){
                    if (countLine(subRpt.groupBodyLine[i],subRpt,subHt)){
                    	subRpt.drawSubGroupBody(rpt,rpt.content,subHt,i);
                    }
                }

            }
            // The foot's lines are counted first, so a page break comes before the sub-foot is
            // drawn.
            countLine(subRpt.footLine,subRpt,subHt); 
            subRpt.drawSubFoot(rpt,rpt.content,subHt);
        } catch (Exception err) {
            throw new Exception(className+".drawSubReportBody() Exception: \r\n" + err.toString());
        }
    }

    /**
    * 填入空列
    * @exception Exception
    */
    private void drawEmptyLine()
    throws Exception {
        try {
            if (rpt.rptFillLine.equals("Y")) {
                // Reserves the footer (the last footer when the report has ended) plus the page
                // body when one will be drawn. Example: rptLine 60, totalLine 40, footLine 5,
                // pageBodyLine 3 leave 12 lines; a body of 2 pieces gives 6 empty bodies and
                // totalLine 52.
                int footLine = (rpt.isEnd)?(rpt.lastFootLine>0?rpt.lastFootLine:rpt.footLine):rpt.footLine;
                //需印PageBody時保留其行數
                if (isDrawPageBody && rpt.pageBodyLine != 0 ) footLine += rpt.pageBodyLine;
                
                int rptLine_ = rpt.rptLine-(totalLine+footLine);
                // Each empty body takes as many lines as there are "～"-separated pieces in
                // bodyLineStr, not the bodyLine value.
                int bodyLine = Rptutil.split(rpt.bodyLineStr,"～").length;
                for (int i=0;i<Math.floor(rptLine_/bodyLine);i++) {
                    rpt.drawEmptyBody(rpt);
                    totalLine += bodyLine;
                }
            }
        } catch (Exception err) {
            throw new Exception(className+".drawEmptyLine() Exception: \r\n" + err.toString());
        }
    }

    /**
    * 計算行數
    * @exception Exception
    */
    private boolean countLine(int lineNumber)
    throws Exception {
        try {
            // A zero-line block counts nothing and returns false, so callers skip drawing that
            // group or page body.
            if (lineNumber == 0) return false;
            int tmpTotalLine = totalLine + lineNumber;
            
            int footLine = (rpt.isEnd)?(rpt.lastFootLine>0?rpt.lastFootLine:rpt.footLine):rpt.footLine;
            if (isDrawPageBody && rpt.pageBodyLine != 0) footLine += rpt.pageBodyLine;
            
            // A page break happens when the block would pass the footer space. Example: rptLine
            // 60, footLine 5, totalLine 54 and 2 more lines give 56 > 55, so the page is filled,
            // footed and restarted, and the 2 lines are added after the new header.
            if (tmpTotalLine > rpt.rptLine - footLine) {
                //填入空列
                drawEmptyLine();

                drawFooter();

                // Cleared before drawHeader, which adds headLine.
                totalLine = 0;
                drawHeader();
            }
            totalLine += lineNumber;
            return true;
        } catch (Exception err) {
            throw new Exception(className+".countLine(int) Exception: \r\n" + err.toString());
        }
    }

    /**
    * 計算行數
    * @exception Exception
    */
    private boolean countLine(int lineNumber,TempReport subRpt,Map subHt)
    throws Exception {
        try {
            if (lineNumber == 0) return false;

            int tmpTotalLine = totalLine + lineNumber;

            int footLine = (rpt.isEnd)?(rpt.lastFootLine>0?rpt.lastFootLine:rpt.footLine):rpt.footLine;
            if (isDrawPageBody && rpt.pageBodyLine != 0) footLine += rpt.pageBodyLine;

            if (tmpTotalLine > rpt.rptLine - footLine) {
                //填入空列
                drawEmptyLine();

                drawFooter();

                totalLine = 0;
                drawHeader();
                // The sub-header is repeated on the new page, and its lines are added to the
                // count.
                subRpt.drawSubHeader(rpt,rpt.content,subHt);

                totalLine += subRpt.headLine;
            }
            totalLine += lineNumber;
            return true;
        } catch (Exception err) {
            throw new Exception(className+".countLine(int) Exception: \r\n" + err.toString());
        }
    }

    /**
    * 表頭
    * @exception Exception
    */
    private void drawHeader()
    throws Exception {
        try {
            // pageCount counts bodies per page, and pageNumber counts pages in the current jump
            // group, so each new page resets one and raises the other.
            rpt.pageCount = 0;
            totalLine+=rpt.headLine;
            rpt.drawHeader(rpt,ht);
            pageNumber++;
        } catch (Exception err) {
            throw new Exception(className+".drawHeader Exception: \r\n" + err.toString());
        }
    }

    /**
    * Footer
    * @exception Exception
    */
    private void drawFooter()
    throws Exception {
        try {
            int footLine = 0;
            //結束時需檢查最後頁尾是否放得下
            if (rpt.isEnd) {
                footLine = rpt.lastFootLine;
                if (isDrawPageBody && rpt.pageBodyLine != 0) footLine += rpt.pageBodyLine;
                if (totalLine > rpt.rptLine - footLine) {
                    totalLine = 0;
                    rpt.drawFoot(rpt,ht);

                    rpt.newPage();
                    drawHeader();
                    drawEmptyLine();
                }
            }
            // The page body goes above the footer unless drawBody already drew it; in that case
            // the flag is restored for the next page.
            if (isDrawPageBody && rpt.pageBodyLine != 0) {
                rpt.drawPageBody(rpt,ht);   
            } else {
                isDrawPageBody = true;
            }
            if (rpt.isEnd) {
                rpt.drawLastFoot(rpt,ht);   
            } else {
                rpt.drawFoot(rpt,ht);   
            }
        } catch (Exception err) {
            throw new Exception(className+".drawFooter Exception: \r\n" + err.toString());
        }
    }
    
    /**
    * 取得頁次
    * @exception Exception
    */
    public List getGroupPageNumber() throws Exception {
    	try {
    		// Returns the same list that the report appends to, not a copy.
    		return pageNumVt;
    	} catch(Exception err) {
    		throw new Exception(className +".getGroupPageNumber() Exception: \r\n" +err.toString());
    	}
    }
    
    /**
    * Extend Method
    */
    public void processExtendMethod() throws Exception {

    }

    /**
    * 略過報表檔
    */
    public void skipRptFile() throws Exception {
        try {
            // Affects only the next report(RptFile) call, which then keeps the file.
            skipFlag = true;
        } catch (Exception err) {
            throw new Exception(className+".skipRptFile() Exception: \r\n"+err.toString());
        }
    }
    /**
    * 輸出除錯訊息
    * @exception Exception
    */
    public void z(String prefix,Object msg)
    throws Exception {
        try {
            // Writes the prefix, "--> " and the message to standard output.
            System.out.println(prefix+"--> "+msg);
        } catch (Exception err) {
            throw new Exception (className +".z() Exception: \r\n"+err.toString());
        }
    }
}
