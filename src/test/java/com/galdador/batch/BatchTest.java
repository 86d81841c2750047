/*
 * Tests the batch side: a db.conf with sections read through DBManager4ap, job startup that loads
 * config files, parameters and a log file, and the parameter, log and logger helpers. Setup writes
 * conf files into the working folder, points ycm.work.path at a fresh work folder, and fills an
 * in-memory H2 database with one job, S1, running program P1. sql and one reach that database
 * directly to set and read rows. All tests share this data.
 */
package com.galdador.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.util.Hashtable;

import org.apache.commons.io.FileUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galdador.apps.APConfig;
import com.galdador.apps.APData;
import com.galdador.db.db2.Db2DBAccess;
import com.galdador.db.oracle.OraDBAccess;
import com.galdador.util.BlowfishCipher;

import gov.fdc.library.exception.LTSDefineException;

/** Runs in target/batch (a surefire execution of its own), the batch program's working folder. */
public class BatchTest {

	/**
	 * Uses the same schema script as TestDB, but in a separate in-memory database named batch;
	 * DB_CLOSE_DELAY=-1 keeps it alive after its connections close.
	 */
	private static final String URL = "jdbc:h2:mem:batch;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:/schema.sql'";
	private static final JdbcDataSource DS = new JdbcDataSource();
	private static File work;

	@BeforeClass
	public static void setUp() throws Exception {
		// Each section gives the provider, driver and URL, plus a user and password encrypted with
		// BlowfishCipher; they must come out as batch and secret to match the DS login.
		String section = "DBProvider=%s\nClassName=org.h2.Driver\nURL=%s\nUser=" + BlowfishCipher.encryptString("batch")
				+ "\nPassword=" + BlowfishCipher.encryptString("secret") + "\n";
		// [DEFAULT] is ORACLE and [OTHER] is DB2, both on the same H2 URL, so only the access
		// class chosen differs.
		FileUtils.writeStringToFile(new File("conf/db.conf"), "Version=1\n[DEFAULT]\n" + String.format(section, "ORACLE", URL)
				+ "[OTHER]\n" + String.format(section, "DB2", URL), "UTF-8");
		FileUtils.writeStringToFile(new File("conf/env.conf"), "PageSize=5\n", "UTF-8");
		FileUtils.writeStringToFile(new File("conf/apdata.conf"), "Batch=yes\n", "UTF-8");
		FileUtils.writeStringToFile(new File("conf/log4j.conf"), "log4j.logger.ELTAP=INFO, R\n"
				+ "log4j.appender.R=org.apache.log4j.FileAppender\nlog4j.appender.R.File=unused.log\n"
				+ "log4j.appender.R.layout=org.apache.log4j.SimpleLayout\n", "UTF-8");
		work = new File("work").getAbsoluteFile();
		FileUtils.deleteDirectory(work);
		// Job logs go under this folder; the expected path org1/ycm/batchlog matches ORG1 from
		// USER_INFO and YCM from job J1, in lower case.
		System.setProperty("ycm.work.path", work.getPath());
		DS.setURL(URL);
		DS.setUser("batch");
		DS.setPassword("secret");
		DBManager4ap.setINIFile("conf/db.conf");
		// S1 runs job J1. YCMT120 holds P1's two name/value parameters, YCMT130 holds the coded
		// parameter D, whose label comes from YCMT030, and YBDPRG and YPMT030 give P1's name and
		// version date for the log header.
		sql("INSERT INTO YCMT010 (JOB_CD, SYS_CD) VALUES ('J1', 'YCM')",
			"INSERT INTO YCMT110 (JOB_SEQ_NO, JOB_CD, USER_INFO) VALUES ('S1', 'J1', 'orgid=ORG1&&user=')",
			"INSERT INTO YCMT120 (JOB_SEQ_NO, PROG_CD, PARA_NM, PARA_CNTNT) VALUES ('S1', 'P1', 'DATE', '1150101')",
			"INSERT INTO YCMT120 (JOB_SEQ_NO, PROG_CD, PARA_NM, PARA_CNTNT) VALUES ('S1', 'P1', 'ORG', 'A')",
			"INSERT INTO YCMT030 (PROG_CD, PARA_CD, PARA_NM) VALUES ('P1', 'D', '日期')",
			"INSERT INTO YCMT130 (JOB_SEQ_NO, PROG_CD, PARA_CD, PARA_CNTNT) VALUES ('S1', 'P1', 'D', '1150101')",
			"INSERT INTO YBDPRG (PRG_CD, PRG_NM) VALUES ('P1', '月報')",
			"INSERT INTO YPMT030 (FUNC_CD, VER_UPDATE_DATE) VALUES ('P1', '20260101')");
	}

	private static void sql(String... statements) throws Exception {
		// The connection closes after the statements, but the in-memory database keeps the rows
		// because of DB_CLOSE_DELAY.
		try (Connection con = DS.getConnection()) {
			for (String s : statements) {
				con.createStatement().execute(s);
			}
		}
	}

	private static String one(String query) throws Exception {
		try (Connection con = DS.getConnection()) {
			java.sql.ResultSet rs = con.createStatement().executeQuery(query);
			// Returns null when the query finds no row, otherwise the first column of the first
			// row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@After
	public void tearDown() {
		// Only one test sets this flag; clearing it keeps the other tests from depending on the
		// order they run in.
		System.clearProperty("batchjob.enable_ycm");
	}

	@Test
	public void dbManager4apOpensTheSections() throws Exception {
		DBManager4ap.setINIFile("conf/db.conf");
		Connection con = DBManager4ap.getConnection();
		assertTrue(DBManager4ap.getDBAccess(con) instanceof OraDBAccess);
		con.close();
		con = DBManager4ap.getConnection("OTHER");
		assertTrue(DBManager4ap.getDBAccess(con) instanceof Db2DBAccess);
		con.close();
		try {
			DBManager4ap.getConnection("NONE");
			fail();
		} catch (Exception e) {
			// An unknown section name fails with a message that contains "read nothing".
			assertTrue(e.getMessage(), e.getMessage().contains("read nothing"));
		}
	}

	/**
	 * A job that does nothing; constructing it runs AbstractJob's setup for sequence S1 and
	 * program P1.
	 */
	private static class Job extends AbstractJob {
		Job() {
			super("S1", "P1");
		}

		public int doJob() {
			return 0;
		}
	}

	@Test
	public void abstractJobLoadsItsConfigParametersAndLog() throws Exception {
		// Construction alone loads env.conf, apdata.conf, the parameters and the log, as the
		// assertions below show.
		Job job = new Job();
		assertEquals("5", APConfig.getProperty("PageSize"));
		assertEquals("yes", APData.getProperty("Batch"));
		Hashtable params = job.getProgParameter();
		assertEquals("1150101", params.get("DATE"));
		assertEquals("A", params.get("ORG"));
		// Only the two YCMT120 rows count; the coded YCMT130 entry appears in the log header
		// instead.
		assertEquals(2, params.size());
		YCMProgLog log = job.getProgLogObject();
		File file = new File(work, "org1/ycm/batchlog/S1.log");
		// By this point the log file's path is stored in YCMT110 and in P1's YCMT120 rows.
		assertEquals(file.getPath(), one("SELECT JOB_RSLT FROM YCMT110 WHERE JOB_SEQ_NO = 'S1'"));
		assertEquals(file.getPath(), one("SELECT DISTINCT PROG_EXEC_RSLT_EXPL FROM YCMT120 WHERE JOB_SEQ_NO = 'S1' AND PROG_CD = 'P1'"));
		log.writeProgExecData(3, "完成");
		// writeProgExecData stores result code 3 in YCMT110 and appends the result and the message
		// to the file.
		assertEquals("3", one("SELECT EXEC_RSLT FROM YCMT110 WHERE JOB_SEQ_NO = 'S1'"));
		// The header gives the job, program code, name and version date, then each coded parameter
		// as code/label: value, then the run's result and message.
		assertEquals("工作序號：S1\n*************************************************\n程式代號：P1\n程式名稱：月報\n"
				+ "版本日期：20260101\n*************************************************\n\n輸入參數：\nD/日期：1150101\n\n"
				+ "執行過程：\n執行結果：3\n執行訊息：完成\n", FileUtils.readFileToString(file, "UTF-8"));
	}

	@Test
	public void ycmProgParameterReadsNamesAndContents() throws Exception {
		YCMProgParameter parameter = new YCMProgParameter("S1", "P1");
		parameter.getProgParameter();
		// count, name and content are filled by getProgParameter, with DATE at index 0 and ORG at
		// index 1.
		assertEquals(2, parameter.count);
		assertEquals("DATE=1150101", parameter.name[0] + "=" + parameter.content[0]);
		assertEquals("ORG=A", parameter.name[1] + "=" + parameter.content[1]);
	}

	@Test
	public void ycmProgLogFailsOnTheDatabaseOnlyWhenEnabled() throws Exception {
		// With the flag on, a log whose data sources have none of the tables throws
		// LTSDefineException, but the line has already been written to S2.log in the working
		// folder.
		System.setProperty("batchjob.enable_ycm", "true");
		JdbcDataSource empty = new JdbcDataSource();
		empty.setURL("jdbc:h2:mem:empty");
		YCMProgLog log = new YCMProgLog("S2", "P1", empty, empty);
		try {
			log.writeLog("line");
			fail();
		} catch (LTSDefineException e) {
			String text = FileUtils.readFileToString(new File("S2.log"), "UTF-8");
			assertTrue(text, text.endsWith("line\n"));
		}
	}

	@Test
	public void log4apWritesToTheGivenFile() throws Exception {
		File file = new File("logs/ap.log").getAbsoluteFile();
		// The file is deleted first so the content check sees only this test's line.
		FileUtils.deleteQuietly(file);
		Log4ap.init(file.getPath());
		Log4ap.getLogger().info("batch started");
		assertEquals("INFO - batch started\n", FileUtils.readFileToString(file, "UTF-8"));
	}
}
