package com.galdador.db.mssql;

import com.galdador.db.DBError;

/**
 * The class provides a method for getting error messages from
 * SQL Server,and transfers SQL Server error codes to customer's common messages
 *
 */

public class MsSQLDBError extends DBError {

    /**
     * Only two codes are mapped, so DB004 never comes from here; every other code gives DB999.
     */
    public String getCustDBError(int dbErrorCode) {
        String custError = "";
        switch (dbErrorCode) {
        case 2627:
            custError = dbDuplicateKey;
            break;
        case 515:
            custError = dbColumnNotNull;
            break;
        default:
            custError = dbUnknowError;
            break;
        }
        return custError;
    }
}
