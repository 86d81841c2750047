/*
 * String helpers that delegate to Commons Lang for literal replacement, whole-separator splitting
 * and array membership.
 */
package com.galdador.util;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/** 字串工具 */
public class Utility {

	public Utility() {}

	/** 以字面字串取代所有 from */
	public static String replace(String src, String from, String to) {
		return StringUtils.replace(src, from, to);
	}

	/** 以字面分隔字串切割 */
	public String[] split(String src, String delim) {
		// Unlike Rptutil.split, adjacent delimiters give no empty strings.
		return StringUtils.splitByWholeSeparator(src, delim);
	}

	/** list 中有一個元素等於 value 時為 true */
	public boolean wholeCompare(String[] list, String value) {
		return ArrayUtils.contains(list, value);
	}
}
