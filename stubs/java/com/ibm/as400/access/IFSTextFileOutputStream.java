/*
 * Stand-in for the IBM i toolbox's IFSTextFileOutputStream: replaces the text of a file of the
 * host (UTF-8).
 */
package com.ibm.as400.access;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class IFSTextFileOutputStream {
	private final Writer out;

	public IFSTextFileOutputStream(AS400 system, String path) throws IOException {
		// Always writes UTF-8 here, while the toolbox writes in the file's CCSID.
		out = new OutputStreamWriter(new FileOutputStream(system.toLocal(path)), StandardCharsets.UTF_8);
	}

	public void write(String text) throws IOException {
		out.write(text);
	}

	public void close() throws IOException {
		out.close();
	}
}
