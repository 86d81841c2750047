/*
 * Builds a fixed-layout text report. The constructor parses the .cnf through Rptutil into public
 * layout fields. A caller then sets the file with setOutput, calls drawHeader, drawBody,
 * drawGroupBody, drawPageBody and drawFoot or drawLastFoot in page and row order, and calls print
 * to append the collected lines. Each draw call fills layout lines through parseContent, which
 * resolves <Fi> markers from row data, totals, group values, page state and staticHt, and adds
 * them to content only while the page number lies in PAGERANGE. pageNumber, currentRow,
 * newPageCount and the count tables are shared state that the draw calls update; the drawSub
 * methods write a sub-report's lines into another report's content.
 */
package com.galdador.report;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * 報表版面 (批次文字報表). 依設定檔 (.cnf) 將表頭、本文、群組、頁尾各行填入資料後寫入報表檔;
 * TempHTMLReport 以同樣的繪製方法產生 HTML 報表.
 * <p>
 * 版面行中的 &lt;F1&gt;…&lt;Fn&gt; 由 [FIELD] 的 F1…Fn 取代. Fi 為逗號分隔: 名稱[,寬度[,對齊 L/R/C]].
 * 名稱為資料欄位, _GROUP_欄位, 加總 TC_/PC_/Cn_欄位, _COUNT_GROUP_n, 自定變數 (staticHt),
 * 或 _PAGE_ (頁次)、_TOTALPAGE_ (總頁數)、_ROWNO_ (序號). 有寬度時依寬度補空白或截斷.
 */
public class TempReport
{
    private static String        className          = "com.galdador.report.TempReport";
    /** 文字報表的換頁字元 */
    private static final String  FORM_FEED          = "\f";

    public Rptutil               rptutil;
    public String                cnfFilePath;
    public Map                   iniContent         = new Hashtable();
    public String                reportFilePath     = "";
    /**
     * Appended after every written line except form feeds.
     */
    public String                LineSeparator      = "\r\n";
    /**
     * Lines waiting for writeFile, which clears it after each write.
     */
    public List                  content            = new Vector();

    // 報表參數
    public String                sql                = "";
    public String[]              columnName;
    public int                   rptLine;
    public String                paperSize          = "";
    public int                   rowSize;
    /**
     * PAGERANGE bounds are 1-based and inclusive; an end of -1 means no upper bound.
     */
    public int                   rptPagerangeStart  = 1;
    public int                   rptPagerangeEnd    = -1;
    public String                rptFillLine        = "";
    public String                rptJump            = "";
    public String[]              rptSubReport;
    /**
     * Parallel to rptSubReport; initiator checks that both have the same length.
     */
    public String[]              rptSubReportKey;

    // 群組參數
    public String                rptGroupField      = "";
    public String                rptGroupJump       = "";
    public String                rptGroupPageReset  = "";
    public String                rptGroupSerNoReset = "";
    /**
     * Only "Y" turns off the blanking of repeated group values in bodyValues.
     */
    public String                showGroupColumn    = "N";
    public String[]              groupField         = new String[0];
    public int                   groupBodyCount;
    public int[]                 groupBodyLine      = new int[0];
    /**
     * One layout array per group level, with index 0 for GROUPBODY1.
     */
    public List<String[]>        groupBodyAry       = new ArrayList<String[]>();

    // 加總
    public String[]              countColumnName;
    /**
     * Totals keyed TC_, PC_ and Cn_ plus the column name, stored as strings and seeded with "0" in
     * initiator.
     */
    public Hashtable             countHt            = new Hashtable();
    /**
     * Holds _COUNT_GROUP_n for each group level, starting at "0".
     */
    public Hashtable             pageCountHt        = new Hashtable();
    /**
     * fieldValue looks values up here by the full _GROUP_ name.
     */
    public Hashtable             groupColumnHt      = new Hashtable();
    /**
     * Names after the _GROUP_ prefix of each field, collected in initiator.
     */
    public Vector                groupColumnVt      = new Vector();

    // 版面
    public int                   headLine;
    public String[]              headAry            = new String[0];
    public int                   bodyLine;
    public String[]              bodyAry            = new String[0];
    public String                bodyLineStr        = "";
    public int                   footLine;
    public String[]              footAry            = new String[0];
    public int                   lastFootLine;
    public String[]              lastFootAry        = new String[0];
    public int                   pageBodyLine;
    public String[]              pageBodyAry        = new String[0];
    public int                   fieldCount;

    // 自定變數與加總外掛方法
    public Map                   staticHt           = new Hashtable();
    public String                invokeClassName    = "";
    public String                invokeMethodName   = "";

    // 執行狀態
    public int                   newPageCount;
    /**
     * drawHeader raises this before the range check, so it counts every page, drawn or not.
     */
    public int                   pageNumber;
    public int                   pageCount;
    public int                   currentRow;
    public int                   totalRows;
    public int                   totalPageNum;
    /**
     * Highest group index that bodyValues blanks; -1 blanks none.
     */
    public int                   groupEmptyCount    = -1;
    public boolean               isEnd;
    /**
     * Must be true for bodyValues to blank anything.
     */
    public boolean               printEmpty;

    /** 目前頁已畫出表頭而尚未換頁 */
    private boolean              pageOpen;

    /**
     * @param iniFilePath 設定檔路徑
     */
    public TempReport(String iniFilePath) throws Exception
    {
        initiator(iniFilePath);
    }

    /**
     * 解析設定檔
     */
    public void initiator(String iniFilePath) throws Exception
    {
        try
        {
            // The new Rptutil fills this object's iniContent map, so both share the parsed
            // entries.
            rptutil = new Rptutil();
            cnfFilePath = iniFilePath;
            rptutil.setIniContent(iniFilePath, iniContent);

            // Required keys go through getKeyStr or getKeyInt and abort when absent; optional ones
            // use getKeyObject.
            rptLine = rptutil.getKeyInt("REPORT", "LINE");
            paperSize = rptutil.getKeyStr("REPORT", "PAPERSIZE").trim();
            rowSize = rptutil.getKeyInt("REPORT", "ROWSIZE");

            String rangeStr = rptutil.getKeyStr("REPORT", "PAGERANGE");
            if (!rangeStr.trim().equals(""))
            {
                // "3-5" gives start 3 and end 5; "3" gives start 3 with no end; an empty value
                // keeps 1 and -1.
                String[] range = Rptutil.split(rangeStr, "-");
                rptPagerangeStart = Integer.parseInt(range[0].trim());
                rptPagerangeEnd = range.length > 1 ? Integer.parseInt(range[1].trim()) : -1;
            }
            rptFillLine = rptutil.getKeyStr("REPORT", "FILLLINE");
            rptJump = rptutil.getKeyStr("REPORT", "JUMP");

            Object subReport = rptutil.getKeyObject("REPORT", "SUBREPORT");
            // SUBREPORT is a comma list and SUBREPORTKEY a | list with the same count, e.g. "A,B"
            // with "k1|k2".
            if (subReport != null && !subReport.equals(""))
            {
                if (rptutil.getKeyObject("REPORT", "SUBREPORTKEY") == null)
                {
                    throw new Exception(className + ".initiator Exception: 【必須設定 SUBREPORTKEY 參數】");
                }
                rptSubReport = Rptutil.split(subReport.toString(), ",");
                rptSubReportKey = Rptutil.split(rptutil.getKeyStr("REPORT", "SUBREPORTKEY"), "|");
                if (rptSubReport.length != rptSubReportKey.length)
                {
                    throw new Exception(className + ".initiator Exception: 【SUBREPORT 及 SUBREPORTKEY 參數數量必須一致】");
                }
            }

            rptGroupField = rptutil.getKeyStr("REPORT", "GROUPFIELD");
            rptGroupJump = rptutil.getKeyStr("REPORT", "GROUPJUMP");
            rptGroupPageReset = rptutil.getKeyStr("REPORT", "GROUPPAGERESET");
            rptGroupSerNoReset = rptutil.getKeyStr("REPORT", "GROUPSERNORESET");
            // Optional; a missing key means N.
            showGroupColumn = Rptutil.checkNull((String) rptutil.getKeyObject("REPORT", "SHOW_GROUP_COLUMN"), "N");

            if (!rptGroupField.equals(""))
            {
                // GROUPFIELD "DEPT, TEAM" gives two levels, each needing a GROUPBODY1 or
                // GROUPBODY2 section with LINE and numbered lines, plus its own _COUNT_GROUP_
                // counter.
                groupField = Rptutil.split(rptGroupField, ",");
                groupBodyCount = groupField.length;
                groupBodyLine = new int[groupBodyCount];
                for (int i = 0; i < groupBodyCount; i++)
                {
                    groupField[i] = groupField[i].trim();
                    groupBodyLine[i] = rptutil.getKeyInt("GROUPBODY" + (i + 1), "LINE");
                    groupBodyAry.add(lines("GROUPBODY" + (i + 1), "GROUPBODY", groupBodyLine[i]));
                    pageCountHt.put("_COUNT_GROUP_" + (i + 1), "0");
                }
            }

            sql = Rptutil.checkNull((String) rptutil.getKeyObject("REPORT", "SQL"), "");
            if (rptutil.getKeyObject("REPORT", "COLUMNNAME") != null)
            {
                columnName = trimAll(Rptutil.split(rptutil.getKeyStr("REPORT", "COLUMNNAME"), ","));
            }

            Object countColumn = rptutil.getKeyObject("REPORT", "COUNTCOLUMN");
            if (countColumn != null && !countColumn.equals(""))
            {
                // For COUNTCOLUMN "AMT" with two group levels, this seeds TC_AMT, PC_AMT, C1_AMT
                // and C2_AMT with "0"; groupBodyCount is already known because the group block ran
                // first.
                countColumnName = trimAll(Rptutil.split(countColumn.toString(), ","));
                for (String name : countColumnName)
                {
                    countHt.put("TC_" + name, "0");
                    countHt.put("PC_" + name, "0");
                    for (int i = 0; i < groupBodyCount; i++)
                    {
                        countHt.put("C" + (i + 1) + "_" + name, "0");
                    }
                }
            }

            // HEAD, BODY and FOOT are required, each with LINE numbered lines; LASTFOOT and
            // PAGEBODY are read only when their LINE key exists.
            headLine = rptutil.getKeyInt("HEAD", "LINE");
            headAry = lines("HEAD", "HEAD", headLine);
            bodyLine = rptutil.getKeyInt("BODY", "LINE");
            // Required even if drawEmptyBody is never called.
            bodyLineStr = rptutil.getKeyStr("BODY", "LINESTR");
            bodyAry = lines("BODY", "BODY", bodyLine);
            footLine = rptutil.getKeyInt("FOOT", "LINE");
            footAry = lines("FOOT", "FOOT", footLine);
            if (rptutil.getKeyObject("LASTFOOT", "LINE") != null)
            {
                lastFootLine = rptutil.getKeyInt("LASTFOOT", "LINE");
                lastFootAry = lines("LASTFOOT", "LASTFOOT", lastFootLine);
            }
            if (rptutil.getKeyObject("PAGEBODY", "LINE") != null)
            {
                pageBodyLine = rptutil.getKeyInt("PAGEBODY", "LINE");
                pageBodyAry = lines("PAGEBODY", "PAGEBODY", pageBodyLine);
            }

            fieldCount = rptutil.getKeyInt("FIELD", "COUNT");
            for (int i = 1; i <= fieldCount; i++)
            {
                // Each Fi string is split once and stored back as an array, which parseContent
                // casts to String[], so parseContent depends on initiator having finished.
                String[] fieldAry = Rptutil.split(rptutil.getKeyStr("FIELD", "F" + i), ",");
                rptutil.setKeyStr("FIELD", "F" + i, fieldAry);
                // For "_GROUP_DEPT,10", DEPT is recorded in groupColumnVt.
                if (fieldAry[0].trim().startsWith("_GROUP_"))
                    groupColumnVt.add(fieldAry[0].trim().substring(7));
            }
        }
        catch (Exception err)
        {
            // Any failure, including a missing key, is rewrapped with this class name and keeps
            // only the cause's toString text.
            throw new Exception(className + ".initiator Exception: \r\n" + err.toString());
        }
    }

    /** section 中 prefix1…prefixN 各行 */
    private String[] lines(String section, String prefix, int count) throws Exception
    {
        String[] ary = new String[count];
        for (int i = 0; i < count; i++)
        {
            ary[i] = rptutil.getKeyStr(section, prefix + (i + 1));
        }
        return ary;
    }

    private static String[] trimAll(String[] ary)
    {
        for (int i = 0; i < ary.length; i++)
        {
            ary[i] = ary[i].trim();
        }
        return ary;
    }

    /**
     * 設定報表檔路徑
     */
    public void setOutput(String reportFilePath) throws Exception
    {
        this.reportFilePath = reportFilePath;
    }

    /**
     * 將暫存內容附加寫入報表檔 (UTF-8) 後清空; 換頁字元後不換行
     */
    protected void writeFile() throws Exception
    {
        try
        {
            // Opens in append mode, so repeated print calls add to the same file rather than
            // replacing it.
            BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(reportFilePath, true), "UTF8"));
            try
            {
                for (Object line : content)
                {
                    // A form feed is written alone, so the next page's first line starts right
                    // after it.
                    bufWriter.write(FORM_FEED.equals(line) ? FORM_FEED : line + LineSeparator);
                }
            }
            finally
            {
                bufWriter.close();
            }
        }
        catch (Exception err)
        {
            throw new Exception(className + ".writeFile Exception: \r\n" + err.toString());
        }
        finally
        {
            // Cleared even when writing fails, so those lines are dropped rather than written
            // twice.
            content.clear();
        }
    }

    /**
     * 換頁: 目前頁已畫出時加入換頁字元
     */
    public void newPage() throws Exception
    {
        // pageOpen is set only when a header was drawn, so pages outside PAGERANGE get no form
        // feed, and two newPage calls in a row add just one.
        if (pageOpen)
        {
            content.add(FORM_FEED);
            pageOpen = false;
        }
    }

    /**
     * 輸出報表
     */
    public void print() throws Exception
    {
        writeFile();
    }

    /**
     * 報表結束, 之後的頁尾為最後頁尾
     */
    public void end()
    {
        isEnd = true;
    }

    /**
     * PAGERANGE 已過時不再處理後續資料
     */
    public boolean checkNeedProcess(TempReport rpt)
    {
        // The range is read from rpt, which lets a sub-report be checked against its main report's
        // page; an end of -1 never stops processing.
        return rpt.rptPagerangeEnd == -1 || rpt.pageNumber <= rpt.rptPagerangeEnd;
    }

    /**
     * 目前頁在 PAGERANGE 內時才畫出
     */
    public boolean checkNeedDraw(TempReport rpt)
    {
        // With PAGERANGE 2-3 only pages 2 and 3 are drawn; page 1 is still counted.
        return rpt.pageNumber >= rpt.rptPagerangeStart && checkNeedProcess(rpt);
    }

    /**
     * 以 [FIELD] 設定取代版面行中的 &lt;Fi&gt;
     */
    public String parseContent(String line, Map ht) throws Exception
    {
        try
        {
            // Each marker present is replaced everywhere in the line; if a field value itself
            // contains a lower-numbered marker, a later step replaces that too.
            for (int i = fieldCount; i >= 1; i--)
            {
                String marker = "<F" + i + ">";
                if (line.indexOf(marker) == -1)
                    continue;
                String[] field = (String[]) rptutil.getKeyObject("FIELD", "F" + i);
                String value = fieldValue(field[0].trim(), ht);
                // F3 "NAME,6,R" turns "Lee" into "   Lee", and "Johnathan" is first cut to
                // "Johnat"; an empty width leaves the value as is, alignment defaults to L, and
                // any letter other than R or C pads on the right.
                if (field.length > 1 && !field[1].trim().equals(""))
                {
                    int width = Integer.parseInt(field[1].trim());
                    String align = field.length > 2 ? field[2].trim() : "L";
                    value = StringUtils.left(value, width);
                    value = align.equals("R") ? StringUtils.leftPad(value, width)
                            : align.equals("C") ? StringUtils.center(value, width) : StringUtils.rightPad(value, width);
                }
                line = Rptutil.replace(line, marker, value);
            }
            return line;
        }
        catch (Exception err)
        {
            throw new Exception(className + ".parseContent Exception: \r\n" + err.toString());
        }
    }

    private String fieldValue(String name, Map ht)
    {
        Object value = null;
        // Checked in fixed order, so a row column with a report name such as _PAGE_, TC_AMT or a
        // _GROUP_ name is shadowed; anything not found prints as "".
        if (name.equals("_PAGE_"))
            value = Integer.toString(pageNumber);
        else if (name.equals("_TOTALPAGE_"))
            value = Integer.toString(totalPageNum);
        else if (name.equals("_ROWNO_"))
            value = Integer.toString(currentRow);
        else if (name.startsWith("_GROUP_"))
            value = groupColumnHt.get(name);
        else if (countHt.containsKey(name))
            value = countHt.get(name);
        else if (pageCountHt.containsKey(name))
            value = pageCountHt.get(name);
        else if (ht != null && ht.containsKey(name))
            value = ht.get(name);
        else if (staticHt != null)
            value = staticHt.get(name);
        return value == null ? "" : value.toString();
    }

    /** 加總列印前交給外掛方法 (invokeClassName.invokeMethodName(Hashtable)) */
    private void invokeCount() throws Exception
    {
        // Runs only when both names are set; the plugin gets countHt itself, so its changes show
        // in the totals about to be printed.
        if (invokeClassName != null && !invokeClassName.equals("") && invokeMethodName != null
                && !invokeMethodName.equals(""))
        {
            DynamicLoader.staticInvoke(invokeClassName, invokeMethodName, new Class[] { Hashtable.class },
                    new Object[] { countHt });
        }
    }

    private void resetCount(String prefix)
    {
        // Without COUNTCOLUMN there is nothing to reset.
        if (countColumnName != null)
        {
            for (String name : countColumnName)
            {
                // Prefix "C2_" zeroes the level-2 group totals and "PC_" the page totals; no draw
                // method passes TC_.
                countHt.put(prefix + name, "0");
            }
        }
    }

    /** @return 是否畫出 (目前頁在 PAGERANGE 內) */
    private boolean draw(TempReport rpt, List target, String[] ary, Map ht) throws Exception
    {
        // The check uses rpt, which is the main report for sub-report calls; callers still update
        // their counters when a page is skipped.
        if (!checkNeedDraw(rpt))
            return false;
        for (String line : ary)
        {
            target.add(parseContent(line, ht));
        }
        return true;
    }

    /** 群組欄位值與前一筆相同時 (groupEmptyCount 以內的層級) 印空白 */
    private Map bodyValues(Map ht)
    {
        // Blanking needs printEmpty on, SHOW_GROUP_COLUMN other than Y, and a row; the row map is
        // left unchanged because a copy is edited.
        if (!printEmpty || "Y".equals(showGroupColumn) || ht == null)
            return ht;
        Map values = new Hashtable(ht);
        // With GROUPFIELD "DEPT,TEAM", groupEmptyCount 1 blanks both DEPT and TEAM, and 0 blanks
        // only DEPT.
        for (int i = 0; i <= groupEmptyCount && i < groupField.length; i++)
        {
            values.put(groupField[i], "");
        }
        return values;
    }

    public void drawHeader(TempReport rpt, Map ht) throws Exception
    {
        // Raised before the range check so skipped pages still count; pageOpen records that a form
        // feed is owed.
        pageNumber++;
        if (draw(rpt, content, headAry, ht))
            pageOpen = true;
    }

    public void drawBody(TempReport rpt, Map ht) throws Exception
    {
        // Counts every body row, including rows on skipped pages.
        currentRow++;
        draw(rpt, content, bodyAry, bodyValues(ht));
    }

    public void drawEmptyBody(TempReport rpt) throws Exception
    {
        // LINESTR lines are separated by a full-width tilde and drawn without row data, so only
        // report-level values fill them.
        draw(rpt, content, Rptutil.split(bodyLineStr, "～"), null);
    }

    public void drawPageBody(TempReport rpt, Map ht) throws Exception
    {
        // The totals go to the plugin before each summary block is drawn.
        invokeCount();
        draw(rpt, content, pageBodyAry, ht);
    }

    public void drawGroupBody(TempReport rpt, Map ht, int level) throws Exception
    {
        invokeCount();
        draw(rpt, content, groupBodyAry.get(level), ht);
        // The level's totals are zeroed after drawing even on a skipped page, so the next group
        // starts from 0.
        resetCount("C" + (level + 1) + "_");
    }

    public void drawFoot(TempReport rpt, Map ht) throws Exception
    {
        invokeCount();
        // newPageCount and the form feed happen only when the footer was drawn, while PC_ totals
        // are zeroed either way.
        if (draw(rpt, content, footAry, ht))
        {
            newPageCount++;
            newPage();
        }
        resetCount("PC_");
    }

    public void drawLastFoot(TempReport rpt, Map ht) throws Exception
    {
        invokeCount();
        // Falls back to FOOT when no LASTFOOT lines are set; no form feed follows this footer.
        if (draw(rpt, content, lastFootLine > 0 ? lastFootAry : footAry, ht))
            newPageCount++;
    }

    // 子報表: 畫入主報表的 content

    public void drawSubHeader(TempReport mainRpt, List mainContent, Map subHt) throws Exception
    {
        // Lines go into the main report's content and follow its page range, while _PAGE_ and
        // totals come from this sub-report's own state.
        draw(mainRpt, mainContent, headAry, subHt);
    }

    public void drawSubBody(TempReport mainRpt, List mainContent, Map subHt) throws Exception
    {
        // Unlike drawBody, this does not advance currentRow.
        draw(mainRpt, mainContent, bodyAry, bodyValues(subHt));
    }

    public void drawSubGroupBody(TempReport mainRpt, List mainContent, Map subHt, int level) throws Exception
    {
        invokeCount();
        draw(mainRpt, mainContent, groupBodyAry.get(level), subHt);
        resetCount("C" + (level + 1) + "_");
    }

    public void drawSubFoot(TempReport mainRpt, List mainContent, Map subHt) throws Exception
    {
        invokeCount();
        // Unlike drawFoot, there is no form feed and no PC_ reset.
        draw(mainRpt, mainContent, footAry, subHt);
    }
}
