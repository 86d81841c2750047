/*
 * Holds fixed constants and a private method that returns BASE_S when the current time lies in
 * [BASE_S, BASE_E) and BASE_E otherwise.
 */
package com.galdador.apps;

public class BaseInfo {
	private static int count=0;
	private final static String BASE="021bbc7ee20b71134d53e20206bd6feb";
	private final static long BASE_S=1091318400000L;
	private final static long BASE_E=1093305600000L;
	public static void getInfo(){}
	private static long verInfo(){
		long t=System.currentTimeMillis();
		if(t>=BASE_S&&t<BASE_E) return BASE_S;
		else return BASE_E;
	}
}
