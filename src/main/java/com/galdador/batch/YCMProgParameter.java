/*
 * Loads the parameter names and contents stored in YCMT120 for one job and program into parallel
 * public arrays. The constructor only keeps the two keys; getProgParameter must run before count,
 * name and content hold data.
 */
package com.galdador.batch;

import com.galdador.db.query.DBResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class YCMProgParameter{

  private String jobSeqNo = "";
  private String progCd = "";

  public int count = 0;
  public String[] name;
  public String[] content;

  public YCMProgParameter(String jobSeqNo, String progCd){
    this.jobSeqNo = jobSeqNo;
    this.progCd = progCd;
  }

  public void getProgParameter() throws Exception{
    String sql = "SELECT PARA_NM,PARA_CNTNT FROM YCMT120 WHERE JOB_SEQ_NO = ? AND PROG_CD = ?";
    Connection con = DBManager4ap.getConnection();
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = con.prepareStatement(sql);
      ps.setString(1, jobSeqNo);
      ps.setString(2, progCd);
      rs = ps.executeQuery();

      List<String> names = new ArrayList<String>();
      List<String> contents = new ArrayList<String>();
      while(rs.next()){
         names.add(rs.getString("PARA_NM"));
         contents.add(rs.getString("PARA_CNTNT"));
      }
      // name[i] and content[i] come from the same row in result-set order; with no rows count is 0
      // and both arrays are empty.
      count = names.size();
      name = names.toArray(new String[count]);
      content = contents.toArray(new String[count]);
    } finally {
      // Resources close in reverse order of opening, and close errors are ignored so one failure
      // does not skip the remaining closes.
      if (rs != null) {
        try {
          rs.close();
        } catch (Exception sqe) {
        }
      }
      if (ps != null) {
        try {
          ps.close();
        } catch (Exception sqe) {
        }
      }
      if (con != null) {       
        try {
          con.close();
        } catch (Exception sqe) {
        }
      }
    }
  }
}
