/*
 * Fetches one page of an SQL query's rows and builds HTML pager links for it. The constructor
 * stores the query, page number and connection config name, then reads pager settings from
 * APConfig. getPageResultSet runs the query and sets the row and page totals, so it must come
 * before getTotalRowCount, getTotalPageCount and getPageStr. getPageStr builds its string once and
 * caches it.
 */
package com.galdador.apps;

import com.galdador.db.DBManager;
import com.galdador.db.query.DBPageResultSet;
import com.galdador.db.query.DBResult;

import org.apache.commons.lang.StringUtils;

public class Page {
    private int pageno = 0;
    private String sql = "";
    private int rowCount = 0;
    private int pageCount = 0;

    private String dbconfnm = "";
    private int pageRangeSize = 10;
    private int pageSize = 10;
    private String prevRange = "<<";
    private String prevPage = "<";
    private String nextPage = ">";
    private String nextRange = ">>";
    private String pageStr = "";

    public Page(String sql, int pageno, int pageSize) throws BaseException, Exception {
        // Without a config name, the name "1" is passed to DBManager.
        this("1", sql, pageno, pageSize);
    }

    public Page(String sql, int pageno) throws BaseException, Exception {
        this("1", sql, pageno, 0);
    }

    public Page(String dbconfnm, String sql, int pageno) throws BaseException, Exception {
        this(dbconfnm, sql, pageno, 0);
    }

    public Page(String dbconfnm, String sql, int pageno, int pageSize) throws BaseException, Exception{
        this.sql = sql;
        this.pageno = pageno;
        this.dbconfnm = dbconfnm;
        // Settings are read before the argument is applied, so a pageSize above 0 overrides the
        // PageSize property, and 0 keeps that property or the default 10.
        this.getPageConfig();
        if (pageSize > 0) {
            this.pageSize = pageSize;
        }
    }

    private void getPageConfig(){
        String sPageRangeSize = APConfig.getProperty("PageRangeSize");
        if (!sPageRangeSize.equals("")) {
            // A non-numeric value makes parseInt throw out of the constructor.
            this.pageRangeSize = Integer.parseInt(sPageRangeSize);
        }

        String sPageSize = APConfig.getProperty("PageSize");
        if (!sPageSize.equals("")){
            this.pageSize = Integer.parseInt(sPageSize);
        }

        // A missing key keeps the default label, e.g. "<<".
        this.prevRange = StringUtils.defaultIfEmpty(APConfig.getProperty("PrevRange"), this.prevRange);
        this.prevPage = StringUtils.defaultIfEmpty(APConfig.getProperty("PrevPage"), this.prevPage);
        this.nextPage = StringUtils.defaultIfEmpty(APConfig.getProperty("NextPage"), this.nextPage);
        this.nextRange = StringUtils.defaultIfEmpty(APConfig.getProperty("NextRange"), this.nextRange);
    }

    public DBResult getPageResultSet() throws BaseException, Exception {
        DBPageResultSet dbprs = DBManager.getDBPageResultSet(this.dbconfnm);
        dbprs.open();
        // The start row is 1-based: pageno 3 with pageSize 10 starts at row 21 and asks for 10
        // rows.
        dbprs.executeQuery(this.sql, (this.pageno * this.pageSize - this.pageSize + 1), this.pageSize);
        this.rowCount = dbprs.getTotalRowCount();
        this.getPageInfo();
        return dbprs;
    }

    private void getPageInfo() throws BaseException, Exception {
        // Rounds up: 25 rows at 10 per page give 3 pages, 20 give 2, and 0 give 0.
        if (this.rowCount % this.pageSize > 0) {
            this.pageCount = (this.rowCount / this.pageSize) + 1;
        } else {
            this.pageCount = (this.rowCount / this.pageSize);
        }
    }

    public int getTotalRowCount() {
        return this.rowCount;
    }

    public int getTotalPageCount() {
        return this.pageCount;
    }

    private void getPageFuncList() {
        // Finds the first page of the range holding pageno: with pageRangeSize 10, pageno 10 gives
        // 1 and pageno 13 gives 11.
        int pageRangeStart = (this.pageno % this.pageRangeSize == 0) ?
            this.pageno - (this.pageRangeSize - 1) :
            ((this.pageno - (this.pageno % this.pageRangeSize)) / this.pageRangeSize) * this.pageRangeSize + 1;
        // The end is capped at pageCount, so start 11 with 14 pages ends at 14.
        int pageRangeEnd = pageRangeStart + (this.pageRangeSize - 1) > this.pageCount ? this.pageCount : pageRangeStart + (this.pageRangeSize - 1);

        StringBuffer data = new StringBuffer();

        if (this.pageno > this.pageRangeSize) {
            // From start 11 this jumps to page 1, the first page of the previous range.
            data.append(" <a href='javascript:gotoPage(" + (pageRangeStart - pageRangeSize) + ")'>" + prevRange + "</a> ");
        }
        if (this.pageno > 1) {
            data.append(" <a href='javascript:gotoPage(" + (pageno - 1) + ")'>" + prevPage + "</a> ");
        }
        for (int i = pageRangeStart; i <= pageRangeEnd; i ++) { 
            if (i == this.pageno) {
                data.append(" <a href='javascript:gotoPage(" + i + ")'>[" + i + "]</a> "); 
            } else {
                data.append(" <a href='javascript:gotoPage(" + i + ")'>" + i + "</a> "); 
            }
        }
        if (this.pageno < this.pageCount) {
            data.append(" <a href='javascript:gotoPage(" + (pageno + 1) + ")'>" + nextPage + "</a> "); 
        }
        if (pageRangeEnd < this.pageCount) {
            // This link is shown only when pages remain past the current range.
            data.append(" <a href='javascript:gotoPage(" + (pageRangeEnd + 1) + ")'>" + nextRange + "</a> ");
        }
        data.append("【總筆數: " + this.rowCount + " 總頁數: " + this.pageCount + "】");
        this.pageStr = data.toString();
    }

    public String getPageStr() {
        // An empty string means the pager is not yet built. Once built it is not rebuilt, even if
        // the totals change.
        if (this.pageStr.equals("")) {
            this.getPageFuncList();
        }
        return this.pageStr;
    }
}
