/*
 * Common base for the HTML tag builders: keeps a tag name, a default value and an ordered
 * attribute map, and renders the attributes as single-quoted, escaped name='value' pairs.
 * Subclasses implement render and toString calls it, so printing a tag produces its HTML. Setters
 * return this for chaining, and subclasses narrow their return types.
 */
package com.galdador.html;

import com.galdador.util2.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class BaseTag {
    protected String name;
    protected String defaultValue = null ;
    /**
     * LinkedHashMap keeps attributes in insertion order; setting an existing name replaces its
     * value but keeps its original position.
     */
    private Map<String, String> attribute = new LinkedHashMap<String, String>();
    
    protected BaseTag() {
    }
    
    /**
     * disabled and readonly are stored as ordinary attributes, so these setters and
     * setAttribute("disabled", ...) act on the same entry.
     */
    public BaseTag setDisabled(boolean disabled) {
        if (disabled) {
            attribute.put("disabled", "disabled");
        } else {
            attribute.remove("disabled");
        }
        return this;
    }
    
    public BaseTag setReadonly(boolean readonly) {
        if (readonly) {
            attribute.put("readonly", "readonly");
        } else {
            attribute.remove("readonly");
        }
        return this;
    }
    
    public BaseTag setAttribute(String name, String value) {
        this.attribute.put(name, value);
        return this;
    }
    
    protected StringBuffer getAttributeString() {
        // initial
        StringBuffer str = new StringBuffer();
        Map.Entry mapentry = null;
        String key = null;
        String value = null;
        // set entry set
        Set keyset = this.attribute.entrySet();
        // loop in set element
        Iterator iter = keyset.iterator();
        while (iter.hasNext()) {
            // set mapentry and set key value pair
            mapentry = (Map.Entry) iter.next();
            // get key and value
            key = (String) mapentry.getKey();
            value = (String) mapentry.getValue();
            // add to alert html attribute string
            str.append(key + "='" + escapeAttribute(value) + "' ");
        }
        return str;
    }
    
    /**
     * Replaces &, <, >, double quote and single quote with entities, so a value cannot close the
     * single-quoted attribute it sits in; a'b becomes a&#39;b, and null is returned as null.
     */
    public static String escapeAttribute(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
	/**
	 * Same output as the no-argument version, except each value first has its placeholders filled
	 * from the row map by StringUtil.replacePattern; with a null map every value is written empty,
	 * as in onclick=''.
	 */
	protected StringBuffer getAttributeString(Map mapData) {
		// initial
		StringBuffer str = new StringBuffer();
		Map.Entry mapentry = null;
		String key = null;
		String value = null;
		// set entry set
		Set keyset = this.attribute.entrySet();
		// loop in set element
		Iterator iter = keyset.iterator();
		while (iter.hasNext()) {
			// set mapentry and set key value pair
			mapentry = (Map.Entry) iter.next();
			// get key and value
			key = (String) mapentry.getKey();
			value = (String) mapentry.getValue();
			if (mapData != null) {
				// 把參數換掉
				value = StringUtil.replacePattern(value, mapData);
			} else
				value = "";
			// add to alert html attribute string
			str.append(key + "='" + escapeAttribute(value) + "' ");
		}
		return str;
	}
    
    @Override
    public String toString() {
    	try {
    		// Any render failure is printed and swallowed, so toString returns an empty string
    		// instead of throwing.
    		return this.render().toString();
    	} catch (Exception e) {
    		e.printStackTrace();
    		return "";
    	}
    }
    
    protected abstract StringBuffer render() throws Exception;
    
}
