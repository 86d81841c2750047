/*
 * Loads a report configuration file into a two-level map of section to key to value and serves
 * typed lookups from it. It also supplies static helpers for literal splitting and replacing,
 * report file naming and paths, copying a temp report into a work directory, and turning result
 * rows into Hashtables. An instance keeps iniContent, so setIniContent must run before any get
 * method, otherwise every lookup finds an empty table. TempReport creates one instance per report
 * and reads all its layout settings through it. Paths come from ApEnv settings plus the first
 * three characters of a name, lowercased.
 */
package com.galdador.report;

import gov.fdc.library.env.ApEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 報表工具: 讀取報表設定檔 (.cnf), 報表檔路徑與搬移, 字串與日期處理.
 * <p>
 * .cnf 為 UTF-8 的 INI 檔: [SECTION] 行與 KEY=VALUE 行, 以第一個 = 切開; KEY 去空白, VALUE 保留原樣
 * (版面行的前置空白有意義).
 */
public class Rptutil
{
    /**
     * Prefix for exception messages, so errors name this class.
     */
    private static String className = "com.galdador.report.Rptutil";
    private static String sep = File.separator;

    /**
     * setIniContent replaces this with the caller's map and fills that map directly, so both sides
     * share the parsed entries.
     */
    private Map iniContent = new Hashtable();

    /**
     * 讀取設定檔到 iniContent: section → (key → value)
     */
    public void setIniContent(String path, Map iniContent) throws Exception
    {
        // Entries already in the caller's map stay unless the file overwrites them.
        this.iniContent = iniContent;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try
        {
            Map section = null;
            String line;
            while ((line = reader.readLine()) != null)
            {
                String trimmed = line.trim();
                // The split point is taken from the raw line so the value keeps its leading
                // spaces; only the key part is trimmed.
                int eq = line.indexOf('=');
                // A repeated section name replaces the earlier section map, dropping the keys read
                // under it.
                if (trimmed.startsWith("[") && trimmed.endsWith("]"))
                {
                    section = new Hashtable();
                    iniContent.put(trimmed.substring(1, trimmed.length() - 1).trim(), section);
                }
                else if (section != null && eq > 0)
                {
                    // Lines before the first header and lines without = are skipped; "  A = x "
                    // stores key "A" with value " x " untouched, and a repeated key keeps the last
                    // value.
                    section.put(line.substring(0, eq).trim(), line.substring(eq + 1));
                }
            }
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * @return 設定值, 不存在時為 null
     */
    public Object getKeyObject(String section, String key)
    {
        Map values = (Map) iniContent.get(section);
        // A missing section and a missing key both give null, so callers cannot tell them apart.
        return values == null ? null : values.get(key);
    }

    /**
     * @return 設定值, 不存在時丟出例外
     */
    public String getKeyStr(String section, String key) throws Exception
    {
        Object value = getKeyObject(section, key);
        if (value == null)
        {
            // getKeyInt and getFloatStr go through here, so a missing key fails with this message
            // before any number parsing.
            throw new Exception(className + ".getKeyStr Exception: 【設定檔缺少 [" + section + "] " + key + "】");
        }
        return value.toString();
    }

    public int getKeyInt(String section, String key) throws Exception
    {
        // Trimmed because values keep their spaces; a non-numeric value raises
        // NumberFormatException.
        return Integer.parseInt(getKeyStr(section, key).trim());
    }

    public float getFloatStr(String section, String key) throws Exception
    {
        return Float.parseFloat(getKeyStr(section, key).trim());
    }

    /**
     * Creates the section when it is absent; the value may be any object, and TempReport stores
     * String arrays here that it reads back through getKeyObject.
     */
    public void setKeyStr(String section, String key, Object value)
    {
        Map values = (Map) iniContent.get(section);
        if (values == null)
        {
            values = new Hashtable();
            iniContent.put(section, values);
        }
        values.put(key, value);
    }

    /**
     * 將 HTML 報表樣板 (template.htm) 各行加入 content, 並以 tag/value 成對的陣列取代其中的 tag
     */
    public void getTemplete(List content, String[] replaceAry) throws Exception
    {
        // template.htm is loaded from the classpath beside this class and read as UTF-8.
        for (Object line : IOUtils.readLines(Rptutil.class.getResourceAsStream("template.htm"), "UTF-8"))
        {
            String str = (String) line;
            // replaceAry holds tag/value pairs, e.g. {"<TITLE>", "Sales"} replaces every <TITLE>;
            // each pair works on the result of the previous one, and an odd trailing element is
            // ignored because i + 1 must be in range.
            for (int i = 0; i + 1 < replaceAry.length; i += 2)
            {
                str = replace(str, replaceAry[i], replaceAry[i + 1]);
            }
            content.add(str);
        }
    }

    /**
     * 以字面分隔字串切割, 保留空字串: "a｜b｜" 得 3 段, "" 得 [""]
     */
    public static String[] split(String str, String delim)
    {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int end;
        // Unlike String.split, delim is literal rather than a regex, and trailing empty parts are
        // kept: "a-b-" with "-" gives a, b, then "" from the final add.
        while ((end = str.indexOf(delim, start)) != -1)
        {
            parts.add(str.substring(start, end));
            start = end + delim.length();
        }
        // The piece after the last delimiter is always added, so input without the delimiter
        // returns one element.
        parts.add(str.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    public static String replace(String str, String from, String to)
    {
        // Commons Lang replaces literally and returns null for a null str.
        return StringUtils.replace(str, from, to);
    }

    /**
     * Like replace, but from matches in any case, e.g. "<KEY>" replaces "<key>"; a null to leaves str as it is.
     */
    public static String replaceIgnoreCase(String str, String from, String to)
    {
        // Pattern.quote makes from literal, and quoteReplacement stops $ and backslash in to from
        // being read as group references.
        return to == null ? str : Pattern.compile(Pattern.quote(from), Pattern.CASE_INSENSITIVE).matcher(str)
                .replaceAll(Matcher.quoteReplacement(to));
    }

    public static String checkNull(String str, String defaultValue)
    {
        return str == null ? defaultValue : str;
    }

    /**
     * 批次報表設定檔: ./conf/&lt;系統代號&gt;/&lt;cnfName&gt;.cnf, 系統代號為 cnfName 前三碼小寫
     */
    public static String getBatchConfigFilePath(String cnfName)
    {
        // For cnfName "ABC123" on a system whose separator is /, this gives ./conf/abc/ABC123.cnf;
        // a name shorter than three characters throws StringIndexOutOfBoundsException.
        return "." + sep + "conf" + sep + cnfName.substring(0, 3).toLowerCase() + sep + cnfName + ".cnf";
    }

    /**
     * 線上報表設定檔: &lt;web.realPath.root&gt;/&lt;系統代號&gt;/ap/&lt;cnfName&gt;.cnf
     */
    public static String getOnlineConfigFilePath(String cnfName)
    {
        // Same three-character code, but rooted at the web.realPath.root setting and with an ap
        // subdirectory.
        return ApEnv.get("web.realPath.root") + sep + cnfName.substring(0, 3).toLowerCase() + sep + "ap" + sep
                + cnfName + ".cnf";
    }

    /**
     * 不重複的報表檔名 (不含副檔名)
     */
    public static synchronized String getRptFileName() throws Exception
    {
        // Synchronized with a one-millisecond sleep, so consecutive calls in this JVM are at least
        // a millisecond apart; the name is the seven-digit date followed by HHmmssSSS.
        Thread.sleep(1);
        return getNowCDate() + getNowTimeMs();
    }

    /**
     * 報表暫存檔路徑: &lt;ycm.report.output.path&gt;/temp/&lt;fileName&gt;
     */
    public static String getRptTmpFilePath(String fileName)
    {
        File dir = new File(ApEnv.get("ycm.report.output.path") + sep + "temp");
        // Creates temp and any missing parents on every call, so callers can write to the returned
        // path at once.
        dir.mkdirs();
        return dir.getPath() + sep + fileName;
    }

    /**
     * 將暫存報表檔複製到工作區 &lt;ycm.report.output.path&gt;/&lt;系統代號&gt;/&lt;realRptFileName&gt;, 並記錄於 dto
     * 
     * @param keepTemp 是否保留暫存檔 (之後仍需讀取其大小時為 true)
     */
    public static void moveRptToWork(Report.ReportDTO dto, boolean keepTemp) throws Exception
    {
        String name = dto.getRealRptFileName();
        // The work subdirectory is the first three characters of the real report file name,
        // lowercased, like the config paths.
        File work = new File(ApEnv.get("ycm.report.output.path") + sep + name.substring(0, 3).toLowerCase() + sep + name);
        // Commons IO creates the work directory when needed and overwrites an existing file of
        // that name.
        FileUtils.copyFile(new File(dto.getRptPath()), work);
        if (!keepTemp)
        {
            // Reached only after a successful copy, because a failed copy throws first; the delete
            // result is ignored.
            removeRptFile(dto.getRptPath());
        }
        // Recorded last, so after a failure dto has no work path set.
        dto.setRptWorkPath(work.getPath());
    }

    /**
     * @return 報表檔所在目錄 (含結尾分隔字元)
     */
    public static String getRptFileBasePath(String filePath)
    {
        // getAbsoluteFile resolves a relative path against the working directory first, so a bare
        // file name still has a parent.
        return new File(filePath).getAbsoluteFile().getParent() + sep;
    }

    /**
     * @return 報表檔大小 (bytes)
     */
    public static String getRptFileSize(String filePath)
    {
        // File.length gives 0 for a missing file, so an empty report and an absent one look the
        // same.
        return Long.toString(new File(filePath).length());
    }

    public static boolean removeRptFile(String filePath)
    {
        // False when the file is missing or cannot be deleted.
        return new File(filePath).delete();
    }

    /**
     * 目前列轉為 Hashtable (欄位名稱 → 字串值, null 為 ""); 未指定欄位名稱時取全部欄位
     */
    public static Hashtable rsToHt(String[] columnName, ResultSet rs) throws Exception
    {
        Hashtable ht = new Hashtable();
        String[] names = columnName;
        // With no names given, every column label from the metadata is used, counting from 1 as
        // JDBC requires.
        if (names == null)
        {
            ResultSetMetaData md = rs.getMetaData();
            names = new String[md.getColumnCount()];
            for (int i = 0; i < names.length; i++)
            {
                names[i] = md.getColumnLabel(i + 1);
            }
        }
        for (String name : names)
        {
            // SQL NULL becomes "", since Hashtable rejects null values; columns are read by label.
            ht.put(name, checkNull(rs.getString(name), ""));
        }
        return ht;
    }

    public static Hashtable srToHt(String[] columnName, SelectResult sr) throws Exception
    {
        Hashtable ht = new Hashtable();
        for (String name : columnName)
        {
            // Same conversion for a SelectResult, but columnName must be given here.
            ht.put(name, checkNull(sr.getString(name), ""));
        }
        return ht;
    }

    /**
     * @return 民國年日期 yyyMMdd, 例 1151217
     */
    public static String getNowCDate()
    {
        Calendar now = Calendar.getInstance();
        // The year is the Gregorian year minus 1911, zero-padded to three digits, and MMdd comes
        // from the same Calendar reading, so the two parts cannot fall on different days.
        return String.format("%03d", now.get(Calendar.YEAR) - 1911) + new SimpleDateFormat("MMdd").format(now.getTime());
    }

    /**
     * @return HHmmss
     */
    public static String getNowTime()
    {
        return new SimpleDateFormat("HHmmss").format(new Date());
    }

    /**
     * @return HHmmssSSS
     */
    public static String getNowTimeMs()
    {
        // A new SimpleDateFormat per call keeps concurrent callers from sharing one, which that
        // class does not support.
        return new SimpleDateFormat("HHmmssSSS").format(new Date());
    }
}
