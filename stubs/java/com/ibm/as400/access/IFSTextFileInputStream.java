/*
 * Stand-in for the IBM i toolbox's IFSTextFileInputStream: reads a text file of the host (UTF-8).
 */
package com.ibm.as400.access;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class IFSTextFileInputStream {
	private final Reader in;

	/**
	 * Always decodes UTF-8 here, while the toolbox converts from the file's CCSID.
	 */
	public IFSTextFileInputStream(AS400 system, String path) throws IOException {
		in = new InputStreamReader(new FileInputStream(system.toLocal(path)), StandardCharsets.UTF_8);
	}

	/** Up to length characters; "" at the end of the file. */
	public String read(int length) throws IOException {
		char[] chars = new char[length];
		int n = in.read(chars);
		return n <= 0 ? "" : new String(chars, 0, n);
	}

	public void close() throws IOException {
		in.close();
	}
}
