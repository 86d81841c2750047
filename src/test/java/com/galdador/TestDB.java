package com.galdador;

import java.io.File;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.jndi.NamingUtil;
import org.h2.jdbcx.JdbcDataSource;

import com.galdador.db.DBManager;

/** An in-memory H2 database with schema.sql, bound in JNDI as jdbc/test, and a db.conf naming it. */
public class TestDB {

	public static final String URL = "jdbc:h2:mem:test;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:/schema.sql'";
	public static final JdbcDataSource DS = new JdbcDataSource();

	static {
		DS.setURL(URL);
		try {
			NamingUtil.bind(new InitialContext(), "jdbc/test", DS);
		} catch (NamingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** DBManager reads target/test-db.conf: 1 and ELT are ORACLE, 2 is DB2, all on jdbc/test. */
	public static void init() throws Exception {
		File conf = new File("target/test-db.conf");
		FileUtils.writeStringToFile(conf, "1_ORACLE=jdbc/test\nELT_ORACLE=jdbc/test\n2_DB2=jdbc/test\n", "UTF-8");
		DBManager.init(conf.getPath(), true);
	}
}
