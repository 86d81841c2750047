/*
 * Runs a SQL query into a disconnected CachedRowSetImpl and exposes it through the DBResult cursor
 * and getter methods. executeQuery uses the connection given to the constructor, or borrows one
 * from DBConPool by JNDI name, fills the rowset and records the row and column counts. Its finally
 * block then closes that connection, so the cursor and getter methods read only the cached rows in
 * crs. executeQuery must therefore run before any of them.
 */
package com.galdador.db.query;

import com.galdador.apps.BaseException;
import com.galdador.apps.BaseInfo;
import com.galdador.db.DBConPool;
import com.sun.rowset.CachedRowSetImpl;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DBRowSet implements DBResult {
	// Special
	private Connection con = null;
	
	private String jndiName = "";
	
	
	/**
	 * Holds the rows in memory after the connection is closed. It stays null until executeQuery
	 * reaches its creation step.
	 */
	private CachedRowSetImpl crs = null;
	
	/**
	 * Both counts are set by executeQuery. recordCount is reset to 0 at the start of each run and
	 * stays 0 for an empty result.
	 */
	private int recordCount = 0;
	private int columnCount = 0;

	public DBRowSet(String jndiName) {
		this.jndiName = jndiName;
	}

	// Special
	public DBRowSet(Connection con) {
		this.con = con;
	}

	/**
	 * Returns true without doing anything, because executeQuery obtains its own connection.
	 */
	public boolean open() {
		return true;
	}

	/**
	 * Closing before any query leaves crs null, so the exception is caught and false is returned.
	 */
	public boolean close() {
		try {
			crs.close();
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	// Do nothing
	public void setLogEnabled(boolean flag) {
	}

	public void executeQuery(String sql) throws BaseException, Exception {
		BaseInfo.getInfo();
	
		// Special
		if (con == null) {
			DBConPool cp = new DBConPool(jndiName);
			con = cp.getConnection();
		}
		
		recordCount = 0;
		try {
			// If no connection is obtained, the method returns quietly. The previous rowset and
			// column count stay in place and the record count stays at 0.
			if (con == null) return;
			try {
				crs = new CachedRowSetImpl();
			} catch (NullPointerException ne) {
				crs = new CachedRowSetImpl();			
			}
			crs.setSyncProvider("com.sun.rowset.providers.RIOptimisticProvider");
			crs.setCommand(sql);
			crs.execute(con);
			
			ResultSetMetaData rsmt = crs.getMetaData();
			columnCount = rsmt.getColumnCount();

			// Counts rows by jumping to the last one and reading its row number. For example,
			// three rows put the cursor on row 3. beforeFirst then rewinds, so the caller's first
			// next() lands on row 1.
			if (crs.next()) {
				crs.last();
				recordCount = crs.getRow();
				crs.beforeFirst();
			}
		}
		catch(SQLException se) {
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
		finally {
			// Special
			if (con != null)  { con.close(); con = null; }
		}
	}

	public int getRecordCount() {
		return recordCount;
	}
	
	public int getColumnCount() {
		return columnCount;
	}	

	/**
	 * Each cursor method closes the rowset on an exception and then reports false, so a failed
	 * move also discards the cached rows.
	 */
	public boolean first() {
		try {
			if (!crs.first()) return false;
			return true;
		}
		catch (Exception e) {
			close();
			return false;
		}
	}

	public boolean next() {
		try {
			if (!crs.next()) return false;
			return true;
		}
		catch (Exception e) {
			close();
			return false;
		}
	}

	public boolean previous() {
		try {
			if (!crs.previous()) return false;
			return true;
		}
		catch (Exception e) {
			close();
			return false;
		}
	}

	public boolean last() {
		try {
			if (!crs.last()) return false;
			return true;
		}
		catch (Exception e) {
			close();
			return false;
		}
	}
	
	public void beforeFirst() {
		try {
			crs.beforeFirst();
		}
		catch (Exception e) {
			close();
		}
	}
	
	public String getField(String columnName)
			throws SQLException {
		return getString(columnName);
	}

	public String getField(int columnIndex)
			throws SQLException {
		return getString(columnIndex);
	}

	/**
	 * Values come back as trimmed toString text, with SQL NULL as an empty string. getField
	 * delegates here.
	 */
	public String getString(String columnName)
			throws SQLException {
		return convert(crs.getObject(columnName));
	}

	public String getString(int columnIndex)
			throws SQLException {
		return convert(crs.getObject(columnIndex));
	}

	public int getInt(String columnName)
			throws SQLException {
		return crs.getInt(columnName);
	}

	public int getInt(int columnIndex)
			throws SQLException {
		return crs.getInt(columnIndex);
	}

	public long getLong(String columnName)
			throws SQLException {
		return crs.getLong(columnName);
	}

	public long getLong(int columnIndex)
			throws SQLException {
		return crs.getLong(columnIndex);
	}

	public float getFloat(String columnName)
			throws SQLException {
		return crs.getFloat(columnName);
	}

	public float getFloat(int columnIndex)
			throws SQLException {
		return crs.getFloat(columnIndex);
	}

	public double getDouble(String columnName)
			throws SQLException {
		return crs.getDouble(columnName);
	}

	public double getDouble(int columnIndex)
			throws SQLException {
		return crs.getDouble(columnIndex);
	}

	public Blob getBlob(String columnName)
			throws SQLException {
		return crs.getBlob(columnName);
	}

	public Blob getBlob(int columnIndex)
			throws SQLException {
		return crs.getBlob(columnIndex);
	}
	
	public Clob getClob(String columnName)
			throws SQLException {
		return crs.getClob(columnName);
	}

	public Clob getClob(int columnIndex)
			throws SQLException {
		return crs.getClob(columnIndex);
	}
	
	/**
	 * Clob positions start at 1, so this reads the whole value. The length is cast to int.
	 */
	public String getClobString(String columnName)
			throws SQLException {
		Clob data = crs.getClob(columnName);
		return data.getSubString(1, (int)data.length());
	}

	public String getClobString(int columnIndex)
			throws SQLException {
		Clob data = crs.getClob(columnIndex);
		return data.getSubString(1, (int)data.length());
	}
	
	/**
	 * Returns an empty string when crs is unset or the metadata lookup fails for the index.
	 */
	public String getColumnName(int columnIndex) {
		try {
			ResultSetMetaData rsmt = crs.getMetaData();
			String columnName =  rsmt.getColumnName(columnIndex);
			return columnName;
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Trims both ends, unlike the right-only trim in SimpleResultSet.
	 */
	private String convert(Object val) {
		if (val == null) return "";
		else return val.toString().trim();
	}
}
