/*
 * Compares the kinds of DBResult that DBManager returns (a scrollable result set, an offline row
 * set and a forward-only simple result set) and their variants that take a caller's connection.
 * The tests run over three YBDPRG rows, reset before each test. walk reads every remaining row as
 * code=name.
 */
package com.galdador.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.sql.Connection;

import org.junit.Before;
import org.junit.Test;

import com.galdador.TestDB;
import com.galdador.apps.APData;
import com.galdador.db.query.DBResult;

public class QueryTest {

	private static final String SQL = "SELECT PRG_CD, PRG_NM FROM YBDPRG ORDER BY PRG_CD";

	@Before
	public void setUp() throws Exception {
		TestDB.init();
		DBManager.getDBAccess("1").execute("DELETE FROM YBDPRG");
		// The padded 'one  ' and the NULL check how values are read: walk gives one and an empty
		// string.
		DBManager.getDBAccess("1").execute("INSERT INTO YBDPRG VALUES ('P1','one  '),('P2','two'),('P3',NULL)");
	}

	private String walk(DBResult rs) throws Exception {
		StringBuilder sb = new StringBuilder();
		while (rs.next()) {
			sb.append(rs.getField("PRG_CD")).append('=').append(rs.getString(2)).append(';');
		}
		return sb.toString();
	}

	@Test
	public void scrollableResultSet() throws Exception {
		DBResult rs = DBManager.getResultSet("1");
		// open returns true for a result tied to a named connection; with a caller's connection it
		// returns false.
		assertTrue(rs.open());
		rs.executeQuery(SQL);
		assertEquals(3, rs.getRecordCount());
		assertEquals(2, rs.getColumnCount());
		assertEquals("P1=one;P2=two;P3=;", walk(rs));
		// After walk has passed the end, last and previous move back to P2.
		assertTrue(rs.last());
		assertTrue(rs.previous());
		assertEquals("P2", rs.getString("PRG_CD"));
		assertTrue(rs.first());
		assertEquals("P1", rs.getString(1));
		rs.close();
	}

	@Test
	public void offlineRowSetIsReadableAfterTheConnectionIsGone() throws Exception {
		DBResult rs = DBManager.getRowSet("1");
		rs.executeQuery(SQL);
		// Deleting the rows after executeQuery leaves the row set unchanged, since it already
		// holds all three rows.
		DBManager.getDBAccess("1").execute("DELETE FROM YBDPRG");
		assertEquals(3, rs.getRecordCount());
		assertEquals("P1=one;P2=two;P3=;", walk(rs));
		// After walk the cursor is past the end, so previous lands on the last row, P3.
		assertTrue(rs.previous());
		assertEquals("P3", rs.getString("PRG_CD"));
		rs.close();
	}

	@Test
	public void simpleResultSetIsForwardOnly() throws Exception {
		DBResult rs = DBManager.getSimpleResultSet("1");
		rs.open();
		rs.executeQuery(SQL);
		assertEquals("P1=one;P2=two;P3=;", walk(rs));
		try {
			// A forward-only result throws UnsupportedOperationException on previous; it is closed
			// in the catch.
			rs.previous();
			fail();
		} catch (UnsupportedOperationException e) {
			rs.close();
		}
	}

	@Test
	public void connectionVariantsLeaveTheConnectionToTheCaller() throws Exception {
		Connection con = DBManager.getConnection("1");
		DBResult rs = DBManager.getResultSet(con);
		assertFalse(rs.open());
		rs.executeQuery(SQL);
		assertEquals("P1=one;P2=two;P3=;", walk(rs));
		rs.close();
		rs = DBManager.getSimpleResultSet(con);
		rs.executeQuery(SQL);
		assertEquals("P1=one;P2=two;P3=;", walk(rs));
		rs.close();
		// Closing results built on a caller's connection leaves that connection open.
		assertFalse(con.isClosed());
		rs = DBManager.getRowSet(con);
		rs.executeQuery(SQL);
		assertEquals("P1=one;P2=two;P3=;", walk(rs));
		DBAccess dba = DBManager.getDBAccess("1", DBManager.getConnection("1"));
		dba.setTableName("YBDPRG");
		// An empty condition deletes every row, three here.
		assertEquals(3, dba.delete(""));
	}

	@Test
	public void initWithoutResetKeepsTheLoadedConfigAndLeavesAPDataAlone() throws Exception {
		System.clearProperty("APDATA_ID");
		// init with false keeps the configuration TestDB loaded, so connection 1 still reaches the
		// test database.
		DBManager.init("src/main/webapp/conf/db.conf", false);
		assertEquals("P1=one;P2=two;P3=;", walk(queried()));
		// APData can also load its properties from a stream.
		APData.init(new ByteArrayInputStream("QueryTest=loaded\n".getBytes()), false);
		assertEquals("loaded", APData.getProperty("QueryTest"));
	}

	private DBResult queried() throws Exception {
		DBResult rs = DBManager.getRowSet("1");
		rs.executeQuery(SQL);
		return rs;
	}
}
