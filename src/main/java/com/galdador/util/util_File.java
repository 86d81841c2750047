/*
 * Reports whether a file or directory exists at a path.
 */
package com.galdador.util;

import java.io.File;

/** 檔案工具 */
public class util_File {

	public util_File() {}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}
}
