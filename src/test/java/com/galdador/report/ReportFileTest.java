/*
 * Checks GenReportFile against an H2 database reached through DBManager4ap. It writes HTML reports
 * under the ycm.report.output.path directory. Given a job number, it joins the report files listed
 * in YCMT130 into one file and removes those rows.
 */
package com.galdador.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.galdador.batch.DBManager4ap;

/** GenReportFile; runs in target/batch, with the layouts under <web.realPath.root>/abc/ap/. */
public class ReportFileTest {

	@Test
	public void htmlReportFilesAndMovedReports() throws Exception {
		File out = new File("reports-file").getAbsoluteFile();
		FileUtils.deleteDirectory(out);
		new File(out, "abc").mkdirs();
		System.setProperty("ycm.report.output.path", out.getPath());
		// DBManager4ap reads the REPORT section of this file to open the in-memory database, and
		// the schema script provides YBDPRG and YCMT130.
		FileUtils.writeStringToFile(new File("conf/report-db.conf"), "[REPORT]\nDBProvider=ORACLE\nClassName=org.h2.Driver\n"
				+ "URL=jdbc:h2:mem:file;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:/schema.sql'\nUser=\nPassword=\n", "UTF-8");
		DBManager4ap.setINIFile("conf/report-db.conf");
		Connection conn = DBManager4ap.getConnection("REPORT");
		conn.createStatement().execute("INSERT INTO YBDPRG (PRG_CD, PRG_NM) VALUES ('P1', '月報'), ('P2', '年報')");
		File layout = HtmlReportTest.cnf("ABCFILE", HtmlReportTest.report("SQL=SELECT PRG_CD, PRG_NM FROM YBDPRG")
				+ "[HEAD]\nHEADERSIZE=1\nLINE=1\nHEAD1=<h1>programs</h1>\n[BODY]\nBODYSIZE=1\nLINE=1\nBODYLINESIZE=1\nLINESTR=\n"
				+ "BODY1=<p><F1> <F2></p>\n[FOOT]\nFOOTSIZE=1\nLINE=1\nFOOT1=<p>end</p>\n[FIELD]\nCOUNT=2\nF1=PRG_CD\nF2=PRG_NM\n");

		GenReportFile file = new GenReportFile(conn, "programs", "ABCFILE");
		// genReport answers 0 after writing a report, and the page count is read separately.
		assertEquals(0, file.genReport("1=1 ORDER BY PRG_CD"));
		assertEquals(1, file.getPageCount());
		String html = FileUtils.readFileToString(new File(out, "abc/programs.htm"), "UTF-8");
		assertTrue(html, html.startsWith("<html>") && html.contains("<p>P1 月報</p>") && html.contains("<p>P2 年報</p>"));
		GenReportFile one = new GenReportFile(conn, "one");
		one.setcnfName("ABCFILE");
		// With the layout and output directories set by hand, one.htm is written straight into the
		// output directory.
		one.setcnfPath(layout.getParent());
		one.setrptPath(out.getPath());
		assertEquals(0, one.genSQLReport("SELECT PRG_CD, PRG_NM FROM YBDPRG WHERE PRG_CD = 'P2'"));
		assertTrue(new File(out, "one.htm").exists());
		// A query with no rows answers 1 and writes no file.
		assertEquals(1, new GenReportFile(conn, "none", "ABCFILE").genReport("PRG_CD = 'X'"));
		assertFalse(new File(out, "abc/none.htm").exists());

		File old = new File(out, "old");
		FileUtils.writeStringToFile(new File(old, "R1.rpt"), "report text", "UTF-8");
		FileUtils.writeStringToFile(new File(old, "R2.rpt"), ", second", "UTF-8");
		// REPORT_PATH ends with the separator and REPORT_FILE_NM has no extension, while the files
		// on disk carry .rpt.
		conn.createStatement().execute("INSERT INTO YCMT130 (JOB_SEQ_NO, REPORT_PATH, REPORT_FILE_NM) VALUES ('J9', '" + old + File.separator + "', 'R1'),"
				+ " ('J9', '" + old + File.separator + "', 'R2')");
		GenReportFile move = new GenReportFile(conn);
		move.setjobSeqNo("J9");
		move.setnew_filePath(out + File.separator + "moved" + File.separator);
		move.setnew_fileName("J9.rpt");
		assertTrue(move.getMoveReport());
		// R1's text comes before R2's, and the job's YCMT130 rows are deleted afterwards.
		assertEquals("report text, second", FileUtils.readFileToString(new File(out, "moved/J9.rpt"), "UTF-8"));
		ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM YCMT130 WHERE JOB_SEQ_NO = 'J9'");
		rs.next();
		assertEquals(0, rs.getInt(1));
		conn.close();
	}
}
