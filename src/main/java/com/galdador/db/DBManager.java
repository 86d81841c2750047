/*
 * Reads named database settings from a properties file and hands out provider-specific access
 * objects, result objects and pooled connections. A key has the form name_PROVIDER, and its value
 * is the JNDI name. init copies each key into system properties with the DBConfig_ prefix, and
 * getDBConfig rebuilds the static table from them whenever it is null. Each factory resolves a
 * name to {provider, jndi} and returns null when no key matches.
 */
package com.galdador.db;

import com.galdador.apps.APConfig;
import com.galdador.apps.BaseException;
import com.galdador.apps.SysConfReload;
import com.galdador.db.db2.Db2DBAccess;
import com.galdador.db.db2.query.DB2PageResultSet;
import com.galdador.db.informix.IfxDBAccess;
import com.galdador.db.mssql.MsSQLDBAccess;
import com.galdador.db.oracle.OraDBAccess;
import com.galdador.db.oracle.query.OraclePageResultSet;
import com.galdador.db.query.DBPageResultSet;
import com.galdador.db.query.DBResult;
import com.galdador.db.query.DBResultSet;
import com.galdador.db.query.DBRowSet;
import com.galdador.db.query.SimpleResultSet;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Properties;

public class DBManager{

  private static Properties dbconfig = null;

  public static void init(String config) throws BaseException{
    DBManager.init(config,false);
  }

  /**
   * Without reset, the call returns at once if the DBCONFIG_ID system property is already set, so
   * only the first load takes effect.
   */
  public synchronized static void init(String config,boolean reset) throws BaseException{

    String name = "";
    String tmpKey = "";
    FileInputStream fis = null;

    if(!reset){
      name = System.getProperty("DBCONFIG_ID","");
      if(name.length() != 0)
        return;
    }

    // The marker is set before the file is read, so a failed load still blocks later non-reset
    // calls.
    System.setProperty("DBCONFIG_ID",DBManager.getPropertyID());

    dbconfig = new Properties();
    try{
      fis = new FileInputStream(config);
      dbconfig.load(fis);
      Enumeration tmp = dbconfig.keys();

      while(tmp.hasMoreElements()){
        tmpKey = (String)tmp.nextElement();
        // Stored under DBConfig_ plus the original key, which getDBConfig later strips off again.
        System.setProperty(DBManager.getPropertyID() + tmpKey,
        dbconfig.getProperty(tmpKey, ""));
      }
    }catch(FileNotFoundException f){
      throw new BaseException(f,"496");
    }catch(IOException ioe){
      throw new BaseException(ioe,"497");
    } finally{
      try{if(fis != null) fis.close();}catch(Exception e){}
    }

  }
  
  public static DBAccess getDBAccess(String name) throws BaseException{
    return getDBAccess(name,null);
  }

  /**
   * When con is given, the access object uses it and leaves closing to the caller; otherwise it
   * draws connections through JNDI.
   */
  public static DBAccess getDBAccess(String name,Connection con) throws BaseException{
    String config[] = getDBConfig(name);
    if (config == null) return null;
    return getDBAccess(config[0],config[1],con);
  }

  private synchronized static DBAccess getDBAccess(String db_provider,
      String jndi_name,
      Connection con) throws BaseException{
    // A match always yields a non-null JNDI name, because getProperty defaults to "".
    if (jndi_name.equals("") && con == null) return null;

    // The provider text is matched by prefix, so ORACLE9 also selects the Oracle access class; an
    // unknown provider returns null.
    if(db_provider.startsWith("ORACLE"))
      if (con == null)
        return new OraDBAccess(jndi_name);
      else return new OraDBAccess(con);
    else if(db_provider.startsWith("MSSQL"))
      if (con == null)
        return new MsSQLDBAccess(jndi_name);
      else return new MsSQLDBAccess(con);
    else if(db_provider.startsWith("DB2"))
      if (con == null)
        return new Db2DBAccess(jndi_name);
      else return new Db2DBAccess(con);
    else if(db_provider.startsWith("INFORMIX"))
      if (con == null)
        return new IfxDBAccess(jndi_name);
      else return new IfxDBAccess(con);

    return null;
  }

  public static DBResult getResultSet(String name) throws BaseException{
    return getDBResult(name,false);
  }
 
  public static DBResult getRowSet(String name) throws BaseException{
    return getDBResult(name,true);
  }

  public static DBResult getResultSet(Connection con) {
    return new DBResultSet(con);
  }
  
  public static DBResult getRowSet(Connection con) {
      return new DBRowSet(con);
  }

  /**
   * config[1] is the JNDI name; isOfflineRead picks DBRowSet over DBResultSet.
   */
  private synchronized static DBResult getDBResult(String name,boolean isOfflineRead) throws BaseException{
    String config[] = getDBConfig(name);
    if (config == null) return null;
    if (isOfflineRead)
        return new DBRowSet(config[1]);
	else return new DBResultSet(config[1]);
  }

  public synchronized static DBPageResultSet getDBPageResultSet(String name) throws BaseException{
    String config[] = getDBConfig(name);
    if (config == null) return null;

    // Matching here uses contains rather than starts-with, and only Oracle and DB2 providers
    // produce a paging result set.
    if (config[0].indexOf("ORACLE") != -1)
      return new OraclePageResultSet(config[1]);
    else if (config[0].indexOf("MSSQL") != -1)
      return null;
    else if (config[0].indexOf("DB2") != -1)
      return new DB2PageResultSet(config[1]);
    else if (config[0].indexOf("INFORMIX") != -1)
      return null;
    else return null;
  }

  public synchronized static DBResult getSimpleResultSet(String name) throws BaseException{
    String config[] = getDBConfig(name);
    if (config == null) return null;
    return new SimpleResultSet(config[1]);
  }
  
  public static DBResult getSimpleResultSet(Connection con) throws BaseException {
    return new SimpleResultSet(con);
  }
  
  /**
   * Returns null when the name has no configuration entry.
   */
  public synchronized static Connection getConnection(String name) throws BaseException, Exception{
    Connection con = null;
    DBConPool objCP = DBManager.getDBConPool(name);
    if(objCP!=null)con = objCP.getConnection();
    else con = null;
    return con;
  }

  private synchronized static DBConPool getDBConPool(String name) throws BaseException{
    String config[] = getDBConfig(name);
    if (config == null) return null;
    return new DBConPool(config[1]);
  }

  /**
   * Example: the key main_ORACLE=jdbc/main with dbName "main" gives {"ORACLE", "jdbc/main"}. When
   * several keys start with the prefix, the first one the hash enumeration yields wins.
   */
  private synchronized static String[] getDBConfig(String dbName) throws BaseException{
    String key="";
    int st=-1;
    String config[] = null;

    // The table is rebuilt from DBConfig_ system properties, for example when init ran elsewhere
    // in the same JVM; SysConfReload.reload is then called with the application path.
    if(DBManager.dbconfig == null){

      DBManager.dbconfig = new Properties();

      String ID = DBManager.getPropertyID();
      Properties p = System.getProperties();
      for(Enumeration e = p.keys();e.hasMoreElements();){
        key = (String)e.nextElement();

        if(key.startsWith(ID)){
          // strip the "DBConfig_" prefix
          System.out.println(key.substring(ID.length()));
          DBManager.dbconfig.put(key.substring(ID.length()),p.getProperty(key,""));
        }
      }
      SysConfReload.reload(APConfig.getRealPath());
    }

    String config_name_prefix = "";
    Enumeration tmp = DBManager.dbconfig.keys();
    while(tmp.hasMoreElements()){
      key = (String)tmp.nextElement();
      config_name_prefix = dbName+"_";
      if(key.startsWith(config_name_prefix)){
        st = config_name_prefix.length();
        if(st != -1){
          config = new String[2];
          config[0] = key.substring(st);
          config[1] = DBManager.dbconfig.getProperty(key, "");
          return config;
        }
      }
    }
    // Stays null when no key matches, and every caller turns that into a null result.
    return config;
  }

  private static String getPropertyID(){
       return "DBConfig_";
  }

}
