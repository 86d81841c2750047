/*
 * Renders programs.jsp in the webapp, which builds select lists from YBDPRG, and checks the option
 * markup after filling the table directly.
 */
package com.galdador.apps.tags;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

import com.galdador.WebApp;

public class OptionInputTest {

	@Test
	public void jspPageListsTheTableRows() throws Exception {
		WebApp app = new WebApp("tags");
		try {
			JdbcDataSource ds = new JdbcDataSource();
			// The page sees these rows only if this URL names the same file database as the
			// webapp's data source; AUTO_SERVER lets both connections open that file at the same
			// time.
			ds.setURL("jdbc:h2:./target/h2/ap;MODE=Oracle;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'src/main/resources/schema.sql'");
			ds.setUser("sa");
			Connection con = ds.getConnection();
			con.createStatement().execute("DELETE FROM YBDPRG");
			con.createStatement().execute("INSERT INTO YBDPRG VALUES ('YCM01','Log'),('YCM02','Report'),('ABC01','Other')");
			con.close();
			// Newlines are removed so the comparison ignores line breaks in the rendered output.
			String page = app.get("/programs.jsp").replace("\n", "");
			// The first list holds every row in code order, with the name as the text; the second
			// holds only YCM codes, in descending order, shown as code-name.
			assertTrue(page, page.contains("<select name=\"PRG_CD\"><OPTION VALUE='ABC01' LABEL='Other'>Other</OPTION>"
					+ "<OPTION VALUE='YCM01' LABEL='Log'>Log</OPTION><OPTION VALUE='YCM02' LABEL='Report'>Report</OPTION>"));
			assertTrue(page, page.contains("<select name=\"YCM_PRG_CD\"><OPTION VALUE='YCM02' LABEL='Report'>YCM02-Report</OPTION>"
					+ "<OPTION VALUE='YCM01' LABEL='Log'>YCM01-Log</OPTION>"));
		} finally {
			app.stop();
		}
	}
}
