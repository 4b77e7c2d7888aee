/*
 * Stand-in for the installer framework's OS/400 service. It carries out, on the folder that stands
 * in for the IBM i host (see AS400), the CL commands this installer issues, and fails where IBM i
 * would: CRTLIB, CRTSAVF, DLTF, DLTSRVPGM, UPDSRVPGM, RSTOBJ, MOV, COPY and STRQSH. Library objects
 * are files /QSYS.LIB/<LIB>.LIB/<OBJ>.<TYPE>. Text keeps its one encoding here, so the CCSID change
 * of COPY is not modelled: COPY only copies. STRQSH runs the command with /bin/sh in the host's
 * folder, each absolute path mapped into it but the QShell utilities under /usr/bin, which are this
 * machine's; like STRQSH it succeeds whatever the command's exit status.
 */
package com.ibm.wizard.platform.as400.service.os400;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.installshield.wizard.service.ServiceException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OS400Service {
	private static final Pattern ABSOLUTE_PATH = Pattern.compile("(?<![^\\s\"'>=])/[^\\s\"']*");

	private final AS400 as400;
	private AS400Message[] lastMessages;

	public OS400Service(AS400 as400) {
		this.as400 = as400;
	}

	public AS400 getAS400() throws ServiceException {
		if (!as400.isConnected()) throw new ServiceException("cannot sign on: no host folder in as400.ifs.root");
		return as400;
	}

	public void copyLocalToOS400(String localPath, String ifsPath) throws ServiceException {
		try {
			Files.copy(new File(localPath).toPath(), as400.toLocal(ifsPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new ServiceException("cannot copy " + localPath + " to " + ifsPath + ": " + e);
		}
	}

	/** The messages of the last command that failed. */
	public AS400Message[] getLastMessageArray() throws ServiceException {
		return lastMessages;
	}

	public boolean runCLCommand(AS400 system, String command, String[] parameters) throws ServiceException {
		String verb = command.trim().split("\\s+")[0].toUpperCase();
		String failure;
		try {
			failure = run(system, verb, command);
		} catch (IOException | InterruptedException | RuntimeException e) {
			failure = e.toString();
		}
		if (failure != null) lastMessages = new AS400Message[] { new AS400Message(verb, failure + ": " + command, 40) };
		return failure == null;
	}

	/** Carries out the command; gives why it failed, or null. */
	private String run(AS400 system, String verb, String command) throws IOException, InterruptedException {
		switch (verb) {
		case "CRTLIB":
			return system.toLocal("/QSYS.LIB/" + command.trim().split("\\s+")[1] + ".LIB").mkdir() ? null : "library not created";
		case "CRTSAVF":
			return object(system, param(command, "FILE"), "FILE").createNewFile() ? null : "save file exists";
		case "DLTF":
			return object(system, param(command, "FILE"), "FILE").delete() ? null : "file not found";
		case "DLTSRVPGM":
			return object(system, param(command, "SRVPGM"), "SRVPGM").delete() ? null : "service program not found";
		case "UPDSRVPGM":
			return object(system, param(command, "SRVPGM"), "SRVPGM").isFile() ? null : "service program not found";
		case "RSTOBJ": {
			File savf = object(system, param(command, "SAVF"), "FILE");
			if (savf.length() == 0) return "save file missing or empty";
			String lib = param(command, "RSTLIB") != null ? param(command, "RSTLIB") : param(command, "SAVLIB");
			Files.copy(savf.toPath(), object(system, lib + "/" + param(command, "OBJ"), "SRVPGM").toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			return null;
		}
		case "MOV": {
			File from = system.toLocal(quoted(command, "OBJ"));
			File to = system.toLocal(quoted(command, "TOOBJ"));
			if (!from.exists() || to.exists()) return "object not found or target exists";
			Files.move(from.toPath(), to.toPath());
			return null;
		}
		case "COPY": {
			File from = system.toLocal(quoted(command, "OBJ"));
			File to = system.toLocal(quoted(command, "TOOBJ"));
			if (!from.exists()) return "object not found";
			if (!from.equals(to)) Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return null;
		}
		case "STRQSH": {
			String shell = command.substring(command.indexOf("CMD('") + 5, command.lastIndexOf("')"));
			Matcher m = ABSOLUTE_PATH.matcher(shell);
			StringBuffer mapped = new StringBuffer();
			while (m.find()) {
				String path = m.group().startsWith("/usr/bin/") ? m.group() : system.toLocal(m.group()).getPath();
				m.appendReplacement(mapped, Matcher.quoteReplacement(path));
			}
			m.appendTail(mapped);
			new ProcessBuilder("/bin/sh", "-c", mapped.toString()).directory(system.toLocal("/"))
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD)
					.start().waitFor();
			return null;
		}
		default:
			return "command not available on this host";
		}
	}

	/** LIB/OBJ as the file /QSYS.LIB/LIB.LIB/OBJ.TYPE. */
	private static File object(AS400 system, String qualifiedName, String type) {
		String[] parts = qualifiedName.split("/");
		return system.toLocal("/QSYS.LIB/" + parts[0] + ".LIB/" + parts[1] + "." + type);
	}

	private static String param(String command, String keyword) {
		Matcher m = Pattern.compile("\\b" + keyword + "\\(([^)']*)\\)").matcher(command);
		return m.find() ? m.group(1) : null;
	}

	private static String quoted(String command, String keyword) {
		Matcher m = Pattern.compile("\\b" + keyword + "\\('([^']*)'\\)").matcher(command);
		return m.find() ? m.group(1) : null;
	}
}
