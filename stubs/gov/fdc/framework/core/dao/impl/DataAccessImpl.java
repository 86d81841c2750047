/*
 * Stand-in for the in-house gov.fdc framework (not to be had here): plain JDBC on the given
 * DataSource. A null DataSource is the batch program's default database, the connection of
 * DBManager4ap.getConnection() (the [DEFAULT] section of ./conf/db.conf). Inside a transaction of
 * FDCTransactionManager on this thread and DataSource it uses that connection and leaves it open.
 */
package gov.fdc.framework.core.dao.impl;

import com.galdador.batch.DBManager4ap;

import gov.fdc.framework.core.dao.DataAccess;
import gov.fdc.framework.core.dao.support.FDCTransactionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class DataAccessImpl implements DataAccess {

	private DataSource dataSource;

	public DataAccessImpl(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public int update(String sql, Object[] params) throws Exception {
		return (Integer) run(sql, params, false);
	}

	public int insert(String sql, Object[] params) throws Exception {
		return update(sql, params);
	}

	public List queryForList(String sql, Object[] params) throws Exception {
		return (List) run(sql, params, true);
	}

	private Object run(String sql, Object[] params, boolean query) throws Exception {
		Connection tx = FDCTransactionManager.current(dataSource);
		Connection con = tx != null ? tx : dataSource != null ? dataSource.getConnection() : DBManager4ap.getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			try {
				for (int i = 0; params != null && i < params.length; i++) {
					ps.setObject(i + 1, params[i]);
				}
				if (!query) {
					return ps.executeUpdate();
				}
				List rows = new ArrayList();
				ResultSet rs = ps.executeQuery();
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map row = new HashMap();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.put(md.getColumnLabel(i), rs.getObject(i));
					}
					rows.add(row);
				}
				return rows;
			} finally {
				ps.close();
			}
		} finally {
			if (tx == null) {
				con.close();
			}
		}
	}
}
