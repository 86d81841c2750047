/*
 * Defines string error codes for database failures and leaves getCustDBError, which takes a
 * numeric error, to subclasses.
 */
package com.galdador.db;

public abstract class DBError {

  public static final String dbConnectionError = "DB001";

  public static final String dbDuplicateKey = "DB002";

  public static final String dbColumnNotNull = "DB003";

  public static final String dbColumnNotFound = "DB003";

  public static final String dbDeadLock = "DB004";

  public static final String dbUnknowError = "DB999";


  public abstract String getCustDBError(int errNo);
}
