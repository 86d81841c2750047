/*
 * Provides a row cursor over a flat sequence of values in which each row's column values follow
 * one another. The values come from either a Vector-backed List or an RptFile holding one value
 * per line. The column names are upper-cased in the caller's own array. The current row lives in
 * recordHashTable, keyed by upper-cased column name. next, first, last and move load rows into it,
 * and the getters look values up there. The field vt being non-null is what selects list mode over
 * file mode in every navigation method.
 */
package com.galdador.report;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SelectResult {
    private List          vt               = null;
    private RptFile       rptFile          = null;
    private int            rowCount;
    private String[]         columnName;
    /**
     * Holds the values of the row most recently loaded. In list mode it is replaced on each load;
     * in file mode next overwrites its entries in place.
     */
    private Map recordHashTable = new Hashtable();
    /**
     * Zero-based position. In list mode it is the next row that next will load.
     */
    private int currentRecord         = 0;
    
    public SelectResult(List vt, String[] inColumnName) throws Exception
    {
    	 try
         {
    		 this.vt             = vt;
    		 this.columnName=inColumnName;
    		 for (int i=0;i<this.columnName.length;i++){
    			 this.columnName[i] = this.columnName[i].toUpperCase();
    		 }
  	  	     // Integer division drops a trailing partial row: 7 values with 3 columns give 2 rows,
  	  	     // and the seventh value is never read. An empty column array makes this divide by
  	  	     // zero.
  	  	     this.rowCount       = vt.size()/this.columnName.length;      
  	         this.currentRecord  = 0;
         }
         catch (Exception err)
         {
 	         throw new Exception("com.galdador.report.SelectResult.SelectResult(Vector, String[]) Exception: \r\n" + err.toString());
         }
    }
    
    public SelectResult(RptFile rptFile, String[] inColumnName) throws Exception
    {
    	 try
         {
    		  // A non-empty file must hold at least one value per column.
    		  if (rptFile.size()!=0 && rptFile.size()<inColumnName.length) throw new Exception("com.galdador.report.SelectResult.SelectResult(RptFile, String[]) Exception: \r\n【欄位數量與檔案寫入數量不一致!!】");
    		 
    		  this.rptFile        = rptFile;
    		  this.columnName  = inColumnName;
    		  for (int i=0;i<this.columnName.length;i++){
     			 this.columnName[i] = this.columnName[i].toUpperCase();
     		  }
 	  	      // This constructor does not open the file's reader, so the caller must call
 	  	      // rptFile.startReadr before next or first. first calls closeReader on that reader.
 	  	      this.rowCount       = this.rptFile.size()/this.columnName.length;      
 	          this.currentRecord  = 0;	
         }
         catch (Exception err)
         {
 	         throw new Exception("com.galdador.report.SelectResult.SelectResult(RptFile, String[]) Exception: \r\n" + err.toString());
         }
    }
    
    public int count()
    {
    	return this.rowCount;
    }
    
    public boolean isLast() throws Exception
    {
    	try
        {
		    // next() has already moved past the row it loaded, so this is true once the final row
		    // is read: with 3 rows, after the third next().
		    if (this.currentRecord != this.rowCount) return false;
            return true;
        }
        catch (Exception err)
        {
            throw new Exception("com.galdador.report.SelectResult.isLast Exception: \r\n" + err.toString());
        }
    }
    
    public void last() throws Exception
    {
    	try
        {
    		// Sets the position to the final row, then loads that row through setHashTableRecord.
    		this.currentRecord = this.rowCount-1;
    		setHashTableRecord(this.currentRecord);
        }
        catch (Exception err)
        {
            throw new Exception("com.galdador.report.SelectResult.last Exception: \r\n" + err.toString());
        }
    }
    
    public void first() throws Exception
    {
    	try
        {
    		// In list mode row 0 is loaded and the position stays 0, so the next call to next
    		// loads row 0 again. In file mode nothing is loaded. In both modes the following next
    		// yields row 0.
    		if (this.vt!=null){
		        this.currentRecord = 0;
		        setHashTableRecord(this.currentRecord);
    		}else{
    			this.rptFile.closeReader();
    			this.rptFile.startReadr();
    			this.currentRecord = 0;
    		}
        }
        catch (Exception err)
        {
            throw new Exception("com.galdador.report.SelectResult.first Exception: \r\n" + err.toString());
        }
    }
    
    public void move(int recordNum) throws Exception
    {
    	try
        {
 		    // recordNum is zero-based and not range-checked; an index past the data fails inside
 		    // elementAt and is rethrown wrapped.
 		    this.currentRecord = recordNum;
 		    setHashTableRecord(this.currentRecord);
        }
        catch (Exception err)
        {
            throw new Exception("com.galdador.report.SelectResult.moveTo Exception: \r\n" + err.toString());
        }
    }
    
    public boolean next() throws Exception
    {
    	try
        {
    		boolean result  = true;
    		// Load, then advance. With 2 rows the calls give row 0 (position 1), row 1 (position
    		// 2), then false, with the position still moving to 3.
    		if (this.vt!=null){
    			if (this.currentRecord >= this.rowCount)
   				    result = false;
   		        else{
   		    	    setHashTableRecord(this.currentRecord);
   		    	    result  = true;
   		        }
   		        this.currentRecord++;
    		}else{
    			// file-backed: each column value is stored on its own line
    			for(int i=0;i<this.columnName.length;i++){
        			// If the file ends partway through a row, columns already read keep their new
        			// values, the method returns false and the position does not advance.
        			String lineStr = (this.rptFile.readString());
        			if (lineStr!=null)
        				this.recordHashTable.put(this.columnName[i],lineStr);
        			else 
        				result = false;
        		}
        		if (result) this.currentRecord++;
    		}
	        return result;
        }
        catch (Exception err)
        {
            throw new Exception("com.galdador.report.SelectResult.next Exception: \r\n" + err.toString());
        }
    }
    
    private void setHashTableRecord(int rowNum) throws Exception
    {
    	try
        {
	    	if (this.vt == null) {
	    		// file-backed: read again from the first line up to and including rowNum
	    		first();
	    		for (int i = 0; i <= rowNum; i++) next();
	    		return;
	    	}
	    	// A fresh table is used so no value from the previous row survives. Null cells are
	    	// skipped by vtToHash, so their columns are absent and getRow throws for them.
	    	Hashtable tmpHashTable = new Hashtable();
 		    vtToHash(this.vt, rowNum, this.columnName, tmpHashTable);
            this.recordHashTable = (Hashtable)tmpHashTable.clone();
        }
        catch (Exception err)
        {
            throw new Exception("com.galdador.report.SelectResult.setHashTableRecord Exception: \r\n" + err.toString());
        } 
    }
    
    public String getString(String columnName) throws Exception
    {
    	try
        {
    		return this.getRow(columnName.toUpperCase());
        }
        catch (Exception err)
        {
           throw new Exception("com.galdador.report.SelectResult.getString(String) Exception: (columnName:" + columnName + ")\r\n" + err.toString());
        }
    }

    public int getInt(String columnName) throws Exception
    {
        try
        {
        	// An empty value gives 0; any other text must parse as an int, so "1.5" makes this
        	// throw.
        	if (this.getRow(columnName.toUpperCase()).equals("")) return 0;
            return Integer.parseInt(this.getRow(columnName.toUpperCase()));
        }
        catch (Exception err)
        {
            throw new Exception("com.galdador.report.SelectResult.getInt(String) Exception: (columnName:" + columnName + ")\r\n" + err.toString());
        }
    }

    public double getDouble(String columnName) throws Exception
    {
        try
        {
        	if (this.getRow(columnName.toUpperCase()).equals("")) return 0d;
        	// Like getInt: an empty value gives 0.0, and anything else goes to Double.parseDouble.
        	return Double.parseDouble(this.getRow(columnName.toUpperCase()));
        }
        catch (Exception err)
        {
            throw new Exception("com.galdador.report.SelectResult.getDouble(String) Exception: (columnName:" + columnName + ")\r\n" + err.toString());
        }
    }

	public String getRow(String columnName) throws Exception
    {
		try
        {
			// A missing key means the name was not among the constructor's columns, or the cell
			// was null in list mode.
			if (!this.recordHashTable.containsKey(columnName.toUpperCase()))
				throw new Exception("com.galdador.report.SelectResult.getRow(String, String) Exception: 你沒有 select " + columnName + " 此欄位 " + "\r\n");
			if (this.recordHashTable.get(columnName.toUpperCase())==null) 
				return "";
			else 
				return this.recordHashTable.get(columnName.toUpperCase()).toString();
        }
        catch (Exception err)
        {
           throw new Exception("com.galdador.report.SelectResult.getRow(String) Exception: (columnName:" + columnName + ")\r\n" + err.toString());
        }
    }	
    
    public String getRow(String columnName, String defaultValue) throws Exception
    {
    	try
        {
    		if (!this.recordHashTable.containsKey(columnName.toUpperCase()))
    			throw new Exception("com.galdador.report.SelectResult.getRow(String, String) Exception: 你沒有 select " + columnName + " 此欄位 " + "\r\n");
    		
     	    // Only the empty string is replaced by defaultValue; any other value is returned as
     	    // text.
     	    if (this.recordHashTable.get(columnName.toUpperCase()).equals(""))
       	        return defaultValue;
 		    else
 		    	return this.recordHashTable.get(columnName.toUpperCase()).toString();	
        }
        catch (Exception err)
        {
            throw new Exception("com.galdador.report.SelectResult.getRow(String, String) Exception: \r\n" + err.toString());
        }
    }
    
    public void vtToHash(List vt,  int row, String[] key, Map req) throws Exception
    {
	    try
	    {
		    for (int i = 0; i < key.length; ++i)
		    {
		        // Row r, column i sits at r * columns + i: with 3 columns, row 2, column 1 is
		        // element 7. The list must be a Vector and each non-null element a String, or the
		        // casts throw.
		        if (((Vector)vt).elementAt(row * key.length + i) != null)
		            req.put(key[i], (String)((Vector)vt).elementAt(row * key.length + i));
		    }
	    }
	    catch(Exception err)
	    {
		    throw new Exception("com.galdador.report.SelectResult.vtToHash Exception: \r\n" + err.toString());
	    }
    }
}
