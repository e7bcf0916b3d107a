/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: only the members
 * this app calls, written from its callers. Not the real library.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.AbstractMap.SimpleEntry;

/** The body of a request: text fields, and files that make it a multipart upload. */
public class RequestParams {
	private final List<Map.Entry<String, String>> fields = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, File>> files = new ArrayList<Map.Entry<String, File>>();

	public void addBodyParameter(String name, String value) {
		fields.add(new SimpleEntry<String, String>(name, value == null ? "" : value));
	}

	public void addBodyParameter(String name, File file) {
		files.add(new SimpleEntry<String, File>(name, file));
	}

	public List<Map.Entry<String, String>> getFields() {
		return fields;
	}

	public List<Map.Entry<String, File>> getFiles() {
		return files;
	}
}
