/*
 * Builds the HTML for a file upload field, optionally followed by the existing file's title, a
 * hidden _ORI_ field carrying its URL and a _DEL_ checkbox for deleting it.
 */
package com.galdador.html;

public class FileTag {
    /**
     * @param originalFileUrl 舊檔名
     */
    public static String render(boolean genFileTag, String name, String originalFileUrl, String originalFileTitle) throws Exception {
        String rtnString = "";
        String oriFileHtml = "";
        // A missing title falls back to the URL; with a null or empty URL no existing-file part is
        // emitted, and if genFileTag is also false the result is an empty string.
        if (originalFileTitle == null) {
        	originalFileTitle = originalFileUrl;
        }
        // 這是新增資料就不需要有以下的過程
        if (originalFileUrl != null && !originalFileUrl.equals("")) {
            // 上一筆檔案資料處理
            oriFileHtml=	"<input type='hidden' name='"+"_ORI_"+BaseTag.escapeAttribute(name)+"' value='"+BaseTag.escapeAttribute(originalFileUrl)+"'>" 
            						+" <font color='red' style='cursor:hand' >"+BaseTag.escapeAttribute(originalFileTitle)+"</font>" 
                    	 	+" <input type='checkbox' name='"+"_DEL_"+BaseTag.escapeAttribute(name)+"' value='1'>刪除檔案";
        }
        // 產生input file 的html語法
        if (genFileTag) {
        	rtnString =	"<input type='file' name='"+BaseTag.escapeAttribute(name)+"'>"+oriFileHtml;        	
        } else {
        	rtnString = oriFileHtml;
        }
        return rtnString;
    }
}
