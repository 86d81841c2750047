/*
 * Turns a list of row maps into a text block, one line per map, optionally padding each value to a
 * fixed width and appending a separator, and can also write the result to a file. Callers first
 * register column metadata with setColumnMetas and set options through the chaining setters, then
 * call processExport. Columns are emitted in each row map's own iteration order, not in
 * registration order, so ordered maps such as LinkedHashMap give a stable layout.
 */
package com.galdador.file;

import gov.fdc.framework.core.log.LoggerUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class TxtExporter {

	/**
	 * Keyed by column name, so registering a name again replaces its metadata; stays null until
	 * the first setColumnMetas call.
	 */
	private Map<String, ColumnMetaBean> columnMetaBeanMap = null;
	/**
	 * When false, values are written unchanged even for columns that have metadata.
	 */
	private boolean fixedColumnLength = true;
	/**
	 * Appended after every value when non-null; the one after the last value on each line is
	 * removed again.
	 */
	private String columnSplitter = null;
	
	public void setColumnMetas(String columnName, int columnLength, String columnAlign, String columnFill){
		if(columnMetaBeanMap==null) columnMetaBeanMap = new HashMap<String, ColumnMetaBean>();
		
		ColumnMetaBean bean = new ColumnMetaBean();
		bean.setColumnName(columnName);
		bean.setColumnAlign(columnAlign);
		bean.setColumnFill(columnFill);
		bean.setColumnLength(columnLength);
		
		columnMetaBeanMap.put(bean.getColumnName(), bean);
	}
	
	/**
	 * Builds the text only, without writing a file.
	 */
	public String processExport(List<Map> dataList){
		
		return processExport(dataList,null);
	}
	
	public String processExport(List<Map> dataList,File file){

		// With no metadata registered nothing is exported and null is returned, even when fixed
		// widths are turned off.
		if(columnMetaBeanMap==null){
			LoggerUtil.info(TxtExporter.class, "需先設定ColumnMeta");
			return null;
		}
		
		StringBuffer dataStr = new StringBuffer();
		int columnLength;
		for(Map dataMap:dataList){
			
			Set<Map.Entry> dataEntrySet = (Set<Map.Entry>)dataMap.entrySet();
			for(Map.Entry entry:dataEntrySet){
				// Null values become empty strings and are then padded like any other value.
				String value = entry.getValue() == null ? "" : entry.getValue().toString();
				String key = entry.getKey().toString();
				ColumnMetaBean bean = columnMetaBeanMap.get(key);
				// Keys without metadata pass through unpadded. Example: SALARY with length 8,
				// align R, fill 0 turns 1000 into 00001000, while an IDN of O1000110123 with
				// length 10 is cut to O100011012.
				if(fixedColumnLength && bean!=null){					
					columnLength = bean.columnLength;
					if(value.length()>columnLength) value=value.substring(0, columnLength);
					
					// Any align other than L, including null, right-aligns by padding on the left;
					// StringUtils pads with spaces when the fill is null or empty.
					if("L".equals(bean.getColumnAlign())) value = StringUtils.rightPad(value, columnLength, bean.columnFill);
					else value = StringUtils.leftPad(value, columnLength, bean.columnFill);
				}
				if(columnSplitter!=null) value = value + columnSplitter;
				dataStr.append(value);
			}
			// 去掉每行最後的分隔字元
			if(columnSplitter!=null && columnSplitter.length()>0 && dataStr.toString().endsWith(columnSplitter)){
				dataStr.setLength(dataStr.length() - columnSplitter.length());
			}
			// Every line, including the last, ends with CRLF; an empty dataList yields an empty
			// string.
			dataStr.append("\r\n");
		}
		if(file!=null){
			// A failed write discards the built text and returns null, the same result as missing
			// metadata.
			if(!this.writeFile(dataStr.toString(),file)) return null;
		}
		return dataStr.toString();
	}
	
	private boolean writeFile(String content,File file){
		try {
			File parent = file.getParentFile();
			// Missing parent directories are created first; FileWriter encodes with the platform
			// default charset.
			if(parent!=null && !parent.exists()) parent.mkdirs();
			FileWriter fileWriter = new FileWriter(file);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			try {
				bufferedWriter.write(content);
			} finally {
				bufferedWriter.close();
				fileWriter.close();
			}
			return true;
		} catch (IOException ioe) {
			LoggerUtil.error(TxtExporter.class, "檔案寫入失敗: " + file, ioe);
			return false;
		}
	}

	/**
	 * Inner class holding one column's width, alignment and fill; processExport reads columnLength
	 * and columnFill directly.
	 */
	class ColumnMetaBean{
		
		private String columnName = null;
		private int columnLength = 0;
		private String columnAlign = null;
		private String columnFill = null;
		
		public String getColumnName() {
			return columnName;
		}
		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}
		public int getColumnLength() {
			return columnLength;
		}
		public void setColumnLength(int columnLength) {
			this.columnLength = columnLength;
		}
		public String getColumnAlign() {
			return columnAlign;
		}
		public void setColumnAlign(String columnAlign) {
			this.columnAlign = columnAlign;
		}
		public String getColumnFill() {
			return columnFill;
		}
		public void setColumnFill(String columnFill) {
			this.columnFill = columnFill;
		}
	}
	
	/**
	 * Returns this so option setters can be chained.
	 */
	public TxtExporter setFixedColumnLength(boolean isFixed){
		this.fixedColumnLength = isFixed;
		return this;
	}
	
	public TxtExporter setColumnSplitter(String columnSplitter){
		this.columnSplitter = columnSplitter;
		return this;
	}
	
	/**
	 * Demo: the first row prints as X100011011, then Peter right-padded with spaces to 20
	 * characters, then 00001000, with no separator.
	 */
	public static void main(String[] args){
		
		TxtExporter txtExporter = new TxtExporter();
		txtExporter.setColumnMetas("IDN", 10, "L", " ");
		txtExporter.setColumnMetas("NAME", 20, "L", " ");
		txtExporter.setColumnMetas("SALARY", 8, "R", "0");
		
		List<Map> dataList = new ArrayList<Map>();
		Map map = new LinkedHashMap<String, String>();
		map.put("IDN", "X100011011");
		map.put("NAME", "Peter");
		map.put("SALARY", "1000");
		dataList.add(map);
		
		map = new LinkedHashMap<String, String>();
		map.put("IDN", "O1000110123");
		map.put("NAME", "Mary");
		map.put("SALARY", "20000");
		dataList.add(map);
		
		map = new LinkedHashMap<String, String>();
		map.put("IDN", "A10001101");
		map.put("NAME", "John");
		map.put("SALARY", "200");
		dataList.add(map);
		
		System.out.println(txtExporter.processExport(dataList));
	}
	
}
