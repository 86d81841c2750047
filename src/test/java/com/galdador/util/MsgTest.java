/*
 * Checks message lookup from an ini file. Before every test, setUp points SYSE_MESSAGEINI_PATH at
 * target/msg and rewrites abc_msg.ini. Both msg_Ap and msg_Web must return the MSG section's text
 * and put the argument in place of $$. An unknown key gives "<key>訊息未設定!" and null gives an empty
 * string.
 */
package com.galdador.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

import com.galdador.apps.APConfig;

public class MsgTest {

	private File ini;

	@Before
	public void setUp() throws Exception {
		File dir = new File("target/msg").getAbsoluteFile();
		APConfig.init(new ByteArrayInputStream(("SYSE_MESSAGEINI_PATH=" + dir).getBytes()), true);
		ini = new File(dir, "abc_msg.ini");
		// The spaces around "=" in ABC001 must be trimmed, and ABC002's value must keep its own
		// "a=b", so only the first "=" splits a line.
		FileUtils.writeStringToFile(ini, "[MSG]\nABC001 = 存檔成功\nABC002=共 $$ 筆, a=b\n", "UTF-8");
	}

	@Test
	public void msgApLooksUpTheKeysFile() {
		assertEquals("存檔成功", msg_Ap.getMsg("ABC001"));
		assertEquals("共 3 筆, a=b", msg_Ap.getMsg("ABC002", "3"));
		assertEquals("存檔成功", msg_Ap.getClientMsg("ABC001"));
		assertEquals("共 3 筆, a=b", msg_Ap.getLogMsg("ABC002", "3"));
		assertEquals("共 3 筆, a=b", msg_Ap.getClientMsg("ABC002", "3"));
		assertEquals("ABC003訊息未設定!", msg_Ap.getMsg("ABC003"));
		assertEquals("XYZ001訊息未設定!", msg_Ap.getMsg("XYZ001"));
		assertEquals("", msg_Ap.getMsg(null));
	}

	@Test
	public void msgWebReadsAChangedFileAgain() throws Exception {
		assertEquals("存檔成功", msg_Web.getMsg("ABC001"));
		assertEquals("共 3 筆, a=b", msg_Web.getMsg("ABC002", "3"));
		assertEquals("ABC003訊息未設定!", msg_Web.getClientMsg("ABC003"));
		// The argument holds "$" and a backslash, which are special in regex replacement text; the
		// expected result shows them inserted literally.
		assertEquals("共 $9 C:\\tmp 筆, a=b", msg_Web.getClientMsg("ABC002", "$9 C:\\tmp"));
		assertEquals("共 4 筆, a=b", msg_Web.getLogMsg("ABC002", "4"));
		FileUtils.writeStringToFile(ini, "[MSG]\nABC001=已修改\n", "UTF-8");
		// Moving the timestamp two seconds ahead makes the rewrite show as newer even if it lands
		// in the same second as the first write.
		ini.setLastModified(ini.lastModified() + 2000);
		assertEquals("已修改", msg_Web.getLogMsg("ABC001"));
		assertEquals("", msg_Web.getMsg(null));
	}
}
