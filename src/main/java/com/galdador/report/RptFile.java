/*
 * Spools report values to a UTF-8 temporary file, one value per line, and later reads them back in
 * the same order. All files go in a "temp" subdirectory of the configured report output path. The
 * order of calls is: construct, any number of add calls, close, startReadr, readString until it
 * returns null, closeReader, then delete. Text values are Java-escaped on write and unescaped on
 * read, so each add produces exactly one line. That keeps size equal to the number of lines a
 * reader will find.
 */
package com.galdador.report;

import gov.fdc.library.env.ApEnv;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.commons.lang.StringEscapeUtils;

public class RptFile {
    private static String className            = "com.galdador.report.RptFile";
	/**
	 * readLine later accepts \n, \r or \r\n, so any separator here reads back the same. Text values
	 * are written Java-escaped, so a value that contains a line break stays on one line.
	 */
	private static String LineSeparator       = System.getProperty("line.separator") == null ? "\n" : System.getProperty("line.separator");
    private static String file_separator      = System.getProperty("file.separator");
    private static String baseFilePath        = null;
    /**
     * Full path of this instance's spool file. It is fixed by the constructor and shared by the
     * writer, startReadr and delete.
     */
    private String        tmpFilePath         = "";
    private BufferedWriter bufWriter          = null;
    private BufferedReader bufReader          = null;
    /**
     * Counts successful add calls, one per line written. It is never taken from the file, so a
     * file reopened in append mode still starts counting at zero.
     */
    private int fileLength                    = 0;
    
    static{
    	// Resolved once at class load from the configured output path. It ends in a separator so
    	// that file names can be appended directly.
    	baseFilePath = ApEnv.get("ycm.report.output.path")+ RptFile.file_separator + "temp" + RptFile.file_separator;
        File f = new File(baseFilePath);
        if (!f.exists())
    	    f.mkdirs();
        f = null;
    }

    public RptFile() throws Exception
    {
        try
        {
            // Checked again because the directory may have been removed since class loading, and
            // createTempFile needs it to exist.
            File f = new File(baseFilePath);
	        if (!f.exists())
	    	    f.mkdirs();
        	// The name starts with the current date and millisecond time; createTempFile adds a
        	// number so that two files created in the same millisecond get their own paths.
        	this.tmpFilePath = File.createTempFile("~" + Rptutil.getNowCDate() + Rptutil.getNowTimeMs(), ".tmp", f).getPath();
            this.bufWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.tmpFilePath,true),"UTF8"));
        }
        catch (Exception err)
        {
           // Each method wraps any failure in a new Exception naming the class and method,
           // carrying only the original's toString text and no cause.
           throw new Exception(this.className + ".RptFile Exception: \r\n" + err.toString());
        }
    }

    public RptFile(String srlNo) throws Exception
    {
        try
        {
        	// Built without createTempFile, so two instances with the same srlNo in the same
        	// millisecond share one path. This constructor also does not re-create the directory.
        	this.tmpFilePath = RptFile.baseFilePath + "~" + Rptutil.getNowCDate() + Rptutil.getNowTimeMs() + "_" + srlNo + ".tmp";
            // Append mode adds new lines after any lines an existing file at this path already
            // holds.
            this.bufWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.tmpFilePath,true),"UTF8"));
        }
        catch (Exception err)
        {
            throw new Exception(this.className + ".RptFile(String) Exception: \r\n" + err.toString());
        }
    }

    public void add(String content) throws Exception
    {
        try
        {
            // Escaping turns a line break inside the text into the two characters backslash and n,
            // so the value occupies one line.
            this.bufWriter.write(StringEscapeUtils.escapeJava(content) + RptFile.LineSeparator);
            this.fileLength++;
        }
        catch (Exception err)
        {
            throw new Exception(this.className + ".add(String) Exception: \r\n" + err.toString());
        }
    }

    public void add(int content) throws Exception
    {
        try
        {
            // Not escaped because an int's decimal text has no backslash or line break.
            // unescapeJava returns it unchanged, so add(-12) reads back as "-12".
            this.bufWriter.write(Integer.toString(content) + RptFile.LineSeparator);
            this.fileLength++;
        }
        catch (Exception err)
        {
            throw new Exception(this.className + ".add(int) Exception: \r\n" + err.toString());
        }
    }

    public void add(long content) throws Exception
    {
        try
        {
            this.bufWriter.write(String.valueOf(content) + RptFile.LineSeparator);
            this.fileLength++;
        }
        catch (Exception err)
        {
            throw new Exception(this.className + ".add(long) Exception: \r\n" + err.toString());
        }
    }

    public void add(double content) throws Exception
    {
        try
        {
            this.bufWriter.write(String.valueOf(content) + RptFile.LineSeparator);
            this.fileLength++;
        }
        catch (Exception err)
        {
            throw new Exception(this.className + ".add(double) Exception: \r\n" + err.toString());
        }
    }

    public void add(Object content) throws Exception
    {
        try
        {
            // String.valueOf turns a null Object into the text "null", which reads back as that
            // four-letter string.
            this.bufWriter.write(StringEscapeUtils.escapeJava(String.valueOf(content)) + RptFile.LineSeparator);
            this.fileLength++;
        }
        catch (Exception err)
        {
            throw new Exception(this.className + ".add(Object) Exception: \r\n" + err.toString());
        }
    }

    public int size() throws Exception
    {
        try
        {
            // SelectResult divides this count by the number of columns to get its row count.
            return this.fileLength;
        }
        catch (Exception err)
        {
            throw new Exception(this.className + ".size Exception: \r\n" + err.toString());
        }
    }

    public void close() throws Exception
    {
        try
        {
            // Closing flushes the buffer to disk, which must happen before startReadr, or the
            // reader may miss the last lines. After this, add fails on the null writer.
            this.bufWriter.close();
            this.bufWriter = null;
        }
        catch (Exception err)
        {
            throw new Exception(this.className + ".close Exception: \r\n" + err.toString());
        }
    }

    public void startReadr() throws Exception
    {
        try
        {
            // Opens a new reader positioned at the first line of the spool file.
            this.bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(this.tmpFilePath),"UTF8"));
        }
        catch (Exception err)
        {
            throw new Exception(this.className + ".startReadr Exception: \r\n" + err.toString());
        }
    }

    public String readString() throws Exception
    {
        try
        {
            // readLine returns null at end of file and unescapeJava passes null through, which
            // SelectResult uses to detect that no rows are left.
            return StringEscapeUtils.unescapeJava(this.bufReader.readLine());
        }
        catch (Exception err)
        {
            throw new Exception(this.className + ".readString Exception: \r\n" + err.toString());
        }
    }

    public void closeReader() throws Exception
    {
        try
        {
           // The reader field is not cleared; to read from the start again, call startReadr, as
           // SelectResult.first does.
           this.bufReader.close();
        }
        catch (Exception err)
        {
            throw new Exception(this.className + ".closeReader Exception: \r\n" + err.toString());
        }
    }

    public void delete() throws Exception
    {
        try
        {
            // File.delete returns false instead of throwing when the file cannot be removed, and
            // that result is not checked here.
            new File(this.tmpFilePath).delete();
        }
        catch (Exception err)
        {
            throw new Exception(this.className + ".delete Exception: \r\n" + err.toString());
        }
    }
}
