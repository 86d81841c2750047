/*
 * Supplies the Oracle statements that DBPageResultSet runs: COUNT(1) over the query for the total,
 * and a ROWNUM column filtered to one page.
 */
package com.galdador.db.oracle.query;

import com.galdador.db.query.DBPageResultSet;

/**
 * Builds the paging and total count statements for Oracle.
 *
 */
public class OraclePageResultSet extends DBPageResultSet {

    public OraclePageResultSet(String jndiName) {
        super(jndiName);
    }

    protected String getPageSQLStatement(String sql, int startRow, int pageSize) {
        // Both bounds are inclusive, so startRow 1 and pageSize 20 give ORAROWNUM 1 to 20.
        int endRow = startRow + pageSize - 1;
        String newSQL =
            "SELECT * FROM (SELECT ORATABLE.*,ROWNUM AS ORAROWNUM" +
            " FROM (" + sql + ") ORATABLE)" +
            " WHERE ORAROWNUM BETWEEN " + startRow + " AND " +
            endRow;
        return newSQL;
    }

    protected String getTotalCountSQL(String sql) {
        return "SELECT COUNT(1) FROM (" + sql + ")";
    }
}
