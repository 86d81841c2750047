package com.galdador.db.query;

import com.galdador.apps.BaseException;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Read access to the rows and columns of a query result.
 *
 */
public interface DBResult {
    /**
     * Open a new connection.
     *
     * @return
     */
    public boolean open() throws BaseException, Exception;

    /**
     * Close the current connection.
     *
     * @return
     */
    public boolean close();

    /**
     * Execute SQL Query.
     *
     * @param sql SQL String
     */
    public void executeQuery(String sql) throws BaseException, Exception;

    /**
     * Get Record Count.
     *
     * @return
     */
    public int getRecordCount();

    /**
     * Get Column Count.
     *
     * @return
     */
    public int getColumnCount();

    /**
     * Move read point to first record.
     *
     * @return
     */
    public boolean first();

    /**
     * Move read point to next record.
     *
     * @return
     */
    public boolean next();

    /**
     * Move read point to previous record.
     *
     * @return
     */
    public boolean previous();

    /**
     * Move read point to last record.
     *
     * @return
     */
    public boolean last();

    /**
     * Move read point to top.
     */
    public void beforeFirst();

    /**
     * Get Field by Column Name.
     *
     * @param columnName
     * @return
     */
    public String getField(String columnName) throws SQLException;

    /**
     * Get Field by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public String getField(int columnIndex) throws SQLException;

    /**
     * Get String by Column Name.
     *
     * @param columnName
     * @return
     */
    public String getString(String columnName) throws SQLException;

    /**
     * Get String by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public String getString(int columnIndex) throws SQLException;

    /**
     * Get integer by Column Name.
     *
     * @param columnName
     * @return
     */
    public int getInt(String columnName) throws SQLException;

    /**
     * Get integer by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public int getInt(int columnIndex) throws SQLException;

    /**
     * Get Long Integer by Column Name.
     *
     * @param columnName
     * @return
     */
    public long getLong(String columnName) throws SQLException;

    /**
     * Get Long Integer by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public long getLong(int columnIndex) throws SQLException;

    /**
     * Get Floating-Point by Column Name.
     *
     * @param columnName
     * @return
     */
    public float getFloat(String columnName) throws SQLException;

    /**
     * Get Floating-Point by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public float getFloat(int columnIndex) throws SQLException;

    /**
     * Get Double-Precision by Column Name.
     *
     * @param columnName
     * @return
     */
    public double getDouble(String columnName) throws SQLException;

    /**
     * Get Double-Precision by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public double getDouble(int columnIndex) throws SQLException;

    /**
     * Get BLOB Object by Column Name.
     *
     * @param columnName
     * @return
     */
    public Blob getBlob(String columnName) throws SQLException;

    /**
     * Get BLOB Object by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public Blob getBlob(int columnIndex) throws SQLException;

    /**
     * Get CLOB Object by Column Name.
     *
     * @param columnName
     * @return
     */
    public Clob getClob(String columnName) throws SQLException;

    /**
     * Get CLOB Object by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public Clob getClob(int columnIndex) throws SQLException;

    /**
     * Get CLOB String by Column Name.
     *
     * @param columnName
     * @return
     */
    public String getClobString(String columnName) throws SQLException;

    /**
     * Get CLOB String by Column Index.
     *
     * @param columnIndex
     * @return
     */
    public String getClobString(int columnIndex) throws SQLException;

    /**
     * Get column name by column index.
     *
     * @param columnIndex
     * @return
     */
    public String getColumnName(int columnIndex);

    /**
     * Set whether print sql in log.
     *
     * @param enabled
     */
    public void setLogEnabled(boolean enabled);
}
