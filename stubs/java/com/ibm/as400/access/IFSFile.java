/*
 * Stand-in for the IBM i toolbox's IFSFile: a path of the host's integrated file system, kept in
 * the folder that stands in for the host (see AS400).
 */
package com.ibm.as400.access;

import java.io.IOException;

public class IFSFile {
	private final AS400 system;
	private final String path;

	public IFSFile(AS400 system, String path) {
		this.system = system;
		this.path = path;
	}

	public boolean exists() throws IOException {
		return system.toLocal(path).exists();
	}

	/** A folder that is not empty is not deleted. */
	public boolean delete() throws IOException {
		return system.toLocal(path).delete();
	}

	public boolean mkdir() throws IOException {
		return system.toLocal(path).mkdir();
	}

	public boolean mkdirs() throws IOException {
		return system.toLocal(path).mkdirs();
	}

	public String toString() {
		return path;
	}
}
