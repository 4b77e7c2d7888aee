package com.installshield.datacollector400.event.dialog.silent;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.wizard.platform.as400.service.os400.OS400Service;
import com.installshield.wizard.service.ServiceException;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PanelWelcomeSilentImpl {
	private String install_path;

	private OS400Service oss;

	private AS400 os;

	private OutputStreamWriter log_osr;

	/**
	 * Rebuilds the three toolkit service programs in QTIVTMTP from the .so files under
	 * install_path, then places one of them in QGPL as SJITI. soName, savfName and srvpgmName are
	 * parallel arrays: index i of each names the same object.
	 */
	private void restoreToolkitLib2TMTP() {
		String[] soName = { "libjiti.so", "libjvmpi.so", "libsjiti.so" };
		String[] savfName = { "JITI", "JVMPI", "SJITI" };
		String[] srvpgmName = { "LIBJITI", "LIBJVMPI", "LIBSJITI" };

		// 1, determine if library QTIVTMTP already exists
		String cmd = null;
		String tmpLibName = "QTIVTMTP"; //$NON-NLS-1$
		String tmpLibPath = "/QSYS.LIB/" + tmpLibName + ".LIB"; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// Existence is tested through the IFS path form of the library,
			// /QSYS.LIB/QTIVTMTP.LIB, so the library is created only when it is missing.
			boolean libExist = new IFSFile(os, tmpLibPath).exists();
			if (!libExist) {
				cmd = "CRTLIB " + tmpLibName; //$NON-NLS-1$
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

				// runCLCommand signals failure by returning false, so false is turned into an
				// exception here, and the shared handler below logs it and calls errExit.
				boolean ret = oss.runCLCommand(os, cmd, null);
				if (!ret) {
					logAS400Message(oss, log_osr);
					throw new Exception("failed to create QTIVTMTP.LIB library");
				}
			}
		} catch (Exception ex) {
			writeLogToFile(log_osr, "\nERROR\tCreate " + tmpLibName + ".LIB library error: " + ex.getMessage() + "\n");
			errExit(ex, "create " + tmpLibName + ".LIB library error.", 7);
		}

		// 2, clean up the srvprg and savf file
		try {
			int i = 0;
			// 2.1 delete SERPGM
			for (i = 0; i < soName.length; ++i) {
				cmd = "DLTSRVPGM SRVPGM(" + tmpLibName + "/" + srvpgmName[i] + ")";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");

				// The DLTSRVPGM command is logged before this existence check, so the log shows it
				// even when the object is absent and nothing runs.
				boolean bFileExist = new IFSFile(os, tmpLibPath + "/" + srvpgmName[i] + ".SRVPGM").exists();
				if (bFileExist) {
					boolean ret = oss.runCLCommand(os, cmd, null);
					if (!ret)
						logAS400Message(oss, log_osr);
					else
						continue;
					// Reached only when the delete command returned false; a successful delete
					// skips it with continue, and an object that does not exist is never deleted,
					// so neither case fails.
					throw new Exception("failed to " + cmd);
				}

			}

			// 2.2 delete SAVF
			for (i = 0; i < soName.length; ++i) {
				cmd = "DLTF FILE(" + tmpLibName + "/" + savfName[i] + ")";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");

				boolean bFileExist = new IFSFile(os, tmpLibPath + "/" + savfName[i] + ".FILE").exists();
				if (bFileExist) {
					boolean ret = oss.runCLCommand(os, cmd, null);
					if (!ret)
						logAS400Message(oss, log_osr);
					else
						continue;
					throw new Exception("failed to " + cmd);
				}
			}

		} catch (Exception ex) {
			writeLogToFile(log_osr, "\nERROR\tCleanup the srvpgm and savf error: " + ex.getMessage() + "\n");
			errExit(ex, "Cleanup the srvpgm and savf error.", 7);
		}

		// 3, create savf file
		for (int i = 0; i < soName.length; ++i) {
			try {
				boolean bFileExist = new IFSFile(os, tmpLibPath + "/" + savfName[i] + ".FILE").exists();
				if (!bFileExist) {
					cmd = "CRTSAVF FILE(" + tmpLibName + "/" + savfName[i] + ")";
					writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
					boolean ret = oss.runCLCommand(os, cmd, null);
					if (!ret) {
						logAS400Message(oss, log_osr);
						throw new Exception("failed to create savf file " + tmpLibName + ".LIB/" + savfName[i]
								+ " library");
					}
				}
			} catch (Exception excp) {
				writeLogToFile(log_osr, "\nERROR\tCreate savf file " + tmpLibName + ".LIB/" + savfName[i] + " error: "
						+ excp.getMessage() + "\n");
				errExit(excp, "create " + "QTIVCCGTS.LIB" + " library error.", 7);
			}
		}

		// 4, use sh command, copy .so file to savf files
		for (int i = 0; i < soName.length; ++i) {
			try {
				// Copying the .so file with qsh cp over the save file's IFS path fills the save
				// file with its contents; the save file must already exist, which step 3 ensures.
				cmd = "STRQSH CMD('/usr/bin/cp " + install_path + "/toolkit/lib/os400/" + soName[i] + " /QSYS.LIB/"
						+ tmpLibName + ".LIB/" + savfName[i] + ".FILE" + "')";
				boolean ret = oss.runCLCommand(os, cmd, null);
				if (!ret) {
					logAS400Message(oss, log_osr);
					throw new Exception("failed to copy so to savf file " + tmpLibName + ".LIB/" + savfName[i]
							+ " library");
				}
				// The command is written to the log only after it succeeds; on failure only the
				// error line below records it.
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
			} catch (Exception e) {
				writeLogToFile(log_osr, "\nERROR\t" + cmd + " error: " + e.getMessage() + "\n");
				errExit(e, cmd + " error: ", 7);
			}
		}

		// 5, resotre srvpg
		for (int i = 0; i < soName.length; ++i) {
			try {
				// A false result is logged but does not stop the loop, so the remaining service
				// programs are still restored.
				cmd = "RSTOBJ OBJ(" + srvpgmName[i].toUpperCase() + ") SAVLIB(" + tmpLibName + ")" + " DEV(*SAVF)"
						+ " SAVF(" + tmpLibName + "/" + savfName[i].toUpperCase() + ")" + " OBJTYPE(*SRVPGM)";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
				boolean ret = oss.runCLCommand(os, cmd, null);
				if (!ret)
					logAS400Message(oss, log_osr);

			} catch (Exception e) {
				writeLogToFile(log_osr, "\nERROR\tcreate" + cmd + "service program error: " + e.getMessage() + "\n");
				errExit(e, "create" + cmd, 7);
				break;
			}
		}

		// 6, move the LIBSJITI.SRVPGM to QGPL/SJITI
		cmd = "DLTSRVPGM SRVPGM(QGPL/SJITI)";
		writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
		try {
			boolean ret = oss.runCLCommand(os, cmd, null);
			if (!ret) {
				logAS400Message(oss, log_osr);
			}
		} catch (ServiceException sex) {
			writeLogToFile(log_osr, "\nERROR\trunCLCommand" + cmd);
			errExit(sex, "create" + cmd, 7);
		}

		// After the move, LIBSJITI no longer exists in QTIVTMTP and exists in QGPL under the name
		// SJITI.
		cmd = "MOV OBJ('/QSYS.LIB/" + tmpLibName + ".LIB/LIBSJITI.SRVPGM') TOOBJ('/QSYS.LIB/QGPL.LIB/SJITI.SRVPGM')";
		writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
		try {
			boolean ret = oss.runCLCommand(os, cmd, null);
			if (!ret) {
				logAS400Message(oss, log_osr);
			}
		} catch (ServiceException sex) {
			writeLogToFile(log_osr, "\nERROR\trunCLCommand" + cmd);
			errExit(sex, "create" + cmd, 7);
		}

		// 7, when libsjiti.so is absent but libjiti.so is there, use LIBJITI as QGPL/SJITI
		String sLibsjiti = install_path + "/toolkit/lib/os400/" + "libsjiti.so";
		String sLibjiti = install_path + "/toolkit/lib/os400/" + "libjiti.so";
		// Both paths are built from install_path, so this checks the source .so files in the
		// install tree, not the restored objects.
		IFSFile libsjitiFile = new IFSFile(os, sLibsjiti);
		IFSFile libjitiFile = new IFSFile(os, sLibjiti);
		try {
			// If libsjiti.so is absent, LIBJITI is moved into QGPL as SJITI. The earlier move of
			// LIBSJITI is still attempted in that case; if it fails, the failure is only logged.
			if (!libsjitiFile.exists() && libjitiFile.exists()) {
				cmd = "MOV OBJ('/QSYS.LIB/" + tmpLibName + ".LIB/LIBJITI.SRVPGM') TOOBJ('/QSYS.LIB/QGPL.LIB/SJITI.SRVPGM')";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
				boolean ret = oss.runCLCommand(os, cmd, null);
				if (!ret) {
					logAS400Message(oss, log_osr);
				}
			}
		} catch (IOException isex) {
			writeLogToFile(log_osr, "\nERROR\trunCLCommand" + cmd);
			errExit(isex, "IOException" + cmd, 7);
		} catch (ServiceException sex) {
			writeLogToFile(log_osr, "\nERROR\trunCLCommand" + cmd);
			// A ServiceException here passes 9 to errExit rather than the 7 used everywhere else,
			// so the two failures can be told apart.
			errExit(sex, "ServiceException" + cmd, 9);
		}

	}

	/**
	 * Same sequence as restoreToolkitLib2TMTP, but against QTIVCCGTS. It copies prebuilt .sf
	 * images instead of .so files and has no QGPL move. sfName, shortName and srvpgmName are
	 * parallel arrays of length 3, which matches the fixed loop bounds.
	 */
	private void restoreToolkitLib2CCGTS() {
		String[] sfName = { "QTIVCCGTS.LIBCCLOG.srvpgm.sf", "QTIVCCGTS.LIBCFFDC.srvpgm.sf",
				"QTIVCCGTS.LIBMSG23.srvpgm.sf" };
		String[] shortName = { "CCLOG", "CFFDC", "MSG23" };
		String[] srvpgmName = { "LIBCCLOG", "LIBCFFDC", "LIBMSG23" };

		// 1, determine if library QTIVCCGTS already exists
		String cmd = null;
		String tmpLibName = "QTIVCCGTS"; //$NON-NLS-1$
		String tmpLibPath = "/QSYS.LIB/" + tmpLibName + ".LIB"; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			boolean libExist = new IFSFile(os, tmpLibPath).exists();
			if (!libExist) {
				cmd = "CRTLIB " + tmpLibName; //$NON-NLS-1$
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
				boolean ret = oss.runCLCommand(os, cmd, null);
				if (!ret) {
					logAS400Message(oss, log_osr);
					throw new Exception("failed to create QTIVCCGTS.LIB library");
				}
			}
		} catch (Exception ex) {
			writeLogToFile(log_osr, "\nERROR\tCreate " + tmpLibName + ".LIB library error: " + ex.getMessage() + "\n");
			errExit(ex, "create " + tmpLibName + ".LIB library error.", 7);
		}

		// 2, clean up the srvprg and savf file
		try {
			int i = 0;
			// 2.1 delete SERPGM
			for (i = 0; i < 3; ++i) {
				cmd = "DLTSRVPGM SRVPGM(" + tmpLibName + "/" + srvpgmName[i] + ")";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");

				boolean bFileExist = new IFSFile(os, tmpLibPath + "/" + srvpgmName[i] + ".SRVPGM").exists();
				if (bFileExist) {
					boolean ret = oss.runCLCommand(os, cmd, null);
					if (!ret)
						logAS400Message(oss, log_osr);
					else
						continue;
					throw new Exception("failed to " + cmd);
				}

			}

			// 2.2 delete SAVF
			for (i = 0; i < 3; ++i) {
				cmd = "DLTF FILE(" + tmpLibName + "/" + shortName[i] + ")";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");

				boolean bFileExist = new IFSFile(os, tmpLibPath + "/" + shortName[i] + ".FILE").exists();
				if (bFileExist) {
					boolean ret = oss.runCLCommand(os, cmd, null);
					if (!ret)
						logAS400Message(oss, log_osr);
					else
						continue;
					throw new Exception("failed to " + cmd);
				}
			}

		} catch (Exception ex) {
			writeLogToFile(log_osr, "\nERROR\tCleanup the srvpgm and savf error: " + ex.getMessage() + "\n");
			errExit(ex, "Cleanup the srvpgm and savf error.", 7);
		}

		// 3, create savf file
		for (int i = 0; i < 3; ++i) {
			try {
				boolean bFileExist = new IFSFile(os, tmpLibPath + "/" + shortName[i] + ".FILE").exists();
				if (!bFileExist) {
					cmd = "CRTSAVF FILE(" + tmpLibName + "/" + shortName[i] + ")";
					writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
					boolean ret = oss.runCLCommand(os, cmd, null);
					if (!ret) {
						logAS400Message(oss, log_osr);
						throw new Exception("failed to create savf file " + tmpLibName + ".LIB/" + shortName[i]
								+ " library");
					}
				}
			} catch (Exception excp) {
				writeLogToFile(log_osr, "\nERROR\tCreate savf file " + tmpLibName + ".LIB/" + shortName[i] + " error: "
						+ excp.getMessage() + "\n");
				errExit(excp, "create " + "QTIVCCGTS.LIB" + " library error.", 7);
			}
		}

		// 4, use sh command, copy .sf file to savf files
		for (int i = 0; i < 3; ++i) {
			try {
				cmd = "STRQSH CMD('/usr/bin/cp " + install_path + "/toolkit/lib/os400/" + sfName[i] + " /QSYS.LIB/"
						+ tmpLibName + ".LIB/" + shortName[i] + ".FILE" + "')";
				boolean ret = oss.runCLCommand(os, cmd, null);
				if (!ret) {
					logAS400Message(oss, log_osr);
					throw new Exception("failed to copy so to savf file " + tmpLibName + ".LIB/" + shortName[i]
							+ " library");
				}
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
			} catch (Exception e) {
				writeLogToFile(log_osr, "\nERROR\t" + cmd + " error: " + e.getMessage() + "\n");
				errExit(e, cmd + " error: ", 7);
			}
		}

		// 5, resotre srvpg
		for (int i = 0; i < 3; ++i) {
			try {
				cmd = "RSTOBJ OBJ(" + srvpgmName[i].toUpperCase() + ") SAVLIB(" + tmpLibName + ")" + " DEV(*SAVF)"
						+ " SAVF(" + tmpLibName + "/" + shortName[i].toUpperCase() + ")" + " OBJTYPE(*SRVPGM)";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
				boolean ret = oss.runCLCommand(os, cmd, null);
				if (!ret)
					logAS400Message(oss, log_osr);

			} catch (Exception e) {
				writeLogToFile(log_osr, "\nERROR\tcreate" + cmd + "service program error: " + e.getMessage() + "\n");
				errExit(e, "create" + cmd, 7);
				break;
			}
		}

	}

	/**
	 * Restores LIBCCLOG, LIBCFFDC and LIBMSG23 into QTIVLIBCCG. Each is staged through /tmp and a
	 * save file in QGPL of the same name.
	 */
	private void restoreSavf() {
		String[] soName = { "LIBCCLOG", "LIBCFFDC", "LIBMSG23" };
		String cmd = null;
		boolean ret = false;

		// 1, determine if library QTIVLIBCCG already exists
		String tmpLibPath = "/QSYS.LIB/QTIVLIBCCG.LIB";
		try {
			boolean libExist = new IFSFile(os, tmpLibPath).exists();
			if (!libExist) {
				cmd = "CRTLIB QTIVLIBCCG";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
				ret = oss.runCLCommand(os, cmd, null);
				if (!ret) {
					logAS400Message(oss, log_osr);
					throw new Exception("failed to create QTIVLIBCCG.LIB library");
				}
			}
		} catch (Exception ex) {
			writeLogToFile(log_osr, "\nERROR\tCreate QTIVLIBCCG.LIB library error: " + ex.getMessage() + "\n");
			errExit(ex, "create QTIVLIBCCG.LIB library error.", 7);
		}

		// Copy savf file from ifs to /tmp and then into QGPL
		for (int i = 0; i < soName.length; ++i) {
			try {
				// This copy to /tmp/<name>.sf is not read by any later step in this method; the
				// save file is filled from the .savf copy below.
				oss.copyLocalToOS400(soName[i] + ".sf", "/tmp/" + soName[i] + ".sf");

				writeLogToFile(log_osr, "\nINFO\tCreating " + soName[i] + " service program...\n");
				// remove old objects of this name from QGPL first
				cmd = "STRQSH CMD('/usr/bin/rm " + "/QSYS.LIB/QGPL.LIB/" + soName[i].toUpperCase() + ".*" + "')";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
				ret = oss.runCLCommand(os, cmd, null);
				if (!ret) {
					logAS400Message(oss, log_osr);
					throw new Exception("failed to clean up directory");
				}

				cmd = "CRTSAVF FILE(QGPL/" + soName[i].toUpperCase() + ")";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
				ret = oss.runCLCommand(os, cmd, null);
				if (!ret) {
					logAS400Message(oss, log_osr);
					throw new Exception("failed to create savf file");
				}
				// copy the savf
				oss.copyLocalToOS400(soName[i] + ".sf", "/tmp/" + soName[i] + ".savf");
				cmd = "STRQSH CMD('/usr/bin/cp /tmp/" + soName[i] + ".savf /qsys.lib/qgpl.lib/" + soName[i].toUpperCase()
						+ ".FILE" + "')";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
				ret = oss.runCLCommand(os, cmd, null);
				// Unlike the other failing commands here, this one throws without calling
				// logAS400Message first, so the host messages for it are not logged.
				if (!ret)
					throw new Exception("failed to copy savf file");
				// remove savf file in /tmp
				cmd = "STRQSH CMD('/usr/bin/rm  " + "/tmp/" + soName[i] + ".savf" + "')";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
				ret = oss.runCLCommand(os, cmd, null);
				// A failed temp cleanup only writes a warning; the restore still runs.
				if (!ret)
					writeLogToFile(log_osr, "WARNING\tFailed to clean up temp files\n");
				// then restore to QTIVLIBCCG
				cmd = "RSTOBJ OBJ(" + soName[i].toUpperCase() + ") SAVLIB(QTIVLIBCCG)"
						+ " DEV(*SAVF)" + " SAVF(QGPL/" + soName[i].toUpperCase() + ")" + " RSTLIB(QTIVLIBCCG)";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
				// A failed restore is logged as a warning and the loop moves on; only exceptions
				// stop the loop, through errExit and break.
				ret = oss.runCLCommand(os, cmd, null);
				if (!ret) {
					writeLogToFile(log_osr, "WARNING\tAn exception is thrown during restoring the " + soName[i]
							+ "program.\n");
				}

			} catch (Exception e) {
				writeLogToFile(log_osr, "\nERROR\tcreate" + soName[i] + "service program error: " + e.getMessage()
						+ "\n");
				errExit(e, "create" + soName[i] + "service program error.", 7);
				break;
			}
		}
	}
}
