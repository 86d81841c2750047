/*
 * Prunes a DDObject down to a fixed set of keys and then writes it with the inherited JSON output.
 * Screen rows keep only SCREEN_CD and BLOCK_NM, and field rows keep nine keys such as REQUIRE,
 * COLUMN_LEN and VALIDATION_TYPE.
 */
package com.galdador.dd.impl;

import com.galdador.dd.bean.DDObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DDValidateJsonOutputerImpl extends AbstractJsonOutputerImpl {

	public DDValidateJsonOutputerImpl(File outputFile) {
		super(outputFile);
	}
	
	/**
	 * Changes the caller's object in place, so it has lost the other columns once this returns.
	 */
	public void output(Object obj){
		DDObject ddObject = (DDObject)obj;

		Map<String, Map<String,String>> screenBlockMap = ddObject.getScreenBlockMap();
		for(Map.Entry<String, Map<String,String>> e :screenBlockMap.entrySet() ){
			List<String> rList = new ArrayList<String>();
			for(Map.Entry<String,String> e2 : e.getValue().entrySet()){
				// Keys are upper-cased before comparison, so sheet headers match in any letter
				// case.
				if(!"SCREEN_CD".equals(e2.getKey().toUpperCase()) 
						&& !"BLOCK_NM".equals(e2.getKey().toUpperCase())){
					rList.add(e2.getKey());
				}
			}	
			// Removal happens after the loop because removing inside the entrySet loop would throw
			// ConcurrentModificationException.
			for(String s : rList){
				e.getValue().remove(s);
			}
		}//end outer
		
		Map<String, List<Map<String,String>>> blockFieldMap = ddObject.getBlockFieldMap();
		for(Map.Entry<String, List<Map<String,String>>> e :blockFieldMap.entrySet() ){
			for(Map<String,String> fieldMap : e.getValue()){
				List<String> rList = new ArrayList<String>();
				for(Map.Entry<String,String> e2 : fieldMap.entrySet()){
					// Whitelist of the nine field keys kept; every other key of the row is queued
					// for removal.
					if(!"COLUMN_CD".equals(e2.getKey().toUpperCase())
							&& !"REQUIRE".equals(e2.getKey().toUpperCase())
							&& !"READONLY".equals(e2.getKey().toUpperCase()) 
							&& !"AUTOTAB".equals(e2.getKey().toUpperCase()) 
							&& !"DEFAULT_VAL".equals(e2.getKey().toUpperCase())
								&& !"COLUMN_LEN".equals(e2.getKey().toUpperCase())
								&& !"COLUMN_DOT".equals(e2.getKey().toUpperCase())
								&& !"VALIDATION_TYPE".equals(e2.getKey().toUpperCase())
								&& !"LENGTH_LIMIT".equals(e2.getKey().toUpperCase()) ){
						rList.add(e2.getKey());
					}
				}	
				
				for(String s : rList){
					fieldMap.remove(s);
				}
			}
		}
		
		
		
		// Hands the pruned object to the inherited output.
		super.output(obj);
		
	}

}
