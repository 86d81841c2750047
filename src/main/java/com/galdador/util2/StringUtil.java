/*
 * Substitutes values into templates whose placeholders are written @{name}, and picks the first
 * non-null of several strings. Both replacePattern overloads pass each value through
 * filterDollarStr before handing it to a regex replacement. As a result, a value containing $ or a
 * backslash is inserted as plain text rather than read as a group reference.
 */
package com.galdador.util2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public StringUtil( ) {}

    /** 若第一個不為null，則回傳第一個，否則回傳第二個
     * @param str1
     * @param str2
     * @return String
     */
    public static String ifNull(String str1,String str2)
    {
      if ( str1 == null )
        return str2;
      else
        return str1;
    }

    /**
     * Returns the first non-null of the three arguments, or str3 (which may itself be null) when
     * the first two are null.
     */
    public static String ifNull(String str1,String str2,String str3){
      if ( str1 == null ){
        if(str2==null)
          return str3;
        else
          return  str2;
      }else
        return str1;
    }

    /**
      * 將字串做 pattern 替代，並順便過濾 $ 字元
      * ex. replacePattern("<root>@{tagA}:@{tagB}</root>",["tagA":10,"tagB":30])
      * return "<root>10:30</root>"
      * @param pattern
      * @param data Map 置放替換的資料
      * @return String
      */
     public static String replacePattern(String pattern,Map data){
       // A null map returns the template unchanged.
       if( data == null ){
         return pattern;
       }

       // The reluctant .*? stops each capture at the first closing brace, so "@{a}@{b}" yields a
       // and b rather than one name spanning both.
       Pattern p = Pattern.compile("@\\{(.*?)}");
       Matcher m = p.matcher(pattern);
       List<String> patternL = new ArrayList<>();
       while ( m.find() ) {
         patternL.add(m.group(1));
       }

       // Names are collected before any replacing, so a repeated name finds nothing left on its
       // second pass, and names absent from the map keep their placeholder.
       for ( String s : patternL ) {
         if ( data.containsKey(s) ) {
           // Map values must be Strings because of the cast; a null value becomes "" via
           // filterDollarStr, which removes the placeholder.
           pattern = pattern.replaceAll("@\\{"+Pattern.quote(s)+"}",filterDollarStr((String)data.get(s)));
         }
       }

       return pattern;
     }
     /** 第一個參數為pattern，第二個參數為tag name，第三個參數為要替換的value
       * ex. replacePattern("<root>@{tagA}:@{tagB}</root>","tagB",30)
       * return "<root>@{tagA}:30</root>"
       * @param pattern
       * @param tagName
       * @return String
       */
      public static String replacePattern(String pattern,String tagName,String replacement){
        // Quoting the tag name makes it match literally, so only @{tagName} placeholders are
        // replaced and all others remain.
        Pattern p = Pattern.compile("@\\{(" + Pattern.quote(tagName) + ")}");
        Matcher m = p.matcher(pattern);
        return m.replaceAll(filterDollarStr(replacement));
      }

     /** 過濾string中的$文字 (and backslashes), so the text is taken literally as a replacement
       * @param text 要過濾$的文字
       * @return 回傳過濾完的文字
       */
      public static String filterDollarStr(String text) {
        String sReturn = "";

        // Null and whitespace-only input both give "", so a value of "  " is not preserved.
        if (text == null)
          return "";
        else if (text.trim().equals(""))
          return sReturn;

        // Backslashes are doubled before $ is escaped, so the backslash added in front of each $
        // is not doubled again; "a$b" becomes a\$b, which Matcher.replaceAll turns back into a$b.
        text = text.replace("\\", "\\\\");
        if (text.indexOf('$', 0) > -1) {
          while (text.length() > 0) {
            if (text.indexOf('$', 0) > -1) {
              sReturn += text.subSequence(0, text.indexOf('$', 0));
              sReturn += "\\$";
              text = text.substring(text.indexOf('$', 0) + 1, text.length());
            }
            else {
              sReturn += text;
              text = "";
            }
          }
        }else {
          sReturn = text;
        }

        return sReturn;
      }
}
