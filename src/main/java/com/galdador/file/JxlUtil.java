/*
 * Reads Excel workbooks through jxl and turns a sheet into a list of ordered maps keyed by its
 * first row; getSheetDataAsList first takes the headers from getSheetColumnHeads, then builds one
 * map per data row.
 */
package com.galdador.file;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * Excel (jxl) 讀取工具
 */
public class JxlUtil {

	public static Workbook getWorkBook(File file) throws Exception {
		return Workbook.getWorkbook(file);
	}

	/**
	 * 第 0 列的欄位標題
	 */
	public static List<String> getSheetColumnHeads(Sheet sheet) {
		List<String> heads = new ArrayList<String>();
		for (Cell cell : sheet.getRow(0)) {
			heads.add(cell.getContents());
		}
		return heads;
	}

	/**
	 * 由 firstDataRow 起每列一個 Map, 以標題為 key; 不足的欄位補 ""
	 */
	public static List<Map<String, String>> getSheetDataAsList(Sheet sheet, int firstDataRow) {
		List<String> heads = getSheetColumnHeads(sheet);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Passing 0 as firstDataRow returns the header row itself as the first data map.
		for (int i = firstDataRow; i < sheet.getRows(); i++) {
			Cell[] row = sheet.getRow(i);
			Map<String, String> dataMap = new LinkedHashMap<String, String>();
			for (int j = 0; j < heads.size(); j++) {
				// A row shorter than the header gets "" for each missing column, and cells beyond
				// the header count are ignored; with a duplicate header, the later column's value
				// replaces the earlier one under the same key.
				dataMap.put(heads.get(j), j < row.length ? row[j].getContents() : "");
			}
			rows.add(dataMap);
		}
		return rows;
	}
}
