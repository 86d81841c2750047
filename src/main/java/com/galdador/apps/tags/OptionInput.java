/*
 * A JSP tag that fills an HTML select list from a database table. doStartTag builds and runs a
 * SELECT of the key and display columns through a DBResult from DBManager. The body is then
 * included, and each doAfterBody call reads one row and prints one OPTION element. doEndTag closes
 * the result.
 */
package com.galdador.apps.tags;

import com.galdador.db.DBManager;
import com.galdador.db.query.DBResult;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class OptionInput extends TagSupport {
	private String db;
	private String tableName;
	private String keyColumn;
	private String dispColumn;
	private String filter;
	private String sort;
	private boolean display;
	/**
	 * This is shared across the three tag callbacks: it is opened in doStartTag and closed either
	 * on an error or in doEndTag.
	 */
	private DBResult rs;
	
	
	/**
	 * Empty defaults let an unset filter or sort be skipped by the empty-string checks in
	 * doStartTag.
	 */
	public OptionInput() {
		this.db = "";
		this.tableName = "";
		this.keyColumn = "";
		this.dispColumn = "";
		this.filter = "";
		this.sort = "";
		this.display = false;
		this.rs = null;
	}

	public void setDb(String db) {
		this.db = db;
	}


	public void setTableName(String tableName) {
		this.tableName = tableName;
	}


	public void setKeyColumn(String keyColumn) {
		this.keyColumn = keyColumn;
	}


	public void setDispColumn(String dispColumn) {
		this.dispColumn = dispColumn;
	}


	public void setFilter(String filter) {
		this.filter = filter;
	}


	public void setSort(String sort) {
		this.sort = sort;
	}


	/**
	 * Only the exact text "Y" turns this on; "y", null or anything else turns it off.
	 */
	public void setDisplayKeyColumn(String display) {
		if (display!=null && display.equals("Y"))
			this.display =true;
		else
			this.display =false;
	}

	
	public int doStartTag() throws JspException {
		
		try {
			rs = DBManager.getResultSet(db);
			rs.open();
			
			// WHERE 1=1 lets the optional filter always be added with AND; e.g. table T, columns
			// ID and NAME, filter "A=1", sort "NAME" give "SELECT ID,NAME FROM T WHERE 1=1 AND A=1
			// ORDER BY NAME".
			String sql = "SELECT "+keyColumn+","+dispColumn  +" FROM "+ tableName +" WHERE 1=1";
			
			if (filter!=null && !filter.equals("")) {
				sql = sql+" AND "+filter;
			}
			
			if (sort!=null && !sort.equals("")) {
				sql = sql+" ORDER BY "+sort;
			}
			
			rs.executeQuery(sql);
		} catch(Exception e) {
			// The thrown exception ends tag processing before doEndTag, so the result is closed
			// here.
			if (rs!=null)
				rs.close();
			throw new JspException (e.toString());
		}
		// The body is evaluated once before the first doAfterBody call and again after each
		// printed option, so n rows give n+1 body evaluations.
		return EVAL_BODY_INCLUDE;
	}
	
	
	public int doAfterBody() throws JspException {
		try {
			if (!rs.next())
				return SKIP_BODY;
			String key = rs.getString(keyColumn);
			String val = rs.getString(dispColumn);
			
			// For example, key "3", value "Red" and display on print <OPTION VALUE='3'
			// LABEL='Red'>3-Red</OPTION>.
			pageContext.getOut().print("<OPTION VALUE=\'"+key+"\' " +
					"LABEL=\'"+val+"\'>"+((display)?(key+"-"):"")+val+"</OPTION>");
			
		} catch(Exception e) {
			if (rs!=null)
				rs.close();
			throw new JspException (e.toString());
		}
		
		return EVAL_BODY_AGAIN;
	}
	
	
	public int doEndTag() throws JspException {
		if (rs!=null)
			rs.close();
		
		return EVAL_PAGE;
	}
	
}
