/*
 * Parses a UTF-8 INI file into ordered maps of section to key to value and answers string lookups.
 * loadIniFile builds a new map and swaps it in only at the end, so a failed read keeps the
 * previous contents; before any load, every lookup throws.
 */
package com.galdador.util;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * INI 檔 (UTF-8): [SECTION] 行與 key=value 行, 以第一個 = 切開, 兩邊去空白, 空行略過.
 * Section 名稱不分大小寫.
 */
public class util_IniFile {

	protected Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	public util_IniFile() {}

	public void loadIniFile(String path) throws Exception {
		Map<String, Map<String, String>> read = new LinkedHashMap<String, Map<String, String>>();
		Map<String, String> section = null;
		for (Object o : FileUtils.readLines(new File(path), "UTF-8")) {
			String line = ((String) o).trim();
			int eq = line.indexOf('=');
			if (line.startsWith("[") && line.endsWith("]")) {
				section = new LinkedHashMap<String, String>();
				read.put(line.substring(1, line.length() - 1).trim(), section);
			} else if (section != null && eq > 0) {
				// Keys and values are both trimmed, unlike Rptutil, which keeps value spaces;
				// lines before any header or without a key before = are dropped.
				section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		sections = read;
	}

	/** @return 該 section 的 key → value, 不存在時為 null */
	protected Map<String, String> section(String name) {
		for (Map.Entry<String, Map<String, String>> e : sections.entrySet()) {
			// Case-insensitive, first match in file order: [Main] and [MAIN] are both stored, but
			// lookups return [Main].
			if (e.getKey().equalsIgnoreCase(name)) {
				return e.getValue();
			}
		}
		return null;
	}

	public String readString(String section, String key) throws Exception {
		Map<String, String> values = section(section);
		// Keys are case-sensitive; a missing section or a missing key both throw.
		if (values == null || !values.containsKey(key)) {
			throw new Exception("[" + section + "] " + key + " not found");
		}
		return values.get(key);
	}
}
