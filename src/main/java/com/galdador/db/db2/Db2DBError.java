package com.galdador.db.db2;

import com.galdador.db.DBError;

/**
 * The class provides a method for getting error messages from
 * DB2, and transfers DB2 error codes to customer's common messages
 *
 */

public class Db2DBError extends DBError {

    /**
     * Unlisted codes, zero included, map to DB999, so an empty string is never returned.
     */
    public String getCustDBError(int dbErrorCode) {
        String custError = "";
        switch (dbErrorCode) {
        case -803:
            custError = dbDuplicateKey;
            break;
        case -407:
            custError = dbColumnNotNull;
            break;
        case -911:
            custError = dbDeadLock;
            break;
        default:
            custError = dbUnknowError;
            break;
        }
        return custError;
    }
}
