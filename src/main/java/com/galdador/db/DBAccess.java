/*
 * Builds INSERT, UPDATE and DELETE statements for one table from column values queued with the
 * setColumn methods, then runs them over JDBC. Columns live in a map keyed by name and are sorted
 * by name before each statement, so column order, placeholder order and parameter order always
 * line up. A connection is taken from the JNDI pool on first use unless one was given to the
 * constructor. After every statement reset clears the queued columns and the LOB flag, so columns
 * must be set again before the next insert or update.
 */
package com.galdador.db;

import com.galdador.apps.BaseException;
import com.galdador.apps.BaseInfo;

import java.io.FileInputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DBAccess {

  /**
   * Used by getConn only when no connection is held.
   */
  private String jndiName ="";
  private String tableName = "";

  /**
   * Maps column name to DBColumnInfo; a second setColumn for the same name replaces the earlier
   * entry.
   */
  private HashMap columns = null;

  private Connection con = null;

  /**
   * True only when the caller supplied the connection; reset then leaves it open.
   */
  private boolean isTrans = false;

  /**
   * Set by setBlobColumn or setClobColumn and cleared by reset; it routes insert and update to the
   * LOB statement builders.
   */
  private boolean isLob = false;

  private boolean isLogEnabled = true;

  /**
   * The connection is fetched lazily by the first execute and closed again after each statement.
   */
  public DBAccess(String jndiName) {
    this.jndiName=jndiName;
    this.columns=new HashMap();
  }

  /**
   * The caller owns this connection; reset never closes it.
   */
  public DBAccess(Connection con) {
    this.con=con;
    this.columns=new HashMap();
    this.isTrans = true;
  }

  /**
   * Holds one queued column. Equality, hash and ordering use only the column name, so sorting
   * gives a stable, name-ordered column list.
   */
  class DBColumnInfo implements Comparable {
    private String columnName = "";
    private Object value = null;
    private int SQLDataType = 0;
    private boolean compute = false;
    private DBColumnInfo(String columnName, Object value, int SQLDataType) {
      BaseInfo.getInfo();
      this.columnName=columnName;
      this.value=value;
      this.SQLDataType=SQLDataType;
    }

    /**
     * Computed column: the value is SQL text pasted into the statement unchanged and never bound,
     * and SQLDataType stays 0.
     */
    private DBColumnInfo(String columnName, Object value) {
      this.columnName=columnName;
      this.value=value;
      this.compute=true;
    }

    public boolean equals(Object obj){
      if(! (obj instanceof DBColumnInfo)){
        return false;
      }
      DBColumnInfo colInfo=(DBColumnInfo)obj;
      return colInfo.columnName.equals(columnName);
    }

    public int hashCode() {
      return this.columnName.hashCode();
    }

    public int compareTo(Object element){
      DBColumnInfo colInfo=(DBColumnInfo)element;
      return columnName.compareTo(colInfo.columnName);
    }
  }

  /**
   * Clears queued columns as well, so set the table before its columns.
   */
  public void setTableName(String tableName){
    if (this.columns != null) this.columns.clear();
    this.tableName=tableName;
  }

  private void setColumn(String columnName, Object value,int SQLDataType){
    if(columns.containsKey(columnName)){
      columns.remove(columnName);
    }

    columns.put(columnName,new DBColumnInfo(columnName , value , SQLDataType));
  }

  private void setColumnCompute(String columnName,String value){
    if(columns.containsKey(columnName)){
      this.columns.remove(columnName);
    }

    columns.put(columnName,new DBColumnInfo(columnName,value));
  }

  /**
   * A null value is stored as Types.NULL with a null value; insertNormal then omits the column,
   * while updateNormal writes col=NULL.
   */
  public void setColumn(String columnName, String value){
    if(value == null){
      setColumn(columnName,value,Types.NULL);
    } else {
      setColumn(columnName,value,Types.VARCHAR);
    }
  }

  public void setColumn(String columnName, boolean value){
    // The plain insert and update paths bind this through setString, so the driver receives the
    // text true or false.
    setColumn(columnName, new Boolean(value), Types.BOOLEAN);
  }

  public void setColumn(String columnName, int value){
    setColumn(columnName,new Integer(value),Types.INTEGER);
  }

  public void setColumn(String columnName, long value){
    setColumn(columnName,new Long(value),Types.BIGINT);
  }

  public void setColumn(String columnName, float value){
    setColumn(columnName,new Float(value),Types.FLOAT);
  }

  public void setColumn(String columnName, double value){
    setColumn(columnName, new Double(value), Types.DOUBLE);
  }

  /**
   * A computed value is trimmed; a null value is always stored as an ordinary NULL column, even
   * when compute is true.
   */
  public void setColumn(String columnName, String value, boolean compute){
    if (value ==null) setColumn(columnName,null);
    else if(compute)setColumnCompute(columnName,value.trim());
    else setColumn(columnName, value);

  }

  /**
   * The value is a file path whose bytes executeLob streams into the column.
   */
  public void setBlobColumn(String columnName, String file) {
    isLob = true;
    setColumn(columnName, file, Types.BLOB);
  }

  public void setClobColumn(String columnName, String value) {
    isLob = true;
    setColumn(columnName, value, Types.CLOB);
  }

  /**
   * Creates a new DBConPool on every call and performs a JNDI lookup each time.
   */
  private Connection getConn() throws BaseException, Exception{
    DBConPool cp=new DBConPool(this.jndiName);
    return cp.getConnection();
  }

  public void insert() throws BaseException,Exception{
    if (isLob) insertLob();
    else insertNormal();
  }

  public int update(String conditions) throws BaseException,Exception {
    if (isLob) return updateLob(conditions);
    else return updateNormal(conditions);
  }

  /**
   * Blank conditions delete every row; null conditions throw NullPointerException from trim.
   */
  public int delete(String conditions) throws BaseException,Exception {
    StringBuffer sql=new StringBuffer("DELETE FROM " + tableName);
    if(!conditions.trim().equals("")) sql.append(" WHERE " + conditions);
    return this.execute(sql.toString());
  }

  /**
   * Runs in the finally block of every execute path, so queued columns never carry over to the
   * next statement, even after a failure.
   */
  private void reset() throws BaseException, Exception {
    isLob = false;
    if(columns!=null)columns.clear();
    if (!isTrans && con!=null) {
       con.close();
       con=null;
    }
  }

  /**
   * Returns the JDBC update count, which is -1 when the statement produced a result set.
   */
  public int execute(String sql) throws BaseException,Exception{
    Logger logger = null;
    if (isLogEnabled) {
      logger = Logger.getLogger(this.getClass());
      logger.debug(sql);
    }

    if(this.con==null)this.con=this.getConn();

    Statement stmt = null;
    try{
      stmt=con.createStatement();
      stmt.execute(sql);
      return stmt.getUpdateCount();
    }catch (Exception e){

        // Errors are logged with the SQL even when debug logging has been disabled.
        if (logger == null) logger = Logger.getLogger(this.getClass());
        logger.error(e.getMessage() + "\r\n" + sql);
      throw e;
    } finally{
      if(stmt!=null) try{stmt.close();}catch(Exception e2){}
      this.reset();
    }
  }

  private int execute(String sql, ArrayList params) throws BaseException,Exception{
    Logger logger = null;
    if (isLogEnabled) {
      logger = Logger.getLogger(this.getClass());
      logger.debug(sql);
    }

    if(this.con==null)this.con=this.getConn();

    PreparedStatement pstmt = null;
    try{
      pstmt=con.prepareStatement(sql);
      // Every bound value is sent as a string at positions 1..n, in the sorted column order.
      for (int i=0;i<params.size();i++) pstmt.setString(i+1, (String)params.get(i));
      pstmt.execute();
      return pstmt.getUpdateCount();
    }catch (Exception e){
        if (logger == null) logger = Logger.getLogger(this.getClass());
        logger.error(e.getMessage() + "\r\n" + sql);
      throw e;
    } finally{
      if(pstmt!=null) try{pstmt.close();}catch(Exception e2){}
      this.reset();
    }
  }

  /**
   * Must agree with formatArgs: a value is bound exactly when formatArgs emitted a question mark
   * for it, otherwise parameter positions shift.
   */
  private boolean isBoundArg(Object value,int sqlDataType){
    switch(sqlDataType){
      case Types.NULL:
      case Types.DECIMAL:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.DOUBLE: return false;
      // An empty string is written as the NULL literal rather than bound.
      case Types.VARCHAR: return value.toString().length() != 0;
      default: return true;
    }
  }

  /**
   * Null and numeric values go into the SQL text as literals; non-empty strings and every other
   * type become a placeholder.
   */
  private String formatArgs(Object value,int sqlDataType){

    String rtn="";
    switch(sqlDataType){
      case Types.NULL:rtn= "NULL";break;
      case Types.DECIMAL:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.DOUBLE: rtn= value.toString();break;
      case Types.VARCHAR:
        if(value.toString().length() == 0)
          rtn= "NULL";
        else
          rtn= "?";
        break;
      default: rtn= "?";
    }
    return rtn;
  }

  /**
   * Example: age=30 (INTEGER), name="Ann  " and note="" sort to age, name, note and give INSERT
   * INTO t(age,name,note) values (30,?,NULL) with params ["Ann"].
   */
  private void insertNormal() throws BaseException,Exception{
    StringBuffer sql=new StringBuffer(),
    args=new StringBuffer();
    ArrayList params=new ArrayList();
    Vector cols=new Vector( this.columns.values());
    Collections.sort(cols);
    DBColumnInfo colInfo;

    Iterator colIter= cols.iterator();

    sql.append("INSERT INTO "+this.tableName+"(");
    args.append(" values (");

    while(colIter.hasNext()){
      colInfo=(DBColumnInfo)colIter.next();
      // Only columns stored with a null value are skipped here; at least one non-null column is
      // expected, since the closing step drops a trailing character assumed to be a comma.
      if(colInfo.value ==null)continue;

      sql.append(colInfo.columnName).append(",");
      if(colInfo.compute) args.append(colInfo.value).append(",");
      else {
        args.append(this.formatArgs(colInfo.value,colInfo.SQLDataType)).append(",");
        // Bound strings lose trailing spaces through rtrim.
        if(this.isBoundArg(colInfo.value,colInfo.SQLDataType))
          params.add(rtrim(colInfo.value.toString()));
      }

    }

    sql.deleteCharAt(sql.length()-1).append(")");
    args.deleteCharAt(args.length()-1).append(")");
    sql.append(args);

    this.execute(sql.toString(), params);
  }

  /**
   * Unlike insertNormal, null ordinary columns stay in the statement with a placeholder, and
   * executeLob binds SQL NULL to them.
   */
  private void insertLob() throws BaseException,Exception{
    StringBuffer sql = new StringBuffer(), args = new StringBuffer();
    DBColumnInfo colInfo = null;
    Iterator colIter = null;

    sql.append("INSERT INTO ").append(this.tableName).append("(");
    args.append(" VALUES (");

    Vector cols=new Vector( this.columns.values());
    Collections.sort(cols);
    colIter = cols.iterator();
    while(colIter.hasNext()){
      colInfo=(DBColumnInfo)colIter.next();
      if(colInfo.value != null) {
        sql.append(colInfo.columnName).append(",");
        if(colInfo.compute) args.append(colInfo.value).append(",");
        else args.append("?,");
      } else if (!colInfo.compute) {
        sql.append(colInfo.columnName).append(",");
        args.append("?,");
      }
    }
    sql.deleteCharAt(sql.length()-1).append(")");
    args.deleteCharAt(args.length()-1).append(")");
    sql.append(args);

    // executeLob walks the same sorted columns and skips the computed ones, so its parameter
    // indexes match the placeholders built here.
    this.executeLob(sql.toString());
  }

  /**
   * Unlike insertNormal, null columns are kept and written as col=NULL.
   */
  private int updateNormal(String conditions) throws BaseException,Exception {
    StringBuffer sql=new StringBuffer();
    ArrayList params=new ArrayList();
    sql.append("UPDATE " + this.tableName + " SET ");
    Vector cols=new Vector( this.columns.values());
    Collections.sort(cols);
    Iterator colIter= cols.iterator();
    while(colIter.hasNext()){
      DBColumnInfo colInfo=(DBColumnInfo)colIter.next();
      if(colInfo.compute)
        sql.append(colInfo.columnName).append("=").append(colInfo.value).append(",");
      else {
        sql.append(colInfo.columnName).append("=")
           .append(this.formatArgs(colInfo.value,colInfo.SQLDataType)).append(",");
        if(this.isBoundArg(colInfo.value,colInfo.SQLDataType))
          params.add(rtrim(colInfo.value.toString()));
      }
    }

    sql.deleteCharAt(sql.length()-1);

    if(!conditions.trim().equals("")) sql.append(" WHERE ").append(conditions);
    return this.execute(sql.toString(), params);
  }

  /**
   * Every non-computed column becomes col=?; executeLob binds the values by the same sorted order.
   */
  private int updateLob(String conditions) throws BaseException,Exception {
    StringBuffer sql = new StringBuffer();
    sql.append("UPDATE ").append(this.tableName).append(" SET ");
    Vector cols=new Vector( this.columns.values());
    Collections.sort(cols);
    
    Iterator colIter = cols.iterator();
    while(colIter.hasNext()){
      DBColumnInfo colInfo = (DBColumnInfo)colIter.next();
      if(colInfo.compute)
        sql.append(colInfo.columnName).append("=").append(colInfo.value).append(",");
      else
        sql.append(colInfo.columnName).append("=?,");
    }
 
    sql.deleteCharAt(sql.length()-1);

    if(!conditions.trim().equals("")) sql.append(" WHERE ").append(conditions);
    return this.executeLob(sql.toString());
  }

  /**
   * Binds each non-computed column by its declared type: BLOB from a file, CLOB from a string
   * reader and everything else through setObject. Exceptions propagate without being logged here.
   */
  private int executeLob(String sql) throws BaseException,Exception{
    ArrayList fis = new ArrayList(), sr = new ArrayList();
    Vector cols = new Vector(this.columns.values());
    Collections.sort(cols);
    DBColumnInfo colInfo = null;

    if(this.con==null) this.con=this.getConn();

    Iterator colIter = cols.iterator();
    int colIndex = 1;

    PreparedStatement pstmt = null;
    try{
      pstmt = this.con.prepareStatement(sql);
      while(colIter.hasNext()){
        colInfo = (DBColumnInfo)colIter.next();
        // Computed columns have no placeholder, so colIndex advances only for bound columns.
        if(colInfo==null || colInfo.compute) continue;
        switch(colInfo.SQLDataType) {
          // BLOB columns hold the path of the file to upload
          case Types.BLOB: if (colInfo.value != null) {
            FileInputStream is = new FileInputStream((String)colInfo.value);
            fis.add(is);
            // The stream length comes from available() on the freshly opened file.
            pstmt.setBinaryStream(colIndex, is, is.available());
          } else pstmt.setNull(colIndex, colInfo.SQLDataType);
          break;
          case Types.CLOB: if (colInfo.value != null) {
            String data = (String)colInfo.value;
            StringReader r = new StringReader(data);
            sr.add(r);
            pstmt.setCharacterStream(colIndex, r, data.length());
          } else pstmt.setNull(colIndex, colInfo.SQLDataType);
          break;
          // A null ordinary column arrives here as Types.NULL and is bound as SQL NULL.
          default: pstmt.setObject(colIndex, colInfo.value, colInfo.SQLDataType);
        }
        colIndex++;
      }

      pstmt.execute();
      return pstmt.getUpdateCount();
    }
    finally{
      // The streams stay open until after execute because the driver reads them during execution.
      if(fis!=null) try{
        for (int i=0;i<fis.size(); i++) ((FileInputStream)fis.get(i)).close();
      }catch(Exception e2){}
      fis.clear();
      if(sr!=null) try{
        for (int i=0;i<sr.size(); i++) ((StringReader)sr.get(i)).close();
      }catch(Exception e2){}
      sr.clear();
      if(pstmt!=null) try{pstmt.close();}catch(Exception e2){}
      reset();
    }
  }

  /**
   * Turns off only the debug logging of SQL text; failures are still logged.
   */
  public void setLogEnabled(boolean b) {
    isLogEnabled = b;
  }


  /**
   * Removes trailing spaces only, not tabs or other whitespace; for example "ab  " becomes "ab"
   * and "   " becomes "".
   */
  private String rtrim(String str) {
    int len = str.length();
    if (len == 0) return "";
    StringBuffer newStr = new StringBuffer(str);
    // len is reread after each delete, so the loop stops at the first character that is not a
    // space or when the string is empty.
    for (;len>0 && newStr.charAt(len-1)==' ';len = newStr.length())
      newStr = newStr.deleteCharAt(len-1);
    return newStr.toString();
  }

}
