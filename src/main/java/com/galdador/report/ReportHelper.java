/*
 * Records a generated report in the log tables and sends the browser to a print page when a
 * print-control command is on file for the client IP and report. The public checkStatus looks up
 * the command through the private overload and stops if it is empty. Otherwise it moves the PDF to
 * its work directory, calls rptLog and writes a redirect script. rptLog takes the next sequence
 * number from getREPORT_SEQ_NO and the staff code from getUSER_ID. It then inserts one row into
 * each of two tables, all over the one connection held by the instance.
 */
package com.galdador.report;

import java.io.Writer;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ReportHelper {
	/**
	 * Prefixed to every rethrown message, so error text names ReportLog rather than this class.
	 */
	private static String className = "com.galdador.report.ReportLog";

	private Connection conn = null;
	public  String userID = "";

	/**
	 * Only stores the connection that every method queries. The caller owns it, since nothing here
	 * closes it or commits.
	 */
	public ReportHelper(Connection conn) throws Exception {
		try {
 			this.conn = conn;
		}
		catch(Exception err) {
			throw new Exception(className + ".ReportLog ()" + "Exception: \r\n" + err.toString());
		}
	}

    /**
     * Adds one YCMT140 row and one YCMT141 row for job id. Whether they persist depends on the
     * connection's auto-commit mode.
     */
    public void rptLog(String id, String rptFileName, String reportPath, String reportName, int rptPageCount, String fileSize,
		int rowSize, int colSize) throws Exception {

	 String 	 	tmpSql = "";
	 Statement 		stmt = null;
	 ResultSet 		rs = null;

		try {

			// Scrollable, updatable cursors are needed because rows are added through
			// moveToInsertRow rather than INSERT statements. The number must be read before the
			// first insert, or the new row would be counted.
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

			// both log rows share the same report sequence number
			String seqNo = Integer.toString(getREPORT_SEQ_NO(id));

			// empty updatable result set, used only to insert a new row
			tmpSql = "Select JOB_SEQ_NO, REPORT_SEQ_NO, REPORT_FILE_NM, REPORT_NM_PATH, REPORT_PAGE_NUM, DEL_MK " +
					 "From YCMT140 " +
					 "Where 1 = 2";

			// The select list fixes which columns the insert row can set.
			rs = stmt.executeQuery(tmpSql);

			rs.moveToInsertRow();
			rs.updateString("JOB_SEQ_NO", id);
			rs.updateString("REPORT_SEQ_NO", seqNo);
			rs.updateString("REPORT_FILE_NM", rptFileName);
			rs.updateString("REPORT_NM_PATH", reportPath);
			rs.updateInt("REPORT_PAGE_NUM", rptPageCount);
			// Every new row starts with delete mark N.
			rs.updateString("DEL_MK", "N");
			rs.insertRow();

			tmpSql = "Select JOB_SEQ_NO, REPORT_SEQ_NO, PR_DATE_TIME, PR_STAFF_CD, PRINTER_NM, PR_COPY, PR_START_PAGE_NUM, PR_END_PAGE_NUM " +
					 "From YCMT141 " +
					 "Where 1 = 2";

			// Re-executing the same Statement closes the YCMT140 result set, so rs now refers only
			// to the YCMT141 one.
			rs = stmt.executeQuery(tmpSql);

			rs.moveToInsertRow();
			rs.updateString("JOB_SEQ_NO", id);
			rs.updateString("REPORT_SEQ_NO", seqNo);
			rs.updateString("PR_STAFF_CD", getUSER_ID(id));
			// Date and time are concatenated with no separator. Printer, copy and page-range
			// columns are not set by this insert.
			rs.updateString("PR_DATE_TIME", Rptutil.getNowCDate() + Rptutil.getNowTime());
			rs.insertRow();
		}
		catch(SQLException err){
			// Only the text of the original exception is carried over, plus its state, message and
			// vendor code.
			throw new SQLException(className + ".rptLog " +  "SQLException: \r\n" + err.toString() +
						   "\r\n" + "SQLState: " + err.getSQLState() +
						   "\r\n" + "Message: " + err.getMessage() +
						   "\r\n" + "Vendor: " + err.getErrorCode());

		}
		catch(Exception err){
			throw new Exception(className + ".rptLog Exception: \r\n" + err.toString());
		}
		finally  {

			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

    /**
     * Returns EXEC_STAFF_CD of the first YCMT110 row for the job, or null if that column is null.
     * With no row it falls back to the id cut to 9 characters: "ABCDEFGHIJKL" gives "ABCDEFGHI"
     * and "U01" stays "U01".
     */
    public String getUSER_ID(String id) throws Exception {

	 String 	 	tmpSql = "";
	 PreparedStatement 	stmt = null;
	 ResultSet 		rs = null;

		try {

			tmpSql = "Select EXEC_STAFF_CD " +
					 "From YCMT110 " +
					 "Where JOB_SEQ_NO	=	? " ;

			stmt = conn.prepareStatement(tmpSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, id);
			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getString("EXEC_STAFF_CD");
			}
			else {
				return (id.length() > 9) ?id.substring(0, 9) : id;
			}
		}
		catch(Exception err){
			throw new Exception(className + ".getUSER_ID() Exception: \r\n" + err.toString());
		}
		finally  {

			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

    public int getREPORT_SEQ_NO(String id) throws Exception {

	 String 	 	tmpSql = "";
	 PreparedStatement 	stmt = null;
	 ResultSet 		rs = null;

		try {

			tmpSql = "Select REPORT_SEQ_NO " +
					 "From YCMT140 " +
					 "Where JOB_SEQ_NO	=	? " +
					 "Order By REPORT_SEQ_NO DESC";

			stmt = conn.prepareStatement(tmpSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, id);
			rs = stmt.executeQuery();

			// Rows are read in descending order and only the first one is used, plus one; a job
			// with no YCMT140 rows gets 1.
			if (rs.next()) {
				// For existing numbers 1, 2 and 3, the first row read is 3, so this returns 4.
				return rs.getInt("REPORT_SEQ_NO") + 1;
			}
			else {
				return 1;
			}
		}
		catch(Exception err){
			throw new Exception(className + ".getREPORT_SEQ_NO() Exception: \r\n" + err.toString());
		}
		finally  {

			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

    /**
     * Returns false and does nothing else when no command is found. Otherwise it logs the report
     * under usrid as the job id and redirects the top window. For example, sys_cd "AB", usrid
     * "U01" and file "r.pdf" give the logged name "ABU01r.pdf". A non-numeric pageCount makes
     * parseInt throw after the file has already been moved.
     */
    public boolean checkStatus(Writer out, String pageCount, String sys_cd, String usrid, Report.ReportDTO dto, String ipAddr, String reportId) throws Exception{
    	String cmdStr = checkStatus(ipAddr, reportId);
    	
    	if(cmdStr.equals("")) return false;
    	
    	String fileName = sys_cd+ usrid + dto.getRptFileName();
    	
		//將PDF正常檔搬至work目錄
		Rptutil.moveRptToWork(dto, true);
		// The move comes first so that the file size is read at the work path.
		rptLog(usrid, fileName, dto.getRptWorkPath(), reportId, Integer.parseInt(pageCount), Rptutil.getRptFileSize(dto.getRptWorkPath()), 0, 0);
		// Each query value is URL-encoded with the one-argument encode, which uses the platform
		// default charset.
		out.write("<script>top.location.href	=	'/ycm/ap/ycm530r_03v1.jsp?CMD="+URLEncoder.encode(cmdStr) + "&PAGE_COUNTS="+URLEncoder.encode(String.valueOf(pageCount))+"&REPORT_TYPE=BATCHREAL&REPORT_NM_PATH="+URLEncoder.encode(fileName) +"'</script>");
		return true;
    }
    
	/**
	 * Returns PR_CTRL_CMD of the first JUTT012 row matching IP and report name, or "" when there
	 * is no row or the column is null. Unlike the other methods, it rethrows exceptions unchanged.
	 */
	private String checkStatus(String ipAddr, String reportId) throws Exception {
		String tmpSql = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String cmdStr="";
		
		try {
			tmpSql =
					"SELECT PR_CTRL_CMD " +
					"FROM JUTT012 " +
					"WHERE IP_ADDR	=	? AND " +
					"REPORT_NM	=	? ";

			stmt = conn.prepareStatement(tmpSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, ipAddr);
			stmt.setString(2, reportId);
			rs = stmt.executeQuery();
			if(rs.next()){
				if(rs.getString("PR_CTRL_CMD") == null) return "";
				cmdStr = rs.getString("PR_CTRL_CMD");
				return cmdStr;
			}
		}
		catch (Exception err) {
			throw err;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
		// Reached only when no row matched.
		return "";
	}
}
