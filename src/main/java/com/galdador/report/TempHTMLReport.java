/*
 * Builds an HTML report from an ini settings file. initiator reads the REPORT, HEAD, BODY, FOOT,
 * LASTFOOT, PAGEBODY, GROUPBODYn and FIELD sections into fields shared with TempReport. drawHeader
 * and newPage append HTML lines to the shared content buffer. Either setOutput overload fills the
 * page template placeholders from the REPORT parameters and flushes content, so initiator must
 * have run first. writeFile sends the lines to an appended UTF-8 file or to a caller-supplied
 * Writer and always empties content, so each flush starts a new batch.
 */
package com.galdador.report;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @see TempReport
 */
public class TempHTMLReport extends TempReport
{
    /**
     * Prefix put at the start of every exception message this class builds; it is a fixed string
     * and does not follow the package name.
     */
    private static String        className       = "com.report.TempHTMLReport";

    // Report parameter
    public String                rptHeader;
    public String                rptFooter;
    /**
     * Only the exact value Y becomes true in the template; any other text, including lowercase y,
     * becomes false.
     */
    public String                rptPortrait;
    /**
     * Margins are kept as raw text from the ini file; setOutput puts 10 in their place whenever
     * they are blank.
     */
    public String                rptLeftMargin;
    public String                rptRightMargin;
    public String                rptTopMargin;
    public String                rptBottomMargin;
    /**
     * Only the exact value Y turns on auto print in the template.
     */
    public String                rptAutoPrint;
    public float                 rptSize;

    // Page parameter
    public float                 headerSize;
    public float                 bodySize;
    public float                 footSize;
    public float                 lastFootSize;

    public float                 bodyLineSize;
    public float                 pageBodySize;
    /**
     * One size per group level, where index 0 belongs to section GROUPBODY1; it is allocated only
     * when GROUPFIELD is non-empty.
     */
    public float[]               groupBodySize;

    // Output
    private Writer               out             = null;

    /**
     * drawHeader adds the start tag only when JUMP is Y, while newPage adds the end tag on every
     * call.
     */
    private String               divStartTag     = "<div>";
    private String               divEndTag       = "</div>";

    /**
     * TempReport Constructor ，子Class皆使用次建構子
     * 
     * @param iniFilePath 設定檔路徑
     * @throws Exception
     */
    public TempHTMLReport(String iniFilePath) throws Exception
    {
        super(iniFilePath);
    }

    /**
     * iniFile的解析，子Class 的 iniFile 解析，與父Class不同時原型包含Exception，通知子Class個別解析
     * 
     * @param iniFilePath 設定檔路徑
     * @throws Exception
     */
    @Override
    public void initiator(String iniFilePath) throws Exception
    {
        try
        {
            // A fresh Rptutil replaces any earlier one, so every key read below comes from the
            // file loaded on the next line.
            rptutil = new Rptutil();

            cnfFilePath = iniFilePath;
            rptutil.setIniContent(iniFilePath, iniContent);

            // 取得報表設定檔設定報表參數
            rptHeader = rptutil.getKeyStr("REPORT", "HEADER");
            rptFooter = rptutil.getKeyStr("REPORT", "FOOTER");
            rptPortrait = rptutil.getKeyStr("REPORT", "PORTRAIT");
            rptLeftMargin = rptutil.getKeyStr("REPORT", "LEFTMARGIN");
            rptRightMargin = rptutil.getKeyStr("REPORT", "RIGHTMARGIN");
            rptTopMargin = rptutil.getKeyStr("REPORT", "TOPMARGIN");
            rptBottomMargin = rptutil.getKeyStr("REPORT", "BOTTOMMARGIN");
            rptAutoPrint = rptutil.getKeyStr("REPORT", "AUTOPRINT");
            rptSize = rptutil.getFloatStr("REPORT", "SIZE");

            // Examples: blank gives start 1 and end -1, "3" gives start 3 and end -1, and "2-5"
            // gives start 2 and end 5.
            String rangeStr = rptutil.getKeyStr("REPORT", "PAGERANGE");
            if (rangeStr.trim().equals(""))
            {
                rptPagerangeStart = 1;
                rptPagerangeEnd = -1;
            }
            else if (rangeStr.indexOf("-") == -1)
            {
                rptPagerangeStart = Integer.parseInt(rangeStr.trim());
                rptPagerangeEnd = -1;
            }
            else
            {
                rptPagerangeStart = Integer.parseInt(Rptutil.split(rangeStr, "-")[0].trim());
                rptPagerangeEnd = Integer.parseInt(Rptutil.split(rangeStr, "-")[1].trim());
            }

            rptFillLine = rptutil.getKeyStr("REPORT", "FILLLINE");
            rptJump = rptutil.getKeyStr("REPORT", "JUMP");

            // 主檔接 Sub-Detail 設定
            if (rptutil.getKeyObject("REPORT", "SUBREPORT") != null
                    && !rptutil.getKeyObject("REPORT", "SUBREPORT").equals(""))
            {
                // A non-empty SUBREPORT is rejected unless SUBREPORTKEY is also present.
                if (rptutil.getKeyObject("REPORT", "SUBREPORTKEY") == null)
                {
                    throw new Exception(className + ".initiator Exception: 【必須設定 SUBREPORTKEY 參數】");
                }

                // Sub-reports are comma separated but their keys are separated by |, so "A,B" must
                // pair with something like "k1|k2" to give two entries each.
                rptSubReport = Rptutil.split(rptutil.getKeyStr("REPORT", "SUBREPORT"), ",");
                rptSubReportKey = Rptutil.split(rptutil.getKeyStr("REPORT", "SUBREPORTKEY"), "|");
                if (rptSubReport.length != rptSubReportKey.length)
                {
                    throw new Exception(className + ".initiator Exception: 【SUBREPORT 及 SUBREPORTKEY 參數數量必須一致】");
                }
            }

            // GROUP 設定
            rptGroupField = rptutil.getKeyStr("REPORT", "GROUPFIELD");
            rptGroupJump = rptutil.getKeyStr("REPORT", "GROUPJUMP");
            rptGroupPageReset = rptutil.getKeyStr("REPORT", "GROUPPAGERESET");
            rptGroupSerNoReset = rptutil.getKeyStr("REPORT", "GROUPSERNORESET");

            try // 取得 GROUP column 是否需要印出設定
            {
                // A missing key makes getKeyStr throw here, and the catch then falls back to N
                // instead of failing initiator.
                showGroupColumn = rptutil.getKeyStr("REPORT", "SHOW_GROUP_COLUMN");
            }
            catch (Exception err)
            {
                showGroupColumn = "N";
            }

            if (!rptGroupField.equals(""))
            {
                // The number of group levels is the count of comma-separated GROUPFIELD entries;
                // for "DEPT,TEAM" it is 2, so sections GROUPBODY1 and GROUPBODY2 are read.
                groupBodyCount = Rptutil.split(rptGroupField, ",").length;
                groupBodyLine = new int[groupBodyCount];
                groupBodySize = new float[groupBodyCount];

                for (int i = 0; i < groupBodyCount; i++)
                {
                    groupBodySize[i] = rptutil.getFloatStr("GROUPBODY" + (i + 1), "GROUPBODYSIZE");
                    groupBodyLine[i] = rptutil.getKeyInt("GROUPBODY" + (i + 1), "LINE");
                }

                groupBodyAry = new ArrayList<String[]>();
                String[] tmpAry;
                for (int i = 0; i < groupBodyCount; i++)
                {
                    // Each level's LINE value sets how many GROUPBODYn keys are read from that
                    // level's section.
                    tmpAry = new String[groupBodyLine[i]];
                    for (int j = 0; j < tmpAry.length; j++)
                    {
                        tmpAry[j] = rptutil.getKeyStr("GROUPBODY" + (i + 1), "GROUPBODY" + (j + 1));
                    }
                    groupBodyAry.add(i, tmpAry);
                }

                groupField = Rptutil.split(rptGroupField, ",");
                for (int i = 0; i < groupBodyCount; i++)
                {
                    // One page counter per group level, each starting at the text "0".
                    pageCountHt.put("_COUNT_GROUP_" + (i + 1), "0"); // 支援多階層
                                                                        // GROUP
                                                                        // BY
                }
            }

            // sql keeps its earlier value when the SQL key is absent.
            if (rptutil.getKeyObject("REPORT", "SQL") != null)
            {
                sql = rptutil.getKeyStr("REPORT", "SQL");
            }

            if (rptutil.getKeyObject("REPORT", "COLUMNNAME") != null)
            {
                // Column names are trimmed so that spaces after the commas in the ini value do not
                // become part of a name.
                columnName = Rptutil.split(rptutil.getKeyStr("REPORT", "COLUMNNAME"), ",");
                for (int i = 0; i < columnName.length; i++)
                {
                    columnName[i] = columnName[i].trim();
                }
            }

            // 要作加總的 COLUMN
            if (rptutil.getKeyObject("REPORT", "COUNTCOLUMN") != null
                && !rptutil.getKeyObject("REPORT", "COUNTCOLUMN").equals(""))
            {
                // For a column AMT with two group levels, this block seeds TC_AMT, PC_AMT, C1_AMT
                // and C2_AMT in countHt, all as the text "0".
                countColumnName = Rptutil.split(rptutil.getKeyStr("REPORT", "COUNTCOLUMN"), ",");
                for (int i = 0; i < countColumnName.length; i++)
                {
                    countColumnName[i] = countColumnName[i].trim();
                    countHt.put("TC_" + countColumnName[i], "0");
                    countHt.put("PC_" + countColumnName[i], "0");
                }

                // Per-level counters are keyed by level number, starting at C1 for the first
                // GROUPFIELD entry.
                for (int i = 0; i < groupBodyCount; i++)
                {
                    for (int j = 0; j < countColumnName.length; j++)
                    {
                        countHt.put("C" + (i + 1) + "_" + countColumnName[j], "0");
                    }
                }
            }

            // 讀取Header的參數
            headerSize = rptutil.getFloatStr("HEAD", "HEADERSIZE");
            // headLine sets how many HEADn keys are read; each HEAD, BODY and FOOT line is kept as
            // template text for later parsing.
            headLine = rptutil.getKeyInt("HEAD", "LINE");
            headAry = new String[headLine];
            for (int i = 0; i < headAry.length; i++)
            {
                headAry[i] = rptutil.getKeyStr("HEAD", "HEAD" + Integer.toString((i + 1)));
            }

            // 讀取BODY的參數
            bodySize = rptutil.getFloatStr("BODY", "BODYSIZE");
            bodyLine = rptutil.getKeyInt("BODY", "LINE");
            bodyLineSize = rptutil.getFloatStr("BODY", "BODYLINESIZE");
            bodyLineStr = rptutil.getKeyStr("BODY", "LINESTR");
            bodyAry = new String[bodyLine];
            for (int i = 0; i < bodyAry.length; i++)
            {
                bodyAry[i] = rptutil.getKeyStr("BODY", "BODY" + Integer.toString((i + 1)));
            }

            // 讀取FOOT的參數
            footSize = rptutil.getFloatStr("FOOT", "FOOTSIZE");
            footLine = rptutil.getKeyInt("FOOT", "LINE");
            footAry = new String[footLine];
            for (int i = 0; i < footAry.length; i++)
            {
                footAry[i] = rptutil.getKeyStr("FOOT", "FOOT" + Integer.toString((i + 1)));
            }

            // 讀取LAST FOOT的參數(非必要，視於報表用途)
            if (rptutil.getKeyObject("LASTFOOT", "LINE") != null)
            {
                // This section is optional: it is read only when LASTFOOT has a LINE key, and
                // otherwise lastFootLine becomes 0 and lastFootAry is left unchanged.
                lastFootSize = rptutil.getFloatStr("LASTFOOT", "LASTFOOTSIZE");
                lastFootLine = rptutil.getKeyInt("LASTFOOT", "LINE");
                lastFootAry = new String[lastFootLine];
                for (int i = 0; i < lastFootAry.length; i++)
                {
                    lastFootAry[i] = rptutil.getKeyStr("LASTFOOT", "LASTFOOT" + Integer.toString((i + 1)));
                }
            }
            else
                lastFootLine = 0;


            // 讀取PAGE BODY的參數
            if (rptutil.getKeyObject("PAGEBODY", "LINE") != null)
            {
                // PAGEBODY is optional in the same way: without a LINE key, pageBodyLine becomes 0
                // and pageBodyAry is not built.
                pageBodySize = rptutil.getFloatStr("PAGEBODY", "PAGEBODYSIZE");
                pageBodyLine = rptutil.getKeyInt("PAGEBODY", "LINE");
                pageBodyAry = new String[pageBodyLine];
                for (int i = 0; i < pageBodyAry.length; i++)
                {
                    pageBodyAry[i] = rptutil.getKeyStr("PAGEBODY", "PAGEBODY" + Integer.toString((i + 1)));
                }
            }
            else
                pageBodyLine = 0;

            // 讀取FIELD的參數,資料對應欄位
            fieldCount = rptutil.getKeyInt("FIELD", "COUNT");
            String[] fieldAry;
            for (int i = 0; i < fieldCount; i++)
            {
                // Each field definition Fn is split on commas, and the split array is then stored
                // back under the same key in place of the original string.
                fieldAry = Rptutil.split(rptutil.getKeyStr("FIELD", "F" + (i + 1)), ",");
                rptutil.setKeyStr("FIELD", "F" + Integer.toString((i + 1)), fieldAry);
                // A first entry starting with _GROUP marks a group column; its name is taken from
                // index 7 on, so "_GROUP_DEPT" adds "DEPT" to groupColumnVt.
                if (fieldAry[0].trim().length() > 5 && fieldAry[0].trim().substring(0, 6).equals("_GROUP"))
                    groupColumnVt.add(fieldAry[0].trim().substring(7));

            }
        }
        catch (Exception err)
        {
            // Any failure while parsing is printed and then rethrown with the class prefix, so a
            // bad ini file stops construction.
            err.printStackTrace();
            throw new Exception(className + ".initiator Exception: \r\n" + err.toString());
        }
    }

    /**
     * setOutput(): 應用的地方在直接輸出給browser 用 Writer, 而非以檔案的方式輸出
     * 
     * @param out : Writer
     */
    public void setOutput(Writer out) throws Exception
    {
        try
        {
            // writeFile uses this Writer only when reportFilePath is empty.
            this.out = out;

            // Entries alternate as placeholder then value; a blank left margin, for example,
            // replaces <rptLeftMargin> with 10.
            String[] replaceAry = { "<rptHeader>", rptHeader, "<rptFooter>", rptFooter, "<rptPortrait>",
                    (rptPortrait.equals("Y") ? "true" : "false"), "<rptLeftMargin>",
                    (rptLeftMargin.trim().equals("") ? "10" : rptLeftMargin), "<rptRightMargin>",
                    (rptRightMargin.trim().equals("") ? "10" : rptRightMargin), "<rptTopMargin>",
                    (rptTopMargin.trim().equals("") ? "10" : rptTopMargin), "<rptBottomMargin>",
                    (rptBottomMargin.trim().equals("") ? "10" : rptBottomMargin), "<rptAutoPrint>",
                    (rptAutoPrint.equals("Y") ? "true" : "false") };

            // getTemplete receives content and the pairs; writeFile then flushes whatever content
            // holds.
            rptutil.getTemplete(content, replaceAry);
            writeFile();

            replaceAry = null;
        }
        catch (Exception err)
        {
            err.printStackTrace();
            throw new Exception(className + ".setOutput(Writer) Exception: \r\n" + err.toString());
        }
    }

    /**
     * setOutput(): 以實體檔案路徑的方式輸出報表
     * 
     * @param reportFilePath : 報表檔案路徑
     */
    @Override
    public void setOutput(String reportFilePath) throws Exception
    {
        try
        {
            // A non-empty path makes writeFile append to this file instead of using the Writer.
            this.reportFilePath = reportFilePath;

            String[] replaceAry = { "<rptHeader>", rptHeader, "<rptFooter>", rptFooter, "<rptPortrait>",
                    (rptPortrait.equals("Y") ? "true" : "false"), "<rptLeftMargin>",
                    (rptLeftMargin.trim().equals("") ? "10" : rptLeftMargin), "<rptRightMargin>",
                    (rptRightMargin.trim().equals("") ? "10" : rptRightMargin), "<rptTopMargin>",
                    (rptTopMargin.trim().equals("") ? "10" : rptTopMargin), "<rptBottomMargin>",
                    (rptBottomMargin.trim().equals("") ? "10" : rptBottomMargin), "<rptAutoPrint>",
                    (rptAutoPrint.equals("Y") ? "true" : "false") };

            rptutil.getTemplete(content, replaceAry);
            writeFile();

            replaceAry = null;
        }
        catch (Exception err)
        {
            // Unlike the Writer overload, this one does not print the stack trace before
            // rethrowing.
            throw new Exception(className + ".setOutput(String) Exception: \r\n" + err.toString());
        }
    }

    /**
     * drawHeader(): 根據設定檔先將Header資料寫入暫存陣列,除了取代Template內的Tag所指定之資料外，也根據實際資料位置取代Template內PageNo.等
     * 
     * @param rpt
     * @param ht
     * @throws Exception
     */
    public void drawHeader(TempHTMLReport rpt, Hashtable ht) throws Exception
    {
        try
        {
            String strContent = "";
            // The page number goes up even when checkNeedDraw rejects the page, so skipped pages
            // still use up a number.
            pageNumber++; // 目前第幾頁Remark

            // 檢查是否needDraw
            if (checkNeedDraw(rpt))
            {
                // The page wrapper div is opened only when JUMP is Y.
                if (rptJump.equals("Y"))
                    content.add(divStartTag);

                for (int i = 0; i < headAry.length; i++)
                {
                    // Each header line is filled in from ht by parseContent, and the result is
                    // added to content in the same order.
                    strContent = parseContent(headAry[i], ht);
                    content.add(strContent);
                }
            }
        }
        catch (Exception err)
        {
            throw new Exception(className + ".drawHeader Exception: \r\n" + err.toString());
        }
    }

    /**
     * writeFile(): 將暫存內容寫入報表檔，未指定檔案路徑時寫入輸出串流
     * 
     * @throws Exception
     * @see TempReport#writeFile()
     */
    @Override
    protected void writeFile() throws Exception
    {
        BufferedWriter bufWriter = null;

        try
        {
            // The file branch runs only when a path was set through setOutput(String); otherwise
            // out must have been set.
            if (!reportFilePath.equals(""))
            {
                // The file is opened in append mode with UTF-8 encoding, so each call adds to what
                // earlier flushes wrote.
                bufWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(reportFilePath, true),
                        "UTF8"));

                for (int i = 0; i < content.size(); i++)
                {
                    // content is cast to Vector; file lines get LineSeparator followed by a
                    // carriage return and line feed.
                    bufWriter.write(((Vector) content).elementAt(i).toString() + LineSeparator + "\r\n");
                }

                bufWriter.flush();
                bufWriter.close();
            }
            else
            {
                for (int i = 0; i < content.size(); i++)
                {
                    // Lines sent to the Writer end only in a carriage return and line feed, and
                    // the Writer is flushed but left open for its owner.
                    out.write(((Vector) content).elementAt(i).toString() + "\r\n");
                }

                out.flush();
            }
        }
        catch (Exception err)
        {
            throw new Exception(className + ".writeFile Exception: \r\n" + err.toString());
        }
        finally
        {
            // content is emptied even after a failure, so lines that could not be written are
            // dropped rather than written again.
            content.clear();
            if (bufWriter != null) bufWriter.close();
            bufWriter = null;
        }
    }

    /**
     * newPage(): 因為HTML所以有所差異，多重改寫
     * 
     * @throws Exception
     * @see TempReport
     */
    @Override
    public void newPage() throws Exception
    {
        try
        {
            // Ends the current page block, then adds a br with id skip between pages.
            content.add(divEndTag);
            content.add("<br id=skip>");
        }
        catch (Exception err)
        {
            throw new Exception(className + ".NewPage Exception: \r\n" + err.toString());
        }
    }
}
