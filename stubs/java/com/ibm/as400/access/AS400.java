/*
 * Stand-in for the IBM i toolbox's AS400 (the connection to an IBM i host). The host is a folder
 * of this machine, named by the system property as400.ifs.root.
 */
package com.ibm.as400.access;

import java.io.File;

public class AS400 {
	private final File root;
	private boolean connected;

	public AS400(String system, String user, String password) {
		String path = System.getProperty("as400.ifs.root");
		root = path == null ? null : new File(path).getAbsoluteFile();
		connected = root != null && root.isDirectory();
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnectAllServices() {
		connected = false;
	}

	/** The file of this machine for IFS path /a/b: each part matched case-insensitively against what is there. */
	public File toLocal(String ifsPath) {
		File f = root;
		for (String part : ifsPath.split("/")) {
			if (part.isEmpty()) continue;
			File next = new File(f, part);
			String[] names = f.list();
			if (names != null) {
				for (String name : names) {
					if (name.equalsIgnoreCase(part)) {
						next = new File(f, name);
						break;
					}
				}
			}
			f = next;
		}
		return f;
	}
}
