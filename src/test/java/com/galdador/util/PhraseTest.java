/*
 * Checks HTML rendering of options, checkboxes and radios from two phrase sources. phraseIni reads
 * ini sections under target/phrase, and phraseSql runs the queries in phrase.sql against table
 * YBDPRG. Setup order matters: phraseSql is reloaded while DBManager has no usable database, and
 * only then is the test database initialised and filled. Output is captured in a JSP body buffer,
 * with line separators turned into "|".
 */
package com.galdador.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;

import javax.servlet.jsp.JspWriter;

import org.apache.commons.io.FileUtils;
import org.apache.jasper.runtime.BodyContentImpl;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galdador.TestDB;
import com.galdador.apps.APConfig;
import com.galdador.db.DBManager;

public class PhraseTest {

	@BeforeClass
	public static void setUp() throws Exception {
		File dir = new File("target/phrase").getAbsoluteFile();
		APConfig.init(new ByteArrayInputStream(("SYSE_PHRASEINI_PATH=" + dir).getBytes()), true);
		// SexType is asked for as sexType, so section names must match regardless of case; the
		// @@NOTE line and the [OTHER] section must not appear in the output.
		FileUtils.writeStringToFile(new File(dir, "sex_phrase.ini"),
				"[SexType]\nM=男\n@@NOTE=skipped\nF=女\n[OTHER]\nX=y\n", "UTF-8");
		FileUtils.writeStringToFile(new File(dir, "phrase.sql"), "[SQL]\n"
				+ "ONE=SELECT PRG_CD FROM YBDPRG ORDER BY PRG_CD\n"
				+ "TWO=SELECT PRG_CD, PRG_NM FROM YBDPRG ORDER BY PRG_CD\n"
				+ "THREE=SELECT PRG_CD, PRG_NM, 'x' FROM YBDPRG WHERE PRG_CD = 'A1'\n"
				+ "BAD=SELECT NOPE FROM YBDPRG\n", "UTF-8");
		// the first load finds no database: the next call loads again
		File none = new File("target/phrase-none-db.conf");
		FileUtils.writeStringToFile(none, "ELT_ORACLE=jdbc/none\n", "UTF-8");
		DBManager.init(none.getPath(), true);
		phraseSql.reload();
		TestDB.init();
		DBManager.getDBAccess("ELT").execute("DELETE FROM YBDPRG");
		// The row A1 carries angle brackets to prove that rendered labels are HTML-escaped.
		DBManager.getDBAccess("ELT").execute("INSERT INTO YBDPRG VALUES ('A1','<甲>'),('B2','乙')");
	}

	private interface Render {
		void to(JspWriter out) throws Exception;
	}

	private static String render(Render r) throws Exception {
		// With no enclosing writer, the buffer keeps all output so getString can return it.
		BodyContentImpl out = new BodyContentImpl(null);
		r.to(out);
		// Replacing the platform's line separator keeps the expected strings the same on every
		// system.
		return out.getString().replace(System.lineSeparator(), "|");
	}

	@Test
	public void phraseIniRendersTheSection() throws Exception {
		assertEquals("<OPTION VALUE='M'>男|<OPTION VALUE='F' selected >女|",
				render(out -> phraseIni.getSelect(out, "sexType", "F")));
		// With a last argument of 1, both checkboxes begin with </br>; with 2 below, only the
		// first radio does.
		assertEquals("</br><INPUT TYPE='CHECKBOX'  name='s' VALUE='M'  checked>M 男|</br><INPUT TYPE='CHECKBOX'  name='s' VALUE='F'  checked>F 女|",
				render(out -> phraseIni.getCheckBox(out, "sexType", "M,F", "s", 1)));
		assertEquals("</br><INPUT TYPE='RADIO'  name='s' VALUE='M'  >M 男|<INPUT TYPE='RADIO'  name='s' VALUE='F'  checked>F 女|",
				render(out -> phraseIni.getRadio(out, "sexType", "F", "s", 2)));
		assertEquals("女", phraseIni.getName("sexType", "F"));
		try {
			// An unknown phrase name must throw, and the message must name it.
			render(out -> phraseIni.getCheckBox(out, "sexNone", "", "s", 1));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("phraseName sexNone  can't found!"));
		}
	}

	@Test
	public void phraseSqlRendersTheQueries() throws Exception {
		assertEquals("<OPTION VALUE='A1'>A1|<OPTION VALUE='B2' selected >B2|",
				render(out -> phraseSql.getSelect(out, "one", "B2")));
		// With the extra 1, a two-column query labels each option with the code and the escaped
		// name, "A1 &lt;甲&gt;"; query one shows only the code.
		assertEquals("<OPTION VALUE='A1' selected >A1 &lt;甲&gt;|<OPTION VALUE='B2'>B2 乙|",
				render(out -> phraseSql.getSelect(out, "TWO", "A1", 1)));
		// With three columns, the label joins columns two and three, "&lt;甲&gt; x", without the
		// code.
		assertEquals("<OPTION VALUE='A1'>&lt;甲&gt; x|", render(out -> phraseSql.getSelect(out, "THREE")));
		String boxes = render(out -> phraseSql.getCheckBox(out, "TWO", "A1,B2", "p", 1));
		assertTrue(boxes, boxes.contains("VALUE='A1'  checked>A1 &lt;甲&gt;") && boxes.contains("VALUE='B2'  checked>B2 乙"));
		assertEquals("乙", phraseSql.getName("TWO", "B2"));
		// getName must return the label unescaped, "<甲> x".
		assertEquals("&lt;甲&gt; x".replace("&lt;", "<").replace("&gt;", ">"), phraseSql.getName("THREE", "A1"));
		// The failing BAD query must not throw; its SQL text is recorded and listed by
		// getSqlError.
		assertEquals(Collections.singletonList("SELECT NOPE FROM YBDPRG"), Collections.list(phraseSql.getSqlError()));
	}
}
