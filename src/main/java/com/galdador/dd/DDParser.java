/*
 * Produces a parse result as a plain Object for DDParserManager.
 */
package com.galdador.dd;

public interface DDParser {

	Object parser();

}
