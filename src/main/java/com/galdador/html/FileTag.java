package com.galdador.html;

public class FileTag {
    /**
     * @param originalFileUrl 舊檔名
     */
    public static String render(boolean genFileTag, String name, String originalFileUrl, String originalFileTitle) throws Exception {
        String rtnString = "";
        String oriFileHtml = "";
        if (originalFileTitle == null) {
        	originalFileTitle = originalFileUrl;
        }
        // 這是新增資料就不需要有以下的過程
        if (originalFileUrl != null && !originalFileUrl.equals("")) {
            // 上一筆檔案資料處理
            oriFileHtml=	"<input type='hidden' name='"+"_ORI_"+escapeHtml(name)+"' value='"+escapeHtml(originalFileUrl)+"'>" 
            						+" <font color='red' style='cursor:hand' >"+escapeHtml(originalFileTitle)+"</font>" 
                    	 	+" <input type='checkbox' name='"+"_DEL_"+escapeHtml(name)+"' value='1'>刪除檔案";
        }
        // 產生input file 的html語法
        if (genFileTag) {
        	rtnString =	"<input type='file' name='"+escapeHtml(name)+"'>"+oriFileHtml;        	
        } else {
        	rtnString = oriFileHtml;
        }
        return rtnString;
    }
    
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
