/*
 * Wraps the inherited insert, update, delete and execute calls so that a SQLException from any of
 * them is rethrown as a BaseException whose message comes from MsSQLDBError. The vendor error code
 * picks the message: 2627 gives dbDuplicateKey, 515 gives dbColumnNotNull, and every other code
 * gives dbUnknowError. Exceptions other than SQLException pass through unchanged.
 */
package com.galdador.db.mssql;

import com.galdador.apps.BaseException;
import com.galdador.db.DBAccess;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The class provides several simple methods for inserting,deleting ,updating
 * some records to database,and also throws to up class what is a db error
 * message is.
 *
 */
public class MsSQLDBAccess extends DBAccess {
    /**
     * Set by both constructors, so it is ready before any operation runs.
     */
    MsSQLDBError dbError = null;

    public MsSQLDBAccess(String jndiName) {
        super(jndiName);
        dbError = new MsSQLDBError();
    }

    public MsSQLDBAccess(Connection con) {
        super(con);
        dbError = new MsSQLDBError();
    }

    public void insert() throws BaseException, Exception {
        try {
            super.insert();
        } catch (SQLException se) {
            throw new BaseException(se, dbError.getCustDBError(se.getErrorCode()));
        }
    }

    public int update(String conditions) throws BaseException, Exception {
        try {
            return super.update(conditions);
        } catch (SQLException se) {
            throw new BaseException(se, dbError.getCustDBError(se.getErrorCode()));
        }
    }

    public int delete(String conditions) throws BaseException, Exception {
        try {
            return super.delete(conditions);
        } catch (SQLException se) {
            throw new BaseException(se, dbError.getCustDBError(se.getErrorCode()));
        }
    }

    public int execute(String sql) throws BaseException, Exception {
        try {
            return super.execute(sql);
        } catch (SQLException se) {
            // Only execute also passes the raw error code and the SQL text.
            throw new BaseException(se, dbError.getCustDBError(se.getErrorCode()), se.getErrorCode(), sql);
        }
    }
}
