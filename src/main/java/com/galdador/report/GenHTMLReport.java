/*
 * Renders a paginated HTML report from a template configuration. Rows come from an SQL query, a
 * SelectResult, a List or a temporary RptFile, and all of them feed one body-drawing loop. Each
 * entry point sets the row and page totals on the template, then drawBody walks the rows while
 * totalSize tracks the vertical position on the page. countLine runs before every block, so an
 * overflow triggers fill lines, a footer and a new header. Grouping adds group footers when key
 * prefixes change, optional page jumps, and nested sub-reports whose SQL is filled from row keys;
 * print() runs last.
 */
package com.galdador.report;

import java.io.File;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * <B>報表產生的主程式</B><BR>
 * 1. 首先產生報表物件.<BR>
 * 2. 設定印出報表格式.<BR>
 * 3. 產生報表
 */

public class GenHTMLReport
{
    /**
     * Prefix for every rethrown exception message, so a failure carries the chain of methods it
     * passed through.
     */
    private static String className = "com.galdador.report.GenHTMLReport";

    /** 無效資料 */
    public static String errMessage = "無符合資料提供列印!!";

    /** DB Connection Object */
    private Connection conn = null;

    /**
     * Template holding layout sizes, SQL, group settings, counters and output; each constructor
     * builds it and every draw step writes into it.
     */
    public TempHTMLReport rpt;

    /**
     * Open cursor of the SQL path; sqlReport sets it, drawBody and the group helpers read it when
     * the object type is "RS", and sqlReport's finally closes it.
     */
    protected ResultSet rs;

    /**
     * Row source of the in-memory path ("SR"); report(SelectResult) stores it before drawBody
     * reads it.
     */
    protected SelectResult sr;

    /** 當前頁面位置 */
    protected float totalSize = 0;

    /**
     * Values of the current row keyed by template column names; drawBody rebuilds it per row and
     * passes it to headers, page bodies and footers.
     */
    private Hashtable ht;

    /**
     * Total rows of the current run, taken from sr.count() or from the count query and copied into
     * rpt.totalRows.
     */
    private int rowCount = 0;

    /**
     * One-shot flag set by skipRptFile; report(RptFile) then leaves the file in place instead of
     * closing and deleting it, and clears the flag.
     */
    private boolean skipFlag = false;

    /**
     * Cleared when drawBody has already drawn a page body inline. The next drawFooter then skips
     * its own page body once, and the size checks stop reserving page-body space; drawFooter sets
     * it back to true.
     */
    private boolean isDrawPageBody = true;

    /**
     * Placeholder names that report(String) substitutes into rpt.sql as upper-case "<NAME>"
     * tokens; they stay set between calls, so a later report(String) reuses the last pair.
     */
    public String[] setName;

    /**
     * Replacement values paired by index with setName; the array must be at least as long as
     * setName.
     */
    public String[] setValue;

    /**
     * 報表產生的主程式.
     */
    
    public GenHTMLReport(Connection conn, String iniFilePath, String htmlPath) throws Exception
    {
        try
        {
            this.conn = conn;
            // Loads the template from the configuration path; any failure is rewrapped with the
            // class name, so callers see one plain Exception.
            rpt = new TempHTMLReport(iniFilePath);
            // Output goes to the given HTML path rather than to a Writer.
            rpt.setOutput(htmlPath);
        }
        catch (Exception err)
        {
            throw new Exception(className
                    + ".GenHTMLReport (Connection, String, JspWriter, boolean)Exception: \r\n" + err.toString());
        }
    }
    /**
     * 報表產生的主程式.
     */
    public GenHTMLReport(Connection conn, String iniFilePath, Writer out) throws Exception
    {
        try
        {
            this.conn = conn;
            rpt = new TempHTMLReport(iniFilePath);
            // Output goes to the given Writer; the connection is kept for sqlReport and sub-report
            // queries.
            rpt.setOutput(out);
        }
        catch (Exception err)
        {
            throw new Exception(className
                    + ".GenHTMLReport (Connection, String, JspWriter, boolean)Exception: \r\n" + err.toString());
        }
    }

    /**
     * 報表產生的主程式 ( 無資料庫連線 ).
     */
    public GenHTMLReport(String iniFilePath, Writer out) throws Exception
    {
        try
        {
            // No connection is kept, yet sqlReport, the report(String...) overloads and every
            // sub-report query use conn. This form therefore suits the SelectResult, List and
            // RptFile overloads on templates without sub-reports.
            rpt = new TempHTMLReport(iniFilePath);
            rpt.setOutput(out);
        }
        catch (Exception err)
        {
            throw new Exception(className + ".GenHTMLReport (String, JspWriter, boolean) Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method print the report from a SelectResult.
     * 
     * @param sr
     *                holding the output result.
     ***********************************************************************/
    public void report(SelectResult sr) throws Exception
    {
        try
        {
            this.sr = sr;
            // count() supplies the row total used both for the empty check and for the page
            // estimate.
            rowCount = sr.count();

            // An empty source fails before anything is drawn, with errMessage in brackets inside
            // the exception text.
            if (rowCount == 0)
            {
                throw new Exception(className + ".report(SelectResult, String[]) Exception: " + "【" + errMessage + "】");
            }

            rpt.totalRows = rowCount;

            /* 估算總頁數 */
            int bodyPageCount = (int) Math.floor((rpt.rptSize - rpt.headerSize - rpt.footSize) / rpt.bodySize);
            // Rows per page is floor((rptSize - headerSize - footSize) / bodySize), and the page
            // total is that count divided into the rows, rounded up. For example, sizes 60, 10, 5
            // and 2 give 22 rows per page; 50 rows leave 50 % 22 = 6, so (50 - 6) / 22 + 1 = 3
            // pages, while 44 rows give exactly 2.
            rpt.totalPageNum = ((rowCount % bodyPageCount) == 0 ? (rowCount / bodyPageCount)
                    : (((rowCount - (rowCount % bodyPageCount)) / bodyPageCount) + 1));

            // 由此產生 Report
            drawBody("SR");

            // print() follows drawBody, which has already drawn the last footer.
            rpt.print();
        }
        catch (Exception err)
        {
            throw new Exception(className + ".report(SelectResult) Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method print the report from a RptFile.
     * 
     * @param RptFile
     *                rptFile holding the output result.
     ***********************************************************************/
    public void report(RptFile rptFile) throws Exception
    {
        try
        {
            // close() and then startReadr() are called on the file before a SelectResult is built
            // over it with the template column names.
            rptFile.close();
            rptFile.startReadr();
            report(new SelectResult(rptFile, rpt.columnName));
        }
        catch (Exception err)
        {
            throw new Exception(className + ".report(RptFile) Exception: \r\n" + err.toString());
        }
        finally
        {
            // Runs on both success and failure. Unless skipRptFile was called, the reader is
            // closed and the file deleted; after a skip the file stays and the flag is cleared, so
            // only this one call is affected.
            if (skipFlag)
            {
                skipFlag = false;
            }
            else
            {
                rptFile.closeReader();
                rptFile.delete();
            }
        }
    }

    /***********************************************************************
     * This method print the report from a List.
     * 
     * @param vt
     *                holding the output result.
     ***********************************************************************/
    public void report(List vt) throws Exception
    {
        try
        {
            // Wraps the list with the template column names so it runs through the same
            // SelectResult path.
            report(new SelectResult(vt, rpt.columnName));
        }
        catch (Exception err)
        {
            throw new Exception(className + ".report(Vector) Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method returns rows count from a statement.
     * 
     * @param Connection
     *                conn database connection.
     * @param String
     *                sql holding the test statement.
     ***********************************************************************/
    private int getPageCount(Connection conn, String sql) throws Exception
    {
        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            // Counts rows by wrapping the query as a derived table; the alias cnt is read back
            // below.
            String tmpSql = "Select count(1) as cnt From(" + sql + ")";
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(tmpSql);

            int rowCount = 0;
            // A missing result row leaves the count at 0, which sqlReport treats as no data.
            if (rs.next())
            {
                rowCount = rs.getInt("cnt");
            }

            return rowCount;
        }
        catch (Exception err)
        {
            throw new Exception(className + ".getPageCount Exception: \r\n" + err.getMessage());
        }
        finally
        {
            // Closed in finally so the count statement is released even when the query fails; the
            // connection stays open.
            if (rs != null)
            {
                rs.close();
            }
            if (stmt != null)
            {
                stmt.close();
            }
        }
    }

    /***********************************************************************
     * This method print the report from a Sql.
     * 
     * @param String
     *                sql holding the SQL statement.
     ***********************************************************************/
    public void sqlReport(String sql) throws Exception
    {
        Statement stmt = null;

        try
        {
            // SQL is echoed to standard output through z only when the platform file separator is
            // a backslash.
            if (File.separator.equals("\\"))
            {
                z("SQL", sql);
            }

            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            try
            {
                // The result set is stored in the field rs, where drawBody and the group helpers
                // read it. It runs before the count query, so a bad statement fails with the SQL
                // text in the message.
                rs = stmt.executeQuery(sql);
            }
            catch (Exception err)
            {
                // On a failed query the statement is closed here and the error carries the SQL.
                // The outer finally closes it again, which JDBC allows on an already closed
                // Statement.
                if (stmt != null)
                {
                    stmt.close();
                }

                throw new Exception(className + ".sqlReport(String) Exception: \r\n" + "SQL 錯誤" + "\r\n" + sql + "\r\n"
                        + err.toString());
            }

            // The total comes from a separate count query on the same SQL, because the
            // forward-only cursor cannot be sized without reading it.
            rowCount = getPageCount(conn, sql);

            if (rowCount == 0)
            {
                throw new Exception(className + ".sqlReport(String) Exception: " + "【" + errMessage + "】");
            }

            rpt.totalRows = rowCount;
            /* 估算總頁數 */
            int bodyPageCount = (int) Math.floor((rpt.rptSize - rpt.headerSize - rpt.footSize) / rpt.bodySize);
            // Same rounded-up page estimate as report(SelectResult).
            rpt.totalPageNum = ((rowCount % bodyPageCount) == 0 ? (rowCount / bodyPageCount)
                    : (((rowCount - (rowCount % bodyPageCount)) / bodyPageCount) + 1));

            // 由此產生 Report
            drawBody("RS");

            rpt.print();
        }
        catch (Exception err)
        {
            throw new Exception(className + ".sqlReport(String) Exception: \r\n" + err.toString());
        }
        finally
        {
            // rs is a field, so it stays assigned after this call; closing it here ends the cursor
            // that the draw steps used.
            if (rs != null)
            {
                rs.close();
            }
            if (stmt != null)
            {
                stmt.close();
            }
        }
    }

    /***********************************************************************
     * This method print the report from a Sql.
     * 
     * @param String
     *                condition where clause.
     ***********************************************************************/
    public void report(String condition) throws Exception
    {
        try
        {
            String sql = rpt.sql;

            // A blank condition is appended unchanged, so the template SQL runs as stored. A
            // non-blank one is prefixed with " Where ", so the template SQL has to end where a
            // WHERE clause can follow.
            if (condition.trim().length() > 0)
            {
                condition = " Where " + condition;
            }

            // Each name is upper-cased and wrapped as <NAME>, and that token in the SQL is
            // replaced by the value at the same index. For example, name dept with value A1
            // targets the token <DEPT>.
            if (setName != null)
            {
                for (int i = 0; i < setName.length; i++)
                {
                    sql = Rptutil.replaceIgnoreCase(sql, "<" + Rptutil.checkNull(setName[i], "").toUpperCase() + ">", setValue[i]);
                }
            }

            // Substitution happens before the condition is appended, so tokens inside the
            // condition are not replaced.
            sqlReport(sql + condition);
        }
        catch (Exception err)
        {
            throw new Exception(className + ".report(String) Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method print the report from a Sql.
     * 
     * @param String
     *                setValue set the value to replace the key in SQL
     *                statement.
     * @param String
     *                condition where clause.
     ***********************************************************************/
    public void report(String[] setName, String[] setValue, String condition) throws Exception
    {
        try
        {
            // Names and values are stored in the fields, so they also apply to later
            // report(String) calls on this object.
            this.setName = setName;
            this.setValue = setValue;
            report(condition);
        }
        catch (Exception err)
        {
            throw new Exception(className + ".report(String[], String[], condition) Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method print the report from a Sql.
     * 
     * @param String
     *                setValue set the value to replace the key in SQL
     *                statement.
     ***********************************************************************/
    public void report(String[] setName, String[] setValue) throws Exception
    {
        try
        {
            // Stored as in the three-argument form, then run with no condition.
            this.setName = setName;
            this.setValue = setValue;
            report("");
        }
        catch (Exception err)
        {
            throw new Exception(className + ".report(String[], String[]) Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method print the report from a Sql.
     ***********************************************************************/
    public void report() throws Exception
    {
        try
        {
            // Uses whatever setName and setValue an earlier call left in place.
            report("");
        }
        catch (Exception err)
        {
            throw new Exception(className + ".report() Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method draw the header until the rpt file is set.
     ***********************************************************************/
    private void drawHeader(Hashtable tmpHt) throws Exception
    {
        try
        {
            //報表新印一頁要將頁碼重設為0
            rpt.pageCount = 0;
            // pageCount restarts at 0 for each page before headerSize is added to totalSize. This
            // variant fills the header from the given row values, which countLine passes when a
            // group footer forces the break.
            totalSize += rpt.headerSize;
            rpt.drawHeader(rpt, tmpHt);
        }
        catch (Exception err)
        {
            throw new Exception(className + ".drawHeader Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method draw the header until the rpt file is set.
     ***********************************************************************/
    private void drawHeader() throws Exception
    {
        try
        {
            //報表新印一頁要將頁碼重設為0
            rpt.pageCount = 0;

            // Same as the other variant, except the header is filled from ht, the current row's
            // values.
            totalSize += rpt.headerSize;
            rpt.drawHeader(rpt, ht);
        }
        catch (Exception err)
        {
            throw new Exception(className + ".drawHeader Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * 決定群組空白個數.
     ***********************************************************************/
    private void setGroupEmptyCount(TempReport rpt, String currGroup, String tempGroup) throws Exception
    {
        try
        {
            String[] currAry = Rptutil.split(currGroup, "｜");
            String[] tempAry = Rptutil.split(tempGroup, "｜");

            // Runs only when both keys split into the same number of parts; otherwise
            // groupEmptyCount keeps the value the caller set.
            if (currAry.length == tempAry.length)
            {
                // Defaults to length - 2. The first index i, among the leading length - 1 parts,
                // where the keys differ gives i - 1 instead. For example, with four parts, a
                // difference at index 1 gives 0, a difference at index 0 gives -1, and no
                // difference gives 2.
                rpt.groupEmptyCount = currAry.length - 2;

                for (int i = 0; i < currAry.length - 1; i++)
                {
                    if (!currAry[i].equals(tempAry[i]))
                    {
                        rpt.groupEmptyCount = i - 1;
                        return;
                    }
                }
            }
        }
        catch (Exception err)
        {
            throw new Exception(className + ".setGroupEmptyCount Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * 取得群組比較字串.
     * 
     * @parmamter int level 群組欄位所在的位置.
     ***********************************************************************/
    private String getCompareStr(String tempStr, int level) throws Exception
    {
        try
        {
            String[] tempAry = Rptutil.split(tempStr, "｜");
            String tmpStr = "";

            // Keeps the leading length - 1 - level parts, each prefixed with an underscore, so a
            // higher level drops more trailing parts. For example, parts A, B, C, D at level 1
            // give "_A_B". A non-positive count gives "", and then any two keys compare equal.
            int strLen = tempAry.length - 1 - level;

            for (int i = 0; i < strLen; i++)
            {
                tmpStr = tmpStr + "_" + tempAry[i];
            }

            return tmpStr;
        }
        catch (Exception err)
        {
            throw new Exception(className + ".getCompareStr Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * 比較群組是否相同.
     * 
     * @return boolean 群組相同時返回 true.
     ***********************************************************************/
    private boolean compareGroup(String tempStr, String tempStr1) throws Exception
    {
        try
        {
            String[] tempAry = Rptutil.split(tempStr, "｜");
            String[] tempAry1 = Rptutil.split(tempStr1, "｜");

            // Compares trimmed parts position by position over the first length - 1 parts of the
            // first key. drawBody passes the jump key against the previous group key, so the jump
            // fields are matched against the leading group fields by position.
            for (int i = 0; i < tempAry.length - 1; i++)
            {
                if (!tempAry[i].trim().equals(tempAry1[i].trim()))
                {
                    return false;
                }
            }

            return true;
        }
        catch (Exception err)
        {
            throw new Exception(className + ".compareGroup Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * 決定群組小計的比較字串.
     * 
     */
    private String getGroupValue(TempHTMLReport currRpt, ResultSet currRs, String ObjectType) throws Exception
    {
        try
        {
            StringBuffer groupField = new StringBuffer();
            // Each group field's value is followed by the full-width bar separator, so two fields
            // give value1｜value2｜; a null value is appended as the text null.
            String[] fieldAry = Rptutil.split(currRpt.rptGroupField, ",");

            for (int i = 0; i < fieldAry.length; i++)
            {
                // The RS path reads the result set passed in, which lets sub-reports use their own
                // cursor; the other path reads the field sr.
                if (ObjectType.equals("RS"))
                {
                    groupField.append(currRs.getString(fieldAry[i].trim()) + "｜");
                }
                else
                {
                    groupField.append(sr.getString(fieldAry[i].trim()) + "｜");
                }
            }

            return groupField.toString();
        }
        catch (Exception err)
        {
            throw new Exception(className + ".getGroupValue Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * 決定群組跳頁的比較字串.
     * 
     */
    private String getGroupJumpValue(String ObjectType) throws Exception
    {
        try
        {
            StringBuffer groupJumpField = new StringBuffer();
            // Builds the page-jump key in the same way from the rptGroupJump fields, but it always
            // reads the fields rs or sr, so it serves only the main report.
            String[] fieldAry = Rptutil.split(rpt.rptGroupJump, ",");

            for (int i = 0; i < fieldAry.length; i++)
            {
                if (ObjectType.equals("RS"))
                {
                    groupJumpField.append(rs.getString(fieldAry[i].trim()) + "｜");
                }
                else
                {
                    groupJumpField.append(sr.getString(fieldAry[i].trim()) + "｜");
                }
            }

            return groupJumpField.toString();
        }
        catch (Exception err)
        {
            throw new Exception(className + ".getGroupJumpValue Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method draw the body of the report from a Connection.
     * 
     */
    private void drawBody(String ObjectType) throws Exception
    {
        try
        {
            // tempGroup holds the previous row's group key. It stays empty until one row has been
            // drawn, which suppresses group footers on the first row.
            String tempGroup = "";
            String currGroup = "";
            String currGroupJump = "";
            // tmpSqlHt keeps the last substituted SQL for each sub-report index. tmpHt keeps the
            // previous row's values, which are used when a group footer is drawn after the key has
            // moved on.
            Hashtable tmpSqlHt = new Hashtable();
            Hashtable tmpHt = new Hashtable();
            //判斷是否印出小計
            boolean isPrintPageBody;
            String[] tempAry = Rptutil.split(this.rpt.rptGroupField, ",");
            Vector currVt = new Vector();

            // The SelectResult is reset with first() before the shared next() loop; the SQL cursor
            // is used as freshly opened.
            if (ObjectType.equals("SR"))
            {
                sr.first();
            }

            while ((ObjectType.equals("SR") ? sr.next() : rs.next()))
            {
                //getGroupValue must be called before drawSubReport
                if (!this.rpt.rptGroupField.equals(""))
                {
                    currGroup = getGroupValue(this.rpt, this.rs, ObjectType);
                }

                // When rpt.currentRow is 0, as after a serial reset, ht is built before any
                // sub-report draws. A page break during sub-report output therefore has header
                // values to use.
                if (this.rpt.currentRow == 0)
                {
                    this.ht = null;

                    if (ObjectType.equals("SR"))
                    {
                        this.ht = Rptutil.srToHt(this.rpt.columnName, this.sr);
                    }
                    else
                    {
                        this.ht = Rptutil.rsToHt(this.rpt.columnName, this.rs);
                    }
                }

                // Sub-reports are handled before this row's body. drawSubReport only queries when
                // the substituted SQL changes, and it then draws the output for the previous key
                // values.
                if (this.rpt.rptSubReport != null)
                {
                    drawSubReport(this.rpt, this.rs, ObjectType, tmpSqlHt, false);
                }

                ht = null;

                // ht is rebuilt after the sub-reports so that the body and any footer use this
                // row's values.
                if (ObjectType.equals("SR"))
                {
                    this.ht = Rptutil.srToHt(this.rpt.columnName, this.sr);
                }
                else
                {
                    this.ht = Rptutil.rsToHt(this.rpt.columnName, this.rs);
                }

                // On a row with currentRow 0, the group column values are recorded into
                // groupColumnHt under _GROUP_ keys, with null stored as an empty string.
                if (this.rpt.currentRow == 0 && !this.rpt.rptGroupField.equals(""))
                {
                    String tmpColumnStr = "";
                    for (int i = 0; i < this.rpt.groupColumnVt.size(); i++)
                    {
                        tmpColumnStr = ObjectType.equals("SR") ? sr.getString(this.rpt.groupColumnVt.elementAt(i)
                                .toString()) : rs.getString(this.rpt.groupColumnVt.elementAt(i).toString());
                        if (tmpColumnStr == null)
                        {
                            tmpColumnStr = "";
                        }

                        this.rpt.groupColumnHt.put("_GROUP_" + this.rpt.groupColumnVt.elementAt(i).toString(),
                                tmpColumnStr);
                    }
                }

                // Starts the first page; later breaks come from countLine and the jump branch,
                // both of which add headerSize right after resetting.
                if (totalSize == 0)
                {
                    drawHeader();
                }

                if (!this.rpt.rptGroupField.equals(""))
                {
                    isPrintPageBody = false;
                    int groupJumpLength = Rptutil.split(this.rpt.rptGroupJump, ",").length;

                    if (!this.rpt.rptGroupJump.equals(""))
                    {
                        currGroupJump = getGroupJumpValue(ObjectType);
                    }

                    // groupEmptyCount starts at -1 for each row, and setGroupEmptyCount refines it
                    // below.
                    this.rpt.groupEmptyCount = -1;

                    // Draw Group Foot
                    for (int i = 0; i < this.rpt.groupBodyCount; i++)
                    {
                        // Level i closes when the previous key differs from the current one in its
                        // leading length - 1 - i parts. No footer is drawn while tempGroup is
                        // still empty.
                        if (tempGroup.trim().equals(""))
                        {
                        }
                        else if (getCompareStr(currGroup, i).equals(getCompareStr(tempGroup, i)))
                        {

                        }
                        else
                        {
                            // Space for the footer is reserved first, and a break here prints the
                            // new header from tmpHt, the previous row. countLine returns false
                            // only for a zero size, which skips the footer but still resets the
                            // counter.
                            if (countLine((this.rpt.groupBodySize[i]), tmpHt))
                            {
                                if (!this.rpt.rptGroupJump.equals(""))
                                {
                                    // When a page jump is about to happen, the page body is drawn
                                    // once before the first closing group footer. isDrawPageBody
                                    // is then cleared so drawFooter does not repeat it.
                                    if (this.rpt.pageBodySize != 0 && !isPrintPageBody)
                                    {
                                        if (!compareGroup(currGroupJump, tempGroup))
                                        {

                                            if (countLine((this.rpt.pageBodySize), tmpHt))
                                            {
                                                isDrawPageBody = false;
                                                this.rpt.drawPageBody(this.rpt, tmpHt);
                                                isPrintPageBody = true;
                                            }
                                        }
                                    }
                                }

                                // Group footer i is drawn from tmpHt, the last row of the closing
                                // group.
                                this.rpt.drawGroupBody(this.rpt, tmpHt, i);
                            }

                            // Resets the row count of level i; the loop below then raises it to 1
                            // for this row.
                            this.rpt.pageCountHt.put("_COUNT_GROUP_" + (i + 1), "0");
                        }
                    }

                    //決定群組空白個數.
                    setGroupEmptyCount(this.rpt, currGroup, tempGroup);

                    // 判斷群組是否要跳頁
                    if (!this.rpt.rptGroupJump.equals(""))
                    {
                        // A change in the jump key against the previous group key ends the page:
                        // fill lines, footer, optional page-number and serial resets, then a fresh
                        // header.
                        if (!tempGroup.trim().equals(""))
                        {
                            if (!compareGroup(currGroupJump, tempGroup))
                            {
                                drawEmptyLine();

                                drawFooter();

                                if (this.rpt.rptGroupPageReset.equals("Y"))
                                {
                                    // pageNumber is set to 0 only when rptGroupPageReset is
                                    // exactly Y.
                                    this.rpt.pageNumber = 0;
                                }

                                if (this.rpt.rptGroupSerNoReset.equals("Y"))
                                {
                                    // Setting currentRow to 0 also makes the next row rebuild ht
                                    // early and recapture the group columns, as on the first row.
                                    this.rpt.currentRow = 0;
                                }

                                // totalSize must be 0 before drawHeader adds headerSize for the
                                // new page.
                                totalSize = 0;

                                drawHeader();
                            }
                        }
                    }

                    for (int i = 0; i < this.rpt.groupBodyCount; i++)
                    {
                        // Counters are stored as strings in pageCountHt, so each one is parsed,
                        // raised by one and written back; every key from _COUNT_GROUP_1 to the
                        // level count must already exist.
                        this.rpt.pageCountHt.put("_COUNT_GROUP_" + (i + 1), Integer.toString(Integer
                                .parseInt(this.rpt.pageCountHt.get("_COUNT_GROUP_" + (i + 1)).toString()) + 1));
                    }

                    // tmpHt now holds this row, ready to serve as the previous row on the next
                    // pass.
                    tmpHt = null;

                    if (ObjectType.equals("SR"))
                    {
                        tmpHt = Rptutil.srToHt(this.rpt.columnName, this.sr);
                    }
                    else
                    {
                        tmpHt = Rptutil.rsToHt(this.rpt.columnName, this.rs);
                    }
                }

                // The position before the body line lets the blank-line rule below tell whether
                // countLine broke the page.
                double tmpTotalSize = totalSize;
                countLine(this.rpt.bodySize, this.ht);
                this.rpt.pageCount++;

                //決定是否需要印出空白行
                if (!this.rpt.rptGroupField.equals("") && (!(tmpTotalSize > totalSize))
                        && tmpTotalSize != this.rpt.headerSize)
                {
                    // printEmpty is true only with grouping, when totalSize did not fall (no page
                    // break) and the page held more than the header. For example, header 10,
                    // position 30 and body 2 give 32, so true; a position of 10 gives false.
                    this.rpt.printEmpty = true;
                }
                else
                {
                    this.rpt.printEmpty = false;
                }

                // Draw the bodys
                this.rpt.drawBody(this.rpt, this.ht);

                // Count
                String currName = "";
                // Running sums are kept as TC_ for the whole report, PC_ for the page and
                // C<level>_ for each group. Each is stored as a decimal string in countHt and read
                // back with parseDouble; for example, TC_amt of 10.0 plus 2.5 is stored as "12.5".
                double currStr = (double) 0;

                try
                {
                    if (this.rpt.countColumnName != null)
                    {
                        for (int i = 0; i < this.rpt.countColumnName.length; i++)
                        {
                            currName = this.rpt.countColumnName[i];

                            // An empty name in countColumnName is skipped, so positions in the
                            // array can be left blank.
                            if (!currName.equals(""))
                            {
                                currStr = ObjectType.equals("SR") ? sr.getDouble(currName) : rs.getDouble(currName);
                                double totalCount = Double.parseDouble(this.rpt.countHt.get("TC_" + currName).toString())
                                        + currStr;
                                double pageCount = Double.parseDouble(this.rpt.countHt.get("PC_" + currName).toString())
                                        + currStr;
                                this.rpt.countHt.put("TC_" + currName, Double.toString(totalCount));
                                this.rpt.countHt.put("PC_" + currName, Double.toString(pageCount));
                            }
                        }

                        // Each group level keeps its own sum for each count column; keys C1_
                        // onward match group levels 1 to groupBodyCount.
                        for (int i = 0; i < this.rpt.groupBodyCount; i++)
                        {
                            for (int j = 0; j < this.rpt.countColumnName.length; j++)
                            {
                                currName = this.rpt.countColumnName[j];

                                if (!currName.equals(""))
                                {
                                    currStr = ObjectType.equals("SR") ? sr.getDouble(currName) : rs.getDouble(currName);
                                    double count = Double.parseDouble(this.rpt.countHt.get("C" + (i + 1) + "_" + currName)
                                            .toString())
                                            + currStr;
                                    this.rpt.countHt.put("C" + (i + 1) + "_" + currName, Double.toString(count));
                                }
                            }
                        }
                    }
                }
                catch (Exception err1)
                {
                    // A non-numeric column or a missing countHt key ends up here, with the column
                    // name and the last value read.
                    throw new Exception(className + ".drawBody Exception: \r\n累計欄位:" + currName + "為非數字型態資料:"
                            + currStr + "\r\n" + err1.toString());
                }

                // The current key becomes tempGroup for the next row's footer checks.
                if (!this.rpt.rptGroupField.equals(""))
                {
                    //getGroupValue must be called after drawSubReport
                    tempGroup = getGroupValue(this.rpt, this.rs, ObjectType);
                }

                // 取得群組欄位最後值
                if (!this.rpt.rptGroupField.equals(""))
                {
                    // This row's group column values overwrite groupColumnHt, so after the loop it
                    // holds the last row's values.
                    String tmpColumnStr = "";
                    for (int i = 0; i < this.rpt.groupColumnVt.size(); i++)
                    {
                        tmpColumnStr = ObjectType.equals("SR") ? sr.getString(this.rpt.groupColumnVt.elementAt(i)
                                .toString()) : rs.getString(this.rpt.groupColumnVt.elementAt(i).toString());

                        if (tmpColumnStr == null)
                        {
                            tmpColumnStr = "";
                        }
                        this.rpt.groupColumnHt.put("_GROUP_" + this.rpt.groupColumnVt.elementAt(i).toString(),
                                tmpColumnStr);
                    }
                }
            }

            // With isLast set, each sub-report runs its stored SQL, which covers the key values of
            // the final rows.
            if (this.rpt.rptSubReport != null)
            {
                drawSubReport(this.rpt, this.rs, ObjectType, tmpSqlHt, true);
            }

            // Closing footers for the last group: first a page body when jumping applies, then
            // every group level, each reserving space through countLine.
            if (!this.rpt.rptGroupField.equals(""))
            {
                // Draw the rest page bodys and group bodys.
                if (!this.rpt.rptGroupJump.equals(""))
                {
                    if (this.rpt.pageBodySize != 0)
                    {
                        if (countLine(this.rpt.pageBodySize))
                        {
                            isDrawPageBody = false;
                            this.rpt.drawPageBody(this.rpt, this.ht);
                        }
                    }
                }

                for (int i = 0; i < this.rpt.groupBodyCount; i++)
                {
                    if (countLine(this.rpt.groupBodySize[i]))
                    {
                        this.rpt.drawGroupBody(this.rpt, this.ht, i);
                    }
                }
            }

            // end() comes before the final fill lines and footer, and those steps choose
            // lastFootSize whenever rpt.isEnd is true.
            this.rpt.end();
            drawEmptyLine();
            drawFooter();
        }
        catch (Exception err)
        {
            throw new Exception(className + ".drawBody Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method draw the sub report from a Connection.
     * 
     */

    private void drawSubReport(TempHTMLReport currRpt, ResultSet currRs, String ObjectType, Hashtable tmpSqlHt,
            boolean isLast) throws Exception
    {
        try
        {
            // A new template is loaded for each configured sub-report on every call.
            for (int i = 0; i < currRpt.rptSubReport.length; i++)
            {
                String iniFilePath = Rptutil.getOnlineConfigFilePath(currRpt.rptSubReport[i].trim());

                TempHTMLReport subRpt = new TempHTMLReport(iniFilePath);
                String sql = subRpt.sql;

                // Each key's value from the current row replaces its "<KEY>" token, which gives
                // this row's SQL; the keys come from rptSubReportKey at the same index.
                if (!isLast)
                {
                    String keyStr = "";
                    String keyVal = "";

                    String[] keyAry = Rptutil.split(currRpt.rptSubReportKey[i], ",");

                    for (int j = 0; j < keyAry.length; j++)
                    {
                        keyStr = keyAry[j].trim();
                        keyVal = ObjectType.equals("SR") ? sr.getString(keyStr) : currRs.getString(keyStr);
                        sql = Rptutil.replaceIgnoreCase(sql, "<" + keyStr.toUpperCase() + ">", keyVal);
                    }

                    // The first row only stores its SQL, and later rows skip while the SQL is
                    // unchanged. When it changes, the previously stored SQL runs below and the new
                    // one replaces it, so each sub-report is drawn after the rows that share its
                    // keys.
                    if (tmpSqlHt.get("SQL_" + i) == null)
                    {
                        tmpSqlHt.put("SQL_" + i, sql);
                        continue;
                    }
                    else
                    {
                        if (!tmpSqlHt.get("SQL_" + i).toString().equals(sql))
                        {
                            //not equal
                        }
                        else
                        {
                            // equal
                            continue;
                        }
                    }
                }
                else
                {
                    // The final call runs the stored SQL; drawSubReportBody only makes this call
                    // after at least one row has stored an entry for every index.
                    sql = tmpSqlHt.get("SQL_" + i).toString();
                }

                Connection subConn = null;
                Statement subStmt = null;
                ResultSet subRs = null;

                try
                {
                    // Sub-queries share this.conn, and only the statement and result set are
                    // closed here.
                    subConn = this.conn;
                    subStmt = subConn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    // Runs the stored SQL of the earlier key, not the SQL just built.
                    subRs = subStmt.executeQuery(tmpSqlHt.get("SQL_" + i).toString());

                    drawSubReportBody(subRpt, subRs);

                    // Debug echo, as in sqlReport, only with a backslash file separator.
                    if (File.separator.equals("\\"))
                    {
                        z("[RPT SUBREPORT SQL] ", tmpSqlHt.get("SQL_" + i).toString());
                    }

                    // The new SQL replaces the stored one only after a successful draw.
                    tmpSqlHt.put("SQL_" + i, sql);
                }
                catch (Exception err)
                {
                    throw new Exception(className + ".drawSubReport() Exception: \r\n" + tmpSqlHt.get("SQL_" + i).toString() + "\r\n"
                            + err.toString());
                }
                finally
                {
                    if (subRs != null)
                    {
                        subRs.close();
                    }

                    if (subStmt != null)
                    {
                        subStmt.close();
                    }
                }
            }
        }
        catch (Exception err)
        {
            // The stack trace is printed before the exception is rewrapped.
            err.printStackTrace();
            throw new Exception(className + ".drawSubReport() Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method draw the body of the sub report from a Connection.
     * 
     */
    private void drawSubReportBody(TempHTMLReport subRpt, ResultSet subRs) throws Exception
    {
        try
        {
            String tempGroup = "";
            String currGroup = "";
            String currGroupJump = "";
            // This local rowCount shadows the field and counts sub-report rows; the value 1 marks
            // where the sub-header is drawn.
            int rowCount = 0;

            String[] tempAry = Rptutil.split(subRpt.rptGroupField, ",");
            Hashtable subHt = new Hashtable();
            // A separate tmpSqlHt lets nested sub-reports track their keys independently of the
            // caller.
            Hashtable tmpSqlHt = new Hashtable();

            while (subRs.next())
            {
                //getGroupValue must be called before drawSubReport
                if (!subRpt.rptGroupField.equals(""))
                {
                    currGroup = getGroupValue(subRpt, subRs, "RS");
                }

                rowCount++;

                subHt = null;
                subHt = Rptutil.rsToHt(subRpt.columnName, subRs);

                // Sub-report output goes into the main report's content, and space is reserved
                // through countLine against the main page, so sub-report lines share the main page
                // breaks.
                if (rowCount == 1)
                {
                    countLine((subRpt.headerSize));
                    subRpt.drawSubHeader(this.rpt, this.rpt.content, subHt);
                }

                subRpt.pageCount++;

                // Sub Report
                if (subRpt.rptSubReport != null)
                {
                    drawSubReport(subRpt, subRs, "RS", tmpSqlHt, false);
                }

                if (!subRpt.rptGroupField.equals(""))
                {
                    for (int i = 0; i < subRpt.groupBodyCount; i++)
                    {
                        // Same group-footer rule as drawBody, except that footers are drawn from
                        // subHt, the current sub row, and page jumps do not apply.
                        if (tempGroup.trim().equals(""))
                        {
                        }
                        else if (getCompareStr(currGroup, i).equals(getCompareStr(tempGroup, i)))
                        {

                        }
                        else
                        {
                            if (countLine((subRpt.groupBodySize[i])))
                            {
                                subRpt.drawSubGroupBody(this.rpt, this.rpt.content, subHt, i);
                            }

                            subRpt.pageCountHt.put("_COUNT_GROUP_" + (i + 1), "0");
                        }
                    }

                    //決定群組空白個數.
                    setGroupEmptyCount(subRpt, currGroup, tempGroup);

                    for (int i = 0; i < subRpt.groupBodyCount; i++)
                    {
                        subRpt.pageCountHt.put("_COUNT_GROUP_" + (i + 1), Integer.toString(Integer.parseInt(subRpt.pageCountHt.get("_COUNT_GROUP_" + (i + 1)).toString()) + 1));
                    }
                }

                // Count
                String currName = "";
                double currStr = (double) 0;

                try
                {
                    if (subRpt.countColumnName != null)
                    {
                        for (int i = 0; i < subRpt.countColumnName.length; i++)
                        {
                            currName = subRpt.countColumnName[i];

                            if (!currName.equals(""))
                            {
                                // Sub-reports keep only TC_ and per-group sums, with no page sum.
                                currStr = subRs.getDouble(currName);
                                double totalCount = Double.parseDouble(subRpt.countHt.get("TC_" + currName).toString()) + currStr;
                                subRpt.countHt.put("TC_" + currName, Double.toString(totalCount));
                            }
                        }

                        for (int i = 0; i < subRpt.groupBodyCount; i++)
                        {
                            for (int j = 0; j < subRpt.countColumnName.length; j++)
                            {
                                currName = subRpt.countColumnName[j];

                                if (!currName.equals(""))
                                {
                                    currStr = subRs.getDouble(currName);
                                    double count = Double.parseDouble(subRpt.countHt.get("C" + (i + 1) + "_" + currName).toString()) + currStr;
                                    subRpt.countHt.put("C" + (i + 1) + "_" + currName, Double.toString(count));
                                }
                            }
                        }
                    }
                }
                catch (Exception err1)
                {
                    throw new Exception(className + ".drawBody Exception: \r\n累計欄位:" + currName + "為非數字型態資料:"
                            + currStr + "\r\n" + err1.toString());
                }

                // The blank-line rule compares against the main report's headerSize, because
                // positions are measured on the main page.
                float tmpTotalSize = totalSize;
                countLine((subRpt.bodySize));

                //決定是否需要印出空白行
                if (!subRpt.rptGroupField.equals("") && (!(tmpTotalSize > totalSize))
                        && tmpTotalSize != this.rpt.headerSize)
                {
                    subRpt.printEmpty = true;
                }
                else
                {
                    subRpt.printEmpty = false;
                }

                // currentRow is raised before the sub body is drawn, so the first sub row is drawn
                // with a value of 1.
                subRpt.currentRow++;
                subRpt.drawSubBody(this.rpt, this.rpt.content, subHt);

                if (!subRpt.rptGroupField.equals(""))
                {
                    //getGroupValue must be called after drawSubReport
                    tempGroup = getGroupValue(subRpt, subRs, "RS");
                }

                // 取得群組欄位最後值
                if (!subRpt.rptGroupField.equals(""))
                {
                    String tmpColumnStr = "";
                    for (int i = 0; i < subRpt.groupColumnVt.size(); i++)
                    {
                        tmpColumnStr = subRs.getString(subRpt.groupColumnVt.elementAt(i).toString());
                        if (tmpColumnStr == null)
                        {
                            tmpColumnStr = "";
                        }
                        subRpt.groupColumnHt.put("_GROUP_" + subRpt.groupColumnVt.elementAt(i).toString(),
                                tmpColumnStr);
                    }
                }
            }

            // With no rows, no header, group footers or foot are drawn for this sub-report.
            if (rowCount == 0)
            {
                return;
            }

            // Nested sub-reports get a final pass for the last row's keys.
            if (subRpt.rptSubReport != null)
            {
                drawSubReport(subRpt, subRs, "RS", tmpSqlHt, true);
            }

            // Draw the rest group page bodys.
            if (!subRpt.rptGroupField.equals(""))
            {
                for (int i = 0; i < subRpt.groupBodyCount; i++)
                {
                    if (countLine((subRpt.groupBodySize[i])))
                    {
                        subRpt.drawSubGroupBody(this.rpt, this.rpt.content, subHt, i);
                    }
                }
            }

            // The foot is drawn from subHt, which still holds the last row read.
            countLine((subRpt.footSize));
            subRpt.drawSubFoot(this.rpt, this.rpt.content, subHt);
        }
        catch (Exception err)
        {
            throw new Exception(className + ".drawSubReportBody() Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method draw the empty line between content and footer.
     ***********************************************************************/
    private void drawEmptyLine() throws Exception
    {
        try
        {
            // Nothing is drawn unless rptFillLine is exactly Y.
            if (rpt.rptFillLine.equals("Y"))
            {
                // The space kept for the footer is lastFootSize once the report has ended and that
                // size is positive, otherwise footSize, plus pageBodySize while the page body is
                // still to be drawn.
                float footSize = (rpt.isEnd && rpt.lastFootSize > 0 ? rpt.lastFootSize : rpt.footSize);

                if (isDrawPageBody && rpt.pageBodySize != 0)
                {
                    footSize += rpt.pageBodySize;
                }

                // Fills the rest of the page with whole empty lines. For example, rptSize 60,
                // totalSize 40 and a foot of 5 leave 15, which at bodyLineSize 2 gives 7 lines and
                // moves totalSize to 54.
                float rptSize = rpt.rptSize - (totalSize + footSize);

                /* 取得報表底部空白所佔的列數 */
                for (int i = 0; i < Math.floor(rptSize / rpt.bodyLineSize); i++)
                {
                    rpt.drawEmptyBody(rpt);
                    totalSize += rpt.bodyLineSize;
                }
            }
        }
        catch (Exception err)
        {
            throw new Exception(className + ".drawEmptyLine() Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method calculate the size of a line and trigger drawing the
     * footer.
     * 
     * @param lineNumber
     *                size to add.
     * @param tmpHt
     *                values used for a new page header.
     ***********************************************************************/
    private boolean countLine(float lineNumber, Hashtable tmpHt) throws Exception
    {
        try
        {
            // A zero size returns false without moving the position, so callers skip any block the
            // template sizes at 0.
            if (lineNumber == 0)
            {
                return false;
            }

            float tmpTotalSize = totalSize + lineNumber;

            float footSize = (rpt.isEnd && rpt.lastFootSize > 0 ? rpt.lastFootSize : rpt.footSize);

            if (isDrawPageBody && rpt.pageBodySize != 0)
            {
                footSize += rpt.pageBodySize;
            }

            // The new block must end within rptSize minus the reserved foot. For example, rptSize
            // 60, a foot of 5, totalSize 50 and a block of 6 give 56 > 55, so the page is filled,
            // footed and restarted before the block is counted.
            if (tmpTotalSize > (rpt.rptSize - footSize))
            {
                drawEmptyLine();
                drawFooter();
                totalSize = 0;
                // The new header is filled from the caller's hashtable, which is the previous row
                // when called from the group-footer step.
                drawHeader(tmpHt);
            }

            // The block is counted on whichever page it lands, so after a break totalSize is
            // headerSize plus the block.
            totalSize += lineNumber;

            return true;
        }
        catch (Exception err)
        {
            throw new Exception(className + ".countLine(int) Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method calculate the size of a line and trigger drawing the
     * footer.
     * 
     * @param lineNumber
     *                size to add.
     ***********************************************************************/
    private boolean countLine(float lineNumber) throws Exception
    {
        try
        {
            if (lineNumber == 0)
            {
                return false;
            }

            float tmpTotalSize = totalSize + lineNumber;

            float footSize = (rpt.isEnd && rpt.lastFootSize > 0 ? rpt.lastFootSize : rpt.footSize);

            if (isDrawPageBody && rpt.pageBodySize != 0)
            {
                footSize += rpt.pageBodySize;
            }

            if (tmpTotalSize > (rpt.rptSize - footSize))
            {
                drawEmptyLine();
                drawFooter();
                totalSize = 0;
                // Same as the two-argument form, except that a break fills the header from ht.
                drawHeader();
            }

            totalSize += lineNumber;

            return true;
        }
        catch (Exception err)
        {
            throw new Exception(className + ".countLine(int) Exception: \r\n" + err.toString());
        }
    }

    /***********************************************************************
     * This method draw the footer.
     *
     ***********************************************************************/
    private void drawFooter() throws Exception
    {
        try
        {
            // Draw the footer and cumulation value.
            if (rpt.isEnd)
            {
                // The last foot may be taller than the regular one. If it no longer fits, a new
                // page is opened with a header and fill lines so the last foot gets its own page.
                float footSize = rpt.lastFootSize;

                if (isDrawPageBody && rpt.pageBodySize != 0)
                {
                    footSize += rpt.pageBodySize;
                }

                if (totalSize > (rpt.rptSize - footSize))
                {
                    totalSize = 0;
                    rpt.newPage();
                    drawHeader();
                    drawEmptyLine();
                }
            }

            // The page body prints here unless drawBody already drew it inline; in that case only
            // the flag is restored, for the next page.
            if (isDrawPageBody && rpt.pageBodySize != 0)
            {
                rpt.drawPageBody(this.rpt, this.ht);
            }
            else
            {
                isDrawPageBody = true;
            }

            // The last foot is chosen once rpt.isEnd is set, otherwise the regular page foot; both
            // are drawn from ht.
            if (rpt.isEnd)
            {
                rpt.drawLastFoot(this.rpt, this.ht);
            }
            else
            {
                rpt.drawFoot(this.rpt, this.ht);
            }
        }
        catch (Exception err)
        {
            throw new Exception(className + ".drawFooter Exception: \r\n" + err.toString());
        }
    }

    /**
     * Must be called before report(RptFile). For that one call the reader is not closed and the
     * file is not deleted, and the flag is cleared afterwards.
     */
    public void skipRptFile() throws Exception
    {
        try
        {
            this.skipFlag = true;
        }
        catch (Exception err)
        {
            throw new Exception(className + ".skipRptFile() Exception: \r\n" + err.toString());
        }
    }

    /**
     * Writes the tag, an arrow and the value to standard output; sqlReport and drawSubReport use
     * it to echo SQL.
     */
    public void z(String tag, Object value) throws Exception
    {
        try
        {
            System.out.println(tag + " --> " + value);
        }
        catch (Exception err)
        {
            throw new Exception(className + ".z() Exception: \r\n" + err.toString());
        }
    }
}
