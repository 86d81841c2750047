/*
 * Maps an Informix vendor error code to a message inherited from DBError: -239 to dbDuplicateKey,
 * -703 to dbColumnNotNull, -244 to dbDeadLock, anything else to dbUnknowError.
 */
package com.galdador.db.informix;

import com.galdador.db.DBError;

/**
 * Transfers Informix error codes to customer's common messages
 *
 */
public class IfxDBError extends DBError {

    public String getCustDBError(int dbErrorCode) {
        String custError = "";
        switch (dbErrorCode) {
        case -239:
            custError = dbDuplicateKey;
            break;
        case -703:
            custError = dbColumnNotNull;
            break;
        case -244:
            custError = dbDeadLock;
            break;
        default:
            custError = dbUnknowError;
            break;
        }
        return custError;
    }
}
