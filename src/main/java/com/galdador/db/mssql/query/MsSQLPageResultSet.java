package com.galdador.db.mssql.query;

import com.galdador.db.query.DBPageResultSet;

/**
 * Page result set for SQL Server; the query is passed through unchanged
 * and no total count statement is available.
 *
 */
public class MsSQLPageResultSet extends DBPageResultSet {
    private String tableName = null;
    private String columnName = null;

    /**
     * The JNDI name goes to the base result set, which takes a connection only when open() is
     * called.
     */
    public MsSQLPageResultSet(String jndiName) {
        super(jndiName);
    }

    protected String getPageSQLStatement(String sql, int startRow, int pageSize) {
        return sql;
    }

    protected String getTotalCountSQL(String sql) {
        throw new UnsupportedOperationException("Method getTotalCountSQL() not yet implemented.");
    }
}
