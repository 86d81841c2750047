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
            custError = "DB002";
            break;
        case -407:
            custError = "DB003";
            break;
        case -911:
            custError = "DB004";
            break;
        default:
            custError = "DB999";
            break;
        }
        return custError;
    }
}
