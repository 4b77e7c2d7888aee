/*
 * Installs and configures a monitoring data collector on an IBM i host that runs WebSphere, with
 * no dialog: silentExecuteWelcome calls the steps in a fixed order, and the fields carry state
 * from one step to the next. loadProperty fills and checks the fields from a local dcInputs.txt.
 * generateWASInfo, getTopology, resolveServerIdandType, getServerAttributes and getINSTANCE_USE_J9
 * then query the host, so they must run before the upload, save-file restore and configuration
 * steps that read their results. Remote work goes through OS400Service as CL commands, QShell
 * (STRQSH) commands that run wsadmin scripts, and IFS file streams; script output is kept under
 * /tmp/ibm_am_installer_dc and copied back to tempPath. Many steps end the JVM through errExit
 * with their own exit status, while fileLaydown, dcRuntimeSubstitute, dcGenConcreteConfig and
 * uploadDcInputsTxtFile only log failures, and dcInstallOver ends a good run with status 0.
 */
package com.installshield.datacollector400.event.dialog.silent;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSTextFileInputStream;
import com.ibm.as400.access.IFSTextFileOutputStream;
import com.ibm.tivoli.itcam.toolkit.util.crypto.AMCryptoManager;
import com.ibm.wizard.platform.as400.service.os400.OS400Service;
import com.installshield.event.ISSilentContext;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.MalformedInputException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation for handling user interface with the PanelWelcomeSilent panel.
 * Silent-mode steps that drive wsadmin on an IBM i host through QShell (STRQSH), using the fields
 * as settings; results are written under /tmp/ibm_am_installer_dc on the host, then copied to
 * tempPath.
 */
public class PanelWelcomeSilentImpl {
	/**
	 * logInit sets this to two directory levels above the JVM working directory; the log file,
	 * dcInputs.txt and the result files copied back from the host all live here.
	 */
	private String	tempPath; // The temp path where setAttrsForServerPropFileName is created.
	/**
	 * Local path of dcInputs.txt under tempPath; loadProperty reads it twice, once as Properties
	 * and once as raw lines, and uploadDcInputsTxtFile copies it to the host.
	 */
	private String respFile;
	/**
	 * After loadProperty this holds the trimmed, non-empty AM_HOME value, an IFS path on the host;
	 * fileLaydown mirrors the local dc_home tree below it, and many remote script and library
	 * paths are built from it.
	 */
	private String install_path;	//installation path for data collector
	private String kernel_host01;
	/**
	 * loadProperty copies kernel_host02, kernel_codebase02 and kernel_rfs02 from their 01
	 * counterparts, so both kernel slots in the generated files get the same values.
	 */
	private String kernel_host02;
	private String kernel_codebase01;
	private String kernel_codebase02;
	private String kernel_rfs01;
	private String kernel_rfs02;
	private String was_host;
	private String was_port;
	private String was_home;
	/**
	 * Required unless APPSERVER_VERSION is 51; loadProperty strips one trailing local file
	 * separator. generateWASInfo looks for WAS.product under it first.
	 */
	private String was_basedir;
	/**
	 * Must be exactly true or false after trimming; true makes the SOAP wsadmin calls and
	 * backupConfig pass -user and -password.
	 */
	private String was_global_security;
	private String was_user;
	/**
	 * The raw WS_PASSWORD is encrypted into was_password_encrypted first; then each $ is escaped
	 * with a backslash, and that escaped form is what goes onto the QShell command lines.
	 */
	private String was_password;
	/**
	 * APP_SERVER_NAMES; resolveServerIdandType searches topology tokens for it and falls back to
	 * it when no full server id is found.
	 */
	private String was_servernames;
	private String was_appservername;
	private String was_profilename;
	private String was_type;
	private String was_nodename;
	private String wps_version;
	private String was_nodeid;
	private String was_appserverid;
	/**
	 * MS_AM_HOME, taken from the raw text of dcInputs.txt rather than from prop; loadProperty then
	 * replaces its spaces with %20.
	 */
	private String ms_home;
	/**
	 * Relative local path ../../dc/dc_home, resolved against the working directory; only
	 * generateConfigFile reads templates through it.
	 */
	private String dc_home;
	/**
	 * logInit takes the working directory up to the text Installer-DC and appends dc/dc_home.
	 * fileLaydown strips this prefix to build remote paths, so it must be the leading part of
	 * every path that method walks.
	 */
	private String local_dc_home;	//the root path contains all temporary dc files
	/**
	 * app_platform and savf_version are chosen by generateWASInfo from the WAS.product version
	 * range, e.g. was7 and 7 for a 7.0.0.x server.
	 */
	private String app_platform;
	private String app_serverversion;
	private String app_servertype;
	/**
	 * Full server id from the topology file, or APP_SERVER_NAMES as a fallback; it is passed to
	 * getServerAttributes.jacl and becomes the server= line of the setAttrs file.
	 */
	private String app_servername_full;
	private String profiler_name;
	/**
	 * Raw DMGR_RMI text, empty by default; loadProperty splits a non-empty value into
	 * dmgr_rmi_host and dmgr_rmi_port.
	 */
	private String dmgr_rmi;
	/**
	 * Trimmed OS400_VERSION. loadProperty rewrites V5R4 and V6R1 to V5R3 and records the original
	 * in v5r4_flag or v6r1_flag, so later code sees only V5R2 or V5R3, in whatever case was given
	 * for those two.
	 */
	private String os400_version;
	private boolean v5r4_flag = false; //check for V5R4
	private boolean v6r1_flag = false; //check for V6R1
	/**
	 * Set by getINSTANCE_USE_J9 when instance.use.j9 starts with true; dcGenConcreteConfig then
	 * names the agent library am_ibm_<jdk> instead of am_sun_<jdk>.
	 */
	private boolean PASE_Mode = false;
	private String savf_version;
	/**
	 * Exactly two characters, checked by loadProperty; it picks the save file names in
	 * crtServicePGM and the am_sun_ or am_ibm_ library suffix in the JVM arguments.
	 */
	private String jdk_version;
	private Properties prop;
	private OS400Service oss;
	private AS400 os;
	private String was_version;
	private String was_id;
	/**
	 * logInit opens the log stream in append mode; writeLogToFile flushes after every write, and
	 * dcInstallOver closes log_fos.
	 */
	private FileOutputStream log_fos;
	private OutputStreamWriter log_osr;
	/**
	 * Name built in dcGenConcreteConfig from node id, server id and str_random; the same name is
	 * used locally under tempPath and remotely under /tmp/ibm_am_installer_dc, where dcApplyConfig
	 * passes it to the jacl script.
	 */
	private String setAttrsForServerPropFileName;
	/**
	 * Local file separator of the installer machine; remote IFS paths are joined with / instead.
	 */
	final private static String fs = System.getProperty("file.separator");
	private FileService filesrv;
	/**
	 * Runtime directory name built by dcRuntimeSubstitute; for WAS_TYPE was, APPSERVER_VERSION 61,
	 * node id node1 and server id server1 it is was61.node1.server1.
	 */
	private String wasPrex;
	private String wpsPrex;
	/**
	 * Date and time stamp, yyyyMMdd followed by HHmmss, set by logInit; it keeps the temp and
	 * result file names of one run apart from those of other runs.
	 */
	private String str_random;
    
	private String theDate;
    /**
     * Static so the static writeLogToFile can read it; loadProperty replaces it with
     * LOGSETTINGS_CONSOLEOUT when that key is set, and the value true also echoes log lines to
     * standard output.
     */
    private static String logsetting_consoleout = "false";

	//choose configure 
	private String chooseConfigDC;
	/**
	 * False only when CONFIGURE equals false ignoring case; then silentExecuteWelcome stops after
	 * the service program step and dcRuntimeSubstitute returns before building the runtime tree.
	 */
	private boolean isConfigDC;
	
	/**
	 * Remote path of the topology_<stamp>.properties file written by getTopology.jacl and parsed
	 * by resolveServerIdandType.
	 */
	private String topologyFilePath;
//The kernel uses the following port numbers by default.
//8200..8299 Probe listener
//8300..8399 Probe controller listener

	private String probe_rmi_port;
	private String probe_controller_rmi_port;
	/**
	 * AM_SOCKET_BINDIP must be present, and an empty value means was_host; the export address
	 * defaults to the bind address when its key is missing.
	 */
	private String am_socket_bindip;
	private String am_socket_exportip;
	private String firewall_enable;
	/**
	 * processtype value of the matched topology entry, or empty; DeploymentManager or
	 * ManagedProcess makes dcGenConcreteConfig put dmgr_rmi into the connection property.
	 */
	private String processType;
	private String was_instance;
	private String was_password_encrypted;
	private String platform_version;
	
	/**
	 * Attributes of the target server read back by getServerAttributes; null when that method
	 * returned early or the file held no properties. isServerConfigured and dcGenConcreteConfig
	 * read existing JVM arguments, LIBPATH and LD_LIBRARY_PATH from it.
	 */
	private Properties srvAttrProperties;
	private String attributeFilePath;
	
	// WebSphere topology
	private String dmgr_rmi_host;
	private String dmgr_rmi_port;

	/**
	 * Runs the whole silent installation. Steps depend on earlier ones: logInit sets tempPath and
	 * respFile for loadProperty, loadProperty sets the fields the host queries use, and the
	 * queries set app_servername_full, processType, srvAttrProperties and PASE_Mode, which file
	 * generation reads later. Its normal end is dcInstallOver, which exits the JVM.
	 */
	public void silentExecuteWelcome(ISSilentContext context) {
		// init log file
		logInit(context);

		System.out.println();
		System.out.println("---------------------------------");
		System.out.println("Logon to target server succeeded.");
		System.out.println("ITCAMfWAS v6.1 iSeries DC installation started.");
		System.out.println("---------------------------------");
		System.out.println();

		writeLogToFile(log_osr, "\nINFO\tLogon to target server succeeded.\n");
		
		// check edition
		File f_basic = new File(local_dc_home + fs +"itcamdc"+ fs +"ITCAMBASIC"+ fs +"am.mod");
		File f_full = new File(local_dc_home + fs +"itcamdc"+ fs +"ITCAMFULL"+ fs +"am.mod");
		if (null != f_basic && f_basic.exists()) { //check dc/dc_home/itcamdc/ITCAMBASIC
			writeLogToFile(log_osr, "\nINFO\tITCAMfWAS Basic iSeries DC installation started.\n");
		} else if (null != f_full && f_full.exists()) { //check dc/dc_home/itcamdc/ITCAMFULL
			writeLogToFile(log_osr, "\nINFO\tITCAMfWAS Full iSeries DC installation started.\n");
		} else {
			writeLogToFile(log_osr, "\nERROR\tFailed to check the am.mod file in dc/dc_home/itcamdc/[ITCAMBASIC|ITCAMFULL]\n");
			System.exit(-1);
		}
		
		// init os400 service
		System.out.print("\nINFO\tLaunching OS400 service...");
		// Any failure while getting the service or its AS400 object exits with status 1; os must
		// be set here because errExit and the later steps use it.
		try {
			oss = (OS400Service) context.getService("os400Service"); //$NON-NLS-1$
			os = oss.getAS400();
			System.out.println("done.");
			writeLogToFile(log_osr, "\nINFO\tSuccessed to LaunchOS400 service\n");
		} catch (Exception e) {
			writeLogToFile(log_osr, "\nERROR\tFailed to LaunchOS400 service,maybe,it's due to wrong userid or password\n");
			errExit(e, "failed.Maybe,it's due to wrong userid or password or network connection lost", 1);
		}

		System.out.print("\nINFO\tLoad OS400 properties from dcInput.txt ...");
		// Load properties from temp dcInputs.txt
		loadProperty();
			
		System.out.println("done.");

		System.out.print("\nINFO\tGenerate WebSphere Information ...");
		// Needs was_basedir, was_home and os400_version from loadProperty; it sets app_platform,
		// savf_version and profiler_name.
		generateWASInfo();
		
		System.out.print("\nINFO\tGenerate WebSphere Topology ...");
		// getTopology writes topologyFilePath, which resolveServerIdandType parses into
		// app_servername_full and processType; getServerAttributes needs that full name, and
		// isServerConfigured needs the attributes it loads.
		getTopology();
		resolveServerIdandType();
		
		System.out.print("\nINFO\tGenerate WebSphere Server Attributes ...");
		getServerAttributes();
		
		/**
		 * check if server has been configured by another Data Collector
		 */		
		if(isServerConfigured()){
			// Stops with -1 when the server's existing JVM arguments already carry am.home, before
			// anything is copied to the host.
			System.out.print("\nERROR\tServer had been configured with another Data Collector.");
			System.exit(-1);
		}
		
		System.out.println("\nINFO\tCheck WebSphere Server JDK type");
		// Must run before dcGenConcreteConfig, because PASE_Mode picks the agent library name in
		// the generated JVM arguments.
		getINSTANCE_USE_J9();
		
		// DC runtime substitute
		System.out.print("\nINFO\tDo DC runtime substitute ...");
		// Sets wasPrex and platform_version, which updateConfigFile uses while fileLaydown uploads
		// .properties and .sh files, so this has to come before the upload.
		dcRuntimeSubstitute();
		System.out.println("done.");

		// create install location on iSeries
		System.out.print("\nINFO\tCreate install location on iSeries ...");
		// Exits with status 5 when install_path already exists on the host, so a rerun needs the
		// old target removed or a new AM_HOME.
		crtInstallRootDir(os, install_path);
		System.out.println("done.");

		System.out.print("\nINFO\tFiles uploading to iSeries ...");
		// data collector files laydown
		fileLaydown(local_dc_home);
		// Runs after fileLaydown, whose upload builds the install_path tree this copy targets.
		ITLMSupport();
		System.out.println("done.");

		System.out.print("\nINFO\tChange directory permission for install location ...");
		// change directory permission for install location
		chgDirPermission();
		System.out.println("done.");

		// The restore steps copy toolkit files from install_path/toolkit/lib/os400 on the host,
		// which fileLaydown uploaded.
		System.out.print("\nINFO\tRestore the CCGTS toolkit libraries ...");
		// Restore the CCGTS toolkit libraries
		restoreToolkitLib2CCGTS();
		System.out.println("done.");
		
		System.out.print("\nINFO\tRestore the TMTP toolkit libraries ...");
		// Restore the TMTP toolkit libraries
		restoreToolkitLib2TMTP();
		System.out.println("done.");		

		// Restores the profiler service program from the save file that matches the OS and JDK
		// versions.
		System.out.print("\nINFO\tCreate AM service pgm ...");
		// create AM service pgm
		crtServicePGM();
		System.out.println("done.");
		
		// dcInstallOver exits the JVM, so with CONFIGURE=false none of the configuration steps
		// below run.
		if (!this.isConfigDC) {
			/**	
             * if opted NOT to configure dc, then this dc installation iterations end here
             * the above steps finished install ITCAMfWAS DC files
             */

			dcInstallOver();
		}
		
		System.out.print("\nINFO\tGenerate WebSphere DataCollector Configuration ...");
		// generate WebSphere DataCollector configuration
		dcGenConcreteConfig();
		System.out.println("done.");

		System.out.print("\nINFO\tBackup WebSphare Configuration ...");
		// The backup is taken before dcApplyConfig changes the configuration; a failed backup
		// exits with status 8 and nothing is applied.
		backupWASConfig();
		System.out.println("done.");
		
		// dcApplyConfig uses the setAttrs file that dcGenConcreteConfig uploaded; applyOSGICfgInit
		// then runs its command only for 61 and 7x.
		System.out.print("\nINFO\tApply WebSphere DataCollector Configuration ...");
		// apply WebSphere DataCollector configuration
		dcApplyConfig();
		applyOSGICfgInit();
		System.out.println("done.");
		
		// A failed upload is only logged; the run still ends through dcInstallOver.
		System.out.print("\nINFO\tUpload dcInputs.txt ...");
		// upload dcInputs.txt to the install location
		uploadDcInputsTxtFile();
		System.out.println("done.");

		/**
		 * the ends of all install steps:
		 * (1) install ITCAMfWAS DC files
		 * (2) configure ITCAMfWAS DC
		 * (3) apply ITCAMfWAS DC configuration into WebSphere
		 */
		dcInstallOver();
	}

	/**
	 * Copies the local dcInputs.txt to install_path/config_dc on the host. A missing local file or
	 * any failure is logged and the method returns, so the installation still reports success.
	 */
	private void uploadDcInputsTxtFile(){
		writeLogToFile(log_osr, "\nINFO\tuploadDcInputsTxtFile()");
		File f = new File(this.respFile);
		if( !f.exists() ){
			writeLogToFile(log_osr, "\nINFO\tLocal dcInputs.txt lost with " + this.respFile );
			return;
		}
		// Remote target inside the install tree laid down by fileLaydown.
		String tff = install_path + "/" + "config_dc" + "/" + "dcInputs.txt";
		try {
			writeLogToFile(log_osr, "\nINFO\tUpload from local: " + this.respFile + " To: " + tff );
			writeLogToFile(log_osr, "\nINFO\tUpload from local: " + f.getCanonicalPath() + " To: " + tff );
			// Text is written through the IFS text stream, then the COPY below converts the stored
			// file from CCSID 1200 to 819 in place.
			IFSTextFileOutputStream out = new IFSTextFileOutputStream(os, tff);
			try {
			out.write( PanelWelcomeSilentImpl.readFromFile(f.getCanonicalPath()) );
			} finally {
			out.close();
			}
			IFSFile oos = new IFSFile(os, tff);
			if( !oos.exists() )
				throw new Exception("The dcInputs.txt file upload to OS400 failed.");
			
			String command4CCSID = "COPY OBJ('" + tff + "') TOOBJ('"+ tff +"') FROMCCSID(01200) TOCCSID(00819) DTAFMT(*TEXT) REPLACE(*YES)";
			if( (true != oss.runCLCommand(os, command4CCSID, null)) )
	        {
	            throw new Exception("CCSID convertion failed.");
	        }
			//write log
	        writeLogToFile(log_osr, "\nINFO\tRun command successful:  " + command4CCSID);
		} catch (ServiceException e) {
			writeLogToFile(log_osr, "\nERROR" + "uploadDcInputsTxtFile():" + e.toString());
			writeLogToFile(log_osr, "\nWARNING\tThe dcInputs.txt file upload to OS400 failed, please upload it to <dc_home>/config_dc manually via ftp.");
		} catch (Exception e) {
			writeLogToFile(log_osr, "\nERROR" + "uploadDcInputsTxtFile():" + e.toString());
		}
	}

    /**
     * Treats the server as already configured when its genericJvmArguments contain am.home after
     * the first character, as in -Dam.home=...; without loaded attributes it returns false.
     */
    private boolean isServerConfigured(){
    	if(null != srvAttrProperties){
    		//check server.genericJvmArguments
    		String existingJVMArguments = srvAttrProperties.getProperty("server.genericJvmArguments", "");
    		if( existingJVMArguments.trim().length() > 0 
    				&& existingJVMArguments.indexOf("am.home") > 0 ){
    			writeLogToFile(log_osr,"\nINFO\texistingJVMArguments : "+existingJVMArguments);
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Splits the topology text on whitespace runs and takes the first token whose key, the text
     * before =, matches node<digit><any char>server<digits> and which contains APP_SERVER_NAMES
     * after index 0. For node1.server3=cell1:node1:server1 with APP_SERVER_NAMES server1,
     * app_servername_full becomes cell1:node1:server1, and a token
     * node1.server3.processtype=ManagedProcess sets processType to ManagedProcess.
     */
    private void resolveServerIdandType(){
    	String topologyContent = readFromIFSTextFile(os, topologyFilePath);
    	// Because splitting is on any whitespace, a value containing spaces is cut into separate
    	// tokens and only its first part keeps the = sign.
    	String[] lines = topologyContent.split("\\p{Space}++");
    	if(null != lines && lines.length > 0){
    		for(int i = 0; i < lines.length; i++){
    			if( lines[i].indexOf("=") < 0 ) continue; //skip useless line 
    			Pattern pattern = Pattern.compile("node\\d.server\\d*");
    			Matcher matcher = pattern.matcher(lines[i].substring(0, lines[i].indexOf("=")));
    			boolean matchFlag = matcher.matches();
    			if( true == matchFlag &&  lines[i].indexOf(was_servernames) > 0 ){
    				//resolve app_servername_full
    				app_servername_full = lines[i].substring(lines[i].indexOf("=")+1, lines[i].length());
    				writeLogToFile(log_osr,"\nINFO\tapp_servername_full : "+this.app_servername_full);
    				
    				//resolve processType
    				for(int j = 0; j < lines.length ; j++){
    					// processtype must likewise appear after index 0, and the line must
    					// contain the key of the matched server entry followed by a dot; if several
    					// lines qualify, the last one read sets processType.
    					if( lines[j].indexOf("processtype") > 0 
    							&& lines[j].indexOf(lines[i].substring(0, lines[i].indexOf("=")) + ".") >= 0 ){
    						processType = lines[j].substring(lines[j].indexOf("=")+1, lines[j].length());
    						writeLogToFile(log_osr,"\nINFO\tprocessType : "+processType);
    					}
    				}
    				// Empty rather than null when no processtype token matched.
    				if(null == processType) processType = "";
    				break;//break loop once found
    			}
    		}
    	}
    	if( null == app_servername_full || app_servername_full.trim().length() == 0){
    		app_servername_full = was_servernames;
    		writeLogToFile(log_osr, "\nINFO\t" + "Set server full name from dcInputs.txt : APP_SERVER_NAMES=" + was_servernames);
    	}
    }
    
    /**
     * Copies jt400ntv.jar from the host's Java directory into install_path/toolkit/lib/ext when it
     * exists; a missing jar only skips this step, while a failed copy exits with status 9.
     */
    private void ITLMSupport() {
		try {
			// cp /QIBM/ProdData/java400/jt400ntv.jar <install_path>/toolkit/lib/ext
			IFSFile jt400ntvFile = new IFSFile(os, "/QIBM/ProdData/java400/jt400ntv.jar");
			if( jt400ntvFile.exists() ){
				//cp
				String command = "STRQSH CMD('cp /QIBM/ProdData/java400/jt400ntv.jar " + install_path
						+ "/toolkit/lib/ext/')"; //$NON-NLS-1$
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + command + "\n");
				if (!oss.runCLCommand(os, command, null)) {
					logAS400Message(oss, log_osr);
					throw new Exception("failed to copy jt400ntv.jar"); // $NON-NLS-1$
				}
			} else {
				writeLogToFile(log_osr, "\nINFO\tThe file /QIBM/ProdData/java400/jt400ntv.jar do not exist,"
						+ " skip the ITLM support!");
			}
		} catch (Exception e) {
			writeLogToFile(log_osr, "\n" + "ERROR\t" + "copy jt400ntv.jar" + ": "
					+ e.getMessage() + "\n");
			errExit(e, "copy jt400ntv.jar error.", 9);
		}
	}

	/**
	 * Final step of both the install-only and the configure paths: reports success, closes the
	 * log, disconnects all host services and exits with status 0, so nothing after a call to it
	 * runs.
	 */
	private void dcInstallOver() {
		System.out.println();
		System.out.println("--------------------------------------------------------------");
		System.out.println("ITCAMfWAS v6.1 iSeries DC installation successfully completed.");
		System.out.println("--------------------------------------------------------------");
		System.out.println();
		writeLogToFile(log_osr, "\nITCAMfWAS v6.1 iSeries DC installation successfully completed.\n");
		
		try {
			log_fos.close();
		} catch (Exception e) {
			System.err.println("Failed to close log file");
		}

		os.disconnectAllServices();
		System.exit(0);
	}
	
	/**
	 * Runs install_path/scripts/configDataCollector.jacl through wsadmin over SOAP and judges
	 * success by the completion text in the redirected output as well as by the command result;
	 * either failure exits with status 8.
	 */
	private void applyWASCfgwithJacl() {
		try {
			writeLogToFile(log_osr, "\nINFO\tApplying configurations to WebSphere...\n");
			
			boolean retCode = false;
			if (was_global_security.trim().equals("true")) {
				// the password is masked in the console output
				System.out.println("\nINFO\t STRQSH CMD(" + was_home + "/bin/wsadmin -conntype "
						+ "SOAP -host " + was_host + " -port " + was_port + " -user " + was_user + " -password "
						+ "********" + " -f " + install_path + "/scripts/configDataCollector.jacl>/tmp/ibm_am_installer_dc/configdc.txt')" );
				retCode = oss.runCLCommand(os, "STRQSH CMD('" + was_home + "/bin/wsadmin -conntype "
						+ "SOAP -host " + was_host + " -port " + was_port + " -user " + was_user + " -password "
						+ was_password + " -f " + install_path + "/scripts/configDataCollector.jacl>/tmp/ibm_am_installer_dc/configdc.txt')", null);
			} else {
				System.out.println("STRQSH CMD('" + was_home + "/bin/wsadmin -conntype " + "SOAP -host "
						+ was_host + " -port " + was_port + " -f " + install_path
						+ "/scripts/configDataCollector.jacl>/tmp/ibm_am_installer_dc/configdc.txt')" );
				retCode = oss.runCLCommand(os, "STRQSH CMD('" + was_home + "/bin/wsadmin -conntype "
						+ "SOAP -host " + was_host + " -port " + was_port + " -f " + install_path
						+ "/scripts/configDataCollector.jacl>/tmp/ibm_am_installer_dc/configdc.txt')", null);
			}
			if (!retCode) {
				throw new Exception("wsadmin jacl script error");
			}
			
			// The text is read back from the same file the command redirected into.
			String op = PanelWelcomeSilentImpl.readFromIFSTextFile(os, "/tmp/ibm_am_installer_dc/configdc.txt");
			writeLogToFile(log_osr,"DC apply config output:" + op+"\n" );
			if( -1 == op.indexOf("WebSphere configuration successfully completed.") ){
				throw new Exception("configuration is not applied");
			}
		} catch (Exception e) {
			writeLogToFile(log_osr, "\nERROR\t" + "configure WebSphere error: "
					+ e.getMessage() + "\n");
			
			errExit(e, "configure WebSphere error.", 8);
		}
	}

	/**
	 * Turns the three toolkit .so files into service programs in library QTIVTMTP: create the
	 * library if needed, delete old service programs and save files, create empty save files, copy
	 * each .so over its save file, then RSTOBJ from it. soName, savfName and srvpgmName are
	 * parallel arrays indexed together. Afterwards LIBSJITI is moved to QGPL/SJITI.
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
			// The IFS path /QSYS.LIB/QTIVTMTP.LIB stands for the library object, so exists() tells
			// whether the library is there.
			boolean libExist = new IFSFile(os, tmpLibPath).exists();
			if (!libExist) {
				cmd = "CRTLIB " + tmpLibName; //$NON-NLS-1$
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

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

				boolean bFileExist = new IFSFile(os, tmpLibPath + "/" + srvpgmName[i] + ".SRVPGM").exists();
				// Only existing objects are deleted; a successful delete continues the loop, and a
				// failed one logs the host messages and throws, which exits with status 7.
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
				// A save file is created only when none exists; a failure exits with status 7.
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
				// QShell cp writes the .so bytes into the save file object, which RSTOBJ then
				// reads as a save file.
				cmd = "STRQSH CMD('/usr/bin/cp " + install_path + "/toolkit/lib/os400/" + soName[i] + " /QSYS.LIB/"
						+ tmpLibName + ".LIB/" + savfName[i] + ".FILE" + "')";
				boolean ret = oss.runCLCommand(os, cmd, null);
				if (!ret) {
					logAS400Message(oss, log_osr);
					throw new Exception("failed to copy so to savf file " + tmpLibName + ".LIB/" + savfName[i]
							+ " library");
				}
				// The command is logged only after it succeeded; on failure the error line carries
				// it instead.
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
			} catch (Exception e) {
				writeLogToFile(log_osr, "\nERROR\t" + cmd + " error: " + e.getMessage() + "\n");
				errExit(e, cmd + " error: ", 7);
			}
		}

		// 5, resotre srvpg
		for (int i = 0; i < soName.length; ++i) {
			try {
				cmd = "RSTOBJ OBJ(" + srvpgmName[i].toUpperCase() + ") SAVLIB(" + tmpLibName + ")" + " DEV(*SAVF)"
						+ " SAVF(" + tmpLibName + "/" + savfName[i].toUpperCase() + ")" + " OBJTYPE(*SRVPGM)";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
				boolean ret = oss.runCLCommand(os, cmd, null);
				// A failed RSTOBJ only logs the host messages, and the loop goes on to the next
				// object.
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
		// QGPL/SJITI is deleted first so the move below can take its name; a failure here, as when
		// it does not exist yet, is only logged.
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

		// After this move QTIVTMTP no longer holds LIBSJITI.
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
		IFSFile libsjitiFile = new IFSFile(os, sLibsjiti);
		IFSFile libjitiFile = new IFSFile(os, sLibjiti);
		try {
			// This branch moves LIBJITI into the QGPL/SJITI name instead; it checks the uploaded
			// .so files on the host, not the restored objects.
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
			errExit(sex, "ServiceException" + cmd, 9);
		}

	}

	/**
	 * Same sequence as restoreToolkitLib2TMTP, but against QTIVCCGTS. It copies prebuilt .sf
	 * images instead of .so files and has no QGPL move. sfName, shortName and srvpgmName are
	 * parallel arrays: index i of each names the same object.
	 */
	private void restoreToolkitLib2CCGTS() {
		// The .sf names embed library and object names, but only the array position links each
		// file to its save file and service program.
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
			for (i = 0; i < sfName.length; ++i) {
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
			for (i = 0; i < sfName.length; ++i) {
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
		for (int i = 0; i < sfName.length; ++i) {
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
		for (int i = 0; i < sfName.length; ++i) {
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
		for (int i = 0; i < sfName.length; ++i) {
			try {
				// As in restoreToolkitLib2TMTP, a failed restore only logs host messages and the
				// loop continues.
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
	 * Restores LIBCCLOG, LIBCFFDC and LIBMSG23 into library QTIVLIBCCG through save files in QGPL,
	 * uploading each <name>.sf from the local working directory. A failed cleanup, save file
	 * creation, upload or copy exits with status 7, while a failed temp removal or restore only
	 * logs a warning.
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
				// The local .sf is uploaded a second time as .savf, and that copy is written into
				// the QGPL save file.
				cmd = "STRQSH CMD('/usr/bin/cp /tmp/" + soName[i] + ".savf /qsys.lib/qgpl.lib/" + soName[i].toUpperCase()
						+ ".FILE" + "')";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
				ret = oss.runCLCommand(os, cmd, null);
				if (!ret)
					throw new Exception("failed to copy savf file");
				// remove savf file in /tmp
				cmd = "STRQSH CMD('/usr/bin/rm  " + "/tmp/" + soName[i] + ".savf" + "')";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
				ret = oss.runCLCommand(os, cmd, null);
				if (!ret)
					writeLogToFile(log_osr, "WARNING\tFailed to clean up temp files\n");
				// then restore to QTIVLIBCCG
				cmd = "RSTOBJ OBJ(" + soName[i].toUpperCase() + ") SAVLIB(QTIVLIBCCG)"
						+ " DEV(*SAVF)" + " SAVF(QGPL/" + soName[i].toUpperCase() + ")" + " RSTLIB(QTIVLIBCCG)";
				writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmd + "\n");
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

    /**
	 * crtServicePGM
	 * create service program
	 */
	private void crtServicePGM() 
    {
        String cmdStr;
    	
        try {
        	
        	// Worked example: OS400_VERSION V6R1 with JDK_VERSION 16 reaches here as V5R3 with
        	// v6r1_flag set, so os400_ver becomes V5R4 and the save file is QGPL/AMV5R416; V6R1
        	// with JDK 15 stays V5R3 and gives QGPL/AMV5R315.
        	String              os400_ver = os400_version;

        	if(v5r4_flag == true && jdk_version.equalsIgnoreCase("16"))
        	{
        		os400_ver = "V5R4";
        	}
        	
        	if(v6r1_flag == true && jdk_version.equalsIgnoreCase("16"))
        	{
        		os400_ver = "V5R4";
        	}

        	    
            writeLogToFile(log_osr, "\nINFO\tCreating service program...\n");

            // Removes any earlier QGPL save file for this version pair so CRTSAVF starts from a
            // free name.
            cmdStr = "STRQSH CMD('/usr/bin/rm /QSYS.LIB/QGPL.LIB/AM"+os400_ver + jdk_version+".*')";
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, null))
            {
                logAS400Message(oss, log_osr);
                throw new Exception("failed to clean up directory");
            }

            cmdStr = "CRTSAVF FILE(QGPL/AM" + os400_ver + jdk_version+")";
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, null))
            {
                logAS400Message(oss, log_osr);
                throw new Exception("failed to create savf file");
            }

            // The source file uses the lower-case version, e.g. am_v5r3_sun_15.savf for V5R3 and
            // JDK 15.
            cmdStr = "STRQSH CMD('/usr/bin/cp " + 
                     install_path + "/toolkit/lib/os400/am_" + os400_ver.toLowerCase() + 
                     "_sun_" + jdk_version + ".savf " + "/qsys.lib/qgpl.lib/" + "AM" + os400_ver + jdk_version + ".FILE')";            
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os,  cmdStr, null))
            {
                logAS400Message(oss, log_osr);
                throw new Exception("failed to copy savf file");
            }

            // DLTSRVPGM SRVPGM(QGPL/AM)
            cmdStr = "DLTSRVPGM SRVPGM(QGPL/AM)";
            // From here on a failed command only logs host messages and the method continues, so a
            // delete of an object that is absent does not stop the install.
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, null))
            {
                logAS400Message(oss, log_osr);
            } 

            // RSTOBJ OBJ(AM) SAVLIB(QGPL) DEV(*SAVF) OBJTYPE(*SRVPGM) SAVF(QGPL/AM730ESJ) RSTLIB(QGPL)
            cmdStr = "RSTOBJ OBJ(AM) SAVLIB(QGPL) DEV(*SAVF) OBJTYPE(*SRVPGM) SAVF(QGPL/AM" + os400_ver + jdk_version +") RSTLIB(QGPL)";
            // The save file holds a service program named AM, which is restored into QGPL and then
            // renamed below.
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, null))
            {
                logAS400Message(oss, log_osr);
            }

            // UPDSRVPGM SRVPGM(QGPL/AM) MODULE(*NONE)
            cmdStr = "UPDSRVPGM SRVPGM(QGPL/AM) MODULE(*NONE)";
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, null))
            {
                logAS400Message(oss, log_osr);
            }
            
            // DLTSRVPGM SRVPGM(QGPL/AM_SUN_?6)
            cmdStr = "DLTSRVPGM SRVPGM(QGPL/AM_SUN_" + jdk_version + ")";
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, null))
            {
                logAS400Message(oss, log_osr);
            }
            
            // MOV OBJ('/QSYS.LIB/QGPL.LIB/AM.SRVPGM') TOOBJ('/QSYS.LIB/QGPL.LIB/AM_SUN_?6.SRVPGM')
            cmdStr = "MOV OBJ('/QSYS.LIB/QGPL.LIB/AM.SRVPGM') TOOBJ('/QSYS.LIB/QGPL.LIB/AM_SUN_" + jdk_version + ".SRVPGM')";
            // The final name AM_SUN_<jdk> matches the am_sun_<jdk> name used by probe.library.name
            // and by the non-PASE JVM arguments.
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, null))
            {
                logAS400Message(oss, log_osr);
            }
            
        }catch (Exception e) {
            writeLogToFile(log_osr, "\nERROR\tcreate service program error: "+e.getMessage()+"\n");
            errExit(e, "create service program error." , 3);
        }
    }	
	
    /**
     * backupWASConfig
     * Runs the WebSphere backupConfig tool into the installer's temp directory.
     */  
    private void backupWASConfig()
    {
        // Runs backupConfig into /tmp/ibm_am_installer_dc/<stamp>.zip before the configuration is
        // changed; a failed command exits with status 8.
        String cmdStr = "";
        String bkZipFile = "";
        
        try {

            writeLogToFile(log_osr, "\nINFO\tBackupConfig for WebSphere...");
            bkZipFile = str_random + ".zip";
            String was_pm = "";
            
            // WebSphere 5.1 also needs -instance with WS_INSTANCE_NAME.
            if(app_serverversion.equalsIgnoreCase("51"))
            {
                was_pm = " -instance ";  
                cmdStr = "STRQSH CMD('" + was_home + "/bin/backupConfig " + "/tmp/ibm_am_installer_dc/" + bkZipFile;
                cmdStr+=  was_pm + was_instance;
            }else
                cmdStr = "STRQSH CMD('" + was_home + "/bin/backupConfig " + "/tmp/ibm_am_installer_dc/" + bkZipFile;
            
            String logCmdStr;
            if(was_global_security.trim().equals("true"))
            {
                // The tool's output goes to backupConfig_<stamp>.txt in the same temp directory.
                cmdStr+= " -user "+was_user + " -password " + was_password + " -nostop "+ 
                		 " > /tmp/ibm_am_installer_dc/backupConfig_"+str_random+".txt')";
                // keep the password out of the log
                logCmdStr = cmdStr.replace(" -password " + was_password + " -nostop ", " -password ******** -nostop ");
            }
            else
            {
                cmdStr+= " -nostop " +
                		 " > /tmp/ibm_am_installer_dc/backupConfig_"+str_random+".txt')";
                logCmdStr = cmdStr;
            }
                              
            writeLogToFile(log_osr, "\nINFO\toss.runCLCommand : " + logCmdStr);
            if(!oss.runCLCommand(os, cmdStr, null))
            {
                logAS400Message(oss, log_osr);
                throw new Exception("was backupConfig error");
            }
        }catch (Exception e) {
            writeLogToFile(log_osr, "\nERROR\tBackup WebSphere configure error: "+e.getMessage()+"\n");
            errExit(e, "configure WebSphere error." , 8);
        }
    }

    /**
     * chgDirPermission
     * Opens up permissions on the install directory and the Tivoli common directory.
     */
    private void chgDirPermission()
    {
        // Grants mode 777 recursively on install_path, exiting with status 11 if that command
        // fails, then adds read and write for group and others on the common log directory, where
        // a failure only prints and logs a warning.
        String cmdStr = "";

        try {
        	writeLogToFile(log_osr, "\nINFO\tChanging directory permissions...\n");
            cmdStr = "STRQSH CMD('/usr/bin/chmod -R 777 "+install_path+"')"; 
            if(!oss.runCLCommand(os, cmdStr, null))
                throw new Exception("failed to change permissions.");
            
            //for logging
            cmdStr = "STRQSH CMD('/usr/bin/chmod og+rw /qibm/userdata/tivoli/common')"; 
            if(!oss.runCLCommand(os, cmdStr, null))
            {
            	logAS400Message(oss, log_osr);
					System.out.println("WARNING" + "\tfailed to change " + "/qibm/userdata/tivoli/common" + " directory permission, please check whether the user has permission to do that and add writing permission for other users using user qsecofr or file owner manually.");
					writeLogToFile(log_osr, "WARNING" + "\tfailed to change " + "/qibm/userdata/tivoli/common" + " directory permission, please check whether the user has permission to do that and add writing permission for other users using user qsecofr or file owner manually.\n");
            }
        }catch(Exception e) {
            writeLogToFile(log_osr, "\nERROR\tChanging directory permissions..."+e.getMessage()+"\n");
            errExit(e, "Changing directory permissions...", 11);
        }

    }
    
    /**
     * updateConfigFile
     * Fills the placeholders in the given file, or in every file below the given directory.
     * @param path String
     */
    private void updateConfigFile(String path)
    {
        // Rewrites a local file in place, or recurses into each entry of a directory. Placeholders
        // match as two punctuation characters, the name, then one more, so both ${AM_HOME} and
        // @{AM_HOME} match; with install_path /home/dc, am.home=@{AM_HOME} becomes
        // am.home=/home/dc/itcamdc. Values pass through String.replaceAll, where $ and backslash
        // in the replacement are special, which is why ms_home's backslashes are doubled.
        writeLogToFile(log_osr, "\nINFO\tCopying files : "+path);      
         
    	try {
            File folder;
            int  index;
            
            folder = new File(path);
            if(folder.isDirectory())
            {
                File[] files      = folder.listFiles();
                for(index=0; index<files.length; index++)
                    updateConfigFile(files[index].getPath());
            } 
            else if(folder.isFile())
            { 
                String fileName = folder.getAbsolutePath();
                writeLogToFile(log_osr, "\nINFO\tupdateConfigFile files : "+fileName);

                    
                    //update the config file
                    String fileText = readFromFile(fileName);


                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]KERNEL_HOST01[\\p{Punct}]", kernel_host01);
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_CODEBASE01[\\p{Punct}]", kernel_codebase01);
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_RFS01[\\p{Punct}]", kernel_rfs01 );
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]KERNEL_HOST02[\\p{Punct}]", kernel_host02);
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_CODEBASE02[\\p{Punct}]", kernel_codebase02);
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_RFS02[\\p{Punct}]", kernel_rfs02 );
                    
                    // Runs before the general WS_HOST replacement, so this key gets dmgr_rmi_host
                    // while the remaining WS_HOST placeholders get was_host.
                    fileText = fileText.replaceAll("deploymentmgr\\.rmi\\.host=[\\p{Punct}][\\p{Punct}]WS_HOST[\\p{Punct}]", "deploymentmgr.rmi.host="+dmgr_rmi_host);
                    // dmgr_rmi_port is empty when DMGR_RMI was not given, so these placeholders
                    // then vanish.
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]env.WS_RMI_PORT[\\p{Punct}]", dmgr_rmi_port );
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]WS_RMI_PORT[\\p{Punct}]", dmgr_rmi_port );
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]WS_HOST[\\p{Punct}]", was_host);

                    // AM_HOME and DCHOME point at the itcamdc subdirectory, while ITCAM61HOME and
                    // DC_HOME below point at install_path itself.
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]AM_HOME[\\p{Punct}]", install_path+"/itcamdc");
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]KERNEL_HOST01[\\p{Punct}]", kernel_host01);
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_CODEBASE01[\\p{Punct}]", kernel_codebase01);
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_RFS01[\\p{Punct}]", kernel_rfs01 );
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]KERNEL_HOST02[\\p{Punct}]", kernel_host02);
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_CODEBASE02[\\p{Punct}]", kernel_codebase02);
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_RFS02[\\p{Punct}]", kernel_rfs02 );
                    
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]DCHOME[\\p{Punct}]",install_path+"/itcamdc");
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]TIVOLI_COMMON_DIR[\\p{Punct}]","/QIBM/UserData/tivoli/common");
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]LOG_COMMON_DIR[\\p{Punct}]","/QIBM/UserData/tivoli/common");
                                         
                   	fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]ITCAM_ENABLED[\\p{Punct}]","Yes");
                    // The bracket is a character class, so am, am_sun_15 and similar all match;
                    // with JDK_VERSION 16 the line becomes probe.library.name=am_sun_16.
                    fileText= fileText.replaceAll("probe.library.name=am[_sun_\\d\\d]*","probe.library.name=am_sun_"+jdk_version);
                    fileText= fileText.replaceAll("internal.memory.limit=30","internal.memory.limit=60");
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]ITCAM61HOME[\\p{Punct}]",install_path);
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]DC_HOME[\\p{Punct}]",install_path);
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]FILESEP[\\p{Punct}]","/");
                    //PROBE_RMI_PORT
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PROBE_RMI_PORT[\\p{Punct}]",probe_rmi_port);
                    //PROBE_CONTROLLER_RMI_PORT
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PROBE_CONTROLLER_RMI_PORT[\\p{Punct}]",probe_controller_rmi_port);
                    //#AM_SOCKET_BINDIP
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]AM_SOCKET_BINDIP[\\p{Punct}]",am_socket_bindip);
                    //#AM_SOCKET_EXPORTIP
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]AM_SOCKET_EXPORTIP[\\p{Punct}]",am_socket_exportip);
                    //#JMX CONFIG FILE OVERRIDE
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]JMX_CONFIG_FILE[\\p{Punct}]",install_path+"/runtime/"+wasPrex+"/"+"jmxconfig_" + platform_version.toLowerCase()+".xml");										
                    
                    // Point mbeanconfig_*.xml references at the current platform version
                    fileText= fileText.replaceAll("mbeanconfig_was[\\d\\d]*[\\.wps\\d\\d]*\\.xml","mbeanconfig_" + platform_version.toLowerCase()+".xml");
                    
                    // platform_version comes from dcRuntimeSubstitute, e.g. was61 or was61.wps61;
                    // with was61 the mbeanconfig rewrite above turns mbeanconfig_was60.xml into
                    // mbeanconfig_was61.xml.
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]APPSERVER_PLATFORM[\\p{Punct}]",platform_version.toLowerCase());
                    // The server id is lower-cased here, unlike in wasPrex.
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]APP_SERVER_NAME[\\p{Punct}]",was_appserverid.toLowerCase());

                    //RUNTIME_DIR
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]RUNTIME_DIR[\\p{Punct}]",install_path+"/runtime/"+wasPrex);
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]TOOLKIT_LIB_PATH[\\p{Punct}]",install_path+"/toolkit/lib/os400");
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]DC_OPER_MODE[\\p{Punct}]", "ms");
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]DMGR_RMI[\\p{Punct}]", dmgr_rmi);
                    // Each backslash is doubled because replaceAll treats a single backslash in
                    // the replacement as an escape; C:\ms becomes C:\\ms in the replacement and
                    // C:\ms in the file.
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]MS_AM_HOME[\\p{Punct}]", ms_home.replaceAll("\\\\","\\\\\\\\"));
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]STDOUT[\\p{Punct}]", "");
                    
                    // For jmxconfig files, add an <appserver> entry with username and password before </collector>
                    if(folder.getName().indexOf("jmxconfig") >= 0)
                    {
                        writeLogToFile(log_osr, "\nINFO\tRemove the comments for file "+fileName);
                        // This insertion runs before the credential block below, so the new
                        // @{WAS_USERNAME} and @{WAS_PASSWORD} placeholders are filled in the same
                        // pass; every </collector> in the file gets an entry.
                        Pattern originalp1   = Pattern.compile("</collector>");
                        Matcher originalm1   = originalp1.matcher(fileText);
                        fileText = originalm1.replaceAll("<appserver>"
                                                 	    +"<username>@{WAS_USERNAME}</username>"
                                                 	    +"<password>@{WAS_PASSWORD}</password></appserver>"
                                                 	    +"</collector>");                        
                    }
                    //fill in the credentials only when global security is enabled
                    if(was_global_security.trim().equals("true"))
                    {
						//use encrypted password
                        fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]WAS_USERNAME[\\p{Punct}]", was_user);
                        // Files receive the encrypted password; the escaped clear-text one is kept
                        // for wsadmin command lines.
                        fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]WAS_PASSWORD[\\p{Punct}]", was_password_encrypted);
                        fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]APPSERVER_UID[\\p{Punct}]", was_user);
                        fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]APPSERVER_PWD[\\p{Punct}]", was_password_encrypted);
                    } else {
						//no authentication
                        fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]WAS_USERNAME[\\p{Punct}]", "");
                        fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]WAS_PASSWORD[\\p{Punct}]", "");        		
                        fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]APPSERVER_UID[\\p{Punct}]", "");
                        fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]APPSERVER_PWD[\\p{Punct}]", "");        		
                    }
                  
                    // The default Windows log directory in this file is rewritten to the host's
                    // common directory.
                    if(folder.getName().equalsIgnoreCase("cyn-cclog.properties"))
                    {
                    	Pattern originalp1   = Pattern.compile("C:/Program Files/ibm/tivoli/common");
                        Matcher originalm1   = originalp1.matcher(fileText);
                        fileText = originalm1.replaceAll("/QIBM/UserData/tivoli/common");
                    }
                    
                    //Replace settings for the generic JVM arguments
                    if(needApplyGenericJVMArgusCut())
                    {
	                    // Only for wps 5.1: PLATFORM_VERSION becomes was<version>.wps51, e.g.
	                    // was60.wps51 for APPSERVER_VERSION 60.
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]DMGR_RMI[\\p{Punct}]", dmgr_rmi);
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PLATFORM_VERSION[\\p{Punct}]", "was"+app_serverversion+".wps"+wps_version );
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]MS_AM_HOME[\\p{Punct}]", ms_home.replaceAll("\\\\","\\\\\\\\"));
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]RT_WAS_NODE_NAME[\\p{Punct}]",   was_nodeid);
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]RT_WAS_SERVER_NAME[\\p{Punct}]", was_appserverid);
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PROFILE[\\p{Punct}]", was_profilename);

	                    // First character of APPSERVER_VERSION, e.g. 6 for 61.
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]WAS_BASE_SHORT_VERSION[\\p{Punct}]", app_serverversion.substring(0, 1));
                    }
                    
                    // The file is overwritten in place; fileLaydown keeps a .bk copy and restores
                    // it after the upload, whereas the runtime files prepared by
                    // dcRuntimeSubstitute stay rewritten.
                    if(!writeToFile(fileName, fileText))
                        throw new Exception("Can't write "+path);
                    else
                        writeLogToFile(log_osr, "\nINFO\tProperties file " + fileName + " is configured.");
                }
            }catch(Exception e) {
                // Any failure, including one in a nested directory, exits with status 4.
                writeLogToFile(log_osr, "\nERROR\tWriting configuration file error: "+e.getMessage()+"\n");
                errExit(e, "Writing configuration file error.", 4);
        }
    } 

  /**
   * Generate configuration files according to specified parameters
   */
  private void generateConfigFile() {    
    // configure files
    try {
      // configure datacollector.properties file
      String datacollectorContent = readFromFile(dc_home + fs+ "itcamdc"+fs+"etc"+fs+"datacollector.properties");
      // Fills the datacollector.properties template from the relative dc_home tree and writes the
      // result to tempPath, leaving the template unchanged; env.-prefixed placeholders are
      // replaced before the bare ones.
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.KERNEL_HOST01[\\p{Punct}]", kernel_host01);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.PORT_KERNEL_CODEBASE01[\\p{Punct}]", kernel_codebase01);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.PORT_KERNEL_RFS01[\\p{Punct}]", kernel_rfs01);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.KERNEL_HOST02[\\p{Punct}]", kernel_host02);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.PORT_KERNEL_CODEBASE02[\\p{Punct}]", kernel_codebase02);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.PORT_KERNEL_RFS02[\\p{Punct}]", kernel_rfs02);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.WS_HOST[\\p{Punct}]", was_host);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.WS_RMI_PORT[\\p{Punct}]", was_port);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.AM_HOME[\\p{Punct}]", install_path);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]KERNEL_HOST01[\\p{Punct}]", kernel_host01);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_CODEBASE01[\\p{Punct}]", kernel_codebase01);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_RFS01[\\p{Punct}]", kernel_rfs01);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]KERNEL_HOST02[\\p{Punct}]", kernel_host02);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_CODEBASE02[\\p{Punct}]", kernel_codebase02);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_RFS02[\\p{Punct}]", kernel_rfs02);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]WS_HOST[\\p{Punct}]", was_host);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]WS_RMI_PORT[\\p{Punct}]", was_port);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]AM_HOME[\\p{Punct}]", install_path);
      // With savf_version 7 this gives probe.library.name=am7; the plain replaceAll also applies
      // to any longer value that starts with am.
      datacollectorContent = datacollectorContent.replaceAll("probe.library.name=am","probe.library.name=am"+savf_version);
      datacollectorContent = datacollectorContent.replaceAll("internal.memory.limit=30","internal.memory.limit=60");
      
      // A failed write throws, which ends the method with status 2.
      if(!writeToFile(tempPath + fs + "datacollector.properties" , datacollectorContent)){
        throw new Exception("Can't write "+tempPath + fs + "datacollector.properties.");
      }
      else{
        writeLogToFile(log_osr, "\nINFO\tProperties file "+tempPath+fs+"datacollector.properties is configured.\n");
      }
      
      // configure log.properties file
      String logpropertiesContent = readFromFile(dc_home +fs+"itcamdc" + fs + "etc" + fs + "log.properties");
      logpropertiesContent = logpropertiesContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.AM_HOME[\\p{Punct}]", install_path);
      logpropertiesContent = logpropertiesContent.replaceAll("[\\p{Punct}][\\p{Punct}]AM_HOME[\\p{Punct}]", install_path);
      if(!writeToFile(tempPath + fs + "log.properties", logpropertiesContent)){
        throw new Exception("Can't write "+tempPath + fs + "log.properties.");
      }
      else{
        writeLogToFile(log_osr, "\nINFO\tProperties file "+tempPath+fs+"log.properties is configured.\n");
      }
      
      // configure datacollector.policy file
      String datacollectorpolicyContent = readFromFile(dc_home + fs + "itcamdc" +fs+ "etc" + fs + "datacollector.policy");
      datacollectorpolicyContent = datacollectorpolicyContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.KERNEL_HOST01[\\p{Punct}]", kernel_host01);
      datacollectorpolicyContent = datacollectorpolicyContent.replaceAll("[\\p{Punct}][\\p{Punct}]KERNEL_HOST01[\\p{Punct}]", kernel_host01);
      if(!writeToFile(tempPath + fs + "datacollector.policy",datacollectorpolicyContent)){
        throw new Exception("Can't write "+tempPath + fs + "datacollector.policy.");
      }
      else{
        writeLogToFile(log_osr, "\nINFO\tProperties file "+tempPath+fs+"datacollector.policy is configured.\n");
      }
      
      // configure cyn_collector.sh file
      String collector_shContent = readFromFile(dc_home + fs + "itcamdc" +fs+ "bin" + fs + "cyn_collector.sh");
      collector_shContent = collector_shContent.replaceAll("[\\p{Punct}][\\p{Punct}]AM_HOME[\\p{Punct}]", install_path);
      collector_shContent = collector_shContent.replaceAll("[\\p{Punct}][\\p{Punct}]TIVOLI_COMMON_DIR[\\p{Punct}]", "/QIBM/UserData/tivoli/common");
      
      if(!writeToFile(tempPath + fs + "cyn_collector.sh", collector_shContent)){
        throw new Exception("Can't write "+tempPath + fs + "cyn_collector.sh.");
      }
      else{
        writeLogToFile(log_osr, "\nINFO\tProperties file "+tempPath+fs+"cyn_collector.sh is configured.\n");
      }
      
      // generate configDataCollector.jacl from the configDataCollector400.jacl template
      String jaclContent = null;
      // The jacl template is read from the working directory by its bare name.
      jaclContent = readFromFile("configDataCollector400.jacl");
      jaclContent = jaclContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.APP_SERVER_NAME[\\p{Punct}]", was_servernames);
      jaclContent = jaclContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.AM_HOME[\\p{Punct}]", install_path);
      jaclContent = jaclContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.MS_HOME[\\p{Punct}]", ms_home);
      // PROFILER_NAME is am plus savf_version, e.g. am6.
      jaclContent = jaclContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.PROFILER_NAME[\\p{Punct}]", "am"+savf_version);
      jaclContent = jaclContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.APP_PLATFORM[\\p{Punct}]", app_platform);
      jaclContent = jaclContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.WAS_HOME[\\p{Punct}]", was_home);
      
      if(dmgr_rmi != null){
        jaclContent = jaclContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.DMGR_RMI[\\p{Punct}]", dmgr_rmi);
      }
      
      if(!writeToFile(tempPath + fs +"configDataCollector.jacl", jaclContent)){
        throw new Exception("Can't write "+tempPath + fs + "configDataCollector.jacl.");
      }
      else{
        writeLogToFile(log_osr, "\nINFO\tProperties file "+tempPath+fs+"configDataCollector.jacl is configured.\n");
      } 
    }
    catch(Exception e){
      writeLogToFile(log_osr, "\nERROR\tWriting configuration file error: " + e.getMessage() + "\n"); 
      errExit(e, "Writing configuration file error.", 2);
    }
  }
  
  /**
   * Generate WebSphere information from target system
   */
  private void generateWASInfo() {
    // Clears or creates the remote temp directory, reads the WebSphere version and edition from a
    // .product file, and maps them to app_platform, savf_version and profiler_name; any failure
    // exits with status 3.
    writeLogToFile(log_osr, "\nINFO\tChecking prerequisities on OS/400...\n");
    try{
      IFSFile tempdir = new IFSFile(os, "/tmp/ibm_am_installer_dc");
      if(tempdir.exists()){
        System.out.println("\nWARNING\t/tmp/ibm_am_installer_dc already exists, it will be overwritten.");
        writeLogToFile(log_osr, "WARNING\t/tmp/ibm_am_installer_dc on OS400 already exists, it will be overwritten.\n");
        // If the delete fails, the existing directory is kept and reused, and the mkdir below is
        // skipped.
        if(true == tempdir.delete()){
          System.out.println("\nWARNING\t/tmp/ibm_am_installer_dc already exists, it will be deleted.");
          writeLogToFile(log_osr, "WARNING\t/tmp/ibm_am_installer_dc on OS400 already exists, it will be deleted.\n");
        }
      }
      if(false == tempdir.exists() && true == tempdir.mkdir() ){
        System.out.println("WARNING\t/tmp/ibm_am_installer_dc do not exists, it will be created.");
        writeLogToFile(log_osr, "WARNING\t/tmp/ibm_am_installer_dc on OS400 do not exists, it will be created.\n");
      }
      
      /*********** Get WAS version *************/
      writeLogToFile(log_osr, "\nINFO\tRetreiving WebSphere version...\n");
      // Get WebSphere version from target system
      String version_text;
      // Search order: WAS.product under WAS_BASEDIR, then BASE.product and WAS.product under
      // WAS_HOME.
      String version_path = was_basedir+"/properties/version" + "/WAS.product";
      IFSFile version_file = new IFSFile(os,version_path);
      if (!version_file.exists()){ // no WAS.product under the base directory
        version_path = was_home+"/properties/version" + "/BASE.product";
        version_file = new IFSFile(os,version_path);
        if (!version_file.exists()){ // no BASE.product under the WebSphere home
          version_path =  was_home+"/properties/version"+"/WAS.product";
          version_file = new IFSFile(os,version_path);
          if (!version_file.exists()){
            writeLogToFile(log_osr, "\nERROR\tFailed to get WebSphere version information. No version file detected.");
            writeLogToFile(log_osr, "\nINFO\tPlease check if version file(WAS.product or BASE.product) exists under "+was_basedir+"/properties/version or "+
                                    was_home+"/properties/version");
            throw new Exception("get WebSphere version failed");
          }
        }
      }
      writeLogToFile(log_osr, "\nINFO\tGet WebSphere version information from " + version_file);
      version_text  = readFromIFSTextFile(os,version_path);
     
      was_version = "";
      was_id = "";
      // Get the WebSphere version and version id from version file match version noticed and version id as following example:
      // <version>7.0.0.15</version>
      // <id>ND</id>
      if(version_text.length() <= 0){
        writeLogToFile(log_osr, "\nERROR\tversioninfo is null!\n");
        throw new Exception("can't read WebSphere version and ID");
      }
      else{
        // Reluctant match with DOTALL, so the first <id>...</id> pair is taken even when it spans
        // lines.
        String regex = "<id>\\s*(.*?)\\s*</id>";
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher match = pattern.matcher(version_text);
        if(match.find()){
          String tmp = match.group();
          // The text between the tags is trimmed, so "<id> ND </id>" yields "ND".
          was_id = tmp.substring(tmp.indexOf("<id>")+4, tmp.indexOf("</id>")).trim();
        }
        String regex1 = "<version>\\s*(.*?)\\s*</version>";
        Pattern pattern1=Pattern.compile(regex1,Pattern.DOTALL);
        Matcher match1=pattern1.matcher(version_text);
        if(match1.find()){
          String tmp1 = match1.group();
          was_version = tmp1.substring(tmp1.indexOf("<version>")+9, tmp1.indexOf("</version>")).trim();
        }
      
        // Both values need at least two characters, so an id like ND passes while an empty or
        // one-character match fails.
        if(was_version.length() < 2 || was_id.length() < 2){
          throw new Exception("WebSphere version and ID not match!");
        }
        else{
          writeLogToFile(log_osr, "\nINFO\tWAS Version is: " + was_version+" "+was_id+"\n");
        }
      }
      
      // check WAS version: only BASE or ND editions from 5.1 up to (not including) 8 are supported,
      // each range selects its app_platform and savf_version
      if(was_id.compareTo("BASE") == 0 || was_id.compareTo("ND") == 0)
      {
        if(was_version.compareTo("5.1.0") >= 0 && was_version.compareTo("6") < 0){
          writeLogToFile(log_osr, "\nINFO\tConfiguration for WebSphere 5.1.1.3 will be applied\n");
          app_platform = "was51";
          savf_version = "5";
        }
        else if(was_version.compareTo("6.0.0.0") >= 0 && was_version.compareTo("6.1") < 0){
          writeLogToFile(log_osr, "\nINFO\tConfiguration for WebSphere 6.0 will be applied\n");
          app_platform = "was6";
          savf_version = "6";
        }
        else if(was_version.compareTo("6.1") >= 0 && was_version.compareTo("7") < 0){
          writeLogToFile(log_osr, "\nINFO\tConfiguration for WebSphere 6.1 will be applied\n");
          app_platform = "was61";
          savf_version = "6";
        }
        else if(was_version.compareTo("7.0.0.0") >= 0 && was_version.compareTo("8") < 0){
          writeLogToFile(log_osr, "\nINFO\tConfiguration for WebSphere 7 will be applied\n");
          app_platform = "was7";
          savf_version = "7";
        }
        else{
          throw new Exception("unsupported version is detected");
        }
      }
      else{
        throw new Exception("invalid ID is detected");
      }
      // choose the profiler name by target OS400 version
      if (os400_version.toUpperCase().equals("V6R1")){
        profiler_name = "am"+savf_version+"_v5r3";
      }
      if (os400_version.toUpperCase().equals("V5R4")){
        profiler_name = "am"+savf_version+"_v5r3";
      }
      if (os400_version.toUpperCase().equals("V5R3")){
        profiler_name = "am"+savf_version+"_v5r3";
      }
      if (os400_version.toUpperCase().equals("V5R2")) {
        profiler_name = "am"+savf_version+"_v5r2";
      }
    }
    catch(Exception e){
      writeLogToFile(log_osr, "\nERROR\tparameters incorrect: " + e.getMessage() + "\n");  
      errExit(e, "parameters incorrect.", 3);
    }
  }

    private void loadProperty(){
    	
		// Reads dcInputs.txt, then checks each setting in turn; a missing or malformed one throws
		// an Exception whose message names the key, and the catch exits with status 3, e.g. a
		// blank WS_HOST prints property not set:[WS_HOST].
		prop=new Properties();
		
		System.out.print("\nINFO\tReading "+respFile+" for installation parameters...");
		try{
			// An unreadable file exits with status 2 before any value is checked.
			FileInputStream fin=new FileInputStream(new File(respFile));    	
			prop.load(fin);
			fin.close();
			writeLogToFile(log_osr,"\nINFO\tSuccessed to read "+respFile+" for installation parameters.\n");
		}catch(Exception e){
			writeLogToFile(log_osr,"\nERROR\tFailed to read "+respFile+" for installation parametersfor for: "+e.getMessage()+"\n");
			errExit(e,"failed",2);
		}
		writeLogToFile(log_osr,"\nINFO\tVerifying properties...");		

		try{
			// Keys are read first and validated afterwards, so the list logged below shows
			// untrimmed values for the settings not yet checked.
			install_path = prop.getProperty("AM_HOME");
			kernel_host01 = prop.getProperty("KERNEL_HOST01");
			kernel_codebase01 = prop.getProperty("PORT_KERNEL_CODEBASE01");
			kernel_rfs01 = prop.getProperty("PORT_KERNEL_RFS01");
			
			was_host = prop.getProperty("WS_HOST");
			was_port = prop.getProperty("WS_PORT");
			was_home = prop.getProperty("WAS_HOME");
			was_basedir = prop.getProperty("WAS_BASEDIR");
			was_global_security = prop.getProperty("GLOBAL_SECURITY");
			
			was_user = prop.getProperty("WS_USER");
			was_password = prop.getProperty("WS_PASSWORD");
			was_servernames = prop.getProperty("APP_SERVER_NAMES");
			was_type = prop.getProperty("WAS_TYPE");
			// WS_PROFILE_NAME, WS_INSTANCE_NAME, APPSERVER_TYPE, WPS_VERSION and DMGR_RMI have
			// defaults; the other keys are null when absent.
			was_profilename = prop.getProperty("WS_PROFILE_NAME","");
			was_nodename = prop.getProperty("WS_NODE_NAME");
			was_appservername = prop.getProperty("APP_SERVER_NAMES");
			was_nodeid = prop.getProperty("WS_NODE_ID");
			was_instance = prop.getProperty("WS_INSTANCE_NAME","");
			was_appserverid = prop.getProperty("APP_SERVER_ID");
			app_serverversion = prop.getProperty("APPSERVER_VERSION"); //ex. 60,61,...,7X
			app_servertype = prop.getProperty("APPSERVER_TYPE","BASE");
			wps_version = prop.getProperty("WPS_VERSION","");
			dmgr_rmi = prop.getProperty("DMGR_RMI",""); // ex. <host_name>:<rmi_port>
			
			os400_version = prop.getProperty("OS400_VERSION");
			
			jdk_version = prop.getProperty("JDK_VERSION");
			
			chooseConfigDC = prop.getProperty("CONFIGURE");   
			
			// FireWall support
			firewall_enable = prop.getProperty("FIREWALL_ENABLE");
			probe_rmi_port = prop.getProperty("PROBE_RMI_PORT");
			probe_controller_rmi_port = prop.getProperty("PROBE_CONTROLLER_RMI_PORT");
			am_socket_bindip = prop.getProperty("AM_SOCKET_BINDIP");
			am_socket_exportip = prop.getProperty("AM_SOCKET_EXPORTIP");
			
			if(install_path == null){
				throw new Exception("AM_HOME");
			}
			install_path = install_path.trim();
			if(install_path.length()==0){
				throw new Exception("AM_HOME");
			}
			
		   if(chooseConfigDC!=null && chooseConfigDC.equalsIgnoreCase("false")){
		      writeLogToFile(log_osr,"\nINFO\tCONFIGURE=false, installer will not apply the Data Collector Configuration!");   
			  isConfigDC =false;           
		   }else{
			  isConfigDC=true;
		   }		    
			
			// MS_AM_HOME is taken from the raw line because Properties.load drops single
			// backslashes, so C:\IBM\ms would load as C:IBMms. The first line containing
			// MS_AM_HOME= wins.
			BufferedReader in = new BufferedReader(new FileReader(respFile));
			if (in == null) throw new IOException("Can't open " + respFile);
			String line;
			int idx=-1;
			while(((line = in.readLine()))!=null){
				idx = line.indexOf("MS_AM_HOME=");
				if(idx>=0){
					ms_home = line.substring(idx+"MS_AM_HOME=".length());
					break;
				}
			}
			in.close();

			writeLogToFile(log_osr,"\nLists of installation parameters:\n");
				// The password is shown as asterisks, or as null when unset.
				writeLogToFile(log_osr,
						"AM_HOME="+install_path+"\n"+
						"KERNEL_HOST01="+kernel_host01+"\n"+
						"PORT_KERNEL_CODEBASE01="+kernel_codebase01+"\n"+
						"PORT_KERNEL_RFS01="+kernel_rfs01+"\n"+
						"WS_HOST="+was_host+"\n"+
						"WS_PORT="+was_port+"\n"+
						"WS_HOME="+was_home+"\n"+
						"GLOBAL_SECURITY="+was_global_security+"\n"+
						"WS_USER="+was_user+"\n"+
						"WS_PASSWORD="+(was_password==null?null:"********")+"\n"+
						"APP_SERVER_NAMES="+was_servernames+"\n"+
						"MS_AM_HOME="+ms_home+"\n"+
						"DMGR_RMI="+dmgr_rmi+"\n"+
						"OS400_VERSION="+os400_version+"\n\n"+
						"JDK_VERSION="+jdk_version+"\n\n");

			//os400
			if(os400_version==null){
				throw new Exception("OS400_VERSION");
			}
			os400_version = os400_version.trim();
			// Accepted in any case; V5R2 and V5R3 keep the case given.
			if(os400_version.equalsIgnoreCase("V5R2")||
					os400_version.equalsIgnoreCase("V5R3")||
					os400_version.equalsIgnoreCase("V5R4")||
					os400_version.equalsIgnoreCase("V6R1")){
				//do noting
			}else{
				throw new Exception("OS400_VERSION=[V5R2|V5R3|V5R4|V6R1]");
			}
			
			//return os400_version_folder to V5R3 for V5R4 and V6R1
			if (os400_version.trim().equalsIgnoreCase("V5R4")){
				os400_version = "V5R3";
				v5r4_flag = true;
			}
			if (os400_version.trim().equalsIgnoreCase("V6R1")){
				os400_version = "V5R3";
				v6r1_flag = true;
			}
			
			if(kernel_host01==null){
				throw new Exception("KERNEL_HOST01");
			}
			kernel_host01 = kernel_host01.trim();
			if(kernel_host01.length()==0){
				throw new Exception("KERNEL_HOST01");
			}

			kernel_host02 = kernel_host01;
			if(kernel_host02==null){
				throw new Exception("KERNEL_HOST02");
			}
			kernel_host02 = kernel_host02.trim();
			if(kernel_host02.length()==0){
				throw new Exception("KERNEL_HOST02");
			}

			if(kernel_codebase01==null){
				throw new Exception("PORT_KERNEL_CODEBASE01");
			}
			kernel_codebase01 = kernel_codebase01.trim();
			if(kernel_codebase01.length()==0){
				throw new Exception("PORT_KERNEL_CODEBASE01");
			}

			kernel_codebase02 = kernel_codebase01;
			if(kernel_codebase02==null){
				throw new Exception("PORT_KERNEL_CODEBASE02");
			}
			kernel_codebase02 = kernel_codebase02.trim();
			if(kernel_codebase02.length()==0){
				throw new Exception("PORT_KERNEL_CODEBASE02");
			}

			if(kernel_rfs01==null){
				throw new Exception("PORT_KERNEL_RFS01");
			}
			kernel_rfs01 = kernel_rfs01.trim();
			if(kernel_rfs01.length()==0){
				throw new Exception("PORT_KERNEL_RFS01");
			}

			kernel_rfs02 = kernel_rfs01;
			if(kernel_rfs02==null){
				throw new Exception("PORT_KERNEL_RFS02");
			}
			kernel_rfs02 = kernel_rfs02.trim();
			if(kernel_rfs02.length()==0){
				throw new Exception("PORT_KERNEL_RFS02");
			}

			if(was_host==null){
				throw new Exception("WS_HOST");
			}
			was_host = was_host.trim();
			if(was_host.length()==0){
				throw new Exception("WS_HOST");
			}

			if(was_port==null){
				throw new Exception("WS_PORT");
			}
			was_port = was_port.trim();
			if(was_port.length()==0){
				throw new Exception("WS_PORT");
			}
			if(was_home==null){
				throw new Exception("WAS_HOME");
			}

			was_home = was_home.trim();
			if(was_home.length()==0){
				throw new Exception("WAS_HOME");
			}

			if(was_servernames==null){
				throw new Exception("APP_SERVER_NAMES");
			}
			was_servernames = was_servernames.trim();
			if(was_servernames.length()==0){
				throw new Exception("APP_SERVER_NAMES");
			}

			if(was_appserverid==null){
				throw new Exception("APP_SERVER_ID");
			}
			was_appserverid = was_appserverid.trim();
			if(was_appserverid.length()==0){
				throw new Exception("APP_SERVER_ID");
			}

			if(was_type==null){
				throw new Exception("WAS_TYPE");
			}
			was_type = was_type.trim();
			if(was_type.length()==0){
				throw new Exception("WAS_TYPE");
			}
			// WAS_TYPE must be was or wps, ignoring case; wps also requires a non-blank
			// WPS_VERSION.
			if(was_type.equalsIgnoreCase("was")||was_type.equalsIgnoreCase("wps")){
				if(!was_type.equalsIgnoreCase("wps")){
					//do nothing
				}else{
					if(wps_version==null){
						throw new Exception("WPS_VERSION");
					}
					wps_version = wps_version.trim();
					if(wps_version.length()==0){
						throw new Exception("WPS_VERSION");
					}				
				}
			}else{
				throw new Exception("WAS_TYPE=[was|wps]");
			}

			if(was_nodename==null){
				throw new Exception("WAS_NODE_NAME");
			}
			was_nodename = was_nodename.trim();
			if(was_nodename.length()==0){
				throw new Exception("WAS_NODE_NAME");
			}

			if(was_nodeid==null){
				throw new Exception("WAS_NODE_ID");
			}
			was_nodeid = was_nodeid.trim();
			if(was_nodeid.length()==0){
				throw new Exception("WAS_NODE_ID");
			}

			if(ms_home==null){
				throw new Exception("MS_AM_HOME");
			}

			ms_home = ms_home.trim();
			if(ms_home.length()==0){
				throw new Exception("MS_AM_HOME");
			}

			if(jdk_version==null){
				throw new Exception("JDK_VERSION");
			}
			jdk_version = jdk_version.trim();
			// Exactly two characters are required, e.g. 15 or 16; digits are not checked.
			if(jdk_version.length()!=2){
				throw new Exception("JDK_VERSION is 2 digits");
			}
			
			// C:\Program Files\ms becomes C:\Program%20Files\ms.
			if(ms_home.indexOf(" ")>=0){
				ms_home = ms_home.replaceAll(" ", "%20");
			}
			
			if(app_serverversion==null){
				throw new Exception("APPSERVER_VERSION");					
			}
			app_serverversion = app_serverversion.trim();
			if(app_serverversion.length()==0){
				throw new Exception("APPSERVER_VERSION");
			}else {
				// String comparison: 51, 60 and 61 are listed, and any value from 70 up to but not
				// including 80 passes, such as 71; 7 alone sorts below 70 and fails.
				if(app_serverversion.equalsIgnoreCase("51")||
						app_serverversion.equalsIgnoreCase("60")||
						app_serverversion.equalsIgnoreCase("61")||
						(app_serverversion.compareTo("70")>=0 && app_serverversion.compareTo("80")<0)){
					//do noting 
				}else{
					throw new Exception("APPSERVER_VERSION=[51|60|61|7X]");						
				}
			}
			   
			// Only 5x versions skip the profile name; only 51 skips WAS_BASEDIR and requires
			// WS_INSTANCE_NAME instead.
			if(!app_serverversion.startsWith("5")){
				if(was_profilename==null){
					throw new Exception("WS_PROFILE_NAME");					
				}
				was_profilename = was_profilename.trim();
				if(was_profilename.length()==0){
					throw new Exception("WS_PROFILE_NAME");
				}
			}

			if(!app_serverversion.equalsIgnoreCase("51")){
				if(was_basedir==null){
					throw new Exception("WAS_BASEDIR");					
				}
				was_basedir = was_basedir.trim();
				if (was_basedir.endsWith(fs)){
					was_basedir = was_basedir.substring(0, was_basedir.length()-1);
				}
				if(was_basedir.length()==0){
					throw new Exception("WAS_BASEDIR");
				}
			}			
   
			if(app_serverversion.equalsIgnoreCase("51")){
				if(was_instance==null){
					throw new Exception("WS_INSTANCE_NAME");					
				}
				was_instance = was_instance.trim();
				if(was_instance.length()==0){
					throw new Exception("WS_INSTANCE_NAME");
				}
			}
					
			if(was_global_security==null){
				throw new Exception("GLOBAL_SECURITY=null");				
			}
			// The comparison is case-sensitive after trim, so True stops the run with
			// GLOBAL_SECURITY ?.
			if(was_global_security.trim().equals("true")){
				if(was_user==null){
					throw new Exception("WS_USER");					
				}
				was_user = was_user.trim();
				if(was_user.length()==0){
					throw new Exception("WS_USER");
				}
				was_user=convertSpecialCharacter(was_user);

				if(was_password==null){
					throw new Exception("WS_PASSWORD");					
				}
				was_password = was_password.trim();
				if(was_password.length()==0){
					throw new Exception("WS_PASSWORD");
				}
				 try {
			          // Encryption uses the trimmed password before $ escaping; on RemoteException
			          // the encrypted value stays null and the run continues.
			          was_password_encrypted = AMCryptoManager.getInstance().encrypt(was_password);
			        } catch (RemoteException  e) {
			          writeLogToFile(log_osr,"\nINFO\tException during encryption of password: "+e.toString());
			        }
				 // e.g. pa$s becomes pa\$s for the QShell command lines.
				 was_password=convertSpecialCharacter(was_password);
				 writeLogToFile(log_osr,"\nINFO\tPassword after encypted is "+was_password_encrypted);
			}else if(was_global_security.trim().equals("false")){
				//do nothing
			}else{
				throw new Exception("GLOBAL_SECURITY ?");	
			}
			
			if (prop.getProperty("LOGSETTINGS_CONSOLEOUT")!= null){
				logsetting_consoleout = prop.getProperty("LOGSETTINGS_CONSOLEOUT");
			}
			
			// File Firewall related
			if(firewall_enable == null){
				throw new Exception("FIREWALL_ENABLE");
			}
			firewall_enable = firewall_enable.trim();
			if(firewall_enable.length()==0){
				throw new Exception("FIREWALL_ENABLE=[true|false]");
			}else  {
				if(firewall_enable.equalsIgnoreCase("true")||firewall_enable.equalsIgnoreCase("false")){
					// do noting
				}else{
					throw new Exception("FIREWALL_ENABLE=[true|false]");
				}
			}

			// Ports are checked as strings against the range ends and then parsed, so 8250 passes
			// while 8199 or 83A0 fails.
			if(firewall_enable.equalsIgnoreCase("true")){

				if(probe_rmi_port== null){
					throw new Exception("PROBE_RMI_PORT");
				}
				if(probe_rmi_port.length()==0 ||
						probe_rmi_port.compareTo("8299")>0 ||
						probe_rmi_port.compareTo("8200")<0){
					throw new Exception("PROBE_RMI_PORT=[8200-8299]");
				}
				try{
					Integer.parseInt(probe_rmi_port);
				}catch(java.lang.NumberFormatException e){
					throw new Exception("PROBE_RMI_PORT=[8200-8299]");
				}

				if(probe_controller_rmi_port == null){
					throw new Exception("PROBE_CONTROLLER_RMI_PORT");
				}
				if(probe_controller_rmi_port.length()==0 || 
						probe_controller_rmi_port.compareTo("8399")>0 ||
						probe_controller_rmi_port.compareTo("8300")<0){
					throw new Exception("PROBE_CONTROLLER_RMI_PORT=[8300-8399]");
				}
				try{
					Integer.parseInt(probe_controller_rmi_port);
				}catch(java.lang.NumberFormatException e){
					throw new Exception("PROBE_CONTROLLER_RMI_PORT=[8300-8399]");
				}
			}else{
				// using default port range
				probe_rmi_port = "8200-8299";
				probe_controller_rmi_port = "8300-8399";
			}

			if(am_socket_bindip == null){
				throw new Exception("AM_SOCKET_BINDIP");
			}

			if(am_socket_bindip.length()==0){
				am_socket_bindip = was_host; // IP or Host Name
			}

			// When AM_SOCKET_EXPORTIP is absent, the export IP falls back to the bind IP. A
			// present but empty value is rejected. Any other value is kept as given.
			if(am_socket_exportip == null){
				am_socket_exportip = am_socket_bindip;
			}else if(am_socket_exportip.length()==0){
				throw new Exception("AM_SOCKET_EXPORTIP");
			}
			// End of File Firewall

			if (dmgr_rmi != null && dmgr_rmi.trim().length() > 0) {
				// split(":") must yield two parts: myhost:9809 gives host myhost and port 9809,
				// while a:b:c stops the run.
				String[] dmgr_rmi_items = dmgr_rmi.split(":");
				if (dmgr_rmi_items == null || dmgr_rmi_items.length != 2) {
					throw new Exception("DMGR_RMI=<rmi_host>:<rmi_port>");					
				}
				dmgr_rmi_host = dmgr_rmi_items[0];
				dmgr_rmi_port = dmgr_rmi_items[1];
			} else {
				dmgr_rmi_host = was_host; //IP or Host Name
				dmgr_rmi_port = "";
			}
			
			writeLogToFile(log_osr,"\nINFO\tVerify properties done!");		
		}catch(Exception e){
			writeLogToFile(log_osr,"\nERROR\tproperty not set:"+e.getMessage()+"\n");			
			errExit(e,"property not set:",3);
		}
	
    }
    
    private void logInit(ISSilentContext context){
		
		// tempPath and the run stamp are fixed here, before anything else logs;
		// silentExecuteWelcome calls this first.
		tempPath = System.getProperty("user.dir");
		tempPath = tempPath + fs + ".." + fs + ".."; 
	    Date date = new Date();
	    theDate = new SimpleDateFormat("yyyyMMdd").format(date);  
	    String theTime = new SimpleDateFormat("HHmmss").format(date);  
	    str_random = theDate + theTime;  
	    
	    try{        	
	    	// The log file name carries the date twice, once alone and once inside str_random.
	    	File f=new File(tempPath+fs+"iSerials_dc_v61_install_log_"+theDate+"_"+str_random+".txt");	    	
	    	if(!f.exists())
	    		f.createNewFile();
	    	log_fos = new FileOutputStream(f,true);
	    	log_osr = new OutputStreamWriter(log_fos);	    	
	    	writeLogToFile(log_osr,"Ready log file: "+tempPath+fs+"iSerials_dc_v61_install_log_"+theDate+"_"+str_random+".txt");		    		
	    }catch(Exception e){
			// log_osr may still be null here; writeLogToFile then catches the failure, prints it
			// to standard error and returns false.
			writeLogToFile(log_osr,"ERROR\t"+e);
			writeLogToFile(log_osr,"ERROR\tfailed to open log file");
			context.getWizard().exit(-1,"ERROR\tfailed to open log file");
	    }

		writeLogToFile(log_osr,"---------------------------------------------\n");
		writeLogToFile(log_osr,"ITCAMfWAS v6.1 iSeries DC installation log\n");
		writeLogToFile(log_osr,"---------------------------------------------\n\n");
		writeLogToFile(log_osr,"\nINFO\tBegin dc installation at: "+theDate+" "+theTime+"\n\n");

		String user_dir = System.getProperty("user.dir");

		if(user_dir!=null){
			writeLogToFile(log_osr,"\nINFO\tuser_dir:"+user_dir);    				
			// With user.dir /inst/Installer-DC/bin and / as separator, local_dc_home becomes
			// /inst/dc/dc_home.
			local_dc_home = user_dir.substring(0,user_dir.indexOf("Installer-DC"))+"dc"+fs+"dc_home";
			writeLogToFile(log_osr,"\nINFO\tlocal_dc_home:"+local_dc_home);
		}

		dc_home = ".." + fs + ".." + fs +"dc" + fs + "dc_home";          
		respFile = tempPath+fs+"dcInputs.txt";
		writeLogToFile(log_osr,"\nINFO\t dcInputs txt at: "+respFile+"\n\n");

	}

  /**
   * Creates the directories in target system.
   *
   * @param   os the AS400 object which connects to target system
   * @param   install_path the installation path for data collector
   */
	private void crtInstallRootDir(AS400 os, String install_path)
	{
		writeLogToFile(log_osr, "\nINFO\tCreate target directories....\n");
		try
		{
			// An existing target directory makes the method exit with status 5.
			IFSFile rootdir = new IFSFile(this.os, install_path);		// Check if directory already exists
			if(rootdir.exists()) {
				writeLogToFile(log_osr, "WARNING\t" + this.install_path + " already exists, please remove first or change target directory.\n");
			  throw new Exception("can not install on existing directory");
			}
			rootdir.mkdirs();			// and create them
			
			//create tivoli common directory
			IFSFile tivoli_common = new IFSFile(this.os, "/QIBM/UserData/tivoli/common");
			// A failure to create the common directory is only a warning; chgDirPermission later
			// works on the same path.
			if(!tivoli_common.exists()) {
				boolean rc = tivoli_common.mkdirs();
				if(rc){
					writeLogToFile(log_osr, "\nINFO\tcreate tivoli common directory: /QIBM/UserData/tivoli/common\n");
				}else{
					writeLogToFile(log_osr, "\nWARNING\tCan not create tivoli common directory: /QIBM/UserData/tivoli/common\n");
					System.out.println("\nWARNING\tCan not create tivoli common directory: /QIBM/UserData/tivoli/common\n");
					
					writeLogToFile(log_osr, "\nWARNING\tPlease manually create tivoli common directory: /QIBM/UserData/tivoli/common\n");
					System.out.println("\nWARNING\tPlease manually create tivoli common directory: /QIBM/UserData/tivoli/common\n");
				}	
			}
			
		} catch (Exception x){
			writeLogToFile(log_osr, "\nERROR\tcreate target directories error: " + x.getMessage() + "\n");
			errExit(x, "create target directories error.", 5);
		}
	}

	/**
	* Read contents from a local file.
	* @param  filename   the file name for read
	* @return  the file's contents.
	*/
	public static String readFromFile(String filename)
	{
		// Reads the whole file one character at a time with the platform charset, or UTF-16 for
		// the Japanese message bundle. Any error prints and returns null, while a
		// MalformedInputException returns the text read so far.
		StringBuffer fileBuffer = new StringBuffer();
		char[] chars = new char[1];
		InputStreamReader r;

		try
		{
			FileInputStream f = new FileInputStream(new File(filename));
			if(filename.indexOf("data_collector_installer_messages_bundle_ja.properties") >= 0 )
			{
				r = new InputStreamReader(f, "UTF-16");
			}
			else
			{
				r = new InputStreamReader(f);
			}
			while (r.read(chars, 0, 1) > 0)
			{
				fileBuffer.append(chars[0]);
			}
			f.close();
		}
		catch (MalformedInputException me)
		{
		}

		catch (Exception e)
		{
			System.err.println("ERROR\t" + e);
			return null;
		}
		return fileBuffer.toString();
	}

	/**
	 * Read contents from a IFS text file.
	 * @param   os     the AS400 object which connects to target system
	 * @param   filename IFS text file path
	 * @return  the file's contents.
	 */
	public static String readFromIFSTextFile(AS400 os, String filename){
		// Reads the IFS text file one character at a time until read returns an empty string; any
		// exception prints to standard error and returns null.
		StringBuffer fileBuffer = new StringBuffer();
		String readText;
		try
		{
			IFSTextFileInputStream infile = new IFSTextFileInputStream(os, filename);
			do
			{
				readText = infile.read(1);
				if(readText.length() > 0)
				{
					fileBuffer.append(readText);
				}
			}while((readText.length()) > 0);
			infile.close();
		} catch(Exception e)
		{
			System.err.println("ERROR\t" + e);
			return null;
		}
		return fileBuffer.toString();
	}
	/**
	 * Save the am.mod content ("2DR") to a specific file on IFS.
	 * @param   os       system infomation
	 * @param   filename am.mod file path in IFS file system
	 * @return     if create file succeed, return true  
	 */
	public static boolean CreatAM_MODFile(AS400 os, String filename){
		
		// Writes the fixed text to the IFS file through a text stream and returns true; any error
		// prints and returns false.
		try
		{
			IFSTextFileOutputStream out = new IFSTextFileOutputStream(os, filename);
			out.write("2DR"); 
			out.close();
		}catch(Exception e)
		{
			System.err.println("ERROR\t" + e);
			return false;
		}	
		return true;
	}

	/**
	* Write contents to a local file.
	* @param   filename   the file name for write
	* @param   s          the string you want to write
	* @return     if write succeed, return true. esle, false
	*/
	public static boolean writeToFile(String filename, String s)
	{
		try
		{
			// Replaces the file's content using the platform charset, or UTF-16 for the Japanese
			// message bundle, and returns false after printing any error.
			FileOutputStream f = new FileOutputStream(new File(filename));
			OutputStreamWriter out = new OutputStreamWriter(f);
			OutputStreamWriter w = null;
			if(filename.indexOf("data_collector_installer_messages_bundle_ja.properties") >= 0 )
			{
				w = new OutputStreamWriter(f, "UTF-16");
			}else{
				w = new OutputStreamWriter(f);
			}
			w.write(s);
			w.flush();
			f.close();
			return true;

		}catch (Exception e)
		{
			System.err.println("ERROR\t" + e);
			return false;
		}
	}
	
	/**
	 * Write string to the log stream, and to the console if console output is on.
	 * @param   osr the stream writer
	 * @param   s string for write
	 * @return true if succeed to write string to log file, else false.
	 */
	public static boolean writeLogToFile(OutputStreamWriter osr, String s){
		// Each write is flushed at once, so the log stays complete even when errExit or another
		// System.exit ends the JVM without closing it.
		if(logsetting_consoleout.equalsIgnoreCase("true")){
				System.out.println(s);
		}
		try
		{
			osr.write(s);
			osr.flush();
		}catch(Exception e){
			System.err.println("ERROR\t" + e.getMessage());
			return false;
		}
		return true;
	}


	/**
	 * Exits the installation and disconnects AS400 service.
	 *
	 * @param   e Exception
	 * @param   message
	 * @param   status
	 */
	private void errExit(Exception e, String message, int status)
	{
		// The message becomes ERROR, a tab, the text and the cause in brackets; the log file is
		// not closed here and depends on writeLogToFile having flushed each line.
		String errmessage = "\nERROR\t" + message;
		if(e != null)
		{
			errmessage = errmessage.concat("["+e.getMessage()+"]");
		}
		if(os != null)
		{
			os.disconnectAllServices();
		}				  
		System.err.println(errmessage);
		// The status identifies the failing step, e.g. 3 for bad parameters or 12 for getTopology.
		System.exit(status);
	}


	/**
	 * Copies data collector folder to target system directory.
	 *
	 * @param   dirname collector source path
	 */
	private void fileLaydown(String dirname) {
    // Copies the local tree rooted at dirname to the same relative place under install_path: first
    // creates and fills every subdirectory recursively, then uploads the files of this level.
    // Remote names swap the local_dc_home prefix for install_path and turn backslashes into /, so
    // C:\inst\dc\dc_home\itcamdc\etc with install_path /home/dc becomes /home/dc/itcamdc/etc.
    try 	{
		  File file = new File(dirname);
	  	if (file.isDirectory()) {
	  		File[] children = file.listFiles();
	  		int length = children.length;
        // Create all directories under dirname
	  		for (int i = 0; i < length; i++) {
	  			if (children[i].isDirectory()) {
	  				
	  					String str = install_path +
					  		children[i].getAbsolutePath().substring(local_dc_home.length(), children[i].getAbsolutePath().length());
					String filenamedir = str.replaceAll("\\\\","/");
	  				
						writeLogToFile(log_osr, "\nINFO\tcreate directory on OS/400 : "+filenamedir+"\n");
						IFSFile targetfile = new IFSFile(os, filenamedir);
						targetfile.mkdirs();	
						//create files under dirname
						fileLaydown(children[i].getPath());
				    } 			            
			    }
          // files
			    for (int i = 0; i < length; i++) {
			    	
			    if (children[i].isFile())
			    {				    	
						String str = install_path +
					  		children[i].getPath().substring(local_dc_home.length(), children[i].getAbsolutePath().length());
					  	String filename_on_os400 = str.replaceAll("\\\\","/");
			    	// Binary files go through copyLocalToOS400 as they are; text files go through
			    	// the IFS text stream and CCSID conversion.
			    	if(isBinaryFile(children[i].getAbsolutePath()))
			    	{//binary mode
			    		writeLogToFile(log_osr, "\nINFO\tcreate binary file on OS/400 : "+filename_on_os400+"\n");
			    		oss.copyLocalToOS400(children[i].getAbsolutePath(), filename_on_os400);
			    	} else
			    	{ //ascii mode
			    		writeLogToFile(log_osr, "\nINFO\tcreate ascii file on OS/400 : "+filename_on_os400+"\n");
			    		
			    		// .properties and .sh files are backed up to .bk, filled in by
			    		// updateConfigFile, uploaded, and restored from the backup in the finally
			    		// block, so the local copies end up unchanged.
			    		if((filename_on_os400.indexOf(".properties") > 0 )  
			    			|| (filename_on_os400.indexOf(".sh") > 0 ))
			    	    {
			    			if(filename_on_os400.endsWith(".bk"))
			    			{
			    				//Do nothing...
			    			}else{
				    			File delf = new File(children[i].getAbsolutePath() +".bk" );
				    			if(delf.exists()){
				    				delf.delete();
				    			}
				    			writeToFile(children[i].getAbsolutePath() +".bk", readFromFile(children[i].getAbsolutePath()));
				    			
				    			updateConfigFile(children[i].getAbsolutePath());

			    			}
			    		}
			    		

			    		// The text stream writes the content, and the COPY below then converts the
			    		// stored data from CCSID 1200 to 819. A failed conversion throws, and the
			    		// throw ends the loop after the finally below restores the local file.
			    		try {
			    		IFSTextFileOutputStream out = new IFSTextFileOutputStream(os, filename_on_os400);
			    		out.write(readFromFile(children[i].getAbsolutePath())); 
			    		out.close();  

			    		//change file CCSID to 819
			    		String ccsidCmd = "COPY OBJ('" + filename_on_os400 + "') " + "TOOBJ('" + filename_on_os400 + "') " +
					  "FROMCCSID(01200) TOCCSID(00819) DTAFMT(*TEXT) REPLACE(*YES)"; 
						
						if(true != oss.runCLCommand(os, ccsidCmd, null))
						{
							throw new Exception("CCSID convertion failed.");
						}
						
						writeLogToFile(log_osr, "\nINFO\tRun command successful:  " + ccsidCmd);
						
						// cyn-cclog.properties gets a second conversion, from 819 to 37, after the
						// first.
						if(true == children[i].getName().equalsIgnoreCase("cyn-cclog.properties"))
					    {
							String tmpCMD = "COPY OBJ('" + filename_on_os400 + "') " + "TOOBJ('" + filename_on_os400 + "') " +
							  "FROMCCSID(00819) TOCCSID(00037) DTAFMT(*TEXT) REPLACE(*YES)";
							
							if(true != oss.runCLCommand(os, tmpCMD, null))
							{
								throw new Exception("cyn-cclog.properties CCSID convertion failed.");
							}
							
							writeLogToFile(log_osr, "\nINFO\tRun command successful:  " + tmpCMD);
							
					    }

						//change the <install_path>/etc/am.mod CCSID to 37
					    if(true == children[i].getName().equalsIgnoreCase("am.mod"))
					    {
							// Whichever am.mod is being uploaded, this conversion targets
							// <install_path>/etc/am.mod.
							String tmpCMD = "COPY OBJ('" + install_path + "/etc/am.mod') " + "TOOBJ('" + install_path + "/etc/am.mod') " +
							  "FROMCCSID(00819) TOCCSID(00037) DTAFMT(*TEXT) REPLACE(*YES)";
							if(true != oss.runCLCommand(os, tmpCMD, null))
							{
								throw new Exception("am.mod's CCSID convertion failed.");
							}
							writeLogToFile(log_osr, "\nINFO\tRun command successful:  " + tmpCMD);						 	
					  	}									
			    		
			    		} finally {
			    		//restore the local file from its backup
			    		if((filename_on_os400.indexOf(".properties") > 0 
			    				|| filename_on_os400.indexOf(".sh") > 0) && !filename_on_os400.endsWith(".bk")) {
			    			children[i].delete();
			    			
			    			writeToFile(children[i].getAbsolutePath(), readFromFile(children[i].getAbsolutePath() +".bk"));
			    			File delf = new File(children[i].getAbsolutePath() +".bk" );
			    			if(delf.exists()){
			    				delf.delete();
			    			}    			          
			    		}
			    		}
			    	}				  
			    	// On a plain file this call returns at once, since only directories are
			    	// walked.
			    	fileLaydown(children[i].getPath());	//check the sub file.				  				            
			    }
		    }
	    }
    } catch (Exception e) {
		  // Any exception ends the upload at this level, is logged, and lets the installation go
		  // on.
		  writeLogToFile(log_osr, "Error\ufffd\ufffd "+e.toString());
    }

  }

	/**
	 * Checks the binary name patterns first, then the text ones, and treats anything else as
	 * binary: am.savf and lib.jar are binary, jiti.properties and run.sh are text, and README is
	 * binary.
	 */
	private boolean isBinaryFile(String filename){
		boolean isbf = true;
		if (filename.indexOf(".jar") > 0
				|| filename.indexOf(".cer") > 0 
				|| filename.indexOf(".cat") > 0
				|| filename.indexOf("CyaneaDCStore_Comm") >= 0
				|| filename.indexOf("CyaneaDCStore") >= 0
				|| filename.indexOf("CyaneaProxyStore") >= 0
				|| filename.indexOf(".savf") >= 0
				|| filename.indexOf(".so") >= 0){//if filename shows it's a binary file
			writeLogToFile(log_osr, "\nINFO\tDetect BINARY mode file : "+filename);
			isbf = true;
		}else if (filename.indexOf(".xml") > 0
				|| filename.indexOf(".html") > 0
				|| filename.indexOf(".properties") > 0  
				|| filename.indexOf(".txt") > 0
				|| filename.indexOf(".jacl") > 0
				|| filename.indexOf(".sh") > 0
				|| filename.indexOf(".bat") > 0
				|| filename.indexOf(".policy") > 0
				)
		{
				//it's an ascii file
				writeLogToFile(log_osr, "\nINFO\tDetect ASCII mode file : "+filename);
				isbf = false;
		}else{//for other unknown type file
				writeLogToFile(log_osr, "\nINFO\tDetect BINARY mode file : "+filename);
				isbf = true;
		}
		return isbf;
	}
  
	/**
	 * Toolkit library initialization; currently does nothing.
	 */
	private void toolkitLibInit(){
		
	}
	/**
	 * Lists the Cyanea Data Collector configuration files; currently does nothing else.
	 */
	private void dcConfigInit(){
		String[] cfgfiles = {"bin/cyn_collector.cmd",
							 "bin/cyn_collector.sh",  
							 "bin/proxyserverctrl_ws.bat",
							 "bin/proxyserverctrl_ws.sh",
							 "etc/*xml",
							 "etc/*env"};
	}

	/**
	 * DataCollector Runtime Environment 설치 구성을 처리한다.
	 */
	private void dcRuntimeSubstitute() {
		// Builds the server-specific runtime directory local_dc_home/runtime/<wasPrex> by copying
		// etc, toolkit and version-specific files, creates probeinjectormanagerchain.properties
		// for older versions, then fills placeholders in all of it; fileLaydown later uploads it.
		// Exceptions are only logged, while an unknown WAS_TYPE or a failed directory creation
		// exits with -1.
		writeLogToFile(log_osr, "\nINFO\tdcRuntimeSubstitute");
		
		String [] DC_ETC_PROP_FILES = {"datacollector.properties", "dc.properties", "datacollector.policy"}; // uses WasPrex naming
		String [] DC_ETC_ENV_FILES = {"dc.env.properties", "dc.java.properties"};
		String [] DC_ETC_TOOL_FILES = {"cynlogging.properties", "cyn-cclog.properties", "jiti.properties"};
		String [] DC_ETC_CUSTOM_FILES = {"toolkit_custom.properties", "ctg.filters"};
		String [] DC_BASIC_DCFILES = {"dc_config_*.properties", "jmxconfig_*.xml", "mbeanconfig_*.xml", "toolkit_config_*.xml"}; 
		try {
			
			// For wps with WPS_VERSION 61, APPSERVER_VERSION 61, node1 and server1, wasPrex
			// becomes was61.wps61.node1.server1 and platform_version was61.wps61.
			if (was_type.equalsIgnoreCase("was")) {
				wasPrex = was_type + app_serverversion + "." + was_nodeid + "." + was_appserverid;
				platform_version = was_type + app_serverversion;
				writeLogToFile(log_osr, "\nINFO\twasPrex : " + wasPrex);
					
			} else if (was_type.equalsIgnoreCase("wps")) {
				wasPrex = was_type + wps_version + "." + was_nodeid + "." + was_appserverid;	
				wasPrex = "was"+ app_serverversion + "." + wasPrex;
				
				platform_version = "was" + app_serverversion + "." + was_type + wps_version;
				writeLogToFile(log_osr, "\nINTO\twasPrex : " + wasPrex);
			} else {
				System.err.println("\nERROR\tWAS_TYPE should be set with \"was\" or \"wps\" ");
				// Any type other than "was" or "wps" ends the process with status -1.
				System.exit(-1);
			}
			
			// wasPrex and platform_version are computed before this return because fileLaydown's
			// updateConfigFile calls use them even when CONFIGURE=false.
			if(!isConfigDC)
				return;

			String dcConfigDir = local_dc_home + fs + "itcamdc";
			String dcRuntimeDir = local_dc_home + fs + "runtime" +fs +  wasPrex;
			File dcRuntimeParentDir = new File(local_dc_home + fs  + "runtime");
			String toolkitConfigDir = local_dc_home + fs +  "toolkit";

			File rtDirFile = new File(dcRuntimeDir);
			if (!rtDirFile.isDirectory()) {
				if (!rtDirFile.mkdirs()) {
					System.err.println("\nERROR\tcreate runtime directory: " + dcRuntimeDir);
					writeLogToFile(log_osr, "\nERROR\tcreate runtime directory: " + dcRuntimeDir);
				
					System.exit(-1);
				}
			}
			File srcFile = null;
			File destFile = null;
			FileInputStream FIS = null;
			FileOutputStream FOS = null;
			String dcPropPath = null;

			// copy Parent files for runtime
			for (int i = 0; i < DC_ETC_PROP_FILES.length; i++) {
				dcPropPath = dcConfigDir + fs + "etc" + fs + DC_ETC_PROP_FILES[i];
				
				srcFile = new File(dcPropPath);
				if(srcFile.isFile()) {
					FIS = new FileInputStream(srcFile);
				
					// Copies get the wasPrex prefix, e.g.
					// was61.node1.server1.datacollector.policy, the name dcGenConcreteConfig puts
					// into java.security.policy.
					destFile = new File(dcRuntimeDir +fs + wasPrex +"."+ DC_ETC_PROP_FILES[i]);
					if(destFile.exists()){
						if(destFile.delete()){
							writeLogToFile(log_osr, "\nINFO\tDelete existing runtime file: " + destFile.getAbsolutePath());

						}
					}
					
					FOS = new FileOutputStream(destFile);
					byte[] buffer = new byte[5 * 1024];
					int read = 0;
					while ((read = FIS.read(buffer)) != -1) {
						FOS.write(buffer, 0, read);
					}
					FOS.flush();
					writeLogToFile(log_osr, "\nINFO\tcopy file for runtime : " + dcPropPath);
				}

			}

			// copy the dc.env.properties, dc.java.properties
			for (int i = 0; i < DC_ETC_ENV_FILES.length; i++) {
				dcPropPath =  dcConfigDir + fs + "etc" + fs + DC_ETC_ENV_FILES[i];
				
				srcFile = new File(dcPropPath);
				if(srcFile.isFile()) {
					FIS = new FileInputStream(srcFile);
				
					// Environment files keep their own names.
					destFile = new File(dcRuntimeDir +fs + DC_ETC_ENV_FILES[i]);
					if(destFile.exists()){
						if(destFile.delete()){
							writeLogToFile(log_osr, "\nINFO\tDelete existing runtime file: " + destFile.getAbsolutePath());

						}
					}
					
					FOS = new FileOutputStream(destFile);
					byte[] buffer = new byte[5 * 1024];
					int read = 0;
					while ((read = FIS.read(buffer)) != -1) {
						FOS.write(buffer, 0, read);
					}
					FOS.flush();
					writeLogToFile(log_osr, "\nINFO\tcopy file for runtime : " + dcPropPath);
				}

			}

			// copy the cynlogging.properties, cyn-cclog.properties, jiti.properties

			for (int i = 0; i < DC_ETC_TOOL_FILES.length; i++) {
				// These come from the toolkit etc directory, not the data collector one.
				dcPropPath = toolkitConfigDir + fs + "etc" + fs + DC_ETC_TOOL_FILES[i]; 
				
				srcFile = new File(dcPropPath);
				if (srcFile.isFile()) {
					FIS = new FileInputStream(srcFile);
					destFile = new File(dcRuntimeDir + fs + DC_ETC_TOOL_FILES[i]);
					FOS = new FileOutputStream(destFile);
					byte[] buffer = new byte[5 * 1024];
					int read = 0;
					while ((read = FIS.read(buffer)) != -1) {
						FOS.write(buffer, 0, read);
					}
					FOS.flush();
					writeLogToFile(log_osr, "\nINFO\tcopy file for runtime : " + dcPropPath);
				}
			}

			// copy the custom dir files
			File customDirFile = new File(dcRuntimeDir + fs + "custom");
			// A custom directory that cannot be created exits with -1.
			if (!customDirFile.exists()) {
				if (true == customDirFile.mkdirs()) {
					writeLogToFile(log_osr, "\nINFO\tCreate custom directory : " + customDirFile.getAbsolutePath());
				} else {

					writeLogToFile(log_osr, "\nINFO\tCreate custom directory failed : " + customDirFile.getAbsolutePath());

					System.exit(-1);

				}
			}

			for (int i = 0; i < DC_ETC_CUSTOM_FILES.length; i ++) {
				dcPropPath = dcConfigDir + fs + "etc" + fs + DC_ETC_CUSTOM_FILES[i];
				srcFile = new File(dcPropPath);
				if (srcFile.isFile()) {
					FIS = new FileInputStream(srcFile);
					destFile = new File(dcRuntimeDir + fs + "custom" + fs + DC_ETC_CUSTOM_FILES[i]);
					FOS = new FileOutputStream(destFile);
					byte[] buffer = new byte[5 * 1024];
					int read = 0;
					while ((read = FIS.read(buffer)) != -1) {
						FOS.write(buffer, 0, read);
					}
					FOS.flush();
					writeLogToFile(log_osr, "\nINFO\tcopy file for runtime/custom : " + dcPropPath);
				}
			}

			String srcDCPluginDir = null;
			boolean copytonodeplugin = false;
			
			// copy the server-specific files into the runtime directory
			String wasplugindir = local_dc_home + fs + "itcamdc" + fs + "etc" + fs + "was"+fs;
			
			// The source for was is etc/was/was<version>; for wps 51 it is etc/was/wps51, and for
			// other wps versions etc/was/was<version>/wps<version>, where both parts use
			// APPSERVER_VERSION.
			if (was_type.equalsIgnoreCase("was")) {
				
				srcDCPluginDir = wasplugindir + "was" + app_serverversion  ;
				
				copytonodeplugin = true;
				
			} else if (was_type.equalsIgnoreCase("wps")) {
				
				if (wps_version.equalsIgnoreCase("51")) {
					srcDCPluginDir = wasplugindir + "wps"+wps_version;
				
					copytonodeplugin = true;
				
					writeLogToFile(log_osr, "\nINFO\tsrc dir : " + srcDCPluginDir);				
				} else {
					srcDCPluginDir = wasplugindir  + "was"+app_serverversion + fs + was_type+app_serverversion;
					copytonodeplugin = true;
				}

			} 
			
			if (copytonodeplugin) {
				File srcfiles = new File(srcDCPluginDir);
				
				// Only plain files at the top of the source directory are copied; a missing
				// directory copies nothing.
				if (srcfiles.isDirectory()) {
					File[] srcFiles = srcfiles.listFiles();
					
					for (int i = 0; i < srcFiles.length; i++) {
						if (srcFiles[i].isFile()){
							FIS = new FileInputStream(srcFiles[i]);
							destFile = new File(dcRuntimeDir +fs +srcFiles[i].getName());
							FOS = new FileOutputStream(destFile);
							byte[] buffer = new byte[5 * 1024];
							int read = 0;
							while ((read = FIS.read(buffer)) != -1) {
								FOS.write(buffer, 0, read);
							}
							FOS.flush();
							writeLogToFile(log_osr, "\nINFO\tcopy file for runtime : " + dcRuntimeDir + fs + srcFiles[i].getName());

						}
							
					}
				}
				
			}
			
			
			if (was_type.equalsIgnoreCase("wps")) {
				
				String [] prex = {"jmxconfig_", "mbeanconfig_", "dc_config_"};
				String [] sufx = {".xml", ".properties"};
				
				for (int i = 0; i < prex.length; i ++) {
					for (int j = 0; j < sufx.length; j ++) {
						// try the wps version directory first
						File wpsfile = new File(dcConfigDir + fs + "etc" +fs + "was"+fs + was_type+wps_version+ fs + prex[i] +was_type+wps_version + sufx[j]);
						// The wps file is preferred, and its name is rewritten to
						// platform_version: etc/was/wps61/jmxconfig_wps61.xml becomes
						// jmxconfig_was61.wps61.xml in the runtime directory.
						if (wpsfile.exists()) {
							FIS = new FileInputStream(wpsfile);
							destFile = new File(dcRuntimeDir +fs + prex[i] + platform_version + sufx[j]);
							FOS = new FileOutputStream(destFile);
							byte[] buffer = new byte[5 * 1024];
							int read = 0;
							while ((read = FIS.read(buffer)) != -1) {
								FOS.write(buffer, 0, read);
							}
							FOS.flush();
							
							writeLogToFile(log_osr, "\nINFO\tcopy file from "+ wpsfile.getAbsolutePath() + " -> " + destFile.getAbsolutePath() );
							
						} else {
							// fall back to the was<version> directory
							File wasfile = new File(dcConfigDir + fs + "etc" + fs + "was"+fs  +"was" +app_serverversion + fs + prex[i]+ "was"+app_serverversion +sufx[j] );
							if (wasfile.exists()) {
								
								FIS = new FileInputStream(wasfile);
								destFile = new File(dcRuntimeDir +fs + prex[i] + platform_version + sufx[j]);
								FOS = new FileOutputStream(destFile);
								byte[] buffer = new byte[5 * 1024];
								int read = 0;
								while ((read = FIS.read(buffer)) != -1) {
									FOS.write(buffer, 0, read);
								}
								FOS.flush();
								
								writeLogToFile(log_osr, "\nINFO\tcopy file from "+ wasfile.getAbsolutePath() + " -> " + destFile.getAbsolutePath() );
						
							}
						}
						
					}
				}
				
				
			}


			// Create probeinjectormanagerchain.properties unless the server version is 6.1 or 7.x
			// this file is under data collector's runtime/xxx directory
			if (!app_serverversion.equalsIgnoreCase("61") && !app_serverversion.startsWith("7")) {

				// The file holds one line naming its own remote path,
				// <install_path>/runtime/<wasPrex>/probeinjectormanagerchain.properties;
				// dcGenConcreteConfig points systemproperty14 at the same path.
				String injectorChainFile = "probeinjectormanagerchain.properties";
				File chainFile = new File(dcRuntimeDir + fs + injectorChainFile);
				
				if (chainFile.exists()) {
					
					if (chainFile.delete()) {
						writeLogToFile(log_osr, "\nINFO\tDelete existing runtime file: " + chainFile.getAbsolutePath());
					}
				
				}
				
				chainFile.createNewFile();
				FOS = new FileOutputStream(chainFile);
				OutputStreamWriter chainOSR = new OutputStreamWriter(FOS);

				// DC Runtime file.
				String classPackageContent = "com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ProbeInjectorManager=";
				String dsContent = classPackageContent + install_path + "/" ;
				dsContent = dsContent + "runtime" + "/";
				dsContent = dsContent + wasPrex + "/";

				dsContent = dsContent + injectorChainFile;
				writeLogToFile(log_osr, "\nINFO\t" + chainFile.getAbsolutePath() + " is placed with " +dsContent);
				chainOSR.write(dsContent);
				chainOSR.close();
				FOS.close();
				if (FIS != null) FIS.close();
				if (FOS != null) FOS.close();
			}       


			// Placeholders in every runtime file are filled now and stay filled, unlike the files
			// fileLaydown restores from .bk.
			updateConfigFile(dcRuntimeDir);

		} catch (Exception e) {
			// Failures here are logged only; the install continues with whatever was copied.
			System.err.println("Exception on dcRuntimeSubstitute : " + e.toString());
			writeLogToFile(log_osr, "\nERROR\tException on dcRuntimeSubstitute : " + e.toString());
			
		}

	} 
	
	/**
	 * Copies the WAS 6.1 plugin directories to the server's plugins directory.
	 */
	private void copyWAS61Plugin() {
		
		// Only for was 61: copies each local plugin directory that exists into was_basedir/plugins
		// on the host, walking the list from last to first; copy errors are logged and the loop
		// continues.
		String [] WAS61TEMPPLUGIN = {"itcam_6.1.0", "itcammqjms_6.1.0", "itcamsib_6.1.0"};
        String dstWasPDir = was_basedir + "/plugins/";
	    writeLogToFile(log_osr, "\nINFO\tCopy the WAS 6.1 plugin from " + local_dc_home + " to " + dstWasPDir );

        if (was_type.equalsIgnoreCase("was") && app_serverversion.equalsIgnoreCase("61")) {
      
            for (int i = WAS61TEMPPLUGIN.length; i > 0; i --) {
                
            	File localplugin = new File (local_dc_home + fs + WAS61TEMPPLUGIN[i-1]);
            	if (localplugin.isDirectory()) {
            		
            		try {
                    // 디렉토리 확인 후 생성
					IFSFile ifsf = new IFSFile(os, dstWasPDir + WAS61TEMPPLUGIN[i-1]);
					if (!ifsf.exists()){
						ifsf.mkdirs();
					}
					File [] localFiles = localplugin.listFiles();
					for (int j = 0; j < localFiles.length; j ++) {
						oss.copyLocalToOS400(localFiles[j].getAbsolutePath(), dstWasPDir + WAS61TEMPPLUGIN[i-1] + "/" + localFiles[j].getName());
						writeLogToFile(log_osr, "\nINFO\tCopy the WAS 6.1 plugin from " + localFiles[j].getAbsolutePath() + " to " + dstWasPDir + WAS61TEMPPLUGIN[i-1] + "/" + localFiles[j].getName() );
					
					}
					
				} catch (ServiceException e) {
					writeLogToFile(log_osr, "\nERROR\tException on copyWAS61Plugin : " + e.toString());
					
				} catch (IOException e) {
					writeLogToFile(log_osr, "\nERROR\tIOException on copyWAS61Plugin : " + e.toString());
				}	
            		
            	}
            
            }
        }
		
	}

	private void dcGenConcreteConfig(){
		
		// Collects key=value lines for the server in v, writes them to
		// setAttrsForServer_<node>_<server>_<stamp>.properties under tempPath, uploads that file
		// to /tmp/ibm_am_installer_dc and converts it for dcApplyConfig; failures are logged only.
		// The texts ${ITCAM61HOME} and ${MS_AM_HOME} are written literally, and this method does
		// not resolve them.
		String _key_server = "server";
		String _key_genericJvmArguments = "server.genericJvmArguments";
		String _key_classpath = "server.classpath";
		String _key_systemproperty = "server.systemproperty";
		String _key_environment = "server.environment";
		String _key_customservice = "server.customservice";
		String _key_pmiservice_initialSpecLevel = "server.pmiservice.initialSpecLevel";
		String _key_server_am_install_root="server.am.install.root";
		String _key_server_am_ms_home="server.am.ms.home";
		String _key_custom_library_WPSlib = "library.WPSlib";
		
		String itcamHome="${ITCAM61HOME}";
		String msAmHome = "${MS_AM_HOME}";
		
		Vector v=new Vector();
		
		writeLogToFile(log_osr, "\nINFO\tPut to setAttrsForServer.properties : "+
				_key_server+"="+app_servername_full);	
		
		// The first line names the full server id found by resolveServerIdandType.
		v.add(new String(_key_server+"="+app_servername_full));
		
		// =======================genericJvmArguments 
		String gJvmArgus="";
	    if(srvAttrProperties != null){
	    	gJvmArgus = srvAttrProperties.getProperty(_key_genericJvmArguments,"");
	    }
	    	//merge wasJvmArgus with customer genericJvmArguments originial
	    	String wasJvmArgus ="";
	    	String appseverPlatform="";
	    	if(was_type.equalsIgnoreCase("was")){
	    		appseverPlatform = was_type+app_serverversion;
	    	}else if(was_type.equalsIgnoreCase("wps")){
	    		appseverPlatform = "was"+app_serverversion+"."+"wps"+wps_version;
	    	}
	    	// Default form with -Xrunam_sun_<jdk>; versions 60 and 51 append their extra
	    	// properties to it, while 61 and 7x replace it below.
	    	wasJvmArgus="-Xbootclasspath/p:"+itcamHome+"/toolkit/lib/jiti.jar:"+
    		itcamHome+"/toolkit/lib/bcm-bootstrap.jar:"+
    		itcamHome+"/itcamdc/lib/ppe.probe-bootstrap.jar"+" "
    		+" -Xrunam_sun_"+jdk_version+":"+itcamHome+"/toolkit/etc/jiti.properties,"
    		+"-Dam.home="+itcamHome+"/itcamdc,"
    		+"-Dam.appserver="+was_appserverid+","
    		+"-Dam.nodename="+was_nodeid+","
    		+"-Dappserver.platform="+appseverPlatform+","
    		+"-Ditcam61.home="+itcamHome+","
    		+"nouse=y "
    		+"-Djlog.propertyFileDir.CYN="+itcamHome+"/toolkit/etc "    		
    		+"-Dcom.ibm.tivoli.itcam.toolkit.util.logging.qualDir="+was_nodeid+"."+was_appserverid
    		+" -Dcom.ibm.tivoli.jiti.config="+itcamHome+"/toolkit/etc/config.properties"
    		+" ";
	    	
	    	if(app_serverversion.equalsIgnoreCase("60")){
	    		wasJvmArgus+=" -Dibm.websphere.preload.classes=false";
	    		wasJvmArgus+=" -Dcom.ibm.tivoli.jiti.injector.IProbeInjectorManager=";
	    		wasJvmArgus+="com.ibm.tivoli.jiti.injector.ProbeInjectorManagerChain";
	    	}else if(app_serverversion.equalsIgnoreCase("61") || app_serverversion.startsWith("7")){
	    		// 61 and 7x use -agentlib instead of -Xrun, with am_ibm_ when PASE_Mode is set and
	    		// am_sun_ otherwise.
	    		wasJvmArgus="-Xbootclasspath/p:"+itcamHome+"/toolkit/lib/bcm-bootstrap.jar:"+
						itcamHome+"/itcamdc/lib/ppe.probe-bootstrap.jar"+" "+
						"-Dam.home="+itcamHome+"/itcamdc"+" "+
						"-Dam.appserver="+was_appserverid+" "+
						"-Dam.nodename="+was_nodeid+" "+
						"-Dappserver.platform="+appseverPlatform+" "+
						"-Ditcam61.home="+itcamHome+" "+
						"-Djlog.propertyFileDir.CYN="+itcamHome+"/toolkit/etc "+
						"-Dcom.ibm.tivoli.itcam.toolkit.util.logging.qualDir="+was_nodeid+"."+was_appserverid+" "+
						"-Dcom.ibm.tivoli.jiti.config="+itcamHome+"/toolkit/etc/config.properties "
						;
			
	    		if(PASE_Mode){
            		wasJvmArgus+="-agentlib:am_ibm_"+jdk_version+" ";
            	} else {
            		wasJvmArgus+="-agentlib:am_sun_"+jdk_version+" ";
            	}
	    		wasJvmArgus+=" -Dshareclasses.disable=-Xshareclasses:none";
	    		
	    	}else if(app_serverversion.equalsIgnoreCase("51")){
	    		wasJvmArgus+=" -Dibm.websphere.preload.classes=false";
	    		wasJvmArgus+=" -Dcom.ibm.tivoli.jiti.injector.IProbeInjectorManager=";
	    		wasJvmArgus+="com.ibm.tivoli.jiti.injector.ProbeInjectorManagerChain";
	    		
	    	}
	    	
	    	// shortened arguments pointing at the runtime directory
		    if(true == needApplyGenericJVMArgusCut()) {
				// For wps 5.1 only, the arguments shrink to the boot class path plus a library
				// option pointing at the runtime directory.
				wasJvmArgus="-Xbootclasspath/p:"+itcamHome+"/toolkit/lib/jiti.jar:"+
		    			itcamHome+"/toolkit/lib/bcm-bootstrap.jar:"+
		    			itcamHome+"/itcamdc/lib/ppe.probe-bootstrap.jar"+" "
		    		+" -Xrunam_sun_"+jdk_version+":"+itcamHome+"/runtime/"+wasPrex+"/jiti.properties";
				
				if(app_serverversion.equalsIgnoreCase("61") || app_serverversion.startsWith("7")){
					
					wasJvmArgus="-Xbootclasspath/p:"+itcamHome+"/toolkit/lib/jiti.jar:"+
					itcamHome+"/toolkit/lib/bcm-bootstrap.jar:"+
					itcamHome+"/itcamdc/lib/ppe.probe-bootstrap.jar"+" ";
					if(PASE_Mode){
	            		wasJvmArgus+="-agentlib:am_ibm_"+jdk_version;
	            	} else {
	            		wasJvmArgus+="-agentlib:am_sun_"+jdk_version;
	            	}
					wasJvmArgus+="="+itcamHome+"/runtime/"+wasPrex+"/";
					
				}
			}
	    	
	    	// wps always gets -Dibm.websphere.preload.classes=false
	    	if(was_type.equalsIgnoreCase("wps") && wasJvmArgus.indexOf("-Dibm.websphere.preload.classes") < 0){
	    			// Added for wps unless an earlier branch already put in a preload setting.
	    			wasJvmArgus += " -Dibm.websphere.preload.classes=false";
	    	}
	    	
	    	// Existing arguments come first: -Xmx512m becomes -Xmx512m, a space, then the new
	    	// arguments.
	    	gJvmArgus = mergeJVMArgus(gJvmArgus,wasJvmArgus);
	    	v.add(new String(_key_genericJvmArguments+"="+gJvmArgus));
	    
	    // =======================classpath   
	    String l_classpath = install_path+"/toolkit/lib/ext/tk_cl_aspects.jar"+":"+install_path+"/toolkit/lib/ext/aspectjrt.jar";
	    // wps also gets the JDBC aspects jar on the class path.
	    if(was_type.equalsIgnoreCase("wps")){
    		l_classpath += ":"+install_path+"/toolkit/lib/ext/tk_jdbc_aspects.jar";
	    }
	    

	    v.add(new String(_key_classpath+"="+l_classpath));
	    
	    // gen_System_Property 
	    if(true == needApplyGenericJVMArgusCut()){
			// In the wps 5.1 case only systemproperty0 is written, pointing java.security.policy
			// at the runtime policy file.
			String policyFilePath =itcamHome+"/"+"runtime"+"/"+wasPrex+"/"+wasPrex+".datacollector.policy";
			String ppe_policy = "java.security.policy="+policyFilePath;
			v.add(new String(_key_systemproperty+"0"+"="+ppe_policy));
		}else{
			
	    	// Otherwise properties are numbered 0 to 15; 13 appears only for 61 and 7x, and 14
	    	// only for other versions.
	    	v.add(new String(_key_systemproperty+"0"+"="+"jlog.common.dir="+"/QIBM/UserData/tivoli/common"));
	    	
	    	String ppe_codebase="java.rmi.server.codebase=file:/"+msAmHome+"/lib6.1/ppe.probe.jar"
	    		+" file:/"+msAmHome+"/lib/ppe.probe-intf.jar"
	    		+" file:/"+msAmHome+"/lib6.1"+"/ppe.was_"+savf_version+".jar"
	    		+" file:/"+msAmHome+"/lib6.1"+"/ppe.probe-bootstrap.jar";
	    	v.add(new String(_key_systemproperty+"1"+"="+ppe_codebase));
	    	
	    	String ppe_platform="appserver.platform="+appseverPlatform;
	    	v.add(new String(_key_systemproperty+"2"+"="+ppe_platform));
	    		    	
	    	String ppe_am_appserver="am.appserver="+was_appserverid;
	    	v.add(new String(_key_systemproperty+"3"+"="+ppe_am_appserver));
	    	
	    	String ppe_policy = "java.security.policy=";
	    	if(was_type.equalsIgnoreCase("was")){
	    		ppe_policy +=itcamHome+"/"+"runtime"+"/"+was_type+app_serverversion+"."+was_nodeid+"."+was_appserverid+"/"+was_type+app_serverversion+"."+was_nodeid+"."+was_appserverid+".datacollector.policy";
	    	}else if(was_type.equalsIgnoreCase("wps")){
	    		ppe_policy +=itcamHome+"/"+"runtime"+"/"+"was"+app_serverversion+"."+was_type+wps_version+"."+was_nodeid+"."+was_appserverid+"/"+"was"+app_serverversion+"."+was_type+wps_version+"."+was_nodeid+"."+was_appserverid+".datacollector.policy";
	    	}
	    	v.add(new String(_key_systemproperty+"4"+"="+ppe_policy));
	    	
	    	String dmgrrmi="deploymentmgr.rmi.connection=";
			// Other process types leave deploymentmgr.rmi.connection empty.
			if(processType != null 
					&& (processType.equalsIgnoreCase("DeploymentManager") || processType.equalsIgnoreCase("ManagedProcess"))){
					dmgrrmi+=dmgr_rmi;
				 }
			v.add(new String(_key_systemproperty+"5"+"="+dmgrrmi));
			
			String ppe_itcamhome = "itcam61.home="+itcamHome;
	    	v.add(new String(_key_systemproperty+"6"+"="+ppe_itcamhome));
			
	    	String ppe_am_profilename="am.profilename="+was_profilename;
	    	v.add(new String(_key_systemproperty+"7"+"="+ppe_am_profilename));
			
	    	String ppe_am_hostname="appserver.rmi.host="+was_host;
	    	v.add(new String(_key_systemproperty+"8"+"="+ppe_am_hostname));
	    	
	    	String ppe_am_nodename="am.nodename="+was_nodeid;
	    	v.add(new String(_key_systemproperty+"9"+"="+ppe_am_nodename));
	    	
	    	// bcm helper class and classpath
	    	v.add(new String(_key_systemproperty+"10"+"="+
	    			"com.ibm.tivoli.itcam.toolkit.ai.bcm.helper.class=com.ibm.tivoli.itcam.was.bcm.websphere.DefaultWASBCMHelper"));
	    	
	    	v.add(new String(_key_systemproperty+"11"+"="+"am.home="
	    			+itcamHome+"/itcamdc"));
	    	v.add(new String(_key_systemproperty+"12"+"="+
	    		"com.ibm.tivoli.itcam.toolkit.ai.bcm.helper.classpath="
	    		+itcamHome+"/itcamdc/lib/ext/was/was_monitor.jar"));
	    	
	    	if(app_serverversion.equalsIgnoreCase("61") || app_serverversion.startsWith("7")){
	    		v.add(new String(_key_systemproperty+"13"
		    			+"="+
		    			"eclipse.security=org.eclipse.osgi.framework.internal.core."
		    			+"FrameworkSecurityManager"));		    			
			}
	    	
	    	if(app_serverversion.equalsIgnoreCase("61") || app_serverversion.startsWith("7")){
			}else{
				v.add(new String(_key_systemproperty+"14"+"="
	    			+"com.ibm.tivoli.jiti.injector.ProbeInjectorManagerChain"
	    			+".primaryInjectorFile="+itcamHome+"/runtime/"+wasPrex+"/probeinjectormanagerchain.properties"));
			}
	
	    	v.add(new String(_key_systemproperty+"15"+"="+"am.ms.home="
	    			+msAmHome));	    	
		    	
	    }
		
	    // "_key_environment" environment parameters.
	   	v.add(new String(_key_environment+"0"+"="+"CCLOG_COMMON_DIR=/QIBM/UserData/tivoli/common"));
	    
	    String LP = "";
		// An existing LIBPATH from the server attributes is kept in front, e.g. /usr/lib gives
		// LIBPATH=/usr/lib:${ITCAM61HOME}/toolkit/lib/os400:${ITCAM61HOME}/toolkit/lib/os400-pase.
		if(srvAttrProperties != null && srvAttrProperties.size()>0){
			LP = srvAttrProperties.getProperty("LIBPATH","");			
		}	
		String Buf="LIBPATH=";
		if(LP.trim().length() > 0){
			Buf+=LP+":"+itcamHome+"/toolkit/lib/os400";								
		}
		else{
			Buf+=itcamHome+"/toolkit/lib/os400";
		}
		
		Buf+=":"+itcamHome+"/toolkit/lib/os400-pase";
		
		v.add(new String(_key_environment+"1"+"="+Buf));	    
	    
	    String QUALDIR = "QUALDIR="+was_nodeid+"."+was_appserverid;

	    v.add(new String(_key_environment+"2"+"="+QUALDIR));

	    String LD = "";
	    
		if(srvAttrProperties != null && srvAttrProperties.size()>0){
			LD = srvAttrProperties.getProperty("LD_LIBRARY_PATH","");
		}	
		String LDBuf=	"LD_LIBRARY_PATH=";	
		if(LD.trim().length() > 0){
			LDBuf+=	(LD+":"+itcamHome+"/toolkit/lib/os400-pase");					
		}
		else{
			LDBuf+=itcamHome+"/toolkit/lib/os400-pase";
		}		
		v.add(new String(_key_environment+"3"+"="+LDBuf));		
		v.add(new String(_key_environment+"4"+"="+"JITC_COMPILEOPTS=NCHA"));	  
		
	       
	    // custom service for 6.1 and 7.x
	    if(app_serverversion.equalsIgnoreCase("61") || app_serverversion.startsWith("7")){
	    	String cs_displayNameString="am"; 
	    	
	    	v.add(new String(_key_customservice+"0"+".displayName"+"="+cs_displayNameString));
	    	
	    	String cs_classpathString="";
	    	v.add(new String(_key_customservice+"0"+".classpath"+"="+cs_classpathString));
	    	
	    	String cs_enableString="true";
	    	v.add(new String(_key_customservice+"0"+".enable"+"="+cs_enableString));
	    	
	    	String cs_descriptionString="Custom Service for ITCAMfWAS DC";
	    	v.add(new String(_key_customservice+"0"+".description"+"="+cs_descriptionString));

	    	// The package suffix follows savf_version, except that APPSERVER_VERSION 70 uses the 6
	    	// package.
	    	String localPkg = "com.cyanea.ws"+savf_version;
	    	if(app_serverversion.equalsIgnoreCase("70")){
	    		localPkg = "com.cyanea.ws6";
    		} 
	    	String cs_classnameString=localPkg+".ITCAMNotifierCustomService";

	    	v.add(new String(_key_customservice+"0"+".classname"+"="+cs_classnameString));
	    	
	    }
		
		// add for pmi level.
		v.add(new String(_key_pmiservice_initialSpecLevel+"="+"connectionPoolModule=H:wsgwModule=N:orbPerfModule=H:cacheModule=N:webAppModule=H:threadPoolModule=H:wlmModule=M:webServicesModule=N:beanModule=X:jvmRuntimeModule=H:systemModule=M:servletSessionsModule=H:transactionModule=M:j2cModule=H"));
	    	
			v.add(new String(_key_server_am_install_root+"="+install_path));
			v.add(new String(_key_server_am_ms_home+"="+ms_home));

			if(was_type.equalsIgnoreCase("wps")){
				String wpsaspect_jar = itcamHome+"/itcamdc/lib/wpsaspect.jar";
				v.add(new String(_key_custom_library_WPSlib+"="+wpsaspect_jar));				
			}
		
	    // e.g. setAttrsForServer_node1_server1_<stamp>.properties.
	    setAttrsForServerPropFileName = "setAttrsForServer_"+was_nodeid+"_"+was_appserverid+"_"+str_random+".properties";
	    
	    try{
	    	
	        /* for setAttrsForServer.properites */
	    	File file2 = new File(tempPath+fs+setAttrsForServerPropFileName);
	    	file2.delete();
	    	
	        String strContent1=null;
	    	BufferedWriter bw1=null;
	    	FileWriter fw = new FileWriter(tempPath+fs+setAttrsForServerPropFileName);
		    bw1 = new BufferedWriter( fw );
		   
	    	for(int i=0; i<v.size(); i++){
	    		
	    		strContent1 = (String)v.elementAt(i);	    		
	    		bw1.write(strContent1);	    		
	    		// For 51 each line ends with a bare line feed; for other versions newLine() writes
	    		// the local line separator.
	    		if(app_serverversion.equalsIgnoreCase("51")){
	    			bw1.write("\n");
	    		}
	    		else				
	    			bw1.newLine();
	    	}
	    	
	    	bw1.close();
	    
					
			writeLogToFile(log_osr, "\nINFO\tdcGenConcreteConfig : "+readFromFile(tempPath+fs+setAttrsForServerPropFileName));
	    
	    }catch(IOException e){
	        writeLogToFile(log_osr, "\nERROR\tException on dcGenConcreteConfig : "+e.toString());
	    }
	    // Upload and conversion failures are logged only; the run continues to dcApplyConfig.
	    try {
			//Copy files from local PC to os400
			String osFile = "/tmp/ibm_am_installer_dc/"+setAttrsForServerPropFileName;		
			IFSTextFileOutputStream os_ifstfos =new IFSTextFileOutputStream(os, osFile);
			os_ifstfos.write(readFromFile(tempPath+fs+setAttrsForServerPropFileName));
			os_ifstfos.close();
			writeLogToFile(log_osr, "\nINFO\tcopyLocalToOS400 setAttrsForServerPropFileName: "+tempPath+fs+setAttrsForServerPropFileName+"-->"+"/tmp/ibm_am_installer_dc/"+setAttrsForServerPropFileName);
				
			//convert it into ASCII CCSID
			String runCommand = "COPY OBJ('/tmp/ibm_am_installer_dc/"+
						setAttrsForServerPropFileName +
					"') TOOBJ('/tmp/ibm_am_installer_dc/"+
						setAttrsForServerPropFileName +
					"') FROMCCSID(01200) TOCCSID(00819) DTAFMT(*TEXT) REPLACE(*YES)";
			boolean rc=oss.runCLCommand(os, runCommand,null);
			if (rc==true){
				writeLogToFile(log_osr, "\nINFO\tRun command successful:  "+runCommand);		
			}else{
				throw new Exception("/tmp/ibm_am_installer_dc/"+setAttrsForServerPropFileName +" CCSID convertion failed.");							
			}
			
			
		}catch(Exception e) {
			writeLogToFile(log_osr, "\nERROR\tException on copyLocalToOS400 setAttrsForServerPropFileName: "+e.toString());
		}
	}
	
	/**
	 * Returns true only for wps 5.1, whose callers take the shortened argument path and the
	 * policy-only system property; every other server gets the full form.
	 */
	private boolean needApplyGenericJVMArgusCut(){
		if(this.was_type != null && this.wps_version != null
				&& this.was_type.trim().equalsIgnoreCase("wps")
				&& this.wps_version.trim().equalsIgnoreCase("51")
				){
			writeLogToFile(log_osr, "\nINFO\twas_type:wps_version="+this.was_type+":"+this.wps_version);
			return true;
		}else{
			writeLogToFile(log_osr, "\nINFO\twas_type:"+this.was_type);
			return false;
		}
		
	}
	
	/**
	 * Blank or null existing arguments are replaced outright; otherwise the new ones are appended
	 * after a space.
	 */
	private String mergeJVMArgus(String gJvmArgus,String wasJvmArgus){
		if(gJvmArgus == null || gJvmArgus.trim().length() == 0){
			gJvmArgus = wasJvmArgus;
		}else{
			gJvmArgus = gJvmArgus +" " + wasJvmArgus;
		}
		return gJvmArgus;
	}	

	/**
	 * configure DC
	 */
	private void dcApplyConfig() {

		// Runs config_dc/configDataCollector.jacl through wsadmin over SOAP with the uploaded
		// setAttrs file as argument, writing to dcConfigResult_<stamp>.txt. If that output is
		// unreadable or contains WASX7017E it reruns locally with -conntype NONE; if the error
		// remains it exits with status 10. The final output is copied to tempPath.
		try {
			if (was_global_security.trim().equals("true")) {
				//Global Security
				String command = "STRQSH CMD('" + was_home + "/bin/wsadmin";
				String option = "";

				// 5x versions pass -instance with WS_INSTANCE_NAME before the other options.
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

				// Paths are quoted so QShell keeps each one as a single argument.
				option += " -f " + " \"" + install_path
						+ "/config_dc/configDataCollector.jacl" + "\"";
				option += " \"" + "/tmp/ibm_am_installer_dc/"
						+ setAttrsForServerPropFileName + "\"";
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
				// The NONE rerun passes no host, port or credentials.
				if (checkString == null
						|| checkString.trim().indexOf("WASX7017E") >= 0) {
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
				// Read again after the possible rerun; a null or still failing result exits.
				checkString = readFromIFSTextFile(os,"/tmp/ibm_am_installer_dc/dcConfigResult_"
					+ str_random + ".txt");
                if (checkString == null
						|| checkString.trim().indexOf("WASX7017E") >= 0) {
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
		// Uploads getTopology.jacl and runs it through wsadmin to write
		// topology_<stamp>.properties on the host, rerunning with -conntype NONE when that file is
		// empty. A missing file, a failed command or a file still empty after the rerun exits with
		// status 12; the topology and, when present, the wsadmin output are copied to tempPath.
		topologyFilePath = "/tmp/ibm_am_installer_dc/topology_" + str_random + ".properties";
		String topologyResultPath = "/tmp/ibm_am_installer_dc/getTopologyResult_" + str_random + ".txt";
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
				option += " > " + topologyResultPath;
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
				option += " > " + topologyResultPath;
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
			if (!checkFile.exists()) {
				throw new Exception("getTopology error");
			}
			String checkString = readFromIFSTextFile(os,topologyFilePath);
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
				option += " > " + topologyResultPath;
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
			checkFile = new IFSFile(os,topologyResultPath);
			// The wsadmin output file is optional; when absent only its copy is skipped.
			if (checkFile.exists()) {
				String checkString3 = readFromIFSTextFile(os,topologyResultPath);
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
		// Without a full server id nothing is fetched, srvAttrProperties stays null and
		// isServerConfigured returns false.
		if (app_servername_full == null
				|| app_servername_full.trim().length() == 0) {
			return;
		}


		// The flow mirrors getTopology with the full server id as an extra script argument, but
		// here the wsadmin output file is required too, and failures exit with status 15.
		attributeFilePath = "/tmp/ibm_am_installer_dc/serverAttributes_"
			+ str_random + ".properties";
		String attrResultPath = "/tmp/ibm_am_installer_dc/getAttrResult_"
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
				option += " \"" + app_servername_full + "\"";
				option += " \"" + attributeFilePath + "\"";
				option += " > " + attrResultPath;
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
				option += " > " + attrResultPath;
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
				option += " > " + attrResultPath;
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
			writeToFile(tempPath + fs + "Attributes_"
 + str_random + ".properties", checkString2);
			writeLogToFile(log_osr,
					"\nINFO\tDownload the attribute to : "
						+ tempPath + fs + "Attributes_"
 + str_random + ".properties");
			//get the wsadmin output of getServerAttributes.jacl
			checkFile = new IFSFile(os,attrResultPath);
			if (!checkFile.exists()) {
				writeLogToFile(log_osr,
				"\nERROR\tCan not get the result getServerAttributes.jacl");
				throw new Exception("getServerAttributes error");
			}
			String checkString3 = readFromIFSTextFile(os,attrResultPath);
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

			// The local copy is parsed into srvAttrProperties, with name=value entries added as
			// their own keys.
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

	/**
	 * Only APPSERVER_VERSION 61 and 70 read .instance.properties; any other value, including 71,
	 * leaves PASE_Mode false.
	 */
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
				// A missing properties file also leaves PASE_Mode false.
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
			// The lower-case key is tried first, then the upper-case one; mixed case is not found
			// and stops the run with status 19.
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
			// Offset 16 skips the key text instance.use.j9= itself; a value shorter than four
			// characters makes the substring throw, which the catch turns into status 19.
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
		// Without a log writer nothing is fetched.
		if (osr == null) {
			return;
		}
		AS400Message[] mArray;
		try {
			// The messages belong to the last command the service ran, so this must be called
			// right after the failing runCLCommand.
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
			String command = "STRQSH CMD('" + was_home + "/bin/osgiCfgInit')";
			// Other versions skip the command; a failure exits with status 13.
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
	 * Loads a local properties file; an empty file gives null and a read failure exits with status
	 * 16. For each value shaped name=value with a non-empty name, that name also becomes a key, so
	 * server.environment1=LIBPATH=/usr/lib adds LIBPATH=/usr/lib beside the original key.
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
			fis.close();
			if (p.isEmpty()) {
				return null;
			}
			Enumeration eName = p.keys();
			Properties tempProp = new Properties();

			for (int i = 0; i < p.size(); i++) {
				key = (eName.nextElement()).toString();
			    value = p.getProperty(key);
				int t;
				//a value of the form "name=value" also adds name as its own key
				if (( t=value.indexOf("=") ) > 0 ) {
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
		// e.g. a$b$ becomes a\$b\$; other characters pass through unchanged.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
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
