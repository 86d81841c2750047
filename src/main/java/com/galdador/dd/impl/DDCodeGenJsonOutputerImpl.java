/*
 * Uses the inherited JSON output unchanged, passing only its file upward.
 */
package com.galdador.dd.impl;

import java.io.File;

public class DDCodeGenJsonOutputerImpl extends AbstractJsonOutputerImpl {

	public DDCodeGenJsonOutputerImpl(File outputFile) {
		super(outputFile);
	}
}
