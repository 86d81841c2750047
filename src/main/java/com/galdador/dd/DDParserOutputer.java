/*
 * Receives the Object produced by the DDParser that DDParserManager runs.
 */
package com.galdador.dd;

public interface DDParserOutputer {

	void output(Object result);

}
