/*
 * Reads a Basic sheet, a Screen sheet and one sheet per block into a DDObject, where the Screen
 * sheet's second column both keys each screen row and names the block sheet to open next. The
 * block pass iterates screen keys, so it depends on the Screen pass finishing first. All three
 * maps sort by key, cell text is trimmed but blanks are kept, and any error is rethrown unchecked
 * with the workbook closed.
 */
package com.galdador.dd.impl;

import com.galdador.dd.DDParser;
import com.galdador.dd.bean.DDObject;
import com.galdador.file.JxlUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class UiValidateJxlParserImpl implements DDParser {

	private File excelFile;

	public UiValidateJxlParserImpl(File excelFile) {
		this.excelFile = excelFile;
	}

	@Override
	public Object parser() {
		Map<String, String> programMap = new TreeMap<String, String>();
		Map<String, Map<String, String>> screenBlockMap = new TreeMap<String, Map<String, String>>();
		// Sorted by key rather than by position in the sheet.
		Map<String, List<Map<String, String>>> blockFieldMap = new TreeMap<String, List<Map<String, String>>>();

		Workbook book = null;
		try {
			book = JxlUtil.getWorkBook(excelFile);

			// 載入與解析 program sheet
			{
				System.out.println(" --- start program sheet --- ");
				String mainSheetName = "Basic";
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
					// Every row overwrites the last, so the result is the final data row in header
					// order, a LinkedHashMap instead of the TreeMap created above.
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
					// The second column's value becomes both the key and, below, the sheet to
					// read; a duplicate keeps the later row.
					screenBlockMap.put(dataMap.get(PROGRAM_SCREEN_COLUMN_HEAD[1]), dataMap);
				}
				System.out.println(screenBlockMap);
			}

			// 載入與解析 block sheet
			{
				System.out.println(" --- start block sheet --- ");
				// Copied to an array so the block pass walks the screen keys in sorted order.
				String[] sheetNames = screenBlockMap.keySet().toArray(new String[0]);
				for (String sheetName : sheetNames) {
					System.out.println(" -- sheetName : [" + sheetName + "] -- ");
					Sheet sheet = book.getSheet(sheetName);
					
					List<Map<String,String>> fieldList = new LinkedList<Map<String,String>>();
					for (int i = 1; i < sheet.getRows(); i++) {
						Cell[] row = sheet.getRow(i);
						Map<String, String> dataMap = new LinkedHashMap<String, String>();
						System.out.println(" -- fieldName : " + row[0].getContents() + " -- ");
						// Each block sheet supplies its own headers from row 0, taken without
						// trimming.
						for (int j = 0; j < sheet.getRow(0).length; j++) {
							// Short rows are padded with empty strings up to the header count.
							if (j < row.length) {
								String value = row[j].getContents();
								dataMap.put(sheet.getRow(0)[j].getContents(), value.trim());
							} else {
								dataMap.put(sheet.getRow(0)[j].getContents(), "");
							}
						}
						fieldList.add(dataMap);
					}
					// The list keeps the sheet's row order under the sheet name.
					blockFieldMap.put(sheetName, fieldList);
					System.out.println(" -- " + fieldList.size() + " -- ");
					System.out.println(" -- " + blockFieldMap.keySet() + " -- ");
					System.out.println(" -- " + blockFieldMap + " -- ");
				}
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

}
