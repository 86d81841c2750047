/*
 * Splits a file name into its extension and the part before it, returning an empty string for null
 * or empty input.
 */
package com.galdador.file;

/**
 * 檔案相關Util
 */
public class FileUtilV2 {

	/**
	 * 取得FIle Ext Name
	 * 
	 * @param filename
	 * @return
	 */
	public static String getFileExtName(final String filename){
		if (filename == null || filename.equals("")){
			return "";
		}
		
		// Splits on literal dots: a.tar.gz gives gz, a name with no dot gives one part and no
		// extension, and split drops trailing empties, so a.b. gives b.
		String[] ext = filename.split("\\.");
		if (ext.length == 1){
			return "";
		}
		
		return ext[ext.length - 1];
	}
	
	/**
	 * 取得Master Name
	 * 
	 * @param filename
	 * @return
	 */
	public static String getFileMasterName(final String filename){
		if (filename == null || filename.equals("")){
			return "";
		}
		
		// 找到最後一個.所在位置
		int lastDotIndex = filename.lastIndexOf(".");
		String master = filename;
		if (lastDotIndex >= 0){
			master	= filename.substring(0, lastDotIndex);
		}
		
		// 如果以.結尾, 就去掉
		if (master.endsWith(".")){
			master = master.substring(0, master.length() - 1);
		}
		
		return master;
	}
}
