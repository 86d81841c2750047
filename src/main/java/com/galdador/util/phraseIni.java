/*
 * Builds HTML choice lists from phrase INI files: select options, checkboxes and radio buttons
 * written to a JspWriter, plus a value-to-label lookup and access to the parsed entries. Each
 * public call runs reload, which maps the first three letters of the phrase name to
 * "xxx_phrase.ini" under SYSE_PHRASEINI_PATH. When that file is new or changed, reload parses
 * every section into label/value pairs. The result lands in the static iniResult, which the caller
 * then indexes by the upper-cased phrase name, so the reload and the read must stay inside one
 * synchronized call. Per-file results are kept in fileResult so an unchanged file is not parsed
 * again.
 */
package com.galdador.util;

import com.galdador.apps.APConfig;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

public class phraseIni {
    private phraseIni() { }


	/**
	 * Holds the parsed file from the most recent reload and is replaced on every call.
	 */
	private static util_cacheIniFile cacheIniFile = null;
	/**
	 * Section names from the last parse. It is reassigned from getAllSection, so the clear below
	 * only empties the old Vector.
	 */
	private static Vector keytable = new Vector();
	
	/**
	 * Parsed file objects keyed by full resolved path. They decide whether a file must be read
	 * again.
	 */
	private static Hashtable cacheIniResult = new Hashtable();

	/**
	 * Maps each path to the section map built from that file, so alternating between files reuses
	 * earlier parses.
	 */
	private static Hashtable fileResult = new Hashtable();	
	/**
	 * Section map of the file loaded last. Keys are upper-cased section names; each value is a
	 * Vector of two-element [label, value] Vectors in file order.
	 */
	private static Hashtable iniResult = new Hashtable(); 
	/**
	 * Cleared on each re-parse and exposed through getIniError.
	 */
	private static Hashtable errtable = new Hashtable(); 
        /**
         * Used by getCheckBox to split and match comma-separated selections.
         */
        private static  Utility util = new Utility();

	private static void loadiniFile(String phraseName) throws Exception
	{
		boolean is_modified = false ;
		
		// Prints the resolved path to standard output on every call, including every render.
		System.out.println(APConfig.getProperty("SYSE_PHRASEINI_PATH")+"/"+phraseName);
		if(util_File.isFileExist(APConfig.getProperty("SYSE_PHRASEINI_PATH")+"/"+phraseName))
		   phraseName=APConfig.getProperty("SYSE_PHRASEINI_PATH")+"/"+phraseName;
		else
		  throw  new Exception("File: "+APConfig.getProperty("SYSE_PHRASEINI_PATH")+"/"+phraseName + " not exists");	
		
		File f = new File(phraseName);
		
		if ( !f.exists() ) {
	      throw new Exception("File:"+phraseName+" not exists");
	   }
	  
	  // The cache key is the full resolved path. A new or changed file sets is_modified so its
	  // sections are parsed again.
	  if( cacheIniResult.get(phraseName) == null ) {  //如果Cache中沒有，應該是第一次Cache或是重新啟動Server後第一次Cache
			cacheIniFile = new util_cacheIniFile(phraseName);
			cacheIniResult.put(phraseName,cacheIniFile) ;  //根據檔名做Cache
			is_modified = true ;
	  } else {
      	cacheIniFile = (util_cacheIniFile)cacheIniResult.get(phraseName);   //從Cache中取出該檔案最後一次更新時間
      }
	  
      if( cacheIniFile.isModified() ) {    //判斷檔案是否被更動過
			cacheIniFile = new util_cacheIniFile(phraseName);    //重新取得檔案資料，並且重新取得檔案最後一次更新時間
			cacheIniResult.put(phraseName,cacheIniFile);  //重新Cache起來
			is_modified = true ;
	   }
	   
	  if( is_modified) {     // 如果檔案被更動過，重新Cache此檔資料
				
			keytable.clear() ;   //清除現有Vector
			// A fresh Hashtable is used rather than clear() because the old map is still stored in
			// fileResult for its own file, and clearing it would wipe that file's cached sections.
			iniResult = new Hashtable();	  //new一個新的hashtable，目的是清空舊有資料 		
			errtable.clear() ;
		   
     
				keytable = cacheIniFile.getAllSection();  //從Cache器中取出所有ini File 中所有Section 並存放到陣列中
				
				//將Section 中的每一個Label 及其 Value 存放到 Vector (欄) ,而該欄資料全部放在Vector(列)中, 存放的步驟如下作法 :
				// 作法:
				//	  1、取得該section 下所有的label及value 對到一個Vector物件(sectionTable)中 (每一個label及value為一對,因此按照奇,偶數來區分)
				//    2、接著每一個label及value所對應之值Set到另一個Vector物件(subV)中 (此物件為該section中每一個label及value對應好的值)
				//    3、迴圈執行第2章的步驟時,每執行一次則將該subV 加入到另一個物件的Vector中(V)
				//    4、當迴圈執行完後，然後將該section為「key」的字串,將該值丟到hashtable中 (此hashtable的物件為iniResult)
				//    5、因此原本存放在keytable Vector 中的section值則以for迴圈方式執行
				
				
				for(int i=0;i<keytable.size();i++) {
				   // Section names are upper-cased here and lookups upper-case the phrase name, so
				   // "abc_type" and "ABC_TYPE" reach the same section.
				   String section = ((String)keytable.elementAt(i)).toUpperCase() ;
				   Vector sectionTable = cacheIniFile.readSection1(section);  //得到Section下的所有Label 及其Value
				   Vector V = new Vector() ;
				   // Example: A=Apple and B=Banana arrive as [A, Apple, B, Banana], size 4, so k
				   // is 0 then 1, giving (A, Apple) and (B, Banana). Integer division drops an odd
				   // trailing element.
				   for(int k=0;k<sectionTable.size()/2;k++) {   //sectionTable.size() / 2　原因是sectionTable　存放的資料如下 (label,value,label,value)
				       String label = (String) sectionTable.elementAt(k*2) ;
				       String value = (String) sectionTable.elementAt(k*2+1) ;
				       // Only labels starting with "@@" are left out; "x@@" is kept because only
				       // index 0 is tested.
				       if( label.indexOf("@@")!=0 ) {
				           Vector subV = new Vector();
				           subV.addElement(label);
				           subV.addElement(value);
				           V.addElement(subV)  ;
				       }
				   }
				   // Every entry built here has exactly two elements, label then value.
				   iniResult.put(section, V );
				}
			
	    // fileResult and iniResult now refer to the same map object.
	    fileResult.put(phraseName, iniResult); //將iniResult以檔案路徑當作「key」來放到名為fileResult hashtable物件中
	  } else
	  { 
		 // For an unchanged file, iniResult must point back at its stored map, since the previous
		 // call may have left another file's map there.
		 iniResult = (Hashtable) fileResult.get(phraseName) ;  //此步驟是為了資料無更新取代原本iniResult 撈取資料的動作 
	  }
	}

	public static synchronized void reload(String phraseName) throws Exception {
		   // A phrase name shorter than three characters makes substring throw. The render methods
		   // return early on null, but getCache passes null straight through.
		   String read_iniFile = phraseName.substring(0,3).toLowerCase()+ "_phrase.ini";
		   loadiniFile(read_iniFile);
	}	
	
	// 輸出下拉選項，不指定選取值
	public static synchronized void getSelect(JspWriter out,String phraseName)throws Exception {
		try{
		   getSelect(out,phraseName,"",0);
		}
		catch(Exception e) {
		  // Wraps what the four-argument form threw, which is already a wrapper, so callers see
		  // nested causes.
		  throw new Exception(e);
		}
	}
	// 輸出下拉選項，並選取setValue
	public static synchronized void getSelect(JspWriter out,String phraseName,String setValue)throws Exception {
		try{
		   // A null selection becomes "" so the equals calls in the four-argument form cannot
		   // throw on it.
		   getSelect(out,phraseName,setValue == null ? "" : setValue, 0);
		}
		catch(Exception e) {
		  throw new Exception(e);
		}
	}
	
	/**
	 * Writes one OPTION line per entry of the section named by phraseName. For two-element entries
	 * setStyle picks the layout: 0 puts the description as text with the label as value, 1 shows
	 * "label description", and 2 uses the description as both value and text. Any other number
	 * writes an empty line for that entry.
	 */
	public static synchronized void  getSelect(JspWriter  out,String phraseName,String setValue, int setStyle) throws Exception {
	   if( phraseName == null ) return ;
	   try {
	     reload(phraseName);      
	     Vector V = (Vector)iniResult.get((phraseName.toUpperCase()));
	     if( V == null ) {
	       throw new Exception("phraseName "+phraseName + "  can't found!");
	     }
	     StringBuffer buf = new StringBuffer() ;
	     for(int i=0;i<V.size();i++) {
	         Vector subV = (Vector) V.elementAt(i);
	         
             int cols = subV.size();
             // The buffer is reused for each entry and reset so each println carries one tag.
             buf.setLength(0);
             String s1 = null ;
             String s2 = null ;
             String s3 = null ;
             
             if( cols == 1 ) {
             	s1 = (String)subV.elementAt(0);
             	s1 = s1 == null ? "" : s1;
             	
             	// A null setValue reaching here throws NullPointerException, which the catch
             	// wraps.
             	if(!setValue.equals("")&&setValue.equals(s1)) {
					buf.append("<OPTION VALUE='"+s1+"' selected >"+s1);
             	}else{
					buf.append("<OPTION VALUE='"+s1+"'>"+s1);
             	}
             } else if(cols ==2) {
             	s1 = (String)subV.elementAt(0);
             	s2 = (String)subV.elementAt(1);
             	s1 = s1 == null ? "" : s1;
             	s2 = s2 == null ? "" : s2;
             	
             	// An empty selection becomes "NULL", so an entry labelled NULL is preselected when
             	// nothing is chosen. The change persists for the rest of the loop.
             	if(setValue.equals("")) setValue = "NULL";
             	
             	if(!setValue.equals("")&&setValue.equals(s1)) {
             	  // Example: setValue "" with entries (NULL, Please select) and (A, Apple) in
             	  // style 0 gives <OPTION VALUE='' selected >Please select, then <OPTION
             	  // VALUE='A'>Apple.
             	  if(s1.toUpperCase().equals("NULL")) s1 = "";;
             	  
             	  if(setStyle ==0 ) 			   buf.append("<OPTION VALUE='"+s1+"' selected >"+s2);
                  if(setStyle ==1 ) 			   buf.append("<OPTION VALUE='"+s1+"' selected >"+s1+" "+ s2);
                  // Style 2 emits the description as the value, yet the selection is still matched
                  // against the label.
                  if(setStyle ==2 ) 			   buf.append("<OPTION VALUE='"+s2+"' selected >"+s2);
              } else  {
             	  if(s1.toUpperCase().equals("NULL")) s1 = "";
              	  if(setStyle ==0 ) 			   buf.append("<OPTION VALUE='"+s1+"'>"+s2);
                  if(setStyle ==1 ) 					   buf.append("<OPTION VALUE='"+s1+"'>"+s1+" "+ s2);
                  if(setStyle ==2 ) 			   buf.append("<OPTION VALUE='"+s2+"' >"+s2);
              }
             } else if(cols >=3) {
             	s1 = (String)subV.elementAt(0);
             	s2 = (String)subV.elementAt(1);
             	s3 = (String)subV.elementAt(2);
             	s1 = s1 == null ? "" : s1;
             	s2 = s2 == null ? "" : s2;
             	
             	if(!setValue.equals("")&&setValue.equals(s1)) {
					buf.append("<OPTION VALUE='"+s1+"' selected >"+s2+" "+s3);
             	}else{
					buf.append("<OPTION VALUE='"+s1+"'>"+s2+" "+s3);
             	}
             }
             // Each option is written immediately, so a failure part way through leaves earlier
             // options in the output.
             out.println(buf.toString());
	     }
	   }
	   catch(Exception e) {
	     // Every failure, including a missing section, is rethrown wrapped in a plain Exception.
	     throw new Exception(e) ;
	   }
	          
	}
	/**
	 * Writes one checkbox per entry, all named ObjName so every checked value is submitted under
	 * that name. setValue is a comma-separated list, and an entry is checked when
	 * util.wholeCompare matches its label against the split list. Unlike getSelect there is no
	 * NULL substitution, and two-element entries show "label description".
	 */
	public static synchronized void getCheckBox (JspWriter  out,String phraseName,String setValue, String ObjName, int split) throws Exception {
	   if( phraseName == null ) return ;
	   try {
	     reload(phraseName);      
	     Vector V = (Vector)iniResult.get((phraseName.toUpperCase()));
	     if( V == null ) {
	       throw new Exception("phraseName "+phraseName + "  can't found!");
	     }
	     StringBuffer buf = new StringBuffer() ;
	     for(int i=0;i<V.size();i++) {
	         Vector subV = (Vector) V.elementAt(i);
	         
             int cols = subV.size();
             buf.setLength(0);
             String s1 = null ;
             String s2 = null ;
             String s3 = null ;
             // A break goes before entry 0 and before every split-th entry after it: split 3
             // breaks before entries 0, 3 and 6. A split of 0 makes the modulo throw
             // ArithmeticException.
             if((i % split)==0)  buf.append("</br>") ;   // split
             if( cols == 1 ) {
             	s1 = (String)subV.elementAt(0);
             	s1 = s1 == null ? "" : s1;
             	if(!setValue.equals("")&&util.wholeCompare(util.split(setValue,","),s1)) {
					buf.append("<INPUT TYPE='CHECKBOX'  name='"+ObjName+"' VALUE='"+s1+"'  checked>"+s1);
             	}else{
					buf.append("<INPUT TYPE='CHECKBOX'  name='"+ObjName+"' VALUE='"+s1+"' >"+s1);
             	}
             } else if(cols ==2) {
             	s1 = (String)subV.elementAt(0);
             	s2 = (String)subV.elementAt(1);
             	s1 = s1 == null ? "" : s1;
             	s2 = s2 == null ? "" : s2;
             	if(!setValue.equals("")&&util.wholeCompare(util.split(setValue,","),s1)) {
					buf.append("<INPUT TYPE='CHECKBOX'  name='"+ObjName+"' VALUE='"+s1+"'  checked>"+s1+" "+s2);
             	}else{
					buf.append("<INPUT TYPE='CHECKBOX'  name='"+ObjName+"' VALUE='"+s1+"'  >"+s1+" "+ s2);
             	}
             } else if(cols >=3) {
             	s1 = (String)subV.elementAt(0);
             	s2 = (String)subV.elementAt(1);
             	s3 = (String)subV.elementAt(2);
             	s1 = s1 == null ? "" : s1;
             	s2 = s2 == null ? "" : s2;
             	if(!setValue.equals("")&&util.wholeCompare(util.split(setValue,","),s1)) {
					buf.append("<INPUT TYPE='CHECKBOX'  name='"+ObjName+"' VALUE='"+s1+"'  checked>"+s2+" "+s3);
             	}else{
					buf.append("<INPUT TYPE='CHECKBOX'  name='"+ObjName+"' VALUE='"+s1+"' >"+s2+" "+s3);
             	}
              }
             out.println(buf.toString());
	     }
	   }
	   catch(Exception e) {
	     throw new Exception(e) ;
	   }
	          
	}
	/**
	 * Same layout and row breaks as getCheckBox, but the selection is a single value compared with
	 * equals instead of a list.
	 */
	public static synchronized void getRadio (JspWriter  out,String phraseName,String setValue, String ObjName,int split) throws Exception {
	   if( phraseName == null ) return ;
	   try {
	     reload(phraseName);      
	     Vector V = (Vector)iniResult.get((phraseName.toUpperCase()));
	     if( V == null ) {
	       throw new Exception("phraseName "+phraseName + "  can't found!");
	     }
	     StringBuffer buf = new StringBuffer() ;
	     for(int i=0;i<V.size();i++) {
	         Vector subV = (Vector) V.elementAt(i);
	         
             int cols = subV.size();
             buf.setLength(0);
             String s1 = null ;
             String s2 = null ;
             String s3 = null ;
             
             if((i % split)==0)  buf.append("</br>") ;   // split
             
             if( cols == 1 ) {
             	s1 = (String)subV.elementAt(0);
             	s1 = s1 == null ? "" : s1;
             	if(!setValue.equals("")&&setValue.equals(s1)) {
					buf.append("<INPUT TYPE='RADIO'  name='"+ObjName+"' VALUE='"+s1+"'  checked>"+s1);
             	}else{
					buf.append("<INPUT TYPE='RADIO'  name='"+ObjName+"' VALUE='"+s1+"' >"+s1);
             	}
             } else if(cols ==2) {
             	s1 = (String)subV.elementAt(0);
             	s2 = (String)subV.elementAt(1);
             	s1 = s1 == null ? "" : s1;
             	s2 = s2 == null ? "" : s2;
             	if(!setValue.equals("")&&setValue.equals(s1)) {
					buf.append("<INPUT TYPE='RADIO'  name='"+ObjName+"' VALUE='"+s1+"'  checked>"+s1+" "+s2);
             	}else{
					buf.append("<INPUT TYPE='RADIO'  name='"+ObjName+"' VALUE='"+s1+"'  >"+s1+" "+ s2);
             	}
             } else if(cols >=3) {
             	s1 = (String)subV.elementAt(0);
             	s2 = (String)subV.elementAt(1);
             	s3 = (String)subV.elementAt(2);
             	s1 = s1 == null ? "" : s1;
             	s2 = s2 == null ? "" : s2;
             	if(!setValue.equals("")&&setValue.equals(s1)) {
					buf.append("<INPUT TYPE='RADIO'  name='"+ObjName+"' VALUE='"+s1+"'  checked>"+s2+" "+s3);
             	}else{
					buf.append("<INPUT TYPE='RADIO'  name='"+ObjName+"' VALUE='"+s1+"' >"+s2+" "+s3);
             	}
              }
             
             out.println(buf.toString());
	     }
	   }
	   catch(Exception e) {
	     throw new Exception(e) ;
	   }
	          
	}
	
	/**
	 * Returns the description for the entry whose label equals Value, or "" when none matches. The
	 * loop does not stop at a match, so with duplicate labels the last one wins. An empty Value is
	 * looked up as "NULL", matching getSelect's placeholder entry, and a null Value throws before
	 * the try. Example: entries (A, Apple) and (B, Banana) with Value "B" return "Banana".
	 */
	public static synchronized String getName(String phraseName, String Value) throws Exception {
	   String name = "" ;
	   if( phraseName == null ) return name ;
	   if(Value.equals("")) Value = "NULL" ;
	   
	   try {
	     reload(phraseName);      
	     Vector V = (Vector)iniResult.get((phraseName.toUpperCase()));
	     if( V == null ) {
	       throw new Exception("phraseName "+phraseName + "  can't found!");
	     }
	     for(int i=0;i<V.size();i++) {
	         Vector subV = (Vector) V.elementAt(i);
	         
             int cols = subV.size();
             String s1 = null ;
             String s2 = null ;
             String s3 = null ;
             
             if( cols == 1 ) {
             	s1 = (String)subV.elementAt(0);
             	s1 = s1 == null ? "" : s1;
             	
             	if(!Value.equals("")&&Value.equals(s1)) {
					name = s1 ;
             	}
             } else if(cols ==2) {
             	s1 = (String)subV.elementAt(0);
             	s2 = (String)subV.elementAt(1);
             	s1 = s1 == null ? "" : s1;
             	s2 = s2 == null ? "" : s2;
             	if(!Value.equals("")&&Value.equals(s1)) {
					name = s2 ;
             	} 
             } else if(cols >=3) {
             	s1 = (String)subV.elementAt(0);
             	s2 = (String)subV.elementAt(1);
             	s3 = (String)subV.elementAt(2);
             	s1 = s1 == null ? "" : s1;
             	s2 = s2 == null ? "" : s2;
             	if(!Value.equals("")&&Value.equals(s1)) {
					name = s2 +" "+s3 ;
             	}
              }
             
	     }
	     return name ;
	   }
	   catch(Exception e) {
	     System.out.println(e.toString()) ;
	     throw new Exception(e) ;
	   }
	}
	
	public static synchronized Vector getCache(String phraseName) throws Exception {
	   try {
	     reload(phraseName);      
	     // Returns the cached section Vector itself, so a caller's changes alter the data later
	     // calls render until the file is parsed again. A missing section yields null rather than
	     // the exception the other methods throw.
	     Vector V = (Vector)iniResult.get((phraseName.toUpperCase()));
	        if( V == null ) return null;
				return V;
	     
	   } catch(Exception e) {
	     System.out.println(e.toString()) ;
	     throw new Exception(e) ;
	   }
	}
	
	/**
	 * Not synchronized. It enumerates the section Vectors of whichever file was loaded last, and
	 * can observe iniResult while another thread replaces it.
	 */
	public static Enumeration getIniCache() {
		if( iniResult != null)
			return iniResult.elements();
		return null;		
	}

	public static Enumeration getIniError() {
		if( errtable != null)
			return errtable.elements();
		return null;		
	}

}
