package com.galdador.db;

import com.galdador.apps.BaseException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBConPool{

  private String jndiName="";

  public DBConPool(String jndiName){
    this.jndiName=jndiName;
  }

  public Connection getConnection() throws BaseException, Exception{

    Connection con = null;

    try {
      String driver = "oracle.jdbc.driver.OracleDriver";  
      Class.forName(driver);  
      
      String jdbcUrl = "jdbc:oracle:thin:@10.34.250.1:1521:eltad";                                
      con = DriverManager.getConnection(jdbcUrl, "dbuser", "<DB_PASSWORD>");
          
      return con;
    }catch (SQLException se) {
      throw new BaseException(se, DBError.dbConnectionError, se.getErrorCode(),"");
    }catch (Exception e) {
      throw e;
    }
  }
}
