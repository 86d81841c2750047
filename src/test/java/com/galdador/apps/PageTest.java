/*
 * Checks paging over 25 YBDPRG rows, with 10 rows per page and a page range size of 2. The same
 * query runs on connection 1 (ORACLE) and connection 2 (DB2), which TestDB points at one H2
 * database. Each check compares the page's rows, its totals and the navigation HTML it generates.
 */
package com.galdador.apps;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galdador.TestDB;
import com.galdador.db.DBAccess;
import com.galdador.db.DBManager;
import com.galdador.db.query.DBResult;

public class PageTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDB.init();
		APConfig.init(new ByteArrayInputStream("PageSize=10\nPageRangeSize=2\nNextPage=>\nNextRange=>>\n".getBytes()), true);
		DBManager.getDBAccess("1").execute("DELETE FROM YBDPRG");
		// The %02d padding gives P01 to P25, so ORDER BY PRG_CD sorts the codes as strings in
		// numeric order.
		for (int i = 1; i <= 25; i++) {
			DBAccess dba = DBManager.getDBAccess("1");
			dba.setTableName("YBDPRG");
			dba.setColumn("PRG_CD", String.format("P%02d", i));
			dba.setColumn("PRG_NM", "n" + i);
			dba.insert();
		}
	}

	private String page(String db, int pageno) throws Exception {
		Page page = new Page(db, "SELECT PRG_CD FROM YBDPRG ORDER BY PRG_CD", pageno);
		DBResult rs = page.getPageResultSet();
		StringBuilder sb = new StringBuilder();
		while (rs.next()) {
			sb.append(rs.getString("PRG_CD")).append(' ');
		}
		rs.close();
		// After the rows comes the row count and page count, then the navigation string: 25 rows
		// at 10 per page give 3 pages.
		return sb + "| " + page.getTotalRowCount() + "/" + page.getTotalPageCount() + " " + page.getPageStr();
	}

	@Test
	public void oraclePagingWithNavigation() throws Exception {
		// Page 3 is the last page and holds only P21 to P25; it has back links and no forward
		// links.
		assertEquals("P21 P22 P23 P24 P25 | 25/3"
				+ "  <a href='javascript:gotoPage(1)'><<</a>  <a href='javascript:gotoPage(2)'><</a> "
				+ " <a href='javascript:gotoPage(3)'>[3]</a> 【總筆數: 25 總頁數: 3】", page("1", 3));
	}

	@Test
	public void db2PagingWithNavigation() throws Exception {
		// Page 2 is the middle page, so it shows links both back to page 1 and forward to page 3.
		assertEquals("P11 P12 P13 P14 P15 P16 P17 P18 P19 P20 | 25/3"
				+ "  <a href='javascript:gotoPage(1)'><</a>  <a href='javascript:gotoPage(1)'>1</a>  <a href='javascript:gotoPage(2)'>[2]</a> "
				+ " <a href='javascript:gotoPage(3)'>></a>  <a href='javascript:gotoPage(3)'>>></a> 【總筆數: 25 總頁數: 3】", page("2", 2));
	}
}
