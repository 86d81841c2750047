/*
 * Maps the codes DB001 to DB004 and DB999 to 401 to 404 and 499, and returns any other code
 * unchanged.
 */
package com.galdador.apps;

public class ErrorConvertor{

	public ErrorConvertor(){}

	public String getCustErrorCode(String ExceptionNo){
		if(ExceptionNo.equals("DB001")) return "401";
		else if(ExceptionNo.equals("DB002")) return "402";
		else if(ExceptionNo.equals("DB003")) return "403";
		else if(ExceptionNo.equals("DB004")) return "404";
		//System error
		else if(ExceptionNo.equals("DB999")) return "499";
		return ExceptionNo;
	}
}
