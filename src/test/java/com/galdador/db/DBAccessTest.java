/*
 * Covers DBAccess writes, DBResult reads and the mapping of database errors to customer codes, all
 * on connection 1 from TestDB. Each test rebuilds table T_ACCESS. row reads one row back as a
 * pipe-joined string, or none when the id is absent, so a whole write can be checked with one
 * assertion.
 */
package com.galdador.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

import com.galdador.TestDB;
import com.galdador.apps.BaseException;
import com.galdador.db.db2.Db2DBError;
import com.galdador.db.informix.IfxDBError;
import com.galdador.db.mssql.MsSQLDBError;
import com.galdador.db.oracle.OraDBError;
import com.galdador.db.query.DBResult;

public class DBAccessTest {

	@Before
	public void setUp() throws Exception {
		TestDB.init();
		// The table is dropped and recreated before every test, so ids inserted in one test do not
		// clash with another.
		DBManager.getDBAccess("1").execute("DROP TABLE IF EXISTS T_ACCESS");
		DBManager.getDBAccess("1").execute("CREATE TABLE T_ACCESS (ID VARCHAR2(10) PRIMARY KEY, NM VARCHAR2(20),"
				+ " I INT, L BIGINT, D DOUBLE, STAMP VARCHAR2(10), B BLOB, C CLOB)");
	}

	private String row(String id) throws Exception {
		DBResult rs = DBManager.getResultSet("1");
		rs.open();
		// The CAST lets the CLOB come back through getString.
		rs.executeQuery("SELECT NM, I, L, D, STAMP, CAST(C AS VARCHAR2(100)) C FROM T_ACCESS WHERE ID = '" + id + "'");
		String row = rs.next() ? rs.getString("NM") + "|" + rs.getInt("I") + "|" + rs.getLong("L") + "|"
				+ rs.getDouble("D") + "|" + rs.getString("STAMP") + "|" + rs.getString("C") : "none";
		rs.close();
		return row;
	}

	@Test
	public void insertUpdateDeleteThroughDBManager() throws Exception {
		DBAccess dba = DBManager.getDBAccess("1");
		dba.setTableName("T_ACCESS");
		dba.setColumn("ID", "A");
		// The trailing spaces do not come back: row reads the value as name.
		dba.setColumn("NM", "name  ");
		dba.setColumn("I", 7);
		dba.setColumn("L", 8000000000L);
		dba.setColumn("D", 1.5);
		// The true flag makes the value an SQL expression instead of a string literal, so STAMP
		// stores XY.
		dba.setColumn("STAMP", "'X' || 'Y'", true);
		dba.insert();
		assertEquals("name|7|8000000000|1.5|XY|", row("A"));

		dba.setTableName("T_ACCESS");
		// Both an empty string and null leave the column reading as empty; columns that are not
		// set keep their values.
		dba.setColumn("NM", "");
		dba.setColumn("STAMP", null);
		// update returns the number of rows it changed.
		assertEquals(1, dba.update("ID = 'A'"));
		assertEquals("|7|8000000000|1.5||", row("A"));

		dba.setTableName("T_ACCESS");
		assertEquals(1, dba.delete("ID = 'A'"));
		assertEquals("none", row("A"));
	}

	@Test
	public void lobColumnsOnInsertAndUpdate() throws Exception {
		File file = new File("target/lob.bin");
		FileUtils.writeByteArrayToFile(file, new byte[] {1, 2, 3});
		DBAccess dba = DBManager.getDBAccess("1");
		dba.setTableName("T_ACCESS");
		dba.setColumn("ID", "L");
		// The BLOB is filled from the file at this path, as the bytes 1, 2, 3 read back below
		// show.
		dba.setBlobColumn("B", file.getPath());
		dba.setClobColumn("C", "長文字");
		dba.insert();
		assertEquals("|0|0|0.0||長文字", row("L"));

		dba.setTableName("T_ACCESS");
		dba.setClobColumn("C", "second");
		dba.setColumn("NM", "n");
		assertEquals(1, dba.update("ID = 'L'"));
		assertEquals("n|0|0|0.0||second", row("L"));

		DBResult rs = DBManager.getResultSet("1");
		rs.open();
		rs.executeQuery("SELECT B, C, CAST(NULL AS CLOB) N FROM T_ACCESS");
		rs.next();
		assertArrayEquals(new byte[] {1, 2, 3}, rs.getBlob("B").getBytes(1, 3));
		assertEquals("second", rs.getClobString("C"));
		// A null CLOB reads as an empty string, both by name and by column index 3.
		assertEquals("", rs.getClobString("N"));
		assertEquals("", rs.getClobString(3));
		rs.close();
	}

	@Test
	public void duplicateKeyComesBackAsBaseException() throws Exception {
		DBAccess dba = DBManager.getDBAccess("1");
		// The same id is inserted twice. H2's unique-key code 23505 matches none of the Oracle
		// codes, so it maps to DB999, and BaseException turns that into 499.
		for (int i = 0; i < 2; i++) {
			dba.setTableName("T_ACCESS");
			dba.setColumn("ID", "D");
			try {
				dba.insert();
				assertEquals(0, i);
			} catch (BaseException e) {
				assertEquals(1, i);
				assertEquals("499", e.getExceptionNO());
			}
		}
		try {
			DBManager.getDBAccess("1").execute("INSERT INTO T_ACCESS (ID) VALUES ('D')");
			fail();
		} catch (BaseException e) {
			// The exception carries the vendor's error code and the exact statement that failed.
			assertEquals(23505, e.getDBErrorCode());
			assertEquals("INSERT INTO T_ACCESS (ID) VALUES ('D')", e.getSQLStatement());
		}
	}

	@Test
	public void errorCodesMapToCustomerCodes() {
		// DB001 to DB004 map to 401 to 404 and DB999 maps to 499; an unknown code such as DB005
		// passes through unchanged, and no code gives null.
		String[] cust = {"DB001", "DB002", "DB003", "DB004", "DB999", "DB005"};
		String[] mapped = new String[cust.length];
		for (int i = 0; i < cust.length; i++) {
			mapped[i] = new BaseException(null, cust[i]).getExceptionNO();
		}
		assertArrayEquals(new String[] {"401", "402", "403", "404", "499", "DB005"}, mapped);
		assertNull(new BaseException("no code").getExceptionNO());

		DBError[] vendors = {new OraDBError(), new Db2DBError(), new MsSQLDBError(), new IfxDBError()};
		// One row per vendor, holding the codes that should map to DB002, DB003 and DB004 in turn;
		// the MsSQL entry 0 has no mapping and gives DB999, as 12345 does for every vendor.
		int[][] codes = {{1, 1407, 60}, {-803, -407, -911}, {2627, 515, 0}, {-239, -703, -244}};
		String[] expected = {"DB002", "DB003", "DB004"};
		for (int v = 0; v < vendors.length; v++) {
			for (int c = 0; c < 3; c++) {
				String want = v == 2 && c == 2 ? "DB999" : expected[c];
				assertEquals(vendors[v].getClass().getSimpleName() + codes[v][c], want, vendors[v].getCustDBError(codes[v][c]));
			}
			assertEquals("DB999", vendors[v].getCustDBError(12345));
		}
	}
}
