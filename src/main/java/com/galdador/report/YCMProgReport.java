/*
 * Records each generated report file as a row in table YCMT140 under a job sequence number, with
 * rows numbered per job. The constructor keeps the connection and identifiers. writeReportData
 * inserts one row and asks getREPORT_SEQ_NO for the next number. Errors in either public method
 * become an LTSDefineException only when the batchjob.enable_ycm setting is true; otherwise they
 * are logged at debug level and the call returns normally.
 */
package com.galdador.report;

import gov.fdc.framework.core.log.LoggerUtil;
import gov.fdc.library.env.ApEnv;
import gov.fdc.library.exception.LTSDefineException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class YCMProgReport {
	private static String className = "com.galdador.report.YCMProgReport";
	private Connection conn = null;
	private String jobSeqNo = "";
	private String progCd = "";

	public YCMProgReport(Connection conn, String jobSeqNo, String progCd) throws Exception {
		try {
			try {
				this.conn = conn;
				this.jobSeqNo = jobSeqNo;
				this.progCd = progCd;
			} catch (Exception err) {
				throw new Exception(className + ".ReportLog ()Exception: \r\n" + err.toString());
			}
		} catch (Exception e) {
			boolean enableFlag = false;
			// The flag is set only when the setting reads true, with case and surrounding spaces
			// ignored; a missing setting leaves it false.
			if (ApEnv.get("batchjob.enable_ycm") != null
					&& "true".equalsIgnoreCase(ApEnv.get("batchjob.enable_ycm").trim())) {
				enableFlag = true;
			}
			if (enableFlag) {
				throw new LTSDefineException(e);
			}
			LoggerUtil.debug(getClass()," batchJob.enable_ycm_flag is false, skip this process ...");
		}
	}

	/**
	 * Each argument fills one YCMT140 column, and DEL_MK is always written as N.
	 */
	public void writeReportData(String reportCd, String reportNamePath, String reportFileName, String reportSize,
			int reportPageNum, String reportRecvOrg) throws Exception {
		try {
			Statement stmt = null;
			ResultSet rs = null;

			try {
				// An updatable result set is required for moveToInsertRow.
				stmt = this.conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
				// The condition 1 = 2 matches no rows; the query only supplies the column layout
				// for the insert row.
				rs = stmt.executeQuery(
						"Select JOB_SEQ_NO, REPORT_SEQ_NO, REPORT_NM_PATH, REPORT_FILE_NM, REPORT_CD, PAPER_SIZE, REPORT_PAGE_NUM, RECV_ORG, DEL_MK From YCMT140 Where 1 = 2");
				rs.moveToInsertRow();
				rs.updateString("JOB_SEQ_NO", this.jobSeqNo);
				// Computed while the insert row is being built, from rows already stored for this
				// job.
				rs.updateString("REPORT_SEQ_NO", Integer.toString(getREPORT_SEQ_NO()));
				rs.updateString("REPORT_FILE_NM", reportFileName);
				rs.updateString("REPORT_NM_PATH", reportNamePath);
				rs.updateString("REPORT_CD", reportCd);
				rs.updateString("PAPER_SIZE", reportSize);

				rs.updateInt("REPORT_PAGE_NUM", reportPageNum);
				rs.updateString("RECV_ORG", reportRecvOrg);
				rs.updateString("DEL_MK", "N");
				rs.insertRow();
			} catch (SQLException err) {
				// Rewrapped with SQL state, message and vendor code added; the outer catch then
				// applies the enable flag.
				throw new SQLException(className + ".rptLog SQLException: \r\n" + err.toString()
						+ "\r\nSQLState: " + err.getSQLState() + "\r\nMessage: " + err.getMessage()
						+ "\r\nVendor: " + err.getErrorCode());
			} catch (Exception err) {
				throw new Exception(className + ".writeReportData Exception: \r\n" + err.toString());
			} finally {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
		} catch (Exception e) {
			boolean enableFlag = false;
			if (ApEnv.get("batchjob.enable_ycm") != null
					&& "true".equalsIgnoreCase(ApEnv.get("batchjob.enable_ycm").trim())) {
				enableFlag = true;
			}
			if (enableFlag) {
				throw new LTSDefineException(e);
			}
			LoggerUtil.debug(getClass()," batchJob.enable_ycm_flag is false, skip this process ...");
		}
	}

	/**
	 * Returns one more than the largest stored number for this job: with numbers 1, 2 and 3
	 * stored, the descending order reads 3 first and the result is 4.
	 */
	private int getREPORT_SEQ_NO() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String tmpSql = "Select REPORT_SEQ_NO From YCMT140 Where JOB_SEQ_NO	=	? "
					+ "Order By REPORT_SEQ_NO DESC";

			// Only the first row is read.
			stmt = this.conn.prepareStatement(tmpSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, this.jobSeqNo);
			rs = stmt.executeQuery();

			if (rs.next())
				return rs.getInt("REPORT_SEQ_NO") + 1;
		} catch (Exception err) {
			throw new Exception(className + ".getREPORT_SEQ_NO() Exception: \r\n" + err.toString());
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}

		// Reached only when the job has no rows yet, so a job's first report is numbered 1.
		return 1;
	}
}
