/*
 * Reads the UI_DD sheet of an Excel workbook into a DDObject whose ddMap holds one header-to-cell
 * map per data row, keyed by COLUMN_CD and kept in sheet order.
 */
package com.galdador.dd.impl;

import com.galdador.dd.DDParser;
import com.galdador.dd.bean.DDObject;
import com.galdador.file.JxlUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class DDFieldJxlParserImpl implements DDParser {

	private File excelFile;

	public DDFieldJxlParserImpl(File excelFile) {
		this.excelFile = excelFile;
	}

	@Override
	public Object parser() {
		Map<String, Map<String, String>> ddMap = new LinkedHashMap<String, Map<String, String>>();
		Workbook book = null;
		try {
			String srcSheetName = "UI_DD";
			book = Workbook.getWorkbook(excelFile);
			Sheet sheet = book.getSheet(srcSheetName);

			String[] DD_EXCEL_COLUMN_HEAD = JxlUtil.getSheetColumnHeads(sheet).toArray(new String[0]);
			// Row 0 holds the headers, so data starts at row 1.
			for (int i = 1; i < sheet.getRows(); i++) {
				Cell[] row = sheet.getRow(i);
				Map<String, String> dataMap = new LinkedHashMap<String, String>();
				for (int j = 0; j < DD_EXCEL_COLUMN_HEAD.length; j++) {
					String val = DD_EXCEL_COLUMN_HEAD[j].trim();
					
					//過濾掉不需要的欄位
					if(val.startsWith("[") && val.endsWith("]"))
						continue;
					
					// Rows shorter than the header list get empty strings for their trailing
					// columns.
					if (j < row.length) {
						String value = row[j].getContents();
						// The key is the untrimmed header, though the bracket test above used the
						// trimmed text.
						dataMap.put(DD_EXCEL_COLUMN_HEAD[j], value.trim());
					} else {
						dataMap.put(DD_EXCEL_COLUMN_HEAD[j], "");
					}
				}
				// A repeated COLUMN_CD replaces the earlier row's map; a missing COLUMN_CD column
				// gives a null key.
				ddMap.put(dataMap.get("COLUMN_CD"), dataMap);
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (book != null) book.close();
		}

		DDObject ddObject = new DDObject();
		ddObject.setDdMap(ddMap);

		return ddObject;
	}

}
