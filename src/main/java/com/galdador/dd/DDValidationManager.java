/*
 * Turns the merged field definitions from DDManager into JavaScript text. It writes one iniFormSet
 * call per field, naming document.formName.columnCd followed by option pairs. The public methods
 * fetch the fields, which may load the program's JSON file. The private overload builds the lines
 * and ends each one with a newline.
 */
package com.galdador.dd;

import com.galdador.dd.bean.DDField;

import java.util.ArrayList;
import java.util.List;

/**
 *   define data validate manager .
 *   <p> define data validate DDManager .
 *
 */
public class DDValidationManager {

	private DDManager ddManager = DDManager.getInstance();
	private static DDValidationManager manager = new DDValidationManager();
	private DDValidationManager() {
	}
	
	/**
	 *  get Manager
	 *  @return DDValidationManager
	 */
	public static DDValidationManager getInstance() {
		return manager;
	}


	/**
	 * The form name also serves as the block code, so only that block's fields are used; an empty
	 * name selects the whole screen.
	 */
	public String genHtmlDDValidation(String programCd , String screenCd , String formName) {
		List<DDField> ddlist = ddManager.getDDField(programCd, screenCd, formName);
		return genHtmlDDValidation(ddlist, formName);
	}
	
	/**
	 * Takes the block code and the form name separately, so the block can differ from the form's
	 * name.
	 */
	public String genHtmlDDValidation(String programCd , String screenCd , String blockCd , String formName) {
		List<DDField> ddlist = ddManager.getDDField(programCd, screenCd, blockCd);
		return genHtmlDDValidation(ddlist, formName);
	}
	/**
	 * A key missing from a field becomes an empty string, so its option is left out; an empty list
	 * gives an empty string.
	 */
	private String genHtmlDDValidation(List<DDField> ddFields , String formName) {
		List<String> rtnList = new ArrayList<String>();
		
		for (DDField ddField : ddFields) {
			String columnCd   = defaultIfNull( ddField.get("COLUMN_CD"  ), "");
			String columnName = defaultIfNull( ddField.get("COLUMN_NM"  ), "");
			String columnLen  = defaultIfNull( ddField.get("COLUMN_LEN" ), "");
			String columnDot  = defaultIfNull( ddField.get("COLUMN_DOT" ), "");
			String require    = defaultIfNull( ddField.get("REQUIRE"    ), "");
			String readonly   = defaultIfNull( ddField.get("READONLY"   ), "");
			String disabled   = defaultIfNull( ddField.get("DISABLED"   ), "");
			String defaultVal = defaultIfNull( ddField.get("DEFAULT_VAL"), "");
			String autoTab    = defaultIfNull( ddField.get("AUTOTAB"    ), "");
			String markId     = defaultIfNull( ddField.get("MARKID"     ), "");
			String ddType     = defaultIfNull( ddField.get("DD_TYPE"    ), "");
			
			StringBuffer totalCheck = new StringBuffer();
			
			if(isNotBlank(columnName)){
				totalCheck.append( ",'CNAME', '"+columnName+"'");
			}
			if(isNotBlank(markId)){
				totalCheck.append(",'MARKID',"+markId);
			}
			if(isNotBlank(columnLen)){
				// For N3, N4 and A, M and S get the length plus one, e.g. COLUMN_LEN 8 gives
				// 'M',9,'S',9. For these types a non-numeric length throws NumberFormatException.
				if(isNotBlank(ddType) &&(ddType.equals("N3")||ddType.equals("N4")||ddType.equals("A"))){
					totalCheck.append(",'M'," + (Integer.parseInt(columnLen)+1));
					totalCheck.append(",'S'," + (Integer.parseInt(columnLen)+1));
				}else{
					totalCheck.append(",'M'," +columnLen);
					totalCheck.append(",'S'," +columnLen);
				}
			}
			// Y maps to 1 and P to 2, case-insensitively; other values add nothing.
			if ("Y".equalsIgnoreCase(require)) {
				totalCheck.append(",'REQUIRE',1");
			}else if("P".equalsIgnoreCase(require)){
				totalCheck.append(",'REQUIRE',2");
			}
			if ("Y".equalsIgnoreCase(readonly)) {
				totalCheck.append(",'READONLY',1");
			}
			if ("Y".equalsIgnoreCase(disabled)) {
				totalCheck.append(",'DISABLED',1");
			}
			if ("Y".equalsIgnoreCase(autoTab)) {
				totalCheck.append(",'AT',1");
			}
			if(isNotBlank(defaultVal)){
				totalCheck.append(",'V','"+defaultVal+"'");
			}
			if(isNotBlank(ddType)){
				totalCheck.append(",'DD_TYPE','"+ddType+"'");
				// N3, N4 and A append length and dot, e.g. 8 and 2 give '8.2'. Z and ZAS append
				// the length alone, and other types append nothing more.
				if(!ddType.equals("N3")&&!ddType.equals("N4")&&!ddType.equals("A")){
					if(ddType.equals("Z")||ddType.equals("ZAS")){
						totalCheck.append(",'"+columnLen+"'");
					}
				}else{
					totalCheck.append(",'"+columnLen+"."+columnDot+"'");
				}
			} 
			
			// For example, form f1, column AMT and name Amount give
			// iniFormSet(document.f1.AMT,'CNAME', 'Amount');
			rtnList.add("iniFormSet(document."+ formName + "." + columnCd + totalCheck.toString() +");");
		}
		
		StringBuffer sb = new StringBuffer();
		for (String str : rtnList) {
			sb.append(str).append('\n');
		}
		return sb.toString();
  	}

	/**
	 * Any non-null string with at least one character passes, including one made only of
	 * whitespace.
	 */
	private boolean isNotBlank(String val){

		if (val != null && val.length() > 0) {

		    return true;

		} else {

		    return false;

		}
	}

	/**
	 * Returns toString of the object, or the default for null.
	 */
	private String defaultIfNull (Object obj , String defVal) {
		
		if (obj==null) {
			return defVal;
		}else {
			return obj.toString();
		}
		
	}
	
	
	
}
