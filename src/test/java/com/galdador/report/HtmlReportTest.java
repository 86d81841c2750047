/*
 * Writes .cnf layouts under the web.realPath.root directory, fills an in-memory H2 table, and
 * checks the HTML that Report writes in online mode and that GenHTMLReport writes to a file.
 * report and cnf assemble and save layouts, and SECTIONS gives the shared head, body, foot and
 * field sections. pages strips the page template so that page markup can be compared exactly. All
 * tests use the table that setUp fills once per class, and later cnf calls overwrite layouts by
 * name.
 */
package com.galdador.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/** HTML reports, with online layouts under <web.realPath.root>/abc/ap/. */
public class HtmlReportTest {

	static Connection conn;

	/** [REPORT] with the keys every HTML layout needs, the given KEY=VALUE lines taking the place of the defaults. */
	static String report(String... keys) {
		// Given lines go first. Each default is appended only if no line yet begins with its KEY=,
		// checked as "\n" plus the key, so report("SIZE=40") drops the default SIZE=6.
		StringBuilder sb = new StringBuilder("[REPORT]\n" + String.join("\n", keys) + "\n");
		for (String line : ("HEADER=Title,FOOTER=,PORTRAIT=Y,LEFTMARGIN=,RIGHTMARGIN=5,TOPMARGIN=,BOTTOMMARGIN=,AUTOPRINT=N,SIZE=6,"
				+ "PAGERANGE=,FILLLINE=N,JUMP=Y,GROUPFIELD=,GROUPJUMP=,GROUPPAGERESET=N,GROUPSERNORESET=N").split(",")) {
			if (!sb.toString().contains("\n" + line.substring(0, line.indexOf('=') + 1))) {
				sb.append(line).append('\n');
			}
		}
		return sb.toString();
	}

	static File cnf(String name, String text) throws Exception {
		File file = new File(System.getProperty("web.realPath.root") + "/abc/ap/" + name + ".cnf");
		FileUtils.writeStringToFile(file, text, "UTF-8");
		return file;
	}

	/**
	 * Each <Fn> prints the field listed under [FIELD]. TITLE comes from the dynamic variables, and
	 * in the expected pages PC_AMT shows the page total and TC_AMT the grand total.
	 */
	static final String SECTIONS = "[HEAD]\nHEADERSIZE=1\nLINE=1\nHEAD1=<h1><F4> <F5></h1>\n"
			+ "[BODY]\nBODYSIZE=1\nLINE=1\nBODYLINESIZE=1\nLINESTR=<p>-</p>\nBODY1=<p><F6> <F1> <F2> <F3></p>\n"
			+ "[FOOT]\nFOOTSIZE=1\nLINE=1\nFOOT1=<p>page <F7></p>\n[LASTFOOT]\nLASTFOOTSIZE=1\nLINE=1\nLASTFOOT1=<p>total <F8></p>\n"
			+ "[FIELD]\nCOUNT=8\nF1=ID\nF2=NAME\nF3=AMT\nF4=TITLE\nF5=_PAGE_\nF6=_ROWNO_\nF7=PC_AMT\nF8=TC_AMT\n";

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("ycm.report.output.path", new File("target/html-reports").getAbsolutePath());
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, and the schema
		// script runs on connect.
		ds.setURL("jdbc:h2:mem:html;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:/schema.sql'");
		conn = ds.getConnection();
		conn.createStatement().execute("CREATE TABLE IF NOT EXISTS T_RPT (ID VARCHAR2(5), DEPT VARCHAR2(5), NAME VARCHAR2(20), AMT NUMBER(8))");
		conn.createStatement().execute("DELETE FROM T_RPT");
		for (int i = 1; i <= 6; i++) {
			// Rows R1 to R6 get AMT 10 to 60, with DEPT D1 for the first four rows and D2 for the
			// rest.
			conn.createStatement().execute("INSERT INTO T_RPT VALUES ('R" + i + "', 'D" + (i <= 4 ? 1 : 2) + "', 'n" + i + "', " + (10 * i) + ")");
		}
		cnf("ABCHTML", report("SQL=SELECT * FROM (SELECT ID, NAME, AMT FROM T_RPT WHERE ID <> '<SKIP>')", "COUNTCOLUMN=AMT", "COLUMNNAME=ID,NAME,AMT") + SECTIONS);
	}

	private static String pages(String html) {
		// Skips the six-character <body> tag plus the two characters after it, then removes all
		// CRLFs.
		return html.substring(html.indexOf("<body>") + 8).replace("\r\n", "");
	}

	/**
	 * With SIZE=6, page 1 holds four rows and totals 10+20+30+40 = 100.0. The last page shows the
	 * grand total, 210.0.
	 */
	static final String PAGE1 = "<div><h1>清單 1</h1><p>1 R1 n1 10</p><p>2 R2 n2 20</p><p>3 R3 n3 30</p><p>4 R4 n4 40</p>"
			+ "<p>page 100.0</p></div><br id=skip>";
	static final String PAGE2 = "<div><h1>清單 2</h1><p>5 R5 n5 50</p><p>6 R6 n6 60</p><p>total 210.0</p>";

	private static Report online(StringWriter out, String cnf) throws Exception {
		Report report = new Report(out, "127.0.0.1", conn, "W1", cnf, "html", Report.onlineHtmlMode);
		Hashtable vars = new Hashtable();
		vars.put("TITLE", "清單");
		report.setDynamicVariable(vars);
		return report;
	}

	@Test
	public void onlineReportsWriteTheTemplateAndPages() throws Exception {
		StringWriter out = new StringWriter();
		assertEquals(2, online(out, "ABCHTML").genReport("1=1 ORDER BY ID"));
		// The template reflects the [REPORT] keys: HEADER as the title, RIGHTMARGIN=5 beside 10mm
		// for the blank margins, PORTRAIT=Y, and AUTOPRINT=N.
		assertTrue(out.toString(), out.toString().startsWith("<html>") && out.toString().contains("<title>Title</title>")
				&& out.toString().contains("@page { margin: 10mm 5mm 10mm 10mm; }") && out.toString().contains("rptPortrait = true;")
				&& out.toString().contains("if (false) window.onload"));
		assertEquals(PAGE1 + PAGE2, pages(out.toString()));

		out = new StringWriter();
		// The name skip fills the <SKIP> placeholder with R6, so R6 drops out and the total
		// becomes 150.0.
		assertEquals(2, online(out, "ABCHTML").genReport(new String[] {"skip"}, new String[] {"R6"}, "1=1 ORDER BY ID"));
		assertTrue(pages(out.toString()).endsWith("<p>5 R5 n5 50</p><p>total 150.0</p>"));
		out = new StringWriter();
		// genSQLReport runs the given SQL in place of the layout's SQL.
		assertEquals(1, online(out, "ABCHTML").genSQLReport("SELECT ID, NAME, AMT FROM T_RPT WHERE ID = 'R2'"));
		assertTrue(pages(out.toString()).contains("<p>1 R2 n2 20</p><p>total 20.0</p>"));
		// No matching rows gives 0 pages.
		assertEquals(0, online(new StringWriter(), "ABCHTML").genReport("AMT < 0"));

		cnf("ABCRANGE", report("SQL=SELECT ID, NAME, AMT FROM T_RPT", "COUNTCOLUMN=AMT", "PAGERANGE=2") + SECTIONS);
		out = new StringWriter();
		// PAGERANGE=2 writes page 2 only, and the returned count is the number of pages written.
		assertEquals(1, online(out, "ABCRANGE").genReport("1=1 ORDER BY ID"));
		assertEquals(PAGE2, pages(out.toString()));
	}

	@Test
	public void onlineReportsFromListsAndFiles() throws Exception {
		StringWriter out = new StringWriter();
		// Without a connection, the rows come from a flat value list or an RptFile, filling F1 to
		// F3 in order.
		Report report = new Report(out, "ABCHTML", Report.onlineHtmlMode);
		assertEquals(1, report.genReport(new Vector(Arrays.asList("L1", "甲", "3"))));
		assertTrue(pages(out.toString()).contains("<p>1 L1 甲 3</p><p>total 3.0</p>"));

		RptFile file = new RptFile();
		file.add("F1");
		file.add("乙");
		file.add(4);
		out = new StringWriter();
		assertEquals(1, new Report(out, "ABCHTML", Report.onlineHtmlMode).genReport(file));
		assertTrue(pages(out.toString()).contains("<p>1 F1 乙 4</p>"));
		try {
			// An empty RptFile throws, whereas an empty query returns 0.
			new Report(out, "ABCHTML", Report.onlineHtmlMode).genReport(new RptFile());
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("無資料可供列印."));
		}
	}

	@Test
	public void genHtmlReportToAFileWithGroupsAndSubReports() throws Exception {
		cnf("ABCDEPT", report("SQL=SELECT DEPT, ID, AMT FROM T_RPT ORDER BY ID", "COUNTCOLUMN=AMT", "GROUPFIELD=DEPT",
				"SUBREPORT=ABCITEM", "SUBREPORTKEY=id", "JUMP=N", "SIZE=40")
				+ "[HEAD]\nHEADERSIZE=1\nLINE=1\nHEAD1=<h1>depts</h1>\n"
				+ "[BODY]\nBODYSIZE=1\nLINE=1\nBODYLINESIZE=1\nLINESTR=\nBODY1=<p><F1> <F2></p>\n"
				+ "[GROUPBODY1]\nGROUPBODYSIZE=1\nLINE=1\nGROUPBODY1=<p>dept <F1> <F3></p>\n"
				+ "[FOOT]\nFOOTSIZE=1\nLINE=1\nFOOT1=<p>end</p>\n[FIELD]\nCOUNT=3\nF1=DEPT\nF2=ID\nF3=C1_AMT\n");
		cnf("ABCITEM", report("SQL=SELECT NAME, CAST(NULL AS VARCHAR2(1)) NOTE FROM T_RPT WHERE ID = '<id>' AND NAME LIKE 'n%'", "GROUPFIELD=NOTE")
				+ "[GROUPBODY1]\nGROUPBODYSIZE=0\nLINE=0\n[PAGEBODY]\nPAGEBODYSIZE=0.5\nLINE=0\n"
				+ "[HEAD]\nHEADERSIZE=0\nLINE=0\n[BODY]\nBODYSIZE=1\nLINE=1\nBODYLINESIZE=1\nLINESTR=\nBODY1=<i><F1></i>\n"
				+ "[FOOT]\nFOOTSIZE=0\nLINE=0\n[FIELD]\nCOUNT=2\nF1=NAME\nF2=_GROUP_NOTE\n");
		File html = new File("target/html-reports/dept.htm");
		FileUtils.deleteQuietly(html);
		// Rewriting the layout with its own text yields the File whose path GenHTMLReport takes.
		GenHTMLReport report = new GenHTMLReport(conn, cnf("ABCDEPT", FileUtils.readFileToString(
				new File(System.getProperty("web.realPath.root") + "/abc/ap/ABCDEPT.cnf"), "UTF-8")).getPath(), html.getPath());
		report.report("");
		assertEquals(1, report.rpt.newPageCount);
		// DEPT prints only on a group's first row, and each group ends with its C1_AMT total (D1
		// 10+20+30+40 = 100.0, D2 110.0). Each row is followed by ABCITEM, run with that row's ID
		// for <id>.
		assertEquals("<h1>depts</h1><p>D1 R1</p><i>n1</i><p> R2</p><i>n2</i><p> R3</p><i>n3</i><p> R4</p><i>n4</i>"
				+ "<p>dept D1 100.0</p><p>D2 R5</p><i>n5</i><p> R6</p><i>n6</i><p>dept D2 110.0</p><p>end</p>",
				pages(FileUtils.readFileToString(html, "UTF-8")));
	}
}
