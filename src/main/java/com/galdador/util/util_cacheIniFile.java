/*
 * Loads an INI file once at construction and records its modification time, so callers can ask
 * isModified; it also returns section names and contents as Vector and Hashtable copies.
 */
package com.galdador.util;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/** 讀入一次並記住檔案最後修改時間的 INI 檔 */
public class util_cacheIniFile extends util_IniFile {

	private File file;
	private long lastModified;

	public util_cacheIniFile(String path) throws Exception {
		file = new File(path);
		// Taken before loading, so a change made during the load still counts as modified.
		lastModified = file.lastModified();
		loadIniFile(path);
	}

	/** 檔案在讀入後是否被更動過 */
	public boolean isModified() {
		return file.lastModified() != lastModified;
	}

	/** 所有 section 名稱, 依檔案順序 */
	public Vector getAllSection() {
		return new Vector(sections.keySet());
	}

	/** [key1, value1, key2, value2, ...], 依檔案順序 */
	public Vector readSection1(String section) {
		Vector pairs = new Vector();
		Map<String, String> values = section(section);
		if (values != null) {
			for (Map.Entry<String, String> e : values.entrySet()) {
				pairs.add(e.getKey());
				pairs.add(e.getValue());
			}
		}
		return pairs;
	}

	/** key → value */
	public Hashtable readSection(String section) {
		Map<String, String> values = section(section);
		// A missing section gives an empty table, and the copy keeps edits away from the loaded
		// data.
		return values == null ? new Hashtable() : new Hashtable(values);
	}
}
