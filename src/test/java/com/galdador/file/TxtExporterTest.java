/*
 * Checks that TxtExporter turns row maps into CRLF-ended text lines, either padded and cut to
 * fixed widths or left as they are, and can also write them to a file. Also checks the FileUtilV2
 * name helpers and StringUtil.replacePattern filling of @{key} tags.
 */
package com.galdador.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.galdador.util2.StringUtil;

public class TxtExporterTest {

	/**
	 * LinkedHashMap keeps ID before NAME, which is the column order the expected lines show.
	 */
	private static Map row(String id, String name) {
		Map row = new LinkedHashMap();
		row.put("ID", id);
		row.put("NAME", name);
		return row;
	}

	@Test
	public void fixedWidthRowsToAFile() throws Exception {
		TxtExporter exporter = new TxtExporter();
		exporter.setColumnMetas("ID", 4, "R", "0");
		exporter.setColumnMetas("NAME", 5, "L", "_");
		List<Map> rows = new ArrayList<Map>();
		rows.add(row("7", "abc"));
		rows.add(row("12345", "abcdefg"));
		File file = new File("target/export/out.txt");
		// ID is right-aligned in 4 with '0' and NAME left-aligned in 5 with '_'. So "7" gives
		// 0007, "12345" is cut to 1234 and "abcdefg" to abcde.
		assertEquals("0007abc__\r\n1234abcde\r\n", exporter.processExport(rows, file));
		assertEquals("0007abc__\r\n1234abcde\r\n", FileUtils.readFileToString(file, "UTF-8"));
		// Setters change this same exporter and return it, so the '|' splitter also applies to the
		// next two calls.
		assertEquals("0007|abc__\r\n1234|abcde\r\n", exporter.setColumnSplitter("|").processExport(rows));
		assertEquals("7|abc\r\n12345|abcdefg\r\n", exporter.setFixedColumnLength(false).processExport(rows));
		rows.get(0).put("NOTE", "n");
		rows.get(1).put("NAME", null);
		// NOTE has no column metadata and is written unpadded, and only in the row that has it.
		// The null NAME becomes five pad characters.
		assertEquals("0007|abc__|n\r\n1234|_____\r\n", exporter.setFixedColumnLength(true).processExport(rows));
		assertEquals(null, exporter.processExport(rows, new File("target/export")));
	}

	@Test
	public void fileNamesAndPatterns() {
		assertEquals("gz", FileUtilV2.getFileExtName("a.tar.gz"));
		assertEquals("", FileUtilV2.getFileExtName("README"));
		assertEquals("a.tar", FileUtilV2.getFileMasterName("a.tar.gz"));
		assertEquals("dir/a", FileUtilV2.getFileMasterName("dir/a."));
		Map data = new HashMap();
		data.put("tagA", "$10");
		data.put("tagB", null);
		// The value $10 goes in literally, the null tagB becomes empty, and tagC, which is absent
		// from the map, stays as it is.
		assertEquals("<root>$10:@{tagC}</root>", StringUtil.replacePattern("<root>@{tagA}:@{tagB}@{tagC}</root>", data));
		assertEquals("<root>@{tagA}:$3</root>", StringUtil.replacePattern("<root>@{tagA}:@{tagB}</root>", "tagB", "$3"));
		assertEquals("x:x", StringUtil.replacePattern("@{a+}:@{a+}", Collections.singletonMap("a+", "x")));
		// Only the exact key tagB matches, not tagBB, and the backslash in the value stays
		// literal.
		assertEquals("@{tagBB}:C:\\y", StringUtil.replacePattern("@{tagBB}:@{tagB}", "tagB", "C:\\y"));
	}
}
