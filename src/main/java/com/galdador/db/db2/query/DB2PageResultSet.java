/*
 * Supplies the DB2 statements that DBPageResultSet runs: COUNT(*) over the query for the total,
 * and a ROW_NUMBER() column filtered to one page.
 */
package com.galdador.db.db2.query;

import com.galdador.db.query.DBPageResultSet;

/**
 * Builds the paging and total count statements for DB2.
 *
 */
public class DB2PageResultSet extends DBPageResultSet {

    public DB2PageResultSet(String jndiName) {
        super(jndiName);
    }

    protected String getPageSQLStatement(String sql, int startRow, int pageSize) {
        // Both bounds are inclusive, so startRow 11 and pageSize 10 give rows 11 to 20.
        int endRow = startRow + pageSize - 1;
        String newSQL =
            "SELECT * FROM (SELECT DB2TABLE1.*,ROW_NUMBER() OVER() AS DB2ROWNUM" +
            " FROM (" + sql + ") AS DB2TABLE1) AS DB2TABLE" +
            " WHERE DB2ROWNUM BETWEEN " + startRow + " AND " +
            endRow;
        return newSQL;
    }

    protected String getTotalCountSQL(String sql) {
        return "SELECT COUNT(*) FROM (" + sql + ") AS DB2TABLE";
    }
}
