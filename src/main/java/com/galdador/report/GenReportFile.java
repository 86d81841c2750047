/*
 * Generates an HTML report file from a ".cnf" layout by handing the work to GenHTMLReport, and
 * separately merges a job's finished report files into one target file. The three-argument
 * constructor, or the setters, fix the connection, the report and layout names and the two
 * folders. Each generating method then calls chkFile to validate these and remove stale output,
 * runs GenHTMLReport with the shared variable map, and copies back its page count. Each generating
 * method returns 0, 1 or 2 and leaves the output path in filePath. getMoveReport instead uses
 * jobSeqNo, new_fileName and new_filePath: it reads the job's rows from YCMT130, copies or appends
 * each listed file into one target, then deletes those rows.
 */
package com.galdador.report;

import com.galdador.batch.DBManager4ap;
import com.galdador.db.DBAccess;
import com.galdador.db.query.DBResult;
import com.galdador.file.FileCopy;

import gov.fdc.library.env.ApEnv;

import java.io.File;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FileUtils;





public class GenReportFile
{
    /**
     * Appended to cnfName in chkFile to form the layout file name, e.g. "ycm010" becomes
     * "ycm010.cnf".
     */
    private final String cnfEx = ".cnf";
    /**
     * Appended to rptName for both the output file built in chkFile and the name returned by
     * getrptName.
     */
    private final String rptEx = ".htm";
    /**
     * Used as the prefix of every wrapped exception message, so a caller can tell failures from
     * this class apart from raw ones.
     */
    private static String className = "com.galdador.reprot.GENREPORTFILE";
    private Connection conn = null;
    private String cnfPath = null;
    private String cnfName = null;
    private String rptPath = null;
    private String rptName = null;
    private String filePath = null;
    private String jobSeqNo = null;
    private String new_fileName = null;
    private String new_filePath = null;
    /**
     * Handed to the generator as rpt.staticHt before every run; it is replaced by
     * setDynamicVariable and emptied by resetData.
     */
    private Map ht = new Hashtable();
    /**
     * Copied from the generator after each run and forced to 0 when the known no-data error is
     * caught; 0 is what turns a result into code 1.
     */
    private int newPageCount =0;

	/**
	 * Only the connection is set here, so the names and folders stay null. Before any genReport
	 * call, setrptName, setcnfName, setcnfPath and setrptPath must all be used, or chkFile throws.
	 */
	public GenReportFile(Connection conn) throws Exception{
		try{
    		this.conn=conn;

		}
		catch(Exception err){
			throw new Exception(className+".report (Connection, String, String)" +
			"Exception: \r\n"+err.toString());
		}
	}
    /**
     * resetData leaves cnfName and both folders empty, and setcnfName does not derive the folders.
     * A caller must therefore also use setcnfName, setcnfPath and setrptPath, since chkFile
     * rejects an empty name and a folder path of "" is not a directory.
     */
    public GenReportFile(Connection conn, String rptName) throws Exception{
        try{
            this.resetData();
            this.conn=conn;
            this.rptName=rptName;
        }
        catch(Exception err){
            throw new Exception(className+".report (Connection, String, String)" +
            "Exception: \r\n"+err.toString());
        }
    }
    public GenReportFile(Connection conn, String rptName, String cnfName) throws Exception{
                try{
    		// resetData nulls conn and blanks every name, so it must run before the fields are
    		// assigned. setPath must come last because it reads cnfName.
    		this.resetData();
    		this.conn=conn;
    		this.rptName=rptName;
    		this.cnfName=cnfName;
    		this.setPath();
                }
                catch(Exception err){
                        throw new Exception(className+".report (Connection, String, String)" +
    			"Exception: \r\n"+err.toString());
                }
    }


    /**
     * The caller's table object itself is stored, and each run passes this same object to the
     * generator. Entries the caller adds afterwards are therefore still seen by the next run.
     */
    public void setDynamicVariable(Hashtable ht)throws Exception{
                try{
    		this.ht=ht;
                }
                catch(Exception err){
                        throw new Exception(className+".setDynamicVariable (Hashtable)" +
    			"Exception: \r\n"+err.toString());
                }
    }
    public void setConnection(Connection conn){
    		this.conn=conn;
    }
    public void setrptName(String rptName){
    		this.rptName=rptName;
    }
    public void setcnfName(String cnfName){
    		this.cnfName=cnfName;
    }
    public void setcnfPath(String path){
    		this.cnfPath=path;
    }
    public void setrptPath(String path){
    		this.rptPath=path;
    }
    public void setjobSeqNo(String jobSeqNo){
    		this.jobSeqNo=jobSeqNo;
    }
    public void setnew_fileName(String new_fileName){
    		this.new_fileName=new_fileName;
    }
    public void setnew_filePath(String new_filePath){
    		this.new_filePath=new_filePath;
    }

    /**
     * Returns the bare name plus ".htm", not a path; with the empty name left by resetData it
     * returns just ".htm".
     */
    public String getrptName(){
        return this.rptName+rptEx; 
    }
    /**
     * Empty or null until a run passes chkFile. After that it holds the output path even when the
     * result was 1 and the file was deleted.
     */
    public String getfilePath(){return this.filePath;}


    public int getPageCount(){return newPageCount;}

    /**
     * Clears only the report settings; jobSeqNo, new_fileName and new_filePath keep their values.
     */
    private void resetData(){
    		this.conn=null;
    		this.cnfPath="";
    		this.cnfName="";
    		this.rptPath="";
    		this.rptName="";
    		this.filePath="";
    		this.ht=new Hashtable();
    	    this.newPageCount=0;
    }
    /**
     * Called only from the three-argument constructor, so setcnfName never recomputes the folders.
     */
    private void setPath() throws Exception{
        // Both base folders come from the ApEnv settings under these keys; if a key is missing,
        // the resulting path will not be a directory and chkFile will reject it.
        String shared_tmp_path=ApEnv.get("ycm.report.output.path");
        String eltweb_path=ApEnv.get("web.realPath.root");
        // cnfName must have at least three characters, or substring throws and the constructor
        // wraps it. For example, cnfName "ycm010" gives the subfolder "ycm" under the report
        // output path, and "ycm/ap" under web.realPath.root.
        this.rptPath = shared_tmp_path + System.getProperty("file.separator") +cnfName.substring(0,3).toLowerCase();
        this.cnfPath = eltweb_path + System.getProperty("file.separator") +cnfName.substring(0,3).toLowerCase()
                     + System.getProperty("file.separator") +"ap";
    }

   /**
    * Checks run in a fixed order: connection, then the two names, then both folders, then the
    * layout file. Each failure throws a message naming the missing item, and on success it returns
    * the layout path and the output path in that order.
    */
   private String[] chkFile() throws Exception{

        if (conn==null) throw new Exception("[Connection]The object is Null");
   		if (cnfName==null || cnfName.equals("")) throw new Exception("[cnfName]The parameter is Null");
   		if (rptName==null || rptName.equals("")) throw new Exception("[rptName]The parameter is Null");

   		File cpath = new File(this.cnfPath);
   		if (!cpath.isDirectory()) throw new Exception("["+cpath+"]The Folder is not Find");
   		// The folder is stored back in the form File gives it, and both file paths are built from
   		// that stored form.
   		this.cnfPath=cpath.getPath();
   		String cnf_path = this.cnfPath + System.getProperty("file.separator") + cnfName + cnfEx;

   		File rpath = new File(this.rptPath);
   		if (!rpath.isDirectory()) throw new Exception("["+rpath+"]The Folder is not Find");
   		this.rptPath=rpath.getPath();
   		String rpt_path = this.rptPath + System.getProperty("file.separator") + rptName + rptEx;

   		File cfile = new File(cnf_path);
   		if (!cfile.exists()) throw new Exception("["+cfile+"]The File is not Find");
   		File rfile = new File(rpt_path);
   		// Any output left by an earlier run is removed first, so the exists check after generation
   		// reflects only this run.
   		if (rfile.exists()) rfile.delete();

   		return new String[]{cnf_path, rpt_path};
    }


    // returns 0 when the report was written, 1 when it has no pages, 2 when the file is missing
    public int genReport(Vector vt)throws Exception{
                // This variant has no connection check of its own; a null connection is caught by
                // chkFile instead.
                try{
    		String[] paths = chkFile();
    		String cnf_path=paths[0];
    		this.filePath=paths[1];
                    GenHTMLReport gnFile=new GenHTMLReport(conn,cnf_path,this.filePath);
    			// The variable map must be attached before report runs, because the generator
    			// reads it while writing pages.
    			gnFile.rpt.staticHt=ht;
    			gnFile.report(vt);
    		this.newPageCount = gnFile.rpt.newPageCount;
    		File rfile = new File(this.filePath);
    		// A run that produced no pages counts as empty: any partial file is removed and 1 is
    		// returned, whatever GenHTMLReport wrote.
    		if (this.newPageCount ==0){
    			if (rfile.exists()) rfile.delete();
    			return 1;
    		}
    		else if (rfile.exists()){
    		    this.filePath = rfile.getPath();
    			return 0;
    		}
    		else{
    			// Pages were counted but no file exists at the output path, which the caller
    			// receives as 2.
    			return 2;
    		}

                }
                catch(Exception err){
                    // An exception whose text contains GenHTMLReport.errMessage is treated like an
                    // empty report: the count is reset, the file is removed and 1 is returned. Any
                    // other exception is rethrown with the class name prefixed.
                    if(err.toString().indexOf(GenHTMLReport.errMessage) != -1){
                        this.newPageCount = 0;
                        File rfile = new File(this.filePath);
                        if (rfile.exists()) rfile.delete();
                            return 1;
                            }
                            else{
                                throw new Exception(className+".genReport (Vector) Exception: \r\n"+err.toString());
                            }
                }
    }

    /**
     * Same check, run and result codes as the Vector variant, with the data supplied as an RptFile
     * object.
     */
    public int genReport(RptFile rptFile)throws Exception{
                try{
    		String[] paths = chkFile();
    		String cnf_path=paths[0];
    		this.filePath=paths[1];
                    GenHTMLReport gnFile=new GenHTMLReport(conn,cnf_path,this.filePath);
    			gnFile.rpt.staticHt=ht;
                gnFile.report(rptFile);
    			this.newPageCount = gnFile.rpt.newPageCount;
    		File rfile = new File(this.filePath);
    		if (this.newPageCount ==0){
    			if (rfile.exists()) rfile.delete();
    			return 1;
    		}
    		else if (rfile.exists()){
    			this.filePath = rfile.getPath();
    			return 0;
    		}
    		else{
    			return 2;
    		}

                }
                catch(Exception err){
                    // Matching on the message text is the only way the no-data case is told apart
                    // from a real failure here.
                    if(err.toString().indexOf(GenHTMLReport.errMessage) != -1){
                        this.newPageCount = 0;
                        File rfile = new File(this.filePath);
                        if (rfile.exists()) rfile.delete();
                        return 1;
                    }
                    else{
                        throw new Exception(className+".genReport (RptFile) Exception: \r\n"+err.toString());
                    }
                }
    }
    /**
     * Runs the given SQL text through sqlReport in place of the layout's own query. Results and
     * error handling match the other variants.
     */
    public int genSQLReport(String sql)throws Exception{
                try{
    		// Fails before chkFile with a message naming the constructor requirement rather than
    		// chkFile's generic one.
    		if (conn==null) throw new Exception(className+".genReport () Exception: \r\n"+
    	        "[new Construct must contain Connection]");
    		String[] paths = chkFile();
    		String cnf_path=paths[0];
    		this.filePath=paths[1];
    			GenHTMLReport gnFile=new GenHTMLReport(conn,cnf_path,this.filePath);
    			gnFile.rpt.staticHt=ht;
    			gnFile.sqlReport(sql);
    			this.newPageCount = gnFile.rpt.newPageCount;
    			File rfile = new File(this.filePath);
                if (this.newPageCount ==0){
                    if (rfile.exists()) rfile.delete();
                    return 1;
                } 
                else if (rfile.exists()){
                    this.filePath = rfile.getPath();
                    return 0;
                }
                else{
                    return 2;
                }

                }
                catch(Exception err){
                    if(err.toString().indexOf(GenHTMLReport.errMessage) != -1){
                        this.newPageCount = 0;
                        File rfile = new File(this.filePath);
                        if (rfile.exists()) rfile.delete();
                        return 1;
                    }
                    else{
                        throw new Exception(className+".genReport (String, String[]) Exception: \r\n"+err.toString());
                    }
                }
    }
    /**
     * Passes the condition string to the generator's report method; the flow after that matches
     * the other variants.
     */
    public int genReport(String condition)throws Exception{
                    try{
    		if (conn==null) throw new Exception(className+".genReport () Exception: \r\n"+
    	        "[new Construct must contain Connection]");
                String[] paths = chkFile();
    		String cnf_path=paths[0];
    		this.filePath=paths[1];
                GenHTMLReport gnFile=new GenHTMLReport(conn,cnf_path,this.filePath);
    			gnFile.rpt.staticHt=ht;
    			gnFile.report(condition);
    			this.newPageCount = gnFile.rpt.newPageCount;
    			File rfile = new File(this.filePath);
    			if (this.newPageCount ==0){
    				if (rfile.exists()) rfile.delete();
    				return 1;
    			}
    			else if (rfile.exists()){
                    this.filePath = rfile.getPath();
                    return 0;
                }
                else{
                    return 2;
                }

                    }
                    catch(Exception err){
                        if(err.toString().indexOf(GenHTMLReport.errMessage) != -1){
                            this.newPageCount = 0;
                        File rfile = new File(this.filePath);
                        if (rfile.exists()) rfile.delete();
                        return 1;
                    }
                            else{
                                throw new Exception(className+".genReport (String) Exception: \r\n"+err.toString());
                            }
                    }
    }
    /**
     * The name and value arrays go to the generator as given; their lengths are not compared here.
     */
    public int genReport(String[] setName, String[] setValue, String condition)throws Exception{
                    try{
    		if (conn==null) throw new Exception(className+".genReport () Exception: \r\n"+
    	        "[new Construct must contain Connection]");
                String[] paths = chkFile();
    		String cnf_path=paths[0];
    		this.filePath=paths[1];
    		GenHTMLReport gnFile=new GenHTMLReport(conn,cnf_path,this.filePath);
    			gnFile.rpt.staticHt=ht;
    			gnFile.report(setName,setValue,condition);
    			this.newPageCount = gnFile.rpt.newPageCount;
    		File rfile = new File(this.filePath);
                if (this.newPageCount ==0){
                    if (rfile.exists()) rfile.delete();
                    return 1;
                }
                else if (rfile.exists()){
                    this.filePath = rfile.getPath();
                    return 0;
                }
                else{
                    return 2;
                }

    		}
    		catch(Exception err){
    			if(err.toString().indexOf(GenHTMLReport.errMessage) != -1){
    				this.newPageCount = 0;
                    File rfile = new File(this.filePath);
                    if (rfile.exists()) rfile.delete();
                    return 1;
                }
    			else{
    				throw new Exception(className+".genReport (String[], String[], String) Exception: \r\n"+err.toString());
    			}
    		}
    }
    /**
     * Same as the three-argument variant, without a condition string.
     */
    public int genReport(String[] setName, String[] setValue)throws Exception{
    		try{
    			if (conn==null) throw new Exception(className+".genReport () Exception: \r\n"+
    	        "[new Construct must contain Connection]");
                String[] paths = chkFile();
    		String cnf_path=paths[0];
    		this.filePath=paths[1];
    			GenHTMLReport gnFile=new GenHTMLReport(conn,cnf_path,this.filePath);
    			gnFile.rpt.staticHt=ht;
    			gnFile.report(setName,setValue);
    			this.newPageCount = gnFile.rpt.newPageCount;
    		File rfile = new File(this.filePath);
    		if (this.newPageCount ==0){
    			if (rfile.exists()) rfile.delete();
    			return 1;
    		}
    		else if (rfile.exists()){
    			this.filePath = rfile.getPath();
    			return 0;
    		}
    		else{
    			return 2;
    		}

    		}
    		catch(Exception err){
    			if(err.toString().indexOf(GenHTMLReport.errMessage) != -1){
    				this.newPageCount = 0;
                    File rfile = new File(this.filePath);
                    if (rfile.exists()) rfile.delete();
                    return 1;
                }
    			else{
    				throw new Exception(className+".genReport (String[], String[]) Exception: \r\n"+err.toString());
    			}
    		}
    }
    /**
     * Runs the layout with no extra input, relying only on the layout and the variable map.
     */
    public int genReport()throws Exception{
    		try{
    			if (conn==null) throw new Exception(className+".genReport () Exception: \r\n"+
    	        "[new Construct must contain Connection]");
                String[] paths = chkFile();
    		String cnf_path=paths[0];
    		this.filePath=paths[1];
    			GenHTMLReport gnFile=new GenHTMLReport(conn,cnf_path,this.filePath);
    			gnFile.rpt.staticHt=ht;
    			gnFile.report();
    			this.newPageCount = gnFile.rpt.newPageCount;
    		File rfile = new File(this.filePath);
    		if (this.newPageCount ==0){
    			if (rfile.exists()) rfile.delete();
    			return 1;
    		}
    		else if (rfile.exists()){
    			this.filePath = rfile.getPath();
    			return 0;
    		}
    		else{
    			return 2;
    		}

    		}
    		catch(Exception err){
    			if(err.toString().indexOf(GenHTMLReport.errMessage) != -1){
    				this.newPageCount = 0;
                    File rfile = new File(this.filePath);
                    if (rfile.exists()) rfile.delete();
                    return 1;
                }
    			else{
    				throw new Exception(className+".genReport (String[], String[]) Exception: \r\n"+err.toString());
    			}
    		}
    }
    
    /**
     * Requires setjobSeqNo, setnew_fileName and setnew_filePath first; it returns true on success
     * and otherwise throws.
     */
    public boolean getMoveReport() throws Exception{
 	    String strReportSql = ""; 
	    String strReportPath = ""; 
	    String strReportFileNm = ""; 
        DBResult rsData = null;
        DBAccess dba = null;
        File oldFile = null;
        int copied = 0;
        
		try{
            
            dba = DBManager4ap.getDBAccess(conn);
            
			
            // The target is new_filePath and new_fileName joined with no separator, so the path
            // must end with one; for example, "/out/" and "job.rpt" give "/out/job.rpt".
            String strNewFileNm = new_fileName ;
			String strNewFilePath = new_filePath;
			File file_ = new File(strNewFilePath);

			// Creates any missing parent folders so the first copy has somewhere to land.
			if (!file_.exists()) file_.mkdirs();

			// doubled quotes keep the job number inside the SQL literal
			String safeJobSeqNo = jobSeqNo == null ? null : jobSeqNo.replace("'", "''");
			    
			strReportSql = " SELECT REPORT_PATH, REPORT_FILE_NM , REPORT_NM FROM YCMT130 WHERE JOB_SEQ_NO = '"+safeJobSeqNo+"' ";
			

			rsData =  DBManager4ap.getSimpleResultSet(conn);			
			rsData.open();
			rsData.executeQuery(strReportSql);
			while (rsData.next()){
				strReportPath = rsData.getString("REPORT_PATH");
				// The source is REPORT_PATH, then REPORT_FILE_NM, then ".rpt", all joined with no
				// separator; for example, "/rpt/" and "A01" give "/rpt/A01.rpt".
				strReportFileNm = rsData.getString("REPORT_FILE_NM") + ".rpt";
				
				String strOldfile = strReportPath + strReportFileNm;
				
				// Every row goes to this same target name: the first copy replaces it and each later
				// report is appended, so a job with several reports keeps them all in one file.
				String strNewfile = strNewFilePath + strNewFileNm;
				
				oldFile = new File(strReportPath + strReportFileNm);
				// A row whose file is missing is skipped without error and without touching the
				// counter.
				if (!oldFile.exists()) continue; 

				FileCopy fc = new FileCopy();
				// The counter rises only for files that exist, so the first existing file creates
				// the target and each later one is appended. For example, with rows A (missing), B
				// and C: B is copied, then C is appended.
				if (copied++ == 0) fc.copyFiles(strOldfile, strNewfile);
				else FileUtils.writeByteArrayToFile(new File(strNewfile), FileUtils.readFileToByteArray(oldFile), true);
			}
			// The job's rows are deleted once the loop ends, including when files were skipped or
			// no row matched.
			dba.setTableName("YCMT130");
			dba.delete("JOB_SEQ_NO = '"+safeJobSeqNo+"' ");
			
			return true;
		}
		catch (Exception ex){
			throw new Exception(className + ".genReport (String[], String[]) Exception: \r\n"+ex.toString());
		}
		finally{
			// The result set is closed whether the method returns or throws.
			if ( rsData != null) rsData.close();
		}
    }


}
