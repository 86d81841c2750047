package com.galdador.db.query;

import com.galdador.apps.BaseException;

/**
 * Result set that loads one page of a query together with the
 * total row count of the query.
 *
 */
public abstract class DBPageResultSet extends DBResultSet {
    /**
     * Rows in the whole query, while getRecordCount gives only the rows of the loaded page.
     */
    private int totalRowCount =0;

    public DBPageResultSet(String jndiName) {
        super(jndiName);
    }

    protected abstract String getPageSQLStatement(String sql, int startRow,
                                                  int pageSize);

    /**
     * Get total count sql
     *
     * @param sql
     * @return
     */
    protected abstract String getTotalCountSQL(String sql);

    /**
     * Gets total row count.
     *
     * @return total row count
     */
    public int getTotalRowCount() {
        return totalRowCount;
    }

    /**
     * The count query runs first and its result is dropped when the page query runs. Without an
     * open connection both queries are skipped and the total stays 0.
     */
    public void executeQuery(String sql, int startRow,
                             int pageSize) throws BaseException, Exception {
        String sql_cnt = getTotalCountSQL(sql);
        super.executeQuery(sql_cnt);
        // False covers both an empty count result and a failed read, since next() reports errors
        // as false.
        if (next()) {
            totalRowCount = getInt(1);
        } else { // No row count.
            totalRowCount = 0;
        }
        String newSQL = getPageSQLStatement(sql, startRow, pageSize);
        super.executeQuery(newSQL);
        columnCount--;//exclude the row number column added by the page statement
    }
}
