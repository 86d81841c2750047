/*
 * Looks up a DataSource by JNDI name on every getConnection call and returns a new connection from
 * it, wrapping any SQLException in BaseException with the connection-error code.
 */
package com.galdador.db;

import com.galdador.apps.BaseException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DBConPool{

  private String jndiName="";

  public DBConPool(String jndiName){
    this.jndiName=jndiName;
  }

  public Connection getConnection() throws BaseException, Exception{

    try {
      return ((DataSource)new InitialContext().lookup(jndiName)).getConnection();
    }catch (SQLException se) {
      throw new BaseException(se, DBError.dbConnectionError, se.getErrorCode(),"");
    }
  }
}
