/*
 * Starts the webapp and checks that startup loads the data dictionary from the copied dd folder,
 * and that DDServlet reloads it only on command=reLoadAll.
 */
package com.galdador.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.galdador.WebApp;

public class DDWebTest {

	@Test
	public void listenerAndServletLoadTheDictionary() throws Exception {
		WebApp app = new WebApp("dd");
		try {
			DDManager dd = DDManager.getInstance();
			assertEquals("代號", dd.getDDField("ABC001", "S01", "B1").get(0).get("COLUMN_NM"));
			// web001.json copies abc001's validate file with the program code replaced, so it adds
			// a second program under a different file name.
			FileUtils.writeStringToFile(new File(app.root, "dd/web001.json"), FileUtils.readFileToString(
					new File(app.root, "dd/abc001.validate.json"), "UTF-8").replace("ABC001", "WEB001"), "UTF-8");
			assertTrue(dd.getProgram("WEB001").isEmpty());
			// An unknown command answers 200 with an empty body and does not pick up the new file.
			assertEquals("200 ", app.get("/DDServlet?command=unknown"));
			assertTrue(dd.getProgram("WEB001").isEmpty());
			assertEquals("200 ", app.get("/DDServlet?command=reLoadAll"));
			assertEquals("WEB001", dd.getProgram("WEB001").get("PROGRAM_CD"));
			// A file that is not valid JSON makes the reload answer 500.
			FileUtils.writeStringToFile(new File(app.root, "dd/web002.json"), "{", "UTF-8");
			assertTrue(app.get("/DDServlet?command=reLoadAll").startsWith("500 "));
		} finally {
			app.stop();
		}
	}
}
