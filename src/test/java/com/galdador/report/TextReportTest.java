/*
 * Checks the fixed-width text reports that Report writes in batch mode from layouts in conf/abc,
 * against an in-memory H2 table of eight rows. Each run records its output file in YCMT140 under
 * the job number, and rpt reads that file back for exact comparison. The tests cover layout SQL,
 * named values, value lists, RptFile rows, groups, sub-reports, page ranges, GenReport,
 * GenBarCodeReport and batchRealTxtMode. All tests share one connection, closed after the class,
 * and several layouts are rewritten by name.
 */
package com.galdador.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Batch text reports; runs in target/batch, where ./conf/abc/ holds the layouts. */
public class TextReportTest {

	static Connection conn;
	private static File out;

	/** [REPORT] with the keys every layout needs, the given KEY=VALUE lines taking the place of the defaults. */
	static String report(String... keys) {
		// Given lines come first. Each default is added only if no line yet begins with its KEY=,
		// so LINE=12 replaces the default LINE=8.
		StringBuilder sb = new StringBuilder("[REPORT]\n" + String.join("\n", keys) + "\n");
		for (String line : "LINE=8,PAPERSIZE=A4,ROWSIZE=40,PAGERANGE=,FILLLINE=N,JUMP=N,GROUPFIELD=,GROUPJUMP=,GROUPPAGERESET=N,GROUPSERNORESET=N".split(",")) {
			if (!sb.toString().contains("\n" + line.substring(0, line.indexOf('=') + 1))) {
				sb.append(line).append('\n');
			}
		}
		return sb.toString();
	}

	static void cnf(String name, String text) throws Exception {
		FileUtils.writeStringToFile(new File("conf/abc/" + name + ".cnf"), text, "UTF-8");
	}

	/**
	 * Fn=NAME,width[,L|R] pads or cuts a field: ID in 3 gives "R1 ", NAME left in 4 gives "n1  ",
	 * and AMT right in 6 gives "    10". With LINE=8, a page holds the head, six rows and the
	 * foot.
	 */
	static final String LIST = report("SQL=SELECT ID, NAME, AMT FROM T_RPT", "COUNTCOLUMN=AMT", "COLUMNNAME=ID,NAME,AMT")
			+ "[HEAD]\nLINE=1\nHEAD1=<F4> <F5>/<F6>\n[BODY]\nLINE=1\nLINESTR=\nBODY1=<F7> <F1>|<F2>|<F3>\n"
			+ "[FOOT]\nLINE=1\nFOOT1=page <F8>\n[LASTFOOT]\nLINE=1\nLASTFOOT1=total <F9>\n"
			+ "[FIELD]\nCOUNT=9\nF1=ID,3\nF2=NAME,4,L\nF3=AMT,6,R\nF4=TITLE\nF5=_PAGE_\nF6=_TOTALPAGE_\nF7=_ROWNO_,2,R\nF8=PC_AMT\nF9=TC_AMT\n";

	@BeforeClass
	public static void setUp() throws Exception {
		out = new File("reports").getAbsoluteFile();
		FileUtils.deleteDirectory(out);
		System.setProperty("ycm.report.output.path", out.getPath());
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:rpt;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:/schema.sql'");
		conn = ds.getConnection();
		conn.createStatement().execute("CREATE TABLE T_RPT (ID VARCHAR2(5), DEPT VARCHAR2(5), TEAM VARCHAR2(5), NAME VARCHAR2(20), AMT NUMBER(8))");
		for (int i = 1; i <= 8; i++) {
			// AMT is 10 times the row number. DEPT is D1 for R1 to R5 and D2 after; TEAM is T1 for
			// R1 to R3 and T2 after.
			conn.createStatement().execute("INSERT INTO T_RPT VALUES ('R" + i + "', 'D" + (i <= 5 ? 1 : 2) + "', 'T" + (i <= 3 ? 1 : 2)
					+ "', 'n" + i + "', " + (10 * i) + ")");
		}
		cnf("ABCLIST", LIST);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		conn.close();
	}

	/**
	 * Joins the first column of every row, each followed by ';'. rpt cuts that last ';' off, so it
	 * expects a single YCMT140 row for the job.
	 */
	private static String query(String sql) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery(sql);
		StringBuilder sb = new StringBuilder();
		while (rs.next()) {
			sb.append(rs.getString(1)).append(';');
		}
		return sb.toString();
	}

	private static Report listReport(String job) throws Exception {
		Report report = new Report(conn, job, "P1", "ORG", "ABCLIST", "清單", Report.batchTxtMode);
		Hashtable vars = new Hashtable();
		vars.put("TITLE", "清單");
		report.setDynamicVariable(vars);
		return report;
	}

	private static String rpt(String job) throws Exception {
		String path = query("SELECT REPORT_NM_PATH FROM YCMT140 WHERE JOB_SEQ_NO = '" + job + "'");
		return FileUtils.readFileToString(new File(path.substring(0, path.length() - 1)), "UTF-8");
	}

	@Test
	public void reportFromTheLayoutSql() throws Exception {
		assertEquals(2, listReport("J1").genReport("AMT > 0 ORDER BY ID"));
		// Pages are split by a form feed. Page 1's PC_AMT is 10+20+30+40+50+60 = 210.0, and on the
		// last page the LASTFOOT line with TC_AMT 360.0 replaces the foot.
		assertEquals("清單 1/2\r\n 1 R1 |n1  |    10\r\n 2 R2 |n2  |    20\r\n 3 R3 |n3  |    30\r\n 4 R4 |n4  |    40\r\n"
				+ " 5 R5 |n5  |    50\r\n 6 R6 |n6  |    60\r\npage 210.0\r\n\f清單 2/2\r\n 7 R7 |n7  |    70\r\n"
				+ " 8 R8 |n8  |    80\r\ntotal 360.0\r\n", rpt("J1"));
		// The YCMT140 row holds the page count, the report name, DEL_MK N and the layout name, and
		// PAPER_SIZE holds the file's UTF-8 byte length.
		assertEquals("2|清單|N|ABCLIST|" + rpt("J1").getBytes("UTF-8").length + ";", query("SELECT REPORT_PAGE_NUM || '|' || REPORT_FILE_NM"
				+ " || '|' || DEL_MK || '|' || REPORT_CD || '|' || PAPER_SIZE FROM YCMT140 WHERE JOB_SEQ_NO = 'J1'"));
	}

	@Test
	public void namedValuesListsAndEmptyResults() throws Exception {
		cnf("ABCNAMED", LIST.replace("FROM T_RPT", "FROM T_RPT WHERE NAME = 'n3' AND ID = '<key>'"));
		Report named = new Report(conn, "J2", "P1", "ORG", "ABCNAMED", "named", Report.batchTxtMode);
		// The named value key fills <key> with R3.
		assertEquals(1, named.genReport(new String[] {"key"}, new String[] {"R3"}, ""));
		assertTrue(rpt("J2").contains(" 1 R3 |n3  |    30\r\ntotal 30.0"));

		// Six flat values make two rows of three, totalling 5+7 = 12.0.
		List rows = new Vector(Arrays.asList("X1", "甲", "5", "X2", "乙", "7"));
		assertEquals(1, listReport("J3").genReport(rows));
		assertTrue(rpt("J3"), rpt("J3").contains(" 1 X1 |甲   |     5\r\n 2 X2 |乙   |     7\r\ntotal 12.0\r\n"));

		RptFile file = new RptFile();
		file.add("F1");
		file.add("丙");
		file.add(9);
		assertEquals(1, listReport("J4").genReport(file));
		assertTrue(rpt("J4").contains(" 1 F1 |丙   |     9\r\n"));

		assertEquals(1, listReport("J5").genSQLReport("SELECT ID, NAME, AMT FROM T_RPT WHERE ID = 'R8'"));
		assertTrue(rpt("J5").contains(" 1 R8 |n8  |    80\r\n"));
		cnf("ABCZERO", LIST.replace("[BODY]\nLINE=1\nLINESTR=\nBODY1=<F7> <F1>|<F2>|<F3>\n", "[BODY]\nLINE=0\nLINESTR=\n"));
		// With a zero-line body no rows print, yet the count is still 2 pages and the final total
		// is still 360.0.
		assertEquals(2, new Report(conn, "J8", "P1", "ORG", "ABCZERO", "zero", Report.batchTxtMode).genSQLReport("SELECT ID, NAME, AMT FROM T_RPT"));
		assertTrue(rpt("J8"), rpt("J8").endsWith("total 360.0\r\n"));

		// No matching rows, or an empty list, answers 0.
		assertEquals(0, listReport("J6").genReport("AMT < 0"));
		assertEquals(0, listReport("J7").genReport(new Vector()));
	}

	/**
	 * GROUPFIELD lists DEPT then TEAM. In the output, group 1 is TEAM with C1_AMT and group 2 is
	 * DEPT with C2_AMT, so team totals print before each dept total.
	 */
	static final String GROUPED = report("SQL=SELECT ID, DEPT, TEAM, NAME, AMT FROM T_RPT", "COUNTCOLUMN=AMT",
			"GROUPFIELD=DEPT,TEAM", "GROUPJUMP=DEPT", "GROUPPAGERESET=Y", "LINE=12")
			+ "[HEAD]\nLINE=1\nHEAD1=dept <F1> page <F5>\n[BODY]\nLINE=1\nLINESTR=\nBODY1=<F6> <F1> <F2> <F3> <F4>\n"
			+ "[GROUPBODY1]\nLINE=1\nGROUPBODY1=  team <F2> <F7> rows <F10>\n[GROUPBODY2]\nLINE=1\nGROUPBODY1=  dept <F1> <F8>\n"
			+ "[FOOT]\nLINE=1\nFOOT1=page <F9>\n[LASTFOOT]\nLINE=1\nLASTFOOT1=total <F11>\n"
			+ "[FIELD]\nCOUNT=11\nF1=DEPT\nF2=TEAM\nF3=ID\nF4=AMT\nF5=_PAGE_\nF6=_ROWNO_\nF7=C1_AMT\nF8=C2_AMT\nF9=PC_AMT\n"
			+ "F10=_COUNT_GROUP_1\nF11=TC_AMT\n";

	@Test
	public void groupsWithJumpsAndTotals() throws Exception {
		cnf("ABCGRP", GROUPED);
		Report report = new Report(conn, "G1", "P1", "ORG", "ABCGRP", "grp", Report.batchTxtMode);
		assertEquals(2, report.genReport("1=1 ORDER BY ID"));
		assertEquals(Arrays.asList("1", "1"), report.getGroupPageNumber());
		// GROUPJUMP=DEPT starts a page per department and GROUPPAGERESET=Y restarts the numbering,
		// hence page 1 twice. A group value prints only when it changes, and team T2 splits at the
		// department change: R4 and R5 total 90.0, R6 to R8 total 210.0.
		assertEquals("dept D1 page 1\r\n1 D1 T1 R1 10\r\n2   R2 20\r\n3   R3 30\r\n  team T1 60.0 rows 3\r\n"
				+ "4  T2 R4 40\r\n5   R5 50\r\n  team T2 90.0 rows 2\r\n  dept D1 150.0\r\npage 150.0\r\n\f"
				+ "dept D2 page 1\r\n6 D2 T2 R6 60\r\n7   R7 70\r\n8   R8 80\r\n  team T2 210.0 rows 3\r\n"
				+ "  dept D2 210.0\r\ntotal 360.0\r\n", rpt("G1"));
	}

	@Test
	public void subReportsUnderEachRowAndPageRange() throws Exception {
		cnf("ABCMAIN", report("SQL=SELECT DISTINCT DEPT FROM T_RPT", "SUBREPORT=ABCSUB", "SUBREPORTKEY=dept", "LINE=30")
				+ "[HEAD]\nLINE=1\nHEAD1=main\n[BODY]\nLINE=1\nLINESTR=\nBODY1=dept <F1>\n[FOOT]\nLINE=1\nFOOT1=end\n"
				+ "[FIELD]\nCOUNT=1\nF1=DEPT\n");
		// <DEPT> is filled from each main row's DEPT, so the sub-report prints its own head, rows
		// and TC_AMT foot under that row. The NOTE group over an all-null column, with a zero-line
		// group body, adds no lines.
		cnf("ABCSUB", report("SQL=SELECT ID, AMT, CAST(NULL AS VARCHAR2(1)) NOTE FROM T_RPT WHERE DEPT = '<DEPT>' AND NAME LIKE 'n%' ORDER BY ID",
				"COUNTCOLUMN=AMT", "GROUPFIELD=NOTE") + "[GROUPBODY1]\nLINE=0\n"
				+ "[HEAD]\nLINE=1\nHEAD1=  ids\n[BODY]\nLINE=1\nLINESTR=\nBODY1=  <F1>\n[FOOT]\nLINE=1\nFOOT1=  sum <F2>\n"
				+ "[FIELD]\nCOUNT=3\nF1=ID\nF2=TC_AMT\nF3=_GROUP_NOTE\n");
		assertEquals(1, new Report(conn, "S1", "P1", "ORG", "ABCMAIN", "sub", Report.batchTxtMode).genReport("1=1 ORDER BY DEPT"));
		assertEquals("main\r\ndept D1\r\n  ids\r\n  R1\r\n  R2\r\n  R3\r\n  R4\r\n  R5\r\n  sum 150.0\r\n"
				+ "dept D2\r\n  ids\r\n  R6\r\n  R7\r\n  R8\r\n  sum 210.0\r\nend\r\n", rpt("S1"));

		cnf("ABCRANGE", LIST.replace("PAGERANGE=", "PAGERANGE=2-2"));
		assertEquals(1, new Report(conn, "S2", "P1", "ORG", "ABCRANGE", "range", Report.batchTxtMode).genReport("1=1 ORDER BY ID"));
		// PAGERANGE=2-2 writes page 2 only. TITLE is not set here, so the head starts with a
		// space, and the total still counts all eight rows.
		assertEquals(" 2/2\r\n 7 R7 |n7  |    70\r\n 8 R8 |n8  |    80\r\ntotal 360.0\r\n", rpt("S2"));
	}

	@Test
	public void fileRowsKeepLineBreaksAndMove() throws Exception {
		new RptFile().delete();
		RptFile other = new RptFile();
		RptFile file = new RptFile();
		other.add("other");
		other.close();
		file.add("a\r\nb");
		file.add(1);
		file.add("c");
		file.add(2);
		file.close();
		file.startReadr();
		// SelectResult reads the file's four values as rows of the two named columns, giving two
		// rows. The value with a CRLF comes back whole, and the other file's row is not among
		// them.
		SelectResult rows = new SelectResult(file, new String[] {"TEXT", "NO"});
		assertTrue(rows.next());
		assertEquals("a\r\nb", rows.getString("TEXT"));
		assertEquals(1, rows.getInt("NO"));
		assertTrue(rows.next());
		assertTrue(rows.isLast());
		// move(0) returns to the first row; after last(), next() answers false.
		rows.move(0);
		assertEquals("a\r\nb", rows.getString("TEXT"));
		rows.last();
		assertEquals("c", rows.getString("TEXT"));
		assertTrue(!rows.next());
		file.closeReader();
	}

	@Test
	public void genReportDirectlyAndTheTotalsHook() throws Exception {
		// GenReport takes a layout path and an output path directly, and rpt.staticHt supplies
		// fields such as TITLE.
		GenReport direct = new GenReport(conn, "conf/abc/ABCLIST.cnf", "reports/direct.rpt");
		direct.rpt.staticHt.put("TITLE", "direct");
		direct.report("ID = 'R2'");
		assertEquals(1, direct.rpt.newPageCount);
		assertEquals("direct 1/1\r\n 1 R2 |n2  |    20\r\ntotal 20.0\r\n", FileUtils.readFileToString(new File("reports/direct.rpt"), "UTF-8"));

		cnf("ABCHOOK", report("SQL=SELECT DEPT, TEAM, ID, AMT AS T4 FROM T_RPT", "COUNTCOLUMN=T4", "GROUPFIELD=DEPT,TEAM,ID", "LINE=20")
				+ "[GROUPBODY1]\nLINE=0\n[GROUPBODY2]\nLINE=0\n[GROUPBODY3]\nLINE=0\n"
				+ "[HEAD]\nLINE=0\n[BODY]\nLINE=1\nLINESTR=\nBODY1=<F3>\n[FOOT]\nLINE=1\nFOOT1=<F1> <F2>\n"
				+ "[FIELD]\nCOUNT=3\nF1=TC_T4\nF2=TC_T5\nF3=ID\n");
		Report hooked = new Report(conn, "H1", "P1", "ORG", "ABCHOOK", "hook", Report.batchTxtMode);
		hooked.setInvoke("com.galdador.report.ReportTest", "testExtern1_10");
		assertEquals(1, hooked.genReport());
		// With the named method set, the footer shows TC_T5 as 3600.0 although the SQL selects no
		// such column, beside the plain TC_T4 total of 360.0.
		assertTrue(rpt("H1"), rpt("H1").endsWith("R8\r\n360.0 3600.0\r\n"));
	}

	@Test
	public void realTextModeSendsTheBrowserToThePrinterOrFallsBackToBatch() throws Exception {
		// JUTT012 pairs this IP address and layout with a print command.
		conn.createStatement().execute("INSERT INTO JUTT012 (IP_ADDR, REPORT_NM, PR_CTRL_CMD) VALUES ('127.0.0.1', 'ABCLIST', 'lp -d p1')");
		for (int run = 1; run <= 3; run++) {
			StringWriter out = new StringWriter();
			Report real = new Report(out, "127.0.0.1", conn, "RT", "ABCLIST", "清單", Report.batchRealTxtMode);
			assertEquals(2, real.genReport("1=1 ORDER BY ID"));
			// The writer gets a redirect script carrying the URL-encoded command and the page
			// count 2.
			assertTrue(out.toString(), out.toString().startsWith("<script>top.location.href\t=\t'/ycm/ap/ycm530r_03v1.jsp?CMD=lp+-d+p1"
					+ "&PAGE_COUNTS=2&REPORT_TYPE=BATCHREAL&REPORT_NM_PATH=ABCRT"));
		}
		// Each run for the same job adds a YCMT140 row with the next sequence number and a YCMT141
		// row whose PR_STAFF_CD is the job.
		assertEquals("1;2;3;", query("SELECT REPORT_SEQ_NO FROM YCMT140 WHERE JOB_SEQ_NO = 'RT' ORDER BY REPORT_SEQ_NO"));
		assertEquals("RT;RT;RT;", query("SELECT PR_STAFF_CD FROM YCMT141 WHERE JOB_SEQ_NO = 'RT'"));
		String path = query("SELECT REPORT_NM_PATH FROM YCMT140 WHERE JOB_SEQ_NO = 'RT' AND REPORT_SEQ_NO = 2");
		assertTrue(FileUtils.readFileToString(new File(path.substring(0, path.length() - 1)), "UTF-8").startsWith(" 1/2\r\n"));

		StringWriter out = new StringWriter();
		// An address with no JUTT012 row gets an alert script, and the report is saved as in batch
		// mode.
		Report fallback = new Report(out, "127.0.0.2", conn, "RB", "ABCLIST", "清單", Report.batchRealTxtMode);
		assertEquals(2, fallback.genReport("1=1 ORDER BY ID"));
		assertEquals("<script>alert('列印資料已儲存完畢!!');top.close();</script>", out.toString());
		assertTrue(rpt("RB").startsWith(" 1/2\r\n"));
	}

	@Test
	public void barCodeReportWritesACode39ImagePerRow() throws Exception {
		cnf("ABCCODE", report("SQL=SELECT ID AS EMPLOYEEID FROM T_RPT WHERE ID = 'R1'")
				+ "[HEAD]\nLINE=0\n[BODY]\nLINE=1\nLINESTR=\nBODY1=<F1>\n[FOOT]\nLINE=0\n[FIELD]\nCOUNT=1\nF1=EMPLOYEEID\n");
		// The image is named after the row's EMPLOYEEID value, and deleting it first means the
		// read below sees this run's image.
		File image = new File("D:\\barcode\\R1.jpg");
		image.delete();
		new GenBarCodeReport(conn, "conf/abc/ABCCODE.cnf", "reports/code.rpt").report("");
		assertEquals("R1\r\n", FileUtils.readFileToString(new File("reports/code.rpt"), "UTF-8"));
		BufferedImage read = ImageIO.read(image);
		assertTrue(read.getWidth() > read.getHeight());
	}
}
