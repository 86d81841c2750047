/*
 * Loads named SQL queries from the SQL section of phrase.sql, runs each one against the ELT
 * database and caches the rows, so that JSP pages can render them as HTML option lists, checkbox
 * groups and radio groups, or look up the display text for a code. The three static tables share
 * one lifecycle: each load clears them, fills sqltable with upper-cased query names, moves failed
 * queries into errtable, and stores each successful query's rows in sqlresult. Each row is a
 * Vector of one to three strings. Every rendering and lookup method first calls reload, then reads
 * sqlresult by the upper-cased name.
 */
package com.galdador.util;

import com.galdador.apps.APConfig;
import com.galdador.db.DBManager;
import com.galdador.db.query.DBResult;
import com.galdador.html.BaseTag;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

/**
 * <p>Title: phraseSql </p>
 * <p>Description: 處理字彙和選單 </p>
 */
public class phraseSql {
    /**
     * Holds the last-read phrase.sql. Its isModified result decides whether loadsqlFile rebuilds,
     * and the object is replaced, not updated, when the file changes.
     */
    private static util_cacheIniFile cacheIniFile;
    private phraseSql(){}
    /**
     * Maps each upper-case query name to its SQL text. After a load it holds only the queries that
     * ran without error.
     */
    private static Hashtable sqltable=new Hashtable();
    /**
     * Maps each query name to a Vector of row Vectors; nulls are turned into empty strings.
     */
    private static Hashtable sqlresult=new Hashtable();
    /**
     * Maps each query name to its SQL text for the queries that threw while running in the last
     * load.
     */
    private static Hashtable errtable=new Hashtable();
    /**
     * Reset to the bare file name at the start of each load, then widened to the full path once
     * the file is found.
     */
    private static String sqlFile="";
    /**
     * Used only by getCheckBox, to split the comma-separated selection and compare it with each
     * row's code.
     */
    private static Utility util=new Utility();
    /**
     * Escapes text used both inside quoted attributes and as element content. String.valueOf turns
     * a null argument into the text null before escaping.
     */
    private static String htmlEncode(String s){
        return BaseTag.escapeAttribute(String.valueOf(s));
    }
    static{//啟始的時候就會執行
        try {
            loadsqlFile();
        }
        catch(Exception ignore){

        }
    }

    /**
     * Rebuilds all three tables on first load, when the cached file reports a change, or when
     * the last load got no rows; otherwise it does nothing. Throws if phrase.sql is not under SYSE_PHRASEINI_PATH.
     */
    private static void loadsqlFile()throws Exception{
          // Without this reset, the path built below would be prefixed again on every later call,
          // because sqlFile still holds the full path from the previous load.
          sqlFile="phrase.sql";
          if(util_File.isFileExist(APConfig.getProperty("SYSE_PHRASEINI_PATH") + "/"+sqlFile )){
             sqlFile = APConfig.getProperty("SYSE_PHRASEINI_PATH") + "/"+sqlFile ;
             File f = new File(sqlFile);
             if(!f.exists()){
                throw new Exception("File:"+sqlFile+" not exists");
             }
            // An empty sqlresult forces a reload. So if every query failed, or the section held
            // none, each later call re-reads the file and re-runs all queries.
            boolean reload=sqlresult.isEmpty();
            if (cacheIniFile==null) {
                cacheIniFile=new util_cacheIniFile(sqlFile);
                reload=true;
            }
            // A changed file gets a fresh cache object before its section is read below.
            if (cacheIniFile.isModified()) {
                cacheIniFile=new util_cacheIniFile(sqlFile);
                reload=true;
            }
            if(reload){
                // All three tables are emptied before refilling, so queries removed from the file
                // disappear too.
                sqltable.clear();
                sqlresult.clear();
                errtable.clear();
                Hashtable sectionTable=cacheIniFile.readSection("SQL");
                Enumeration sectionEnum=sectionTable.keys();
                while(sectionEnum.hasMoreElements()){
                  String name=(String)sectionEnum.nextElement();
                  String value=(String)sectionTable.get(name);
                  // Names are upper-cased so lookups, which upper-case phraseName as well, ignore
                  // case. Two names that differ only in case collapse into one entry, keeping
                  // whichever the enumeration reaches last.
                  sqltable.put(name.toUpperCase(),value);
                }
                //將sql執行放入至 sqlresult
                Enumeration sqlEnum = sqltable.keys();
                // One result object serves every query. It is reopened before each query and
                // closed once in the finally block.
                DBResult rs=DBManager.getResultSet("ELT");
                try{
                     while(sqlEnum.hasMoreElements()){
                         String name=(String)sqlEnum.nextElement();
                         String sql=(String)sqltable.get(name);
                         // Each query has its own try block: a failing statement is logged, moved
                         // from sqltable to errtable and skipped, while the remaining queries
                         // still run.
                         try{
                          rs.open();
                                rs.executeQuery(sql);
                          int cols=rs.getColumnCount();
System.out.println("筆數="+rs.getRecordCount() );
                           Vector V=new Vector();
                           while(rs.next()){
                             Vector subV=new Vector() ;
                             String s1=null,s2=null,s3=null;
                             // The column count sets the row shape and only the first three
                             // columns are kept, so a five-column query still yields three-string
                             // rows.
                             if(cols==1){//欄位只有一個
                                s1=rs.getString(1);
                               if(s1==null)s1="";
                               subV.addElement(s1);
                             }else if(cols==2) { //欄位兩個
                                s1=rs.getString(1);
                                s2=rs.getString(2);
                               if(s1==null)s1="";
                               if(s2==null)s2="";
                               subV.addElement(s1);
                               subV.addElement(s2);
                             }else if(cols>=3){//欄位三個以上
                                s1=rs.getString(1);
                               s2=rs.getString(2);
                               s3=rs.getString(3);
                               if(s1==null)s1="";
                               if(s2==null)s2="";
                               if(s3==null)s3="";
                               subV.addElement(s1);
                               subV.addElement(s2);
                               subV.addElement(s3);
                }
                             V.addElement(subV);
              }
                           // Stored only after all rows are read, so a query that fails partway
                           // leaves no partial entry in sqlresult.
                           sqlresult.put(name,V);
                        }
                        catch(Exception sqlerr){
                            System.out.println("錯誤="+sqlerr.toString() );
                            sqltable.remove(name);
                            errtable.put(name,sql);
                        }



                     }//while
                  }catch(Exception e){
                      throw e;
                  }finally{
                    // Closes the shared result even when the rethrow above ends the loop.
                    if ( rs  != null )
                         rs.close();
                    rs=null;
                  }

            }

        }else {
          throw new Exception("File: " + APConfig.getProperty("SYSE_PHRASEINI_PATH") + "/" + sqlFile + " not exists");
         }
    }
    /**
     * Forces a full rebuild whatever isModified or sqlresult say. It reads the SQL section from
     * the existing cacheIniFile object without creating a new one, then runs the queries and fills
     * the tables exactly as loadsqlFile does.
     */
    public static synchronized void loadsqlFileForc()throws Exception{
          sqlFile="phrase.sql";
          if(util_File.isFileExist(APConfig.getProperty("SYSE_PHRASEINI_PATH") + "/"+sqlFile )){
             sqlFile = APConfig.getProperty("SYSE_PHRASEINI_PATH") + "/"+sqlFile ;
             File f = new File(sqlFile);
             if(!f.exists()){
                throw new Exception("File:"+sqlFile+" not exists");
             }
                sqltable.clear();
                sqlresult.clear();
                errtable.clear();
                Hashtable sectionTable=cacheIniFile.readSection("SQL");
                Enumeration sectionEnum=sectionTable.keys();
                while(sectionEnum.hasMoreElements()){
                  String name=(String)sectionEnum.nextElement();
                  String value=(String)sectionTable.get(name);
                  sqltable.put(name.toUpperCase(),value);
                }
                //將sql執行放入至 sqlresult
                Enumeration sqlEnum = sqltable.keys();
                DBResult rs=DBManager.getResultSet("ELT");
                try{
                     while(sqlEnum.hasMoreElements()){
                         String name=(String)sqlEnum.nextElement();
                         String sql=(String)sqltable.get(name);
                         try{
                          rs.open();
                                rs.executeQuery(sql);
                          int cols=rs.getColumnCount();
System.out.println("筆數="+rs.getRecordCount() );
                           Vector V=new Vector();
                           while(rs.next()){
                             Vector subV=new Vector() ;
                             String s1=null,s2=null,s3=null;
                             if(cols==1){//欄位只有一個
                                s1=rs.getString(1);
                               if(s1==null)s1="";
                               subV.addElement(s1);
                             }else if(cols==2) { //欄位兩個
                                s1=rs.getString(1);
                                s2=rs.getString(2);
                               if(s1==null)s1="";
                               if(s2==null)s2="";
                               subV.addElement(s1);
                               subV.addElement(s2);
                             }else if(cols>=3){//欄位三個以上
                                s1=rs.getString(1);
                               s2=rs.getString(2);
                               s3=rs.getString(3);
                               if(s1==null)s1="";
                               if(s2==null)s2="";
                               if(s3==null)s3="";
                               subV.addElement(s1);
                               subV.addElement(s2);
                               subV.addElement(s3);
                }
                             V.addElement(subV);
              }
                           sqlresult.put(name,V);
                        }
                        catch(Exception sqlerr){
                            System.out.println("錯誤="+sqlerr.toString() );
                            sqltable.remove(name);
                            errtable.put(name,sql);
                        }



                     }//while
                  }catch(Exception e){
                      throw e;
                  }finally{
                    if ( rs  != null )
                         rs.close();
                    rs=null;
                  }

        }else {
          throw new Exception("File: " + APConfig.getProperty("SYSE_PHRASEINI_PATH") + "/" + sqlFile + " not exists");
         }
    }
    /**
     * Reloads only when the file changed or the last load got no rows; see loadsqlFile.
     */
    public static synchronized void reload() throws Exception{
          loadsqlFile();
    }
    /**
     * Renders with no preselected value and style 0. A failure in the four-argument form, which
     * already wraps its error, is wrapped a second time here.
     */
    public synchronized static void getSelect(JspWriter out,String phraseName)throws Exception{
        try{
             getSelect(out,phraseName,"",0);
        }catch(Exception e){
            throw new Exception(e);
        }
    }

    /**
     * Same as the four-argument form with style 0. setValue must not be null, because the
     * four-argument form calls setValue.equals on it.
     */
    public synchronized static void getSelect(JspWriter out,String phraseName,String setValue)throws Exception{
        try{
             getSelect(out,phraseName,setValue,0);
        }catch(Exception e){
            throw new Exception(e);
        }
    }
    /**
     * Writes one OPTION element per cached row, in row order, without an enclosing SELECT tag. A
     * null phraseName writes nothing, while an unknown name, or one whose query failed, throws. An
     * empty setValue selects nothing; otherwise every row whose first column equals it is marked
     * selected.
     */
    public synchronized static void getSelect(JspWriter out,String phraseName,String setValue,int setStyle)throws Exception{
        if(phraseName==null)return;
        try{
            // Runs before every render, so edits to phrase.sql show up on the next call.
            reload();
            Vector V = (Vector)sqlresult.get(phraseName.toUpperCase() );
            if(V==null)throw new Exception("phraseName "+phraseName+"  can't found!");
            StringBuffer buf=new StringBuffer();

            for(int i=0;i<V.size() ;i++ ){
                Vector subV=(Vector)V.elementAt(i);
                 int cols=subV.size();
              buf.setLength(0);
              String s1=null,s2=null,s3=null;
             // One-column rows use the same value as both code and label.
             if(cols==1){//欄位只有一個
                s1=(String)subV.elementAt(0);
                 if(s1==null)s1="";
                if(!setValue.equals("")&& setValue.equals(s1)){
                   buf.append("<OPTION VALUE='"+htmlEncode(s1)+"' selected >"+htmlEncode(s1));
                }else{
                   buf.append("<OPTION VALUE='"+htmlEncode(s1)+"'>"+htmlEncode(s1));
                }

            }
                else if(cols==2) { //欄位兩個
            s1=(String)subV.elementAt(0);
                s2=(String)subV.elementAt(1);
                 if(s1==null)s1="";
                 if(s2==null)s2="";
                // setStyle 0 shows only the label and 1 shows the code then the label. Any other
                // value leaves buf empty, and println writes a blank line. For the row (A01,
                // Apple), style 1 gives value A01 with the text A01 Apple.
                if(!setValue.equals("")&& setValue.equals(s1)){
                       if(setStyle==0) buf.append("<OPTION VALUE='"+htmlEncode(s1)+"' selected >"+htmlEncode(s2));
                       if(setStyle==1) buf.append("<OPTION VALUE='"+htmlEncode(s1)+"' selected >"+htmlEncode(s1)+" "+htmlEncode(s2));
                }else{
                      if(setStyle==0) buf.append("<OPTION VALUE='"+htmlEncode(s1)+"'>"+htmlEncode(s2));
                      if(setStyle==1) buf.append("<OPTION VALUE='"+htmlEncode(s1)+"'>"+htmlEncode(s1)+" "+htmlEncode(s2));
                }
            }
               else if(cols>=3){//欄位三個以上
            s1=(String)subV.elementAt(0);
                s2=(String)subV.elementAt(1);
                s3=(String)subV.elementAt(2);
                 if(s1==null)s1="";
                 if(s2==null)s2="";
                 if(!setValue.equals("")&& setValue.equals(s1)){
                       buf.append("<OPTION VALUE='"+htmlEncode(s1)+"' selected >"+htmlEncode(s2)+" "+htmlEncode(s3));
                  }else{
                       buf.append("<OPTION VALUE='"+htmlEncode(s1)+"'>"+htmlEncode(s2)+" "+htmlEncode(s3));
                }
               }
                // Each option is written as soon as it is built, so a later failure leaves the
                // earlier options already in the page.
                out.println (buf.toString() );
            }
        }catch(Exception e){
             throw new Exception(e);
        }
    }

    /**
     * Writes one checkbox per row, all sharing the name ObjName, walking the rows from last to
     * first. setValue is a comma-separated list; each row whose code matches an item in it is
     * checked. split must be positive, because a zero split makes the modulo throw.
     */
    public static synchronized void getCheckBox(JspWriter out,String phraseName,String setValue,String ObjName,int split)throws Exception{
         if(phraseName==null)return;
        try{
            reload();
            Vector V = (Vector)sqlresult.get(phraseName.toUpperCase() );
            if(V==null)throw new Exception("phraseName "+phraseName+"  can't found!");
            StringBuffer buf=new StringBuffer();
            for(int i=V.size() -1;i>=0;i--){
                Vector subV=(Vector)V.elementAt(i);
                 int cols=subV.size();
                buf.setLength(0);
                String s1=null,s2=null,s3=null;
               // The count V.size()-i-1 is the number of boxes already written, and a break goes
               // before every split-th box after the first. With 5 rows and split 2 the count runs
               // 0 to 4, breaks come before counts 2 and 4, and the lines hold 2, 2 and 1 boxes.
               if((V.size() -i-1) % split ==0 && V.size() -i-1 !=0 )buf.append("</br>");
              if(cols==1){//欄位只有一個
                s1=(String)subV.elementAt(0);
                if(s1==null)s1="";
              if(!setValue.equals("")&& util.wholeCompare(util.split(setValue,",") ,s1)){
                   buf.append("<INPUT TYPE='CHECKBOX'  name='"+htmlEncode(ObjName)+"' VALUE='"+htmlEncode(s1)+"'  checked>"+htmlEncode(s1));
                }else{
                   buf.append("<INPUT TYPE='CHECKBOX'  name='"+htmlEncode(ObjName)+"' VALUE='"+htmlEncode(s1)+"' >"+htmlEncode(s1));
               }

              }else if(cols==2) { //欄位兩個
                s1=(String)subV.elementAt(0);
               s2=(String)subV.elementAt(1);
               if(s1==null)s1="";
               if(s2==null)s2="";
               if(!setValue.equals("")&& util.wholeCompare(util.split(setValue,",") ,s1)){
                       buf.append("<INPUT TYPE='CHECKBOX'  name='"+htmlEncode(ObjName)+"' VALUE='"+htmlEncode(s1)+"'  checked>"+htmlEncode(s1)+" "+htmlEncode(s2));
                }else{
                      buf.append("<INPUT TYPE='CHECKBOX'  name='"+htmlEncode(ObjName)+"' VALUE='"+htmlEncode(s1)+"'  >"+htmlEncode(s1)+" "+htmlEncode(s2));
                }
              }else if(cols >=3){//欄位三個以上
                s1=(String)subV.elementAt(0);
                s2=(String)subV.elementAt(1);
                s3=(String)subV.elementAt(2);
                 if(s1==null)s1="";
                 if(s2==null)s2="";
                 if(!setValue.equals("")&& util.wholeCompare(util.split(setValue,",") ,s1)){
                       buf.append("<INPUT TYPE='CHECKBOX'  name='"+htmlEncode(ObjName)+"' VALUE='"+htmlEncode(s1)+"'  checked>"+htmlEncode(s2)+" "+htmlEncode(s3));
                  }else{
                       buf.append("<INPUT TYPE='CHECKBOX'  name='"+htmlEncode(ObjName)+"' VALUE='"+htmlEncode(s1)+"' >"+htmlEncode(s2)+" "+htmlEncode(s3));
                }
               }
                out.println (buf.toString() );
            }
        }catch(Exception e){
             throw new Exception(e);
        }
    }
    /**
     * Works like getCheckBox but writes radio inputs and treats setValue as a single code. Only
     * rows whose code equals it exactly are checked; rows are written last to first, with a break
     * every split items.
     */
    public static synchronized void getRadio(JspWriter out,String phraseName,String setValue,String ObjName,int split)throws Exception{
        if(phraseName==null)return;
        try{
            reload();
           Vector V = (Vector)sqlresult.get(phraseName.toUpperCase() );
            if(V==null)throw new Exception("phraseName "+phraseName+"  can't found!");
            StringBuffer buf=new StringBuffer();
            for(int i=V.size() -1;i>=0;i--){
                Vector subV=(Vector)V.elementAt(i);
                int cols=subV.size();
                buf.setLength(0);
                String s1=null,s2=null,s3=null;
                if((V.size()-i-1) % split ==0 && V.size()-i-1 !=0 )buf.append("</br>");
                if(cols==1){//欄位只有一個
                    s1=(String)subV.elementAt(0);
                   if(s1==null)s1="";
               if(!setValue.equals("")&& setValue.equals(s1)){
                     buf.append("<INPUT TYPE='RADIO'  name='"+htmlEncode(ObjName)+"' VALUE='"+htmlEncode(s1)+"'  checked>"+htmlEncode(s1));
                }else{
                   buf.append("<INPUT TYPE='RADIO'  name='"+htmlEncode(ObjName)+"' VALUE='"+htmlEncode(s1)+"' >"+htmlEncode(s1));
                }
              }else if(cols==2) { //欄位兩個
              s1=(String)subV.elementAt(0);
               s2=(String)subV.elementAt(1);
               if(s1==null)s1="";
               if(s2==null)s2="";
               if(!setValue.equals("")&& setValue.equals(s1)){
                      buf.append("<INPUT TYPE='RADIO'  name='"+htmlEncode(ObjName)+"' VALUE='"+htmlEncode(s1)+"'  checked>"+htmlEncode(s1)+" "+htmlEncode(s2));
               }else{
                     buf.append("<INPUT TYPE='RADIO'  name='"+htmlEncode(ObjName)+"' VALUE='"+htmlEncode(s1)+"'  >"+htmlEncode(s1)+" "+htmlEncode(s2));
               }
              }else if(cols >=3){//欄位三個以上
                  s1=(String)subV.elementAt(0);
                s2=(String)subV.elementAt(1);
                s3=(String)subV.elementAt(2);
                 if(s1==null)s1="";
                 if(s2==null)s2="";
               if(!setValue.equals("")&& setValue.equals(s1)){
                     buf.append("<INPUT TYPE='RADIO'  name='"+htmlEncode(ObjName)+"' VALUE='"+htmlEncode(s1)+"'  checked>"+htmlEncode(s2)+" "+htmlEncode(s3));
                  }else{
                       buf.append("<INPUT TYPE='RADIO'  name='"+htmlEncode(ObjName)+"' VALUE='"+htmlEncode(s1)+"' >"+htmlEncode(s2)+" "+htmlEncode(s3));
                 }
              }
                out.println (buf.toString() );
            }
        }catch(Exception e){
             throw new Exception(e);
        }
    }

    /**
     * Returns the display text for a code. That is the code itself for one-column rows, the second
     * column for two-column rows, and the second and third joined by a space for three. Rows are
     * scanned last to first and each match overwrites name, so with duplicate codes the earliest
     * row wins. An empty Value, an unmatched code or a null phraseName gives an empty string.
     */
    public synchronized static String getName(String phraseName,String Value)throws Exception{
        String name="";
        if(phraseName==null)return name;
        try{
            reload();
            Vector V = (Vector)sqlresult.get(phraseName.toUpperCase() );
            if(V==null)throw new Exception("phraseName "+phraseName+"  can't found!");
            for(int i=V.size() -1;i>=0;i--){
                Vector subV=(Vector)V.elementAt(i);
                 int cols=subV.size();
                String s1=null,s2=null,s3=null;
              if(cols==1){//欄位只有一個
                s1=(String)subV.elementAt(0);
                if(s1==null)s1="";
              if(!Value.equals("")&&Value.equals(s1)){
                   name=s1;
                }

              }else if(cols==2) { //欄位兩個
                s1=(String)subV.elementAt(0);
                s2=(String)subV.elementAt(1);
                if(s1==null)s1="";
                if(s2==null)s2="";
                if(!Value.equals("")&&Value.equals(s1)){
                        name=s2;
                }

              }else if(cols >=3){//欄位三個以上
                s1=(String)subV.elementAt(0);
                s2=(String)subV.elementAt(1);
                s3=(String)subV.elementAt(2);
                 if(s1==null)s1="";
                 if(s2==null)s2="";
                 if(!Value.equals("")&&Value.equals(s1)){
                   name=s2+" "+s3;
                  }

              }
            }
            return name;
        }catch(Exception e){
          // Logs the error before wrapping it; the rendering methods do not log.
          System.out.println(e.toString() );
             throw new Exception(e);
        }
    }

    /**
     * Reads the cache without calling reload, so it returns whatever the last load stored, and
     * null for unknown or failed names. The returned Vector is the cached object itself, so
     * changing it changes what the renderers output.
     */
    public static Vector getCache(String sqlname){
        Vector V=(Vector)sqlresult.get(sqlname.toUpperCase()) ;
        if(V!=null)return V;
      return null;
    }
    /**
     * Enumerates the SQL texts, without their names, of the queries that succeeded in the last
     * load. No reload is triggered.
     */
    public static Enumeration getSqlCache(){
        if(sqltable!=null) return sqltable.elements() ;
         return null;
    }
     /**
      * Enumerates the SQL texts that failed in the last load. Like getSqlCache, it does not
      * trigger a reload.
      */
     public static Enumeration getSqlError(){
        if(errtable!=null )return errtable.elements() ;
        return null;
    }
}
