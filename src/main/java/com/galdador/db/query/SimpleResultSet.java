/*
 * Streams a SQL query through a forward-only, read-only JDBC ResultSet and exposes it through the
 * DBResult interface, supporting only next and the column getters. The JNDI-name constructor makes
 * the object owner of its connection, which open must borrow from DBConPool before executeQuery
 * runs. The Connection constructor uses the caller's connection and leaves it open on close.
 * executeQuery reuses one Statement across calls and replaces the previous ResultSet. Getter
 * failures are rethrown as SQLException whose message names the column.
 */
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

public class SimpleResultSet implements DBResult {
	private Connection con = null;
	private String jndiName = "";
	
	private ResultSet rs = null;
	
	private int recordCount = 0;
	protected int columnCount = 0;
	
	// Special
	private Statement stmt = null;
	/**
	 * True when this object owns con and close must close it. It is set by the constructor and
	 * forced on by a failing next().
	 */
	private boolean isForceClose = false;
	/**
	 * Controls only the debug log of each query; errors are logged regardless.
	 */
	private boolean isLogEnabled = true;
	
	public SimpleResultSet(String jndiName) {
		isForceClose = true;
		this.jndiName = jndiName;
	}
	
	// Special
	public SimpleResultSet(Connection con) {
		isForceClose = false;
		this.con = con;
	}
	
	/**
	 * Returns true only when it borrows a new connection. With a connection already present it
	 * changes nothing and returns false.
	 */
	public boolean open() throws BaseException, Exception {
		if (con == null) {
			DBConPool cp = new DBConPool(jndiName);
			con = cp.getConnection();
			return true;
		}
		return false;
	}
	
	/**
	 * Each resource is closed in its own try, so a failure on the result set or statement does not
	 * stop the later steps. Only a failure closing the connection makes the result false.
	 */
	public boolean close() {
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}
		catch (Exception e) {}

		try {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		}
		catch (Exception e) {}

		try {
			if (con != null && isForceClose) {
				con.close();
				con = null;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void setLogEnabled(boolean b) {
		isLogEnabled = b;
	}
	
	public void executeQuery(String sql) throws BaseException, Exception {
		if (isLogEnabled) {
			Logger logger = Logger.getLogger(this.getClass());
			logger.debug(sql);
		}
		
		try {
			// The previous ResultSet is closed and cleared before the new query, even if closing
			// it fails.
			if (rs != null) {
				try {
					rs.close();
				}
				catch (Exception e) {}
				finally {
					rs = null;
				}
			}
			// Without a connection, for example when open was not called after the JNDI-name
			// constructor, the query is skipped silently and rs stays null.
			if (con == null) return;
			
			// Special
			if (stmt == null) stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			// The Statement made on the first call is reused by later ones, so every query shares
			// its forward-only, read-only settings.
			rs = stmt.executeQuery(sql);
			
			ResultSetMetaData rsmt = rs.getMetaData();
			columnCount = rsmt.getColumnCount();
			rsmt = null;			
		}
		catch(SQLException se) {
			// SQL errors close everything and are rethrown as BaseException with the vendor error
			// code and the query.
			close();
			
			Logger logger = Logger.getLogger(this.getClass());
			logger.error(se.getMessage() + "\r\n" + sql);

			throw new BaseException(se, "", se.getErrorCode(), sql);
		}
		catch(Exception e) {
			close();
			
			Logger logger = Logger.getLogger(this.getClass());
			logger.error(e.getMessage() + "\r\n" + sql);
			
			throw e;
		}
	}
	
	/**
	 * Row counting and the first, previous, last and beforeFirst moves are not provided; they
	 * throw UnsupportedOperationException.
	 */
	public int getRecordCount() {
		throw new UnsupportedOperationException("Method getRecordCount() not yet implemented.");
	}
	
	public int getColumnCount() {
		return columnCount;
	}

	public boolean first() {
		throw new UnsupportedOperationException("Method first() not yet implemented.");
	}

	/**
	 * Any exception here marks the connection as owned, so close() also closes a connection
	 * supplied by the caller. The method then returns false.
	 */
	public boolean next() {
		try {
			if (!rs.next()) return false;
			return true;
		}
		catch (Exception e) {
			// Special
			isForceClose = true;
			
			close();
			return false;
		}
	}

	public boolean previous() {
		throw new UnsupportedOperationException("Method previous() not yet implemented.");
	}

	public boolean last() {
		throw new UnsupportedOperationException("Method last() not yet implemented.");
	}

	public void beforeFirst() {
		throw new UnsupportedOperationException("Method beforeFirst() not yet implemented.");
	}

	/**
	 * Delegates to getString, which already converts. Converting its result again leaves it
	 * unchanged, since removing trailing spaces twice gives the same text.
	 */
	public String getField(String columnName) throws SQLException {
		try {
			return convert(this.getString(columnName));
		}
		catch (SQLException e) {
			throw new SQLException("Column Name : [" + columnName + "] -- " + e.toString());
		}
	}
	
	public String getField(int columnIndex) throws SQLException {
		try {
			return convert(this.getString(columnIndex));
		}
		catch (SQLException e) {
			throw new SQLException("Column Index : [" + columnIndex + "] -- " + e.toString());
		}
	}

	/**
	 * Returns the value's toString with trailing spaces removed and SQL NULL as an empty string.
	 * Leading spaces are kept.
	 */
	public String getString(String columnName) throws SQLException {
		try {
			return convert(rs.getObject(columnName));
		}
		catch (SQLException e) {
			throw new SQLException("Column Name : [" + columnName + "] -- " + e.toString());
		}
	}

	public String getString(int columnIndex) throws SQLException {
		try {
			return convert(rs.getObject(columnIndex));
		}
		catch (SQLException e) {
			throw new SQLException("Column Index : [" + columnIndex + "] -- " + e.toString());
		}
	}

	public int getInt(String columnName) throws SQLException {
		try {
			return rs.getInt(columnName);
		}
		catch (SQLException e) {
			throw new SQLException("Column Name : [" + columnName + "] -- " + e.toString());
		}
	}

	public int getInt(int columnIndex) throws SQLException {
		try {
			return rs.getInt(columnIndex);
		}
		catch (SQLException e) {
			throw new SQLException("Column Index : [" + columnIndex + "] -- " + e.toString());
		}
	}

	public long getLong(String columnName) throws SQLException {
		try {
			return rs.getLong(columnName);
		}
		catch (SQLException e) {
			throw new SQLException("Column Name : [" + columnName + "] -- " + e.toString());
		}
	}

	public long getLong(int columnIndex) throws SQLException {
		try {
			return rs.getLong(columnIndex);
		}
		catch (SQLException e) {
			throw new SQLException("Column Index : [" + columnIndex + "] -- " + e.toString());
		}
	}

	public float getFloat(String columnName) throws SQLException {
		try {
			return rs.getFloat(columnName);
		}
		catch (SQLException e) {
			throw new SQLException("Column Name : [" + columnName + "] -- " + e.toString());
		}
	}

	public float getFloat(int columnIndex) throws SQLException {
		try {
			return rs.getFloat(columnIndex);
		}
		catch (SQLException e) {
			throw new SQLException("Column Index : [" + columnIndex + "] -- " + e.toString());
		}
	}

	public double getDouble(String columnName) throws SQLException {
		try {
			return rs.getDouble(columnName);
		}
		catch (SQLException e) {
			throw new SQLException("Column Name : [" + columnName + "] -- " + e.toString());
		}
	}

	public double getDouble(int columnIndex) throws SQLException {
		try {
			return rs.getDouble(columnIndex);
		}
		catch (SQLException e) {
			throw new SQLException("Column Index : [" + columnIndex + "] -- " + e.toString());
		}
	}

	public Blob getBlob(String columnName) throws SQLException {
		try {
			return rs.getBlob(columnName);
		}
		catch (SQLException e) {
			throw new SQLException("Column Name : [" + columnName + "] -- " + e.toString());
		}
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		try {
			return rs.getBlob(columnIndex);
		}
		catch (SQLException e) {
			throw new SQLException("Column Index : [" + columnIndex + "] -- " + e.toString());
		}
	}
	
	public Clob getClob(String columnName) throws SQLException {
		try {
			return rs.getClob(columnName);
		}
		catch (SQLException e) {
			throw new SQLException("Column Name : [" + columnName + "] -- " + e.toString());
		}
	}

	public Clob getClob(int columnIndex) throws SQLException {
		try {
			return rs.getClob(columnIndex);
		}
		catch (SQLException e) {
			throw new SQLException("Column Index : [" + columnIndex + "] -- " + e.toString());
		}
	}
	
	/**
	 * Clob positions start at 1, so this reads the whole value. The length is cast to int.
	 */
	public String getClobString(String columnName) throws SQLException {
		try {
			Clob data = rs.getClob(columnName);
			return data.getSubString(1, (int)data.length());
		}
		catch (SQLException e) {
			throw new SQLException("Column Name : [" + columnName + "] -- " + e.toString());
		}
	}

	public String getClobString(int columnIndex) throws SQLException {
		try {
			Clob data = rs.getClob(columnIndex);
			return data.getSubString(1, (int)data.length());
		}
		catch (SQLException e) {
			throw new SQLException("Column Index : [" + columnIndex + "] -- " + e.toString());
		}
	}
	
	/**
	 * Returns an empty string when rs is unset or the metadata lookup fails for the index.
	 */
	public String getColumnName(int columnIndex) {
		try {
			ResultSetMetaData rsmt = rs.getMetaData();
			String columnName =  rsmt.getColumnName(columnIndex);
			return columnName;
		} catch (Exception e) {
			return "";
		}
	}
	
	private String convert(Object val) {
		if (val == null) return "";
		else return rtrim(val.toString());
	}
	
	/**
	 * Removes only trailing space characters, one at a time from the end. For example, "ab  " has
	 * length 4, loses index 3 then index 2, and stops at 'b', giving "ab". Tabs and leading spaces
	 * remain.
	 */
	private String rtrim(String str) {
		int len = str.length();
		if (len == 0) return "";
		StringBuffer newStr = new StringBuffer(str);
		while (len > 0 && newStr.charAt(len-1) == ' ') {
			newStr = newStr.deleteCharAt(len-1);
			len = newStr.length();
		}
		return newStr.toString();
	}
}
