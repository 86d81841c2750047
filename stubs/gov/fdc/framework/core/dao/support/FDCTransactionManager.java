/*
 * Stand-in for the in-house gov.fdc framework (not to be had here): one JDBC transaction on a
 * DataSource, bound to the creating thread until commit or rollback. A null DataSource is the batch
 * program's default database, the connection of DBManager4ap.getConnection() (the [DEFAULT]
 * section of ./conf/db.conf).
 */
package gov.fdc.framework.core.dao.support;

import com.galdador.batch.DBManager4ap;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

public class FDCTransactionManager {

	private static final ThreadLocal<Map<DataSource, Connection>> OPEN = new ThreadLocal<Map<DataSource, Connection>>() {
		protected Map<DataSource, Connection> initialValue() {
			return new HashMap<DataSource, Connection>();
		}
	};

	private DataSource dataSource;
	private Connection con;

	private FDCTransactionManager(DataSource dataSource, Connection con) {
		this.dataSource = dataSource;
		this.con = con;
	}

	/** @param type the framework's transaction kind; this stand-in has only one */
	public static FDCTransactionManager createTransactionManager(DataSource dataSource, int type) throws Exception {
		Connection con = dataSource != null ? dataSource.getConnection() : DBManager4ap.getConnection();
		con.setAutoCommit(false);
		OPEN.get().put(dataSource, con);
		return new FDCTransactionManager(dataSource, con);
	}

	/** @return the connection of this thread's open transaction on that DataSource, or null */
	public static Connection current(DataSource dataSource) {
		return OPEN.get().get(dataSource);
	}

	public void commit() throws Exception {
		try {
			con.commit();
		} finally {
			end();
		}
	}

	public void rollback() throws Exception {
		try {
			con.rollback();
		} finally {
			end();
		}
	}

	private void end() throws Exception {
		OPEN.get().remove(dataSource);
		con.close();
	}
}
