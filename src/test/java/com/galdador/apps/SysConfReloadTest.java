/*
 * Checks that reloading the system configuration from a root folder applies its conf/log4j.conf,
 * with relative appender file paths resolved against that root, and that reload returns false for
 * a null root.
 */
package com.galdador.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.junit.Test;

public class SysConfReloadTest {

	@Test
	public void log4jFilePathsAreMadeAbsolute() throws Exception {
		File root = new File("target/reload").getAbsoluteFile();
		FileUtils.deleteDirectory(root);
		FileUtils.writeStringToFile(new File(root, "conf/log4j.conf"), "log4j.logger.reload=INFO, F\n"
				+ "log4j.appender.F=org.apache.log4j.FileAppender\nlog4j.appender.F.File=logs/ap.log\n"
				+ "log4j.appender.F.layout=org.apache.log4j.SimpleLayout\n", "UTF-8");
		assertTrue(SysConfReload.reload(root.getPath()));
		Logger.getLogger("reload").info("reloaded");
		// The line lands under target/reload/logs, which shows that logs/ap.log was taken relative
		// to the root and not the working folder.
		assertEquals("INFO - reloaded\n", FileUtils.readFileToString(new File(root, "logs/ap.log"), "UTF-8"));
		// A null root is rejected by returning false, not by throwing.
		assertFalse(SysConfReload.reload(null));
	}
}
