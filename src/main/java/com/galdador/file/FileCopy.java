/*
 * Copies one file to another path through Commons IO, and any failure is passed on to the caller
 * as an exception.
 */
package com.galdador.file;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * 檔案複製
 */
public class FileCopy {

	public FileCopy() {}

	/**
	 * 複製檔案, 失敗時丟出例外
	 */
	public void copyFiles(String src, String dest) throws Exception {
		FileUtils.copyFile(new File(src), new File(dest));
	}
}
