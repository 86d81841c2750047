/*
 * Checks the webapp's init servlets inside one shared embedded server. At startup each servlet
 * loads a conf file from the copied webapp into APConfig, APData or system properties, and reloads
 * it when its path is requested. Because the server is shared, each test puts back the files it
 * changes. A missing conf file makes the GET answer 500.
 */
package com.galdador.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galdador.WebApp;

public class InitServletsTest {

	private static WebApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebApp("init");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Test
	public void apInitLoadsEnvConfAndReloadsOnGet() throws Exception {
		// The value 10 comes from conf/env.conf as the server loaded it at startup.
		assertEquals("10", APConfig.getProperty("PageSize"));
		File env = new File(app.root, "conf/env.conf");
		String conf = FileUtils.readFileToString(env, "UTF-8");
		FileUtils.writeStringToFile(env, "PageSize=7\n", "UTF-8");
		assertEquals("200 APInit restart\n", app.get("/APInit"));
		assertEquals("7", APConfig.getProperty("PageSize"));
		// A key missing from the rewritten file reads as an empty string after the reload.
		assertEquals("", APConfig.getProperty("PrevPage"));
		// Puts the original file back and reloads it, so later tests see the startup values again.
		FileUtils.writeStringToFile(env, conf, "UTF-8");
		app.get("/APInit");
	}

	@Test
	public void apDataInitLoadsApdataConfAndReloadsOnGet() throws Exception {
		assertEquals("localhost", APData.getProperty("Host"));
		// Only the first '=' splits a line, so the Url value keeps its own '=' and '?'.
		FileUtils.writeStringToFile(new File(app.root, "conf/apdata.conf"), "Host=example\nUrl=http://h/?a=b\n", "UTF-8");
		assertEquals("200 APDataInit restart\n", app.get("/APDataInit"));
		assertEquals("example", APData.getProperty("Host"));
		assertEquals("http://h/?a=b", APData.getProperty("Url"));
	}

	@Test
	public void dbInitLoadsDbConfAndReloadsOnGet() throws Exception {
		assertEquals("java:comp/env/jdbc/ap", System.getProperty("DBConfig_1_ORACLE"));
		// Clearing one property shows that the GET re-reads db.conf and sets DBConfig_ELT_ORACLE
		// again.
		System.clearProperty("DBConfig_ELT_ORACLE");
		assertEquals("200 DBInit restart\n", app.get("/DBInit"));
		assertEquals("java:comp/env/jdbc/ap", System.getProperty("DBConfig_ELT_ORACLE"));
	}

	@Test
	public void missingConfigFileFailsTheServletInit() throws Exception {
		File env = new File(app.root, "conf/env.conf");
		File envMoved = new File(app.root, "conf/env.moved");
		assertTrue(env.renameTo(envMoved));
		try {
			assertTrue(app.get("/APInit").startsWith("500 "));
			// A failed reload leaves the PageSize that was loaded earlier in place.
			assertEquals("10", APConfig.getProperty("PageSize"));
		} finally {
			// The file is renamed back in finally, so a failing assertion does not leave the
			// shared app without its conf file.
			envMoved.renameTo(env);
		}
		File apdata = new File(app.root, "conf/apdata.conf");
		File moved = new File(app.root, "conf/apdata.moved");
		assertTrue(apdata.renameTo(moved));
		try {
			String answer = app.get("/APDataInit");
			assertTrue(answer, answer.startsWith("500 ") && answer.contains("ServletException"));
		} finally {
			moved.renameTo(apdata);
		}
	}
}
