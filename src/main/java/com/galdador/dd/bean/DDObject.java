/*
 * Holds a parsed data dictionary as four nested string maps that parsers fill through the setters
 * and outputers read or prune through the getters.
 */
package com.galdador.dd.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DDObject {
	private Map<String, Map<String, String>> ddMap = null;
	private Map<String,String> programMap = null;
	private Map<String, Map<String, String>> screenBlockMap = null;
	private Map<String,List<Map<String,String>>> blockFieldMap = null;

	/**
	 * Starting with empty maps means a new object never returns null from its getters; Gson uses
	 * this no-arg constructor when loading, so sections absent from the JSON stay empty.
	 */
	public DDObject(){
		ddMap = new HashMap<String, Map<String,String>>();
		programMap = new HashMap<String, String>();
		screenBlockMap = new HashMap<String, Map<String,String>>();
		blockFieldMap = new HashMap<String,List<Map<String,String>>>();
	}
	
	
	/**
	 * Getters hand out the held map itself, so callers that remove entries change this object.
	 */
	public Map<String, Map<String, String>> getDdMap() {
		return ddMap;
	}

	public void setDdMap(Map<String, Map<String, String>> ddMap) {
		this.ddMap = ddMap;
	}


	public Map<String, String> getProgramMap() {
		return programMap;
	}


	public void setProgramMap(Map<String, String> programMap) {
		this.programMap = programMap;
	}


	public Map<String, Map<String, String>> getScreenBlockMap() {
		return screenBlockMap;
	}


	public void setScreenBlockMap(Map<String, Map<String, String>> screenBlockMap) {
		this.screenBlockMap = screenBlockMap;
	}


	public Map<String, List<Map<String, String>>> getBlockFieldMap() {
		return blockFieldMap;
	}


	public void setBlockFieldMap(Map<String, List<Map<String, String>>> blockFieldMap) {
		this.blockFieldMap = blockFieldMap;
	}
	
}
