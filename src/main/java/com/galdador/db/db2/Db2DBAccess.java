/*
 * Wraps the inherited insert, update, delete and execute calls so that a SQLException from any of
 * them is rethrown as a BaseException whose message comes from Db2DBError. The vendor error code
 * picks the message: -803 gives dbDuplicateKey, -407 dbColumnNotNull, -911 dbDeadLock, and any
 * other code dbUnknowError. Exceptions other than SQLException pass through unchanged.
 */
package com.galdador.db.db2;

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
public class Db2DBAccess extends DBAccess {
    Db2DBError dbError = null;

    public Db2DBAccess(String jndiName) {
        super(jndiName);
        dbError = new Db2DBError();
    }

    public Db2DBAccess(Connection con) {
        super(con);
        dbError = new Db2DBError();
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
            // Unlike the other three methods, execute also passes the raw error code and the
            // failing SQL text into the BaseException.
            throw new BaseException(se, dbError.getCustDBError(se.getErrorCode()), se.getErrorCode(), sql);
        }
    }
}
