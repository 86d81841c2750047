package com.galdador.db.oracle;

import com.galdador.db.DBError;

/**
 * The class provides a method for getting error messages from
 * Oracle, and transfers oracle error messages to customer's common messages
 *
 */

public class OraDBError extends DBError {

    /**
     * Codes are matched as positive numbers, unlike the negative ones for DB2 and Informix; any
     * other code gives DB999.
     */
    public String getCustDBError(int dbErrorCode) {
        String custError = "";
        switch (dbErrorCode) {
        case 1:
            custError = "DB002";
            break;
        case 1407:
            custError = "DB003";
            break;
        case 60:
            custError = "DB004";
            break;
        default:
            custError = "DB999";
            break;
        }
        return custError;
    }
}
