/*
 * Wraps one Hashtable of string metadata and forwards each map call to it, so a DDField acts like
 * a Map<String, String> without implementing that interface; equality and hashing come from the
 * map contents.
 */
package com.galdador.dd.bean;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class DDField {
	/**
	 * Hashtable rejects null keys and values, so put and putAll throw NullPointerException on
	 * either.
	 */
	private Map<String, String> fieldMetaDataMap = new Hashtable<String, String>();

	@Override
	public String toString() {
		// The number shown is the content-based hash, so equal fields print the same prefix.
		return "(" + hashCode() + ")DDField:" + fieldMetaDataMap.toString();
	}

	public void clear() {
		fieldMetaDataMap.clear();
	}

	public boolean containsKey(Object key) {
		return fieldMetaDataMap.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return fieldMetaDataMap.containsValue(value);
	}

	public Set<java.util.Map.Entry<String, String>> entrySet() {
		return fieldMetaDataMap.entrySet();
	}

	public boolean equals(Object o) {
		// A plain Map with the same entries also compares equal, because a non-DDField argument
		// goes straight to the map's equals.
		return fieldMetaDataMap.equals(o instanceof DDField ? ((DDField) o).fieldMetaDataMap : o);
	}

	public String get(Object key) {
		return fieldMetaDataMap.get(key);
	}

	public int hashCode() {
		return fieldMetaDataMap.hashCode();
	}

	public boolean isEmpty() {
		return fieldMetaDataMap.isEmpty();
	}

	public Set<String> keySet() {
		return fieldMetaDataMap.keySet();
	}

	public String put(String key, String value) {
		return fieldMetaDataMap.put(key, value);
	}

	public void putAll(Map<? extends String, ? extends String> m) {
		fieldMetaDataMap.putAll(m);
	}

	public String remove(Object key) {
		return fieldMetaDataMap.remove(key);
	}

	public int size() {
		return fieldMetaDataMap.size();
	}

	public Collection<String> values() {
		return fieldMetaDataMap.values();
	}

}
