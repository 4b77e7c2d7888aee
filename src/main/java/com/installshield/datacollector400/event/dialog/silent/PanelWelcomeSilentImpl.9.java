package com.installshield.datacollector400.event.dialog.silent;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.IFSFile;
import com.ibm.wizard.platform.as400.service.os400.OS400Service;
import com.installshield.wizard.service.ServiceException;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Silent-mode steps that drive wsadmin on an IBM i host through QShell (STRQSH), using the fields
 * as settings; results are written under /tmp/ibm_am_installer_dc on the host, then copied to
 * tempPath.
 */
public class PanelWelcomeSilentImpl {
	private String tempPath;
	private String install_path;
	private String was_host;
	private String was_port;
	private String was_home;
	private String was_global_security;
	private String was_user;
	private String was_password;

	private String local_dc_home;
	private String app_serverversion;
	private String app_servername_full;


    private boolean PASE_Mode = false;

	//os400
	private OS400Service oss;
	private AS400 os;
	private OutputStreamWriter log_osr;

	private String setAttrsForServerPropFileName;

	private static final String fs = System.getProperty("file.separator");

    /**
     * Suffix added to every result file name under /tmp/ibm_am_installer_dc, so the files of one
     * run are kept apart from those of another run.
     */
    private String str_random;

	private String topologyFilePath;

	private String was_instance;

	private Properties srvAttrProperties;
	private String attributeFilePath;

	/**
	 * configure DC
	 */
	private void dcApplyConfig() {

		try {
			// Only the exact text "true" (after trim) turns on the -user/-password branch; any
			// other value, such as "TRUE", takes the branch without credentials. A null here
			// throws and ends in errExit code 10.
			if (was_global_security.trim().equals("true")) {
				//Global Security
				String command = "STRQSH CMD('" + was_home + "/bin/wsadmin";
				String option = "";

				// Any version text starting with "5" adds "-instance was_instance", e.g. "51"
				// gives "wsadmin -instance <name>".
				if (app_serverversion.trim().startsWith("5")) {
					//WAS v5
					command += " -instance ";
					command += was_instance;
				}

				option += " -conntype SOAP ";
				option += " -host " + was_host; //was_host

				option += " -port " + was_port; //was_port
				option += " -user " + was_user;
				option += " -password " + was_password;

				// The jacl path is quoted for QShell; the whole STRQSH CMD(...) argument is
				// wrapped in single quotes, so a single quote in any value here would end that
				// argument early.
				option += " -f " + " \"" + install_path
						+ "/config_dc/configDataCollector.jacl" + "\"";
				option += " \"" + "/tmp/ibm_am_installer_dc/"
						+ setAttrsForServerPropFileName + "\"";
				// The ">" redirect is inside the quoted CMD string, so QShell writes wsadmin's
				// console output to the result file; the check further down reads that file.
				option += " > /tmp/ibm_am_installer_dc/dcConfigResult_"
						+ str_random + ".txt";
				option += "')";
                command = command + option;
                //the password is not written to the log
                String maskedCommand = command.replace(" -password " + was_password, " -password ****");
                writeLogToFile(log_osr,
						"\nINFO\toss.runCLCommand : " + maskedCommand);
				if (!oss.runCLCommand(os, command, null)) {
					throw new Exception("configDataCollector error");
				}
			}else {
				//no global security
				String command = "STRQSH CMD('" + was_home + "/bin/wsadmin ";
				String option = "";

				if (app_serverversion.trim().startsWith("5")) {
					//WAS v5
					command += " -instance ";
					command += was_instance;


				}
				option += " -conntype SOAP ";
				option += " -host " + was_host; //was_host
				option += " -port " + was_port; //was_port
				option += " -f " + " \"" + install_path
						+ "/config_dc/configDataCollector.jacl" + "\"";
				option += " \"" + "/tmp/ibm_am_installer_dc/"
						+ setAttrsForServerPropFileName + "\"";
				option += " > /tmp/ibm_am_installer_dc/dcConfigResult_"
						+ str_random + ".txt";
				option += "')";
                command = command + option;
                writeLogToFile(log_osr,
						"\nINFO\toss.runCLCommand : " + command);
				if (!oss.runCLCommand(os, command, null)) {
					throw new Exception("configDataCollector error");
				}
			}
			//rerun with -conntype NONE if the result is missing or reports WASX7017E
			IFSFile checkFile = new IFSFile(os,"/tmp/ibm_am_installer_dc/dcConfigResult_"
					+ str_random + ".txt");
			if (checkFile.exists()) {

				String checkString = readFromIFSTextFile(os,"/tmp/ibm_am_installer_dc/dcConfigResult_"
					+ str_random + ".txt");
				if (checkString == null
						|| checkString.trim().indexOf("WASX7017E") > 0) {
					// The NONE rerun leaves out -instance and the credentials, and it overwrites
					// the same result file that is checked again below.
					String command = "STRQSH CMD('" + was_home
							+ "/bin/wsadmin ";
					String option = "";
					option += "-conntype NONE ";
					option += " -f " + " \"" + install_path
						+ "/config_dc/configDataCollector.jacl" + "\"";
					option += " \"" + "/tmp/ibm_am_installer_dc/"
							+ setAttrsForServerPropFileName + "\"";
					option += " > /tmp/ibm_am_installer_dc/dcConfigResult_"
							+ str_random + ".txt";
					option += "')";
                    command = command + option;
                    writeLogToFile(log_osr,
							"\nINFO\toss.runCLCommand : " + command);
					if (!oss.runCLCommand(os, command, null)) {
						throw new Exception("run with -conntype NONE error");
					}
				}
				// Read again after a possible rerun; if the error is still there, the host
				// messages are logged before the exit.
				checkString = readFromIFSTextFile(os,"/tmp/ibm_am_installer_dc/dcConfigResult_"
					+ str_random + ".txt");
                if (checkString == null
						|| checkString.trim().indexOf("WASX7017E") > 0) {
					logAS400Message(oss,log_osr);
					throw new Exception("configure Data Collector error!");
                }
				writeToFile(tempPath + fs + "dcConfigResult_"
						+ str_random + ".txt", checkString);
				writeLogToFile(log_osr,
						"\nINFO\tDownload the DC config result to : "
								+ tempPath + fs + "dcConfigResult_"
								+ str_random + ".txt");
			}


		}catch (Exception ex) {
			writeLogToFile(log_osr,
					"\nERROR\tException on configDataCollector : "
							+ ex.toString());
			// The last argument is the step's exit code: 10 here, 12 for topology, 15 for
			// attributes, 19 for J9, 13 for osgiCfgInit and 16 for loading properties.
			errExit(ex,
					"\nERROR\tException on configDataCollector : "
							+ ex.toString(),
					10);
		}

	}

	/**
	 * getTopology
	 */
	private void getTopology() {
		// Set before the try block, so the field holds the path even when a later step fails.
		topologyFilePath = "/tmp/ibm_am_installer_dc/topology_" + str_random + ".properties";
		String topologyPath2 = "/tmp/ibm_am_installer_dc/getTopologyResult_" + str_random + ".txt";
		writeLogToFile(log_osr,
				"\nINFO\tGenerate Topology to : "
						+ topologyFilePath);
		try {

			//copy the script to the server
			oss.copyLocalToOS400(
					local_dc_home + fs + "config_dc" + fs
                    + "getTopology.jacl",
					"/tmp/ibm_am_installer_dc/getTopology.jacl");
			if (was_global_security.trim().equals("true")) {
				//Global Security
				String command = "STRQSH CMD('" + was_home
						+ "/bin/wsadmin";
				String option = "";

				if (app_serverversion.trim().startsWith("5")) {
					//WAS v5
					command += " -instance ";
					command += was_instance;
				}
				option += " -conntype SOAP ";
				option += " -host " + was_host; //was_host
				option += " -port " + was_port; //was_port
				option += " -user " + was_user;
				option += " -password " + was_password;
				option += " -f " + " \"" + "/tmp/ibm_am_installer_dc/getTopology.jacl"
						+ "\"";
				option += " \"" + topologyFilePath + "\"";
				option += " > " + topologyPath2;
				option += "')";
                command = command + option;
                //the password is not written to the log
                String maskedCommand = command.replace(" -password " + was_password, " -password ****");
                writeLogToFile(log_osr,
						"\nINFO\toss.runCLCommand : " + maskedCommand);
				if (!oss.runCLCommand(os, command, null)) {
					throw new Exception("getTopology error");
				}
			}else {
				//no global security
				String command = "STRQSH CMD('" + was_home + "/bin/wsadmin";
				String option = "";

				if (app_serverversion.trim().startsWith("5")) {
					//WAS v5
					command += " -instance ";
					command += was_instance;


				}

				option += " -conntype SOAP ";
				option += " -host " + was_host; //was_host
				option += " -port " + was_port; //was_port
                option += " -f " + " \""
						+ "/tmp/ibm_am_installer_dc/getTopology.jacl"
						+ "\"";
				option += " \"" + topologyFilePath + "\"";
				option += " > " + topologyPath2;
				option += "')";
                command = command + option;
                writeLogToFile(log_osr,
						"\nINFO\toss.runCLCommand : " + command);
				if (!oss.runCLCommand(os, command, null)) {
					throw new Exception("getTopology error");
				}
			}
			//the topology file must have been generated
			IFSFile checkFile = new IFSFile(os,topologyFilePath);
			// Unlike dcApplyConfig, a missing output file is an error here rather than being
			// skipped.
			if (!checkFile.exists()) {
				throw new Exception("getTopology error");
			}
			String checkString = readFromIFSTextFile(os,topologyFilePath);
			// An empty or whitespace-only file counts the same as no data and triggers the
			// -conntype NONE rerun.
			if (checkString == null
					|| checkString.trim().length() == 0) {

				//empty topology: rerun with -conntype NONE
				String command = "STRQSH CMD('" + was_home
						+ "/bin/wsadmin ";
				String option = "";
				option += "-conntype NONE ";
				option += " -f " + " \""
						+ "/tmp/ibm_am_installer_dc/getTopology.jacl"
						+ "\"";
				option += " \"" + topologyFilePath + "\"";
				option += " > " + topologyPath2;
				option += "')";
                command = command + option;
                writeLogToFile(log_osr,
						"\nINFO\toss.runCLCommand : " + command);
				if (!oss.runCLCommand(os, command, null)) {
					throw new Exception("getTopology error");
				}

			}
            String checkString2 = readFromIFSTextFile(os,topologyFilePath);
			//still empty
			if (checkString2 == null
					|| checkString2.trim().length() == 0) {
				throw new Exception("getTopology error");
			}
			writeToFile(tempPath + fs + "topology_" + str_random + ".properties", checkString2);
			writeLogToFile(log_osr,
					"\nINFO\tDownload the topology to : "
							+ tempPath + fs + "topology_" + str_random + ".properties");

			//get the wsadmin output of getTopology.jacl
			checkFile = new IFSFile(os,topologyPath2);
			// The console output is optional here; a missing file is skipped without error.
			if (checkFile.exists()) {
				String checkString3 = readFromIFSTextFile(os,topologyPath2);
				writeToFile(tempPath + fs + "getTopologyResult_" + str_random + ".txt", checkString3);
				writeLogToFile(log_osr,
						"\nINFO\tDownload the getTopologyResult to : "
							+ tempPath + fs + "getTopologyResult_" + str_random + ".txt");
			}

		}catch (Exception ex) {
			writeLogToFile(log_osr,
					"\nERROR\tException on getTopology : "
							+ ex.toString());
			errExit(ex,
					"\nERROR\tException on getTopology : "
							+ ex.toString(),
					12);
		}

	}

	private void getServerAttributes() {
		writeLogToFile(log_osr,
				"\nINFO\tgetServerAttributes()");
		writeLogToFile(log_osr,
    			"\nINFO\tserverId=" + app_servername_full);
		// A null or blank server id skips the whole step, so srvAttrProperties keeps its earlier
		// value, which may be null.
		if (app_servername_full == null
				|| app_servername_full.trim().length() == 0) {
			return;
		}


		attributeFilePath = "/tmp/ibm_am_installer_dc/serverAttributes_"
			+ str_random + ".properties";
		String attributesPath2 = "/tmp/ibm_am_installer_dc/getAttrResult_"
			 + str_random + ".txt";
		try {
			//copy the script to the server
			oss.copyLocalToOS400(
					local_dc_home + fs + "config_dc" + fs
                    + "getServerAttributes.jacl",
					"/tmp/ibm_am_installer_dc/getServerAttributes.jacl");
			if (was_global_security.trim().equals("true")) {
				//Global Security
				String command = "STRQSH CMD('" + was_home + "/bin/wsadmin";
				String option = "";

				if (app_serverversion.trim().startsWith("5")) {
					//WAS v5
					command += " -instance ";
					command += was_instance;
				}
				option += " -conntype SOAP ";
				option += " -host " + was_host; //was_host
				option += " -port " + was_port; //was_port
				option += " -user " + was_user;
				option += " -password " + was_password;
				option += " -f " + " \"" + "/tmp/ibm_am_installer_dc/getServerAttributes.jacl" + "\"";
				// The server id is passed to the script as the first quoted argument, before the
				// output path; the order matters to getServerAttributes.jacl.
				option += " \"" + app_servername_full + "\"";
				option += " \"" + attributeFilePath + "\"";
				option += " > " + attributesPath2;
				option += "')";
                command = command + option;
                //the password is not written to the log
                String maskedCommand = command.replace(" -password " + was_password, " -password ****");
                writeLogToFile(log_osr,
						"\nINFO\toss.runCLCommand : " + maskedCommand);
				if (!oss.runCLCommand(os, command, null)) {
					throw new Exception("getServerAttributes error");
				}
			}else {
				//no global security
				String command = "STRQSH CMD('" + was_home + "/bin/wsadmin";
				String option = "";

				if (app_serverversion.trim().startsWith("5")) {
					//WAS v5
					command += " -instance ";
					command += was_instance;

				}
				option += " -conntype SOAP ";
				option += " -host " + was_host; //was_host
				option += " -port " + was_port; //was_port
				option += " -f " + " \"" + "/tmp/ibm_am_installer_dc/getServerAttributes.jacl" + "\"";

				option += " \"" + app_servername_full + "\"";
				option += " \"" + attributeFilePath + "\"";
				option += " > " + attributesPath2;
				option += "')";
                command = command + option;
                writeLogToFile(log_osr,
						"\nINFO\toss.runCLCommand : " + command);
				if (!oss.runCLCommand(os, command, null)) {
					throw new Exception("getServerAttributes error");
				}
			}
			//the attribute file must have been generated
			IFSFile checkFile = new IFSFile(os,attributeFilePath);
			if (!checkFile.exists()) {
				throw new Exception("getServerAttributes error");
			}
			String checkString = readFromIFSTextFile(os,attributeFilePath);
			if (checkString == null
					|| checkString.trim().length() == 0) {
				//empty attributes: rerun with -conntype NONE
				String command = "STRQSH CMD('" + was_home
						+ "/bin/wsadmin ";
				String option = "";
				option += "-conntype NONE ";
				option += " -f " + " \"" + "/tmp/ibm_am_installer_dc/getServerAttributes.jacl" + "\"";

				option += " \"" + app_servername_full + "\"";
				option += " \"" + attributeFilePath + "\"";
				option += " > " + attributesPath2;
				option += "')";
                command = command + option;
                writeLogToFile(log_osr,
						"\nINFO\toss.runCLCommand : " + command);
				if (!oss.runCLCommand(os, command, null)) {
					throw new Exception("getServerAttributes error");
				}
			}
			String checkString2 = readFromIFSTextFile(os,attributeFilePath);
			//still empty
			if (checkString2 == null
					|| checkString2.trim().length() == 0) {
				throw new Exception("getServerAttributes error");
			}
			// The local copy is named "Attributes_" rather than "serverAttributes_";
			// loadServerAttriToProperties below reads this name.
			writeToFile(tempPath + fs + "Attributes_"
 + str_random + ".properties", checkString2);
			writeLogToFile(log_osr,
					"\nINFO\tDownload the attribute to : "
						+ tempPath + fs + "Attributes_"
 + str_random + ".properties");
			//get the wsadmin output of getServerAttributes.jacl
			checkFile = new IFSFile(os,attributesPath2);
			// Unlike getTopology, the console output is required here, and missing or empty output
			// ends with exit code 15.
			if (!checkFile.exists()) {
				writeLogToFile(log_osr,
				"\nERROR\tCan not get the result getServerAttributes.jacl");
				throw new Exception("getServerAttributes error");
			}
			String checkString3 = readFromIFSTextFile(os,attributesPath2);
			if (checkString3 == null
					|| checkString3.trim().length() == 0) {
				throw new Exception("getServerAttributes error");
			}
			writeToFile(tempPath + fs + "getAttrResult_"
 + str_random + ".txt", checkString3);
			writeLogToFile(log_osr,
					"\nINFO\tDownload the getAttrResult to : "
								+ tempPath + fs + "getAttrResult_"
 + str_random + ".txt");

			srvAttrProperties = loadServerAttriToProperties(tempPath + fs + "Attributes_"
 + str_random + ".properties");

		}catch (Exception ex) {
			writeLogToFile(log_osr,
					"\nERROR\tException on getServerAttributes : "
							+ ex.toString());
			errExit(ex,
					"\nERROR\tException on getServerAttributes : "
							+ ex.toString(),
					15);
		}

	}

	private void getINSTANCE_USE_J9() {
		writeLogToFile(log_osr,
				"\nINFO\tgetINSTANCE_USE_J9()");
		//only applies to WAS 6.1 and 7.0
		if (!app_serverversion.equalsIgnoreCase("61")
				&& !app_serverversion.equalsIgnoreCase("70")) {
			writeLogToFile(log_osr,
					"\nINFO\tWebSphere server version is under 61, not use IBM J9 VM.");
			return;
		}


		String fileName = this.was_home + "/properties/.instance.properties";
		try

		{
			IFSFile propertiesFile = new IFSFile(os,fileName);
			//check if the file exists
			if (!propertiesFile.exists()) {
				// A missing .instance.properties file is not an error; PASE_Mode stays false.
				return;
			}

			//read properties file content
			String instanceFileString = readFromIFSTextFile(os,fileName);
			if (instanceFileString == null
					|| instanceFileString.trim().length() == 0) {
                System.out.println("can't read .instance.properties");
				throw new Exception("getINSTANCE_USE_J9 error");
			}

			String subStr = null;
			// Only these two spellings are looked for; mixed case or spaces around "=" are not
			// found and cause an error.
			int startIndex = instanceFileString.indexOf("instance.use.j9=");
			if (startIndex < 0) {
				startIndex = instanceFileString.indexOf("INSTANCE.USE.J9=");
			}

			if (startIndex < 0) {
				throw new Exception("getINSTANCE_USE_J9 error: " +
						"can't get value of INSTANCE_USE_J9");
			}

			//first four characters of the value: "true" or "fals"
			subStr = instanceFileString.substring(startIndex + 16,
					startIndex + 20);
			if (subStr.equalsIgnoreCase("true")) {
				PASE_Mode = true;
			}else if (!subStr.equalsIgnoreCase("fals")) {
				throw new Exception("getINSTANCE_USE_J9 error: " +
						"value of INSTANCE_USE_J9 is not valid: " + subStr);
			}
			writeLogToFile(log_osr,
					"\nINFO\tdoes WebSphere server use IBM J9 VM: "
								+ PASE_Mode);
		}catch (Exception ex) {
			writeLogToFile(log_osr,
					"\nERROR\tException on getINSTANCE_USE_J9 : "
								+ ex.toString());
			errExit(ex,
					"\nERROR\tException on getINSTANCE_USE_J9 : "
								+ ex.toString(),
					19);
		}

	}

	private void unconfigWAS() {


	}

	/**
	 * Writes the last AS400 messages of the service to the log.
	 */
	private void logAS400Message(OS400Service oss, OutputStreamWriter osr) {
		if (osr == null) {
			return;
		}
		AS400Message[] mArray;
		try {
			mArray = oss.getLastMessageArray();
			if (mArray != null) {
				for (int i = 0; i < mArray.length; i++) {
					writeLogToFile(osr,
							"\nINFO\tID: " + mArray[i].getID());
					writeLogToFile(osr,
							"\nINFO\tText: " + mArray[i].getText());
					writeLogToFile(osr,
							"\nINFO\tSeverity: " + mArray[i].getSeverity() + "\n");
				}
			}
		}catch (ServiceException e1) {
			writeLogToFile(osr,
					"\nERROR\tException on getLastMessageArray : "
					+ e1.toString());
		}
	}

	/**
	 * Runs osgiCfgInit for WebSphere 6.1 and 7.x.
	 */
	private void applyOSGICfgInit() {
		try {
			writeLogToFile(log_osr,
					"\nINFO\tapplyOSGICfgInit for WebSphere...");
			String command = "";
			command = "STRQSH CMD('" + was_home + "/bin/osgiCfgInit')";
			// This check differs from getINSTANCE_USE_J9: any version starting with "7" passes
			// here, while only "61" and "70" pass there.
			if (app_serverversion.equalsIgnoreCase("61")
					|| app_serverversion.startsWith("7")) {
				writeLogToFile(log_osr,
						"\nINFO\toss.runCLCommand : " + command);
				if (!oss.runCLCommand(os, command, null)) {
					logAS400Message(oss,log_osr);
					throw new Exception("applyOSGICfgInit error");
				}
			}else {
				writeLogToFile(log_osr,
						"\nINFO\tapplyOSGICfgInit for WebSphere skip!");
			}
		}catch (Exception e) {
			writeLogToFile(log_osr,
			"\nERROR\tapplyOSGICfgInit WebSphere error: " + e.getMessage() + "\n");
			errExit(e,"applyOSGICfgInit WebSphere error.",
					13);
		}
	}

	/**
	 * Returns null for a null path, an empty file, or after errExit; callers must handle null.
	 */
	private Properties loadServerAttriToProperties(String fullPath) {
		if (fullPath == null) {
			return null;
		}
		FileInputStream fis = null;
		Properties p = null;
		String key = null;
		String value = null;
		try {
			File propertiesFile = new File(fullPath);
			fis = new FileInputStream(propertiesFile);
			p = new Properties();
			p.load(fis);
			if (p.isEmpty()) {
				return null;
			}
			Enumeration eName = p.keys();
			Properties tempProp = new Properties();

			// Uses size() as the loop bound, since keys() gives exactly that many elements. For
			// example, "a=x=1" gives both x->1 and a->"x=1".
			for (int i = 0; i < p.size(); i++) {
				key = (eName.nextElement()).toString();
			    value = p.getProperty(key).toString();
				int t;
				//a value of the form "name=value" also adds name as its own key
				if (( t=value.indexOf("=") ) > 0 ) {
					// A derived key can be replaced later by a real key with the same name, or can
					// replace one, depending on the order of enumeration.
					tempProp.put(value.substring(0, t), value.substring(t+1));
				}
				tempProp.put(key, value);
			}
			return tempProp;
		}catch (Exception e) {

			errExit(e,
					"loadServerAttriToProperties.",
					16);
		}
		return null;
	}


	/**
	 * Escapes each $ with a backslash.
	 */
	private String convertSpecialCharacter(String str) {
		String returnstr = "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only '$' is escaped, e.g. "pa$s" becomes "pa\$s". A null str throws
			// NullPointerException.
			if ("$".indexOf(c) >= 0) sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	public static void main(String[] args) {
		Properties ps = new Properties();
		PanelWelcomeSilentImpl impl = new PanelWelcomeSilentImpl();
		AS400 os = new AS400("as400-host.example", "USER", "PASSWORD");
		if (!os.isConnected()) {

		}

	}

}
