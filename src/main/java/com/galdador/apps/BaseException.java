/*
 * Exception that can wrap an earlier exception together with a code string and, optionally, a
 * database error code and SQL text. Messages and stack traces defer to the wrapped exception, and
 * the code is mapped through ErrorConvertor.
 */
package com.galdador.apps;

import java.io.PrintStream;
import java.io.PrintWriter;

public class BaseException extends Exception {
	protected Exception _preException;
	protected String ExceptionNO = null;
	private String SQL = "";
	private int dbErrorCode = 0;

	public BaseException(String message) {
		super(message);
	}

	/**
	 * No message is passed to the superclass, so getMessage returns null when EP is null.
	 */
	public BaseException(Exception EP, String message) {
		_preException = EP;
		ExceptionNO = message;
	}
	
	/**
	 * dbErrorCode and SQL stay 0 and "" unless this constructor is used.
	 */
	public BaseException(Exception EP, String message, int dbErrorCode, String sql) {
		_preException = EP;
		ExceptionNO = message;
		this.dbErrorCode=dbErrorCode;
		this.SQL=sql;
	}

	public String getMessage() {
		return _preException != null ? _preException.getMessage() : super.getMessage();
	}

	public String getExceptionNO() {
		ErrorConvertor ec=new ErrorConvertor();
		// After the message-only constructor ExceptionNO is null, and so is the code.
		return ExceptionNO == null ? null : ec.getCustErrorCode(ExceptionNO);
	}

	public Exception getException() {
		return _preException;
	}

	public void printStackTrace() {
		// Both traces are printed under one lock, so they stay adjacent for other writers that
		// lock the same stream.
		synchronized (System.err) {
			super.printStackTrace();
			if (_preException != null) {
				_preException.printStackTrace();
			}
		}
	}

	public void printStackTrace(PrintStream stream) {
		synchronized (stream) {
			super.printStackTrace(stream);
			if (_preException != null) {
				_preException.printStackTrace(stream);
			}
		}
	}

	public void printStackTrace(PrintWriter writer) {
		synchronized (writer) {
			super.printStackTrace(writer);
			if (_preException != null) {
				_preException.printStackTrace(writer);
			}
		}
	}
	
	public int getDBErrorCode(){
		return this.dbErrorCode;
	}
	
	public String getSQLStatement(){
		return this.SQL;
	}

}
