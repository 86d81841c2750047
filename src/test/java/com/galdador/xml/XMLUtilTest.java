/*
 * Checks XMLUtil's flat header documents and its path iteration. makeHeader wraps name/value pairs
 * in MYDOCUMENT with XML escaping, and the get methods read the values back unescaped.
 * getIteratorElement returns one Hashtable per repeated element.
 */
package com.galdador.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class XMLUtilTest {

	@Test
	public void headerDocumentsReadBack() throws Exception {
		XMLUtil util = new XMLUtil();
		String[] names = {"ID", "NAME"};
		String xml = util.makeHeader(names, new String[] {"7", "王 & 李"});
		assertTrue(xml, xml.contains("<MYDOCUMENT>") && xml.contains("<NAME>王 &amp; 李</NAME>"));
		Hashtable one = util.getElement(xml, new String[] {"NAME"});
		assertEquals("王 & 李", one.get("NAME"));
		Hashtable all = util.getHeaderElement(xml);
		assertEquals("7", all.get("ID"));
		assertEquals(2, all.size());
		// makeHeader_fast takes values that are already escaped, so passing "&amp;" must parse to
		// the same table that makeHeader builds from a raw "&".
		assertEquals(util.getHeaderElement(XMLUtil.makeHeader_fast(names, new String[] {"7", "王 &amp; 李"})), all);
		assertTrue(util.isXML(xml));
		assertFalse(util.isXML("ID=7"));
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// outputHashtable prints to System.out, so the stream is swapped here and restored in
		// finally for later tests.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			XMLUtil.outputHashtable(new Hashtable(Collections.singletonMap(" ID ", "7")));
		} finally {
			System.setOut(out);
		}
		// The key is printed trimmed and joined to its value by "=====".
		assertEquals("ID=====7", printed.toString("UTF-8").trim());
	}

	@Test
	public void iteratorElementsOfAPath() throws Exception {
		String xml = "<People><Team><Person><Group>A</Group></Person><Person><Group>B</Group><Age>3</Age></Person></Team></People>";
		// Each Person under People/Team becomes one row keyed by child element names; the second
		// row carries Age as well as Group.
		Vector rows = new XMLUtil().getIteratorElement(xml, new String[] {"People", "Team", "Person"});
		assertEquals("A", ((Hashtable) rows.get(0)).get("Group"));
		assertEquals("3", ((Hashtable) rows.get(1)).get("Age"));
	}
}
