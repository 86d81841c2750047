/*
 * A base class for batch jobs identified by a job sequence number and a program code. Its
 * constructor loads APConfig and APData from fixed relative paths and turns any failure into an
 * IllegalStateException, so no job object exists without them. Subclasses supply doJob and can
 * read their own parameters, which getProgParameter loads from table YCMT120 through the DEFAULT
 * connection of DBManager4ap.
 */
package com.galdador.batch;

import com.galdador.apps.APConfig;
import com.galdador.apps.APData;
import com.galdador.db.query.DBResult;

import java.sql.Connection;
import java.util.Hashtable;

public abstract class AbstractJob {

    protected String jobSeqNo;
    protected String progCd;


    public AbstractJob(String jobSeqNo, String progCd) {
        this.jobSeqNo = jobSeqNo;
        this.progCd = progCd;
        
        //setup configuration
        try  {
            APConfig.init("./conf/env.conf",false);
            APData.init("./conf/apdata.conf",false);
        }catch(Exception e) {
            throw new IllegalStateException("APConfig/APData init Error!", e);
        }
    }

    /**
     * log Object
     */
    public YCMProgLog getProgLogObject() throws Exception {
        // A new log object is built on every call and none is kept on the job.
        return new YCMProgLog(jobSeqNo, progCd, null, null);
    }

    
    /**
     * 讀取PROG_CD對應的user parameter
     */
    protected Hashtable getProgParameter() throws Exception {
        // The two identifiers are placed into quoted SQL literals, so rows must match both this
        // job sequence and this program code.
        String sql = "SELECT PARA_NM,PARA_CNTNT FROM YCMT120 WHERE JOB_SEQ_NO = '" +
                                            this.jobSeqNo + "' AND PROG_CD = '" + this.progCd + "'";
        
        Connection con = null;
        DBResult rs = null;
        Hashtable progParameters = new Hashtable();

        try {
            con = DBManager4ap.getConnection();
            rs = DBManager4ap.getResultSet(con);
            rs.open();
            rs.executeQuery(sql);

            while (rs.next()) {
                // If PARA_NM appears more than once, the last row read wins; a null PARA_CNTNT
                // makes Hashtable.put throw NullPointerException.
                progParameters.put(rs.getString("PARA_NM"), rs.getString("PARA_CNTNT"));
            }
        } catch(Exception e) {
            throw e;
        } finally{
            if (rs != null) {
                rs.close();
            }
            if (con != null) {
                con.close();
            }
        }

        return progParameters;
    }

    /**
     * JOB flow
     */
    public abstract int doJob();

    protected void finalize() throws Throwable {
        System.out.println("finalize");
    }
}
