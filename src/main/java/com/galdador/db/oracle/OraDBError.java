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
            custError = dbDuplicateKey;
            break;
        case 1407:
            custError = dbColumnNotNull;
            break;
        case 60:
            custError = dbDeadLock;
            break;
        default:
            custError = dbUnknowError;
            break;
        }
        return custError;
    }
}
