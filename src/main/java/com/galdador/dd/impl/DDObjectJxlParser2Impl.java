/*
 * Parses the Program, Screen and Field sheets of one workbook into a DDObject in three passes that
 * share only the open workbook. Screen rows are keyed by their first two cells, Field rows are
 * grouped under a SCREEN_CD_BLOCK_NM key, and each stored row map loses its blank entries first.
 * Failures are rethrown unchecked and the workbook is closed in every case.
 */
package com.galdador.dd.impl;

import com.galdador.dd.DDParser;
import com.galdador.dd.bean.DDObject;
import com.galdador.file.JxlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.lang.StringUtils;

public class DDObjectJxlParser2Impl implements DDParser {

	private File excelFile;

	public DDObjectJxlParser2Impl(File excelFile) {
		this.excelFile = excelFile;
	}

	@Override
	public Object parser() {
		Map<String, String> programMap = new LinkedHashMap<String, String>();
		Map<String, Map<String, String>> screenBlockMap = new LinkedHashMap<String, Map<String, String>>();
		// Linked maps keep sheet row order in all three results.
		Map<String, List<Map<String, String>>> blockFieldMap = new LinkedHashMap<String, List<Map<String, String>>>();

		Workbook book = null;
		try {
			book = JxlUtil.getWorkBook(excelFile);

			// 載入與解析 program sheet
			{
				System.out.println(" --- start program sheet --- ");
				String mainSheetName = "Program";
				Sheet sheet = book.getSheet(mainSheetName);
				String[] PROGRAM_BASIC_COLUMN_HEAD = JxlUtil.getSheetColumnHeads(sheet).toArray(new String[0]);
				for (int i = 1; i < sheet.getRows(); i++) {
					Cell[] row = sheet.getRow(i);
					Map<String, String> dataMap = new LinkedHashMap<String, String>();
					for (int j = 0; j < PROGRAM_BASIC_COLUMN_HEAD.length; j++) {
						if (j < row.length) {
							String value = row[j].getContents();
							dataMap.put(PROGRAM_BASIC_COLUMN_HEAD[j], value.trim());
						} else {
							dataMap.put(PROGRAM_BASIC_COLUMN_HEAD[j], "");
						}
					}

					cleanEmptyEntry(dataMap);
					// Each row replaces the previous one, so only the last data row of the Program
					// sheet is kept; with no data rows the empty map from above stays.
					programMap = dataMap;
				}
				System.out.println(programMap);
			}

			// 載入與解析 screen sheet
			{
				System.out.println(" --- start screen sheet --- ");
				String mainSheetName = "Screen";
				Sheet sheet = book.getSheet(mainSheetName);
				String[] PROGRAM_SCREEN_COLUMN_HEAD = JxlUtil.getSheetColumnHeads(sheet).toArray(new String[0]);
				for (int i = 1; i < sheet.getRows(); i++) {
					Cell[] row = sheet.getRow(i);
					Map<String, String> dataMap = new LinkedHashMap<String, String>();
					for (int j = 0; j < PROGRAM_SCREEN_COLUMN_HEAD.length; j++) {
						if (j < row.length) {
							String value = row[j].getContents();
							dataMap.put(PROGRAM_SCREEN_COLUMN_HEAD[j], value.trim());
						} else {
							dataMap.put(PROGRAM_SCREEN_COLUMN_HEAD[j], "");
						}
					}
					// Built before blank entries are removed, so blank cells still give empty
					// parts, e.g. "S01" and "" yield "S01_"; a repeated key overwrites the earlier
					// row.
					String key = dataMap.get(PROGRAM_SCREEN_COLUMN_HEAD[0]) + "_"
							+ dataMap.get(PROGRAM_SCREEN_COLUMN_HEAD[1]);
					cleanEmptyEntry(dataMap);
					screenBlockMap.put(key, dataMap);
				}
				System.out.println(screenBlockMap);
			}

			// 載入與解析 block sheet
			{
				System.out.println(" --- start block sheet --- ");
				Sheet sheet = book.getSheet("Field");

				String[] COLUMN_HEAD = JxlUtil.getSheetColumnHeads(sheet).toArray(new String[0]);
				List<Map<String, String>> dataList = JxlUtil.getSheetDataAsList(sheet, 1);
				for (Map<String,String> dataMap: dataList) {
					for(Map.Entry<String,String> entry : dataMap.entrySet() ){
						// Replaces each value with its trimmed form in the same map.
						dataMap.put(entry.getKey(), entry.getValue().trim());
					}
					System.out.println(" -- dataMap : " + dataMap + " -- ");
					// Same shape as the Screen keys when that sheet's first two headers are
					// SCREEN_CD and BLOCK_NM, e.g. "S01" and "HEAD" give "S01_HEAD"; a missing
					// column contributes the text "null".
					String key = dataMap.get("SCREEN_CD") + "_" + dataMap.get("BLOCK_NM");
					List<Map<String, String>> _list = null;
					// Rows sharing a key are appended to one list in sheet order.
					if (blockFieldMap.get(key) == null) {
						_list = new LinkedList<Map<String, String>>();
						blockFieldMap.put(key, _list);
					} else
						_list = blockFieldMap.get(key);

					// Blank values are dropped after the key is taken, so a row with an empty
					// BLOCK_NM still groups under a key such as "S01_".
					cleanEmptyEntry(dataMap);
					_list.add(dataMap);
				}

				System.out.println(" -- " + blockFieldMap.keySet() + " -- ");
				System.out.println(" -- " + blockFieldMap + " -- ");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (book != null) book.close();
		}

		DDObject ddObject = new DDObject();
		ddObject.setProgramMap(programMap);
		ddObject.setScreenBlockMap(screenBlockMap);
		ddObject.setBlockFieldMap(blockFieldMap);

		return ddObject;
	}

	/**
	 * Drops each entry whose value is empty or whitespace only. Keys are collected first and
	 * removed afterwards, because removing inside the entrySet loop would throw
	 * ConcurrentModificationException.
	 */
	private void cleanEmptyEntry(Map<?,?> dataMap) {
		List<Object> removeKey = new ArrayList<Object>();
		for (Map.Entry e : dataMap.entrySet()) {
			if (StringUtils.isBlank(e.getValue().toString()))
				removeKey.add(e.getKey());
		}
		for (Object str : removeKey)
			dataMap.remove(str);
	}

}
