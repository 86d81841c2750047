/*
 * Rebuilds a DDObject from a UTF-8 JSON file with Gson.
 */
package com.galdador.dd.impl;

import com.galdador.dd.DDLoader;
import com.galdador.dd.bean.DDObject;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class DDJsonLoaderImpl implements DDLoader {
	private File jsonFile;

	public DDJsonLoaderImpl(File jsonFile) {
		this.jsonFile = jsonFile;
	}

	public DDObject load() {
		Gson g = new Gson();
		// Try-with-resources closes the reader, and with it the file stream, on both return and
		// exception.
		try (Reader reader = new InputStreamReader(new FileInputStream(jsonFile), "UTF-8")) {
			return g.fromJson(reader, DDObject.class);

		} catch (Exception e) {
			// Read and parse errors both leave as unchecked exceptions.
			throw new RuntimeException(e);
		}
	}
}
