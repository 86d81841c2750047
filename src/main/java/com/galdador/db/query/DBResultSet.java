package com.galdador.db.query;

import com.galdador.apps.BaseException;
import com.galdador.db.DBConPool;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Scrollable query result over a JDBC connection, with string getters
 * that return empty strings for null values and trim trailing blanks.
 *
 */
public class DBResultSet implements DBResult {
    private Connection con = null;

    private String jndiName = "";

    private ResultSet rs = null;

    private int recordCount = 0;

    /**
     * Protected so paging subclasses can discount the row number column they add.
     */
    protected int columnCount = 0;

    private Statement stmt = null;

    /**
     * True when this object took the connection itself, so close() also closes it; a connection
     * passed in stays open unless a navigation error sets this to true.
     */
    private boolean isForceClose = false;

    private boolean isLogEnabled = true;

    /**
     * No connection is taken here; open() fetches one from the pool under this JNDI name.
     */
    public DBResultSet(String jndiName) {
        isForceClose = true;
        this.jndiName = jndiName;
    }

    /**
     * The caller keeps the connection: close() releases only the result and statement.
     */
    public DBResultSet(Connection con) {
        isForceClose = false;
        this.con = con;
    }

    /*
     * Open a new connection.
     *
     * @return
     */
  public boolean open() throws BaseException, Exception {
        // Returns true only when a new connection was taken; with one already present it returns
        // false and keeps using it.
        if (con == null) {
            DBConPool cp = new DBConPool(jndiName);
            con = cp.getConnection();
            return true;
        }
        return false;
    }

    /*
     * Close the current connection.
     *
     * @return
     */
  public boolean close() {
        // Each resource is closed in its own try so one failure still lets the next close; false
        // only when closing the connection fails. The statement is dropped too, so the next query
        // creates a fresh one.
        try {
            if (rs != null) {
                rs.close();
                rs = null;
            }
        } catch (Exception e) {
        }

        try {
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        } catch (Exception e) {
        }
        try {
            if ((con != null) && isForceClose) {
                con.close();
                con = null;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /*
     * Set whether print sql in log.
     *
     * @param enabled
     */
   public void setLogEnabled(boolean enabled){
        this.isLogEnabled = enabled;
    }

    /*
     * Execute SQL Query.
     *
     * @param sql SQL String
     */
  public void executeQuery(String sql) throws BaseException, Exception {
        // Logged at debug level; setLogEnabled(false) turns this off, while failures below are
        // logged at error level regardless.
        if (isLogEnabled) {
            Logger logger = Logger.getLogger(this.getClass());
            logger.debug(sql);
        }
        // Reset first so a skipped or failed query reports 0 rows.
        recordCount = 0;
        try {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                } finally {
                    rs = null;
                }
            }
            // Without open() there is no connection: the method returns quietly, nothing is
            // loaded, and later navigation returns false.
            if (con == null) {
                return;
            }

            // scrollable, so the record count can be read by moving to the last row
            if (stmt==null)  stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

           rs = stmt.executeQuery(sql);
           ResultSetMetaData rsmt = rs.getMetaData();
           columnCount = rsmt.getColumnCount();
 			
            // next() first, so an empty result skips last(); getRow on the last row is the count,
            // e.g. 25 rows gives 25, and beforeFirst lets the caller's first next() read row 1.
            if (rs.next()) {
                rs.last();
                recordCount = rs.getRow();
                rs.beforeFirst();
            }
        } catch (SQLException se) {
            // The result, statement and an owned connection are closed before rethrowing; SQL
            // errors are wrapped with an empty customer code plus the vendor code and statement
            // text.
            close();
            Logger logger = Logger.getLogger(this.getClass());
            logger.error(se.getMessage() + "\r\n" + sql);
            throw new BaseException(se, "", se.getErrorCode(),sql );
        } catch (Exception e) {
            close();
            Logger logger = Logger.getLogger(this.getClass());
            logger.error(e.getMessage() + "\r\n" + sql);
            throw e;
        }
    }

    /**
     * Get Record Count.
     *
     * @return
     */
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * Get Column Count.
     *
     * @return
     */
    public int getColumnCount() {
        return columnCount;
    }

    /*
     * Move read point to first record.
     *
     * @return
     */
 public  boolean first() {
        // Any failure, including no query loaded yet, returns false like an empty result and
        // closes everything, a caller's connection too, since isForceClose is set.
        try {
            if (!rs.first())
                return false;
            else
                return true;
        } catch (Exception e) {
            isForceClose = true;
            close();
            return false;
        }
    }

    /*
     * Move read point to next record.
     *
     * @return
     */
 public boolean next() {
        // False cannot tell an error from the end of the rows.
        try {
            if (!rs.next())
                return false;
            else
                return true;
        } catch (Exception e) {
            isForceClose = true;
            close();
            return false;
        }
    }

    /*
     * Move read point to previous record.
     *
     * @return
     */
    public boolean previous() {
        try {
            if (!rs.previous())
                return false;
            else
                return true;
        } catch (Exception e) {
            isForceClose = true;
            close();
            return false;
        }
    }

    /*
     * Move read point to last record.
     *
     * @return
     */
    public boolean last() {
        try {
            if (!rs.last())
                return false;
            else
                return true;
        } catch (Exception e) {
            isForceClose = true;
            close();
            return false;
        }
    }

    /*
     * Move read point to top.
     */
public     void beforeFirst() {
        // With no return value, a failure here shows only as a closed result on the next call.
        try {
            rs.beforeFirst();
        } catch (Exception e) {
            isForceClose = true;
            close();
        }
    }

    /*
     * Get Field by Column Name.
     *
     * @param columnName
     * @return
     */
    public String getField(String columnName) throws SQLException {
        // getString already converts; converting again leaves the value unchanged.
        try {
            return (convert(getString(columnName)));
        } catch (SQLException e) {
            // The new exception carries only the column name and the original message text; the
            // vendor error code and SQL state are not kept.
            throw (new SQLException("Column Name : [" + columnName +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get Field by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public String getField(int columnIndex) throws SQLException {
        try {
            return (getString(columnIndex));
        } catch (SQLException e) {
            throw (new SQLException("Column Index : [" + columnIndex +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get String by Column Name.
     *
     * @param columnName
     * @return
     */
    public String getString(String columnName) throws SQLException {
        try {
            // getObject lets any column type come back as text, null as an empty string, trailing
            // blanks removed: "ABC  " gives "ABC".
            return (convert(rs.getObject(columnName)));
        } catch (SQLException e) {
            throw (new SQLException("Column Name : [" + columnName +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get String by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public String getString(int columnIndex) throws SQLException {
        try {
            return (convert(rs.getObject(columnIndex)));
        } catch (SQLException e) {
            throw (new SQLException("Column Index : [" + columnIndex +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get integer by Column Name.
     *
     * @param columnName
     * @return
     */
    public int getInt(String columnName) throws SQLException {
        try {
            // SQL NULL comes back as 0, the same as a stored zero.
            return (rs.getInt(columnName));
        } catch (SQLException e) {
            throw (new SQLException("Column Name : [" + columnName +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get integer by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public int getInt(int columnIndex) throws SQLException {
        try {
            return (rs.getInt(columnIndex));
        } catch (SQLException e) {
            throw (new SQLException("Column Index : [" + columnIndex +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get Long Integer by Column Name.
     *
     * @param columnName
     * @return
     */
    public long getLong(String columnName) throws SQLException {
        try {
            return (rs.getLong(columnName));
        } catch (SQLException e) {
            throw (new SQLException("Column Name : [" + columnName +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get Long Integer by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public long getLong(int columnIndex) throws SQLException {
        try {
            return (rs.getLong(columnIndex));
        } catch (SQLException e) {
            throw (new SQLException("Column Index : [" + columnIndex +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get Floating-Point by Column Name.
     *
     * @param columnName
     * @return
     */
    public float getFloat(String columnName) throws SQLException {
        try {
            return (rs.getFloat(columnName));
        } catch (SQLException e) {
            throw (new SQLException("Column Name : [" + columnName +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get Floating-Point by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public float getFloat(int columnIndex) throws SQLException {
        try {
            return (rs.getFloat(columnIndex));
        } catch (SQLException e) {
            throw (new SQLException("Column Index : [" + columnIndex +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get Double-Precision by Column Name.
     *
     * @param columnName
     * @return
     */
    public double getDouble(String columnName) throws SQLException {
        try {
            return (rs.getDouble(columnName));
        } catch (SQLException e) {
            throw (new SQLException("Column Name : [" + columnName +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get Double-Precision by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public double getDouble(int columnIndex) throws SQLException {
        try {
            return (rs.getDouble(columnIndex));
        } catch (SQLException e) {
            throw (new SQLException("Column Index : [" + columnIndex +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get BLOB Object by Column Name.
     *
     * @param columnName
     * @return
     */
    public Blob getBlob(String columnName) throws SQLException {
        try {
            return (rs.getBlob(columnName));
        } catch (SQLException e) {
            throw (new SQLException("Column Name : [" + columnName +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get BLOB Object by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public Blob getBlob(int columnIndex) throws SQLException {
        try {
            return (rs.getBlob(columnIndex));
        } catch (SQLException e) {
            throw (new SQLException("Column Index : [" + columnIndex +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get CLOB Object by Column Name.
     *
     * @param columnName
     * @return
     */
    public Clob getClob(String columnName) throws SQLException {
        try {
            return (rs.getClob(columnName));
        } catch (SQLException e) {
            throw (new SQLException("Column Name : [" + columnName +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get CLOB Object by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public Clob getClob(int columnIndex) throws SQLException {
        try {
            return (rs.getClob(columnIndex));
        } catch (SQLException e) {
            throw (new SQLException("Column Index : [" + columnIndex +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get CLOB String by Column Name.
     *
     * @param columnName
     * @return
     */
    public String getClobString(String columnName) throws SQLException {
        try {
            Clob data = rs.getClob(columnName);
            // JDBC positions start at 1, so this reads the whole value; the length is cast to int.
            // A null CLOB gives "", as getString does.
            return (data == null ? "" : data.getSubString(1, (int)data.length()));
        } catch (SQLException e) {
            throw (new SQLException("Column Name : [" + columnName +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get CLOB String by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public String getClobString(int columnIndex) throws SQLException {
        try {
            Clob data = rs.getClob(columnIndex);
            return (data == null ? "" : data.getSubString(1, (int)data.length()));
        } catch (SQLException e) {
            throw (new SQLException("Column Index : [" + columnIndex +
                                    "] -- " + e.toString()));
        }
    }

    /*
     * Get column name by column index.
     *
     * @param columnIndex
     * @return
     */
    public String getColumnName(int columnIndex) {
        // Any failure, such as a bad index or no query yet, returns an empty string instead of
        // throwing.
        try {
            ResultSetMetaData rsmt = rs.getMetaData();

            String columnName = rsmt.getColumnName(columnIndex);

            return (columnName);
        } catch (Exception e) {
            return ("");
        }
    }

    /**
     * Null becomes an empty string so the string getters never return null.
     */
    private String convert(Object val) {
        if (val == null)
            return ("");
        return (rtrim(val.toString()));
    }

    /**
     * Removes only trailing spaces; tabs and leading spaces stay. "AB  " gives "AB", and "   "
     * gives an empty string.
     */
    private String rtrim(String str) {
        int len = str.length();
        if (len == 0)
            return ("");
        StringBuffer newStr = new StringBuffer(str);
        while (len > 0 && newStr.charAt(len - 1) == ' ') {
            newStr = newStr.deleteCharAt(len - 1);
            len = newStr.length();
        }
        return (newStr.toString());
    }
}
