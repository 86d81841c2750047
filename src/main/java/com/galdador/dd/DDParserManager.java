/*
 * Connects one DDParser to one DDParserOutputer. startProcess runs the parser and passes its
 * result unchanged to the outputer, so both setters must be called before it.
 */
package com.galdador.dd;

public class DDParserManager {

	private DDParser parser;

	private DDParserOutputer outputer;

	public static DDParserManager createInstance() {
		return new DDParserManager();
	}

	public void setParse(DDParser parser) {
		this.parser = parser;
	}

	public void setOutputer(DDParserOutputer outputer) {
		this.outputer = outputer;
	}

	public void startProcess() {
		Object rtn = parser.parser();
		outputer.output(rtn);
	}

}
