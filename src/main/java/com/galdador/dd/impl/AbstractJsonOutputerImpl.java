package com.galdador.dd.impl;

import com.galdador.dd.DDParserOutputer;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes the parse result to the output file as UTF-8 JSON.
 */
public abstract class AbstractJsonOutputerImpl implements DDParserOutputer {

	private File outputFile;

	public AbstractJsonOutputerImpl(File outputFile) {
		this.outputFile = outputFile;
	}

	/**
	 * Any I/O error is rethrown unchecked.
	 */
	public void output(Object obj) {
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8");
			try {
				new Gson().toJson(obj, writer);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
