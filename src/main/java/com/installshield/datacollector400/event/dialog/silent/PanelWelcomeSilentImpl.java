package com.installshield.datacollector400.event.dialog.silent;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSTextFileOutputStream;
import com.ibm.wizard.platform.as400.service.os400.OS400Service;
import com.installshield.event.ISSilentContext;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PanelWelcomeSilentImpl {
	private String tempPath;
	private String respFile;
	private String install_path;
	private String kernel_host01;
	private String kernel_host02;
	private String kernel_codebase01;
	private String kernel_codebase02;
	private String kernel_rfs01;
	private String kernel_rfs02;
	private String was_host;
	private String was_port;
	private String was_home;
	private String was_basedir;
	private String was_global_security;
	private String was_user;
	private String was_password;
	private String was_servernames;
	private String was_appservername;
	private String was_profilename;
	private String was_type;
	private String was_nodename;
	private String wps_version;
	private String was_nodeid;
	private String was_appserverid;
	private String ms_home;
	private String dc_home;
	private String local_dc_home;
	private String app_platform;
	private String app_serverversion;
	private String app_servertype;
	private String app_servername_full;
	private String profiler_name;
	private String dmgr_rmi;
	private String os400_version;
	private boolean v5r4_flag = false;
	private boolean v6r1_flag = false;
	private boolean PASE_Mode = false;
	private String savf_version;
	private String jdk_version;
	private Properties prop;
	private OS400Service oss;
	private AS400 os;
	private String was_version;
	private String was_id;
	private FileOutputStream log_fos;
	private OutputStreamWriter log_osr;
	private String setAttrsForServerPropFileName;
	final private static String fs = System.getProperty("file.separator");
	private FileService filesrv;
	private String wasPrex;
	private String wpsPrex;
	private String str_random;
    
	private String theDate;
    private static String logsetting_consoleout = "false";

	private String chooseConfigDC;
	private boolean isConfigDC;
	
	private String topologyFilePath;
	private String probe_rmi_port;
	private String probe_controller_rmi_port;
	private String am_socket_bindip;
	private String am_socket_exportip;
	private String firewall_enable;
	private String processType;
	private String was_instance;
	private String was_password_encrypted;
	private String platform_version;
	
	private Properties srvAttrProperties;
	private String attributeFilePath;
	
	// WebSphere topology
	private String dmgr_rmi_host;
	private String dmgr_rmi_port;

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
		// new File never returns null, so only exists() decides; Basic is checked first and wins
		// when both markers are present.
		if (null != f_basic && f_basic.exists()) { //check dc/dc_home/itcamdc/ITCAMBASIC
			writeLogToFile(log_osr, "\nINFO\tITCAMfWAS Basic iSeries DC installation started.\n");
		} else if (null != f_full && f_full.exists()) { //check dc/dc_home/itcamdc/ITCAMFULL
			writeLogToFile(log_osr, "\nINFO\tITCAMfWAS Full iSeries DC installation started.\n");
		} else {
			writeLogToFile(log_osr, "\nERROR\tFailed to check the am.mod file in dc/dc_home/itcamdc/[ITCAMBASIC|ITCAMFULL]\n");
			// Neither edition marker found, so the install stops before any connection or change
			// on the target system.
			System.exit(-1);
		}
		
		// init os400 service
		System.out.print("\nINFO\tLaunching OS400 service...");
		try {
			// The AS400 connection from this service is shared by every later IFS and CL step;
			// errExit is used on failure since nothing can go on without it.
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
		generateWASInfo();
		
		System.out.print("\nINFO\tGenerate WebSphere Topology ...");
		getTopology();
		resolveServerIdandType();
		
		System.out.print("\nINFO\tGenerate WebSphere Server Attributes ...");
		getServerAttributes();
		
		/**
		 * check if server has been configured by another Data Collector
		 */		
		if(isServerConfigured()){
			System.out.print("\nERROR\tServer had been configured with another Data Collector.");
			System.exit(-1);
		}
		
		System.out.println("\nINFO\tCheck WebSphere Server JDK type");
		getINSTANCE_USE_J9();
		
		// DC runtime substitute
		System.out.print("\nINFO\tDo DC runtime substitute ...");
		dcRuntimeSubstitute();
		System.out.println("done.");

		// create install location on iSeries
		System.out.print("\nINFO\tCreate install location on iSeries ...");
		crtInstallRootDir(os, install_path);
		System.out.println("done.");

		System.out.print("\nINFO\tFiles uploading to iSeries ...");
		// data collector files laydown
		fileLaydown(local_dc_home);
		ITLMSupport();
		System.out.println("done.");

		System.out.print("\nINFO\tChange directory permission for install location ...");
		// change directory permission for install location
		chgDirPermission();
		System.out.println("done.");

		System.out.print("\nINFO\tRestore the CCGTS toolkit libraries ...");
		// Restore the CCGTS toolkit libraries
		restoreToolkitLib2CCGTS();
		System.out.println("done.");
		
		System.out.print("\nINFO\tRestore the TMTP toolkit libraries ...");
		// Restore the TMTP toolkit libraries
		restoreToolkitLib2TMTP();
		System.out.println("done.");		

		System.out.print("\nINFO\tCreate AM service pgm ...");
		// create AM service pgm
		crtServicePGM();
		System.out.println("done.");
		
		// dcInstallOver calls System.exit, so when configuration is declined none of the steps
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
		// WebSphere configuration is backed up before dcApplyConfig changes it.
		backupWASConfig();
		System.out.println("done.");
		
		System.out.print("\nINFO\tApply WebSphere DataCollector Configuration ...");
		// apply WebSphere DataCollector configuration
		dcApplyConfig();
		applyOSGICfgInit();
		System.out.println("done.");
		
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

	private void uploadDcInputsTxtFile(){
		writeLogToFile(log_osr, "\nINFO\tuploadDcInputsTxtFile()");
		File f = new File(this.respFile);
		// A missing local response file is not an error; the upload is skipped and install goes
		// on.
		if( !f.exists() ){
			writeLogToFile(log_osr, "\nINFO\tLocal dcInputs.txt lost with " + this.respFile );
			return;
		}
		String tff = install_path + "/" + "config_dc" + "/" + "dcInputs.txt";
		try {
			writeLogToFile(log_osr, "\nINFO\tUpload from local: " + this.respFile + " To: " + tff );
			writeLogToFile(log_osr, "\nINFO\tUpload from local: " + f.getCanonicalPath() + " To: " + tff );
			IFSTextFileOutputStream out = new IFSTextFileOutputStream(os, tff);
			out.write( PanelWelcomeSilentImpl.readFromFile(f.getCanonicalPath()) );
			out.close();
			IFSFile oos = new IFSFile(os, tff);
			if( !oos.exists() )
				throw new Exception("The dcInputs.txt file upload to OS400 failed.");
			
			// The file is written through IFSTextFileOutputStream and then copied onto itself from
			// CCSID 1200 to 819 as text, replacing it in place.
			String command4CCSID = "COPY OBJ('" + tff + "') TOOBJ('"+ tff +"') FROMCCSID(01200) TOCCSID(00819) DTAFMT(*TEXT) REPLACE(*YES)";
			// runCLCommand reports failure by returning false, so this is turned into an exception
			// to reach the shared logging below.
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
    
    private void resolveServerIdandType(){
    	String topologyContent = readFromIFSTextFile(os, topologyFilePath);
    	// Splitting on runs of whitespace turns the topology file into one token per entry, so
    	// each candidate line must hold no spaces; the possessive "++" never gives back matched
    	// whitespace.
    	String[] lines = topologyContent.split("\\p{Space}++");
    	if(null != lines && lines.length > 0){
    		for(int i = 0; i < lines.length; i++){
    			if( lines[i].indexOf("=") < 0 ) continue; //skip useless line 
    			// The key before "=" must be "node", one digit, any single character, then
    			// "server" and optional digits, e.g. "node1.server2"; the unescaped dot matches
    			// any character, and a node number of two or more digits never matches.
    			Pattern pattern = Pattern.compile("node\\d.server\\d*");
    			Matcher matcher = pattern.matcher(lines[i].substring(0, lines[i].indexOf("=")));
    			boolean matchFlag = matcher.matches();
    			// The server name must sit past index 0 of the line, so a line that begins with
    			// was_servernames is not taken; the first matching entry wins.
    			if( true == matchFlag &&  lines[i].indexOf(was_servernames) > 0 ){
    				//resolve app_servername_full
    				app_servername_full = lines[i].substring(lines[i].indexOf("=")+1, lines[i].length());
    				writeLogToFile(log_osr,"\nINFO\tapp_servername_full : "+this.app_servername_full);
    				
    				//resolve processType
    				for(int j = 0; j < lines.length ; j++){
    					// processtype must likewise appear after index 0, and the line must
    					// contain the key of the matched server entry; if several lines qualify,
    					// the last one read sets processType.
    					if( lines[j].indexOf("processtype") > 0 
    							&& lines[j].indexOf(lines[i].substring(0, lines[i].indexOf("="))) >= 0 ){
    						processType = lines[j].substring(lines[j].indexOf("=")+1, lines[j].length());
    						writeLogToFile(log_osr,"\nINFO\tprocessType : "+processType);
    					}
    				}
    				// Later steps can rely on processType being non-null once a server entry
    				// matched; if none matched it may stay null.
    				if(null == processType) processType = "";
    				break;//break loop once found
    			}
    		}
    	}
    	// Without a matching topology entry the plain name from dcInputs.txt is used, so
    	// app_servername_full is never empty after this unless was_servernames is.
    	if( null == app_servername_full || app_servername_full.trim().length() == 0){
    		app_servername_full = was_servernames;
    		writeLogToFile(log_osr, "\nINFO\t" + "Set server full name from dcInputs.txt : APP_SERVER_NAMES=" + was_servernames);
    	}
    }
    
    private void ITLMSupport() {
		try {
			// cp /QIBM/ProdData/java400/jt400ntv.jar <install_path>/toolkit/lib/ext
			IFSFile jt400ntvFile = new IFSFile(os, "/QIBM/ProdData/java400/jt400ntv.jar");
			// jt400ntv.jar is optional; when it is missing the copy is skipped with a log line
			// rather than failing the install.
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

	private void dcInstallOver() {
		System.out.println();
		System.out.println("--------------------------------------------------------------");
		System.out.println("ITCAMfWAS v6.1 iSeries DC installation successfully completed.");
		System.out.println("--------------------------------------------------------------");
		System.out.println();
		writeLogToFile(log_osr, "\nITCAMfWAS v6.1 iSeries DC installation successfully completed.\n");
		
		try {
			// Closing the FileOutputStream also ends logging; any writeLogToFile after this point
			// is lost.
			log_fos.close();
		} catch (Exception e) {
			System.err.println("Failed to close log file");
		}

		// Releases every host server connection held on the shared AS400 object before the JVM
		// exits.
		os.disconnectAllServices();
		System.exit(0);
	}
	
	private void applyWASCfgwithJacl() {
		try {
			writeLogToFile(log_osr, "\nINFO\tApplying configurations to WebSphere...\n");
			
			boolean retCode = false;
			// Credentials are passed to wsadmin only when global security is exactly "true" after
			// trimming; any other value runs it without -user and -password.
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
				// wsadmin output is redirected to configdc.txt so it can be read back below; the
				// return code alone does not show that the script applied the configuration.
				retCode = oss.runCLCommand(os, "STRQSH CMD('" + was_home + "/bin/wsadmin -conntype "
						+ "SOAP -host " + was_host + " -port " + was_port + " -f " + install_path
						+ "/scripts/configDataCollector.jacl>/tmp/ibm_am_installer_dc/configdc.txt')", null);
			}
			if (!retCode) {
				throw new Exception("wsadmin jacl script error");
			}
			
			String op = PanelWelcomeSilentImpl.readFromIFSTextFile(os, "/tmp/ibm_am_installer_dc/configdc.txt");
			writeLogToFile(log_osr,"DC apply config output:" + op+"\n" );
			// Success is decided by this exact text in the wsadmin output; any change to that
			// message in the jacl script makes every run fail with exit code 8.
			if( -1 == op.indexOf("WebSphere configuration successfully completed.") ){
				throw new Exception("configuration is not applied");
			}
		} catch (Exception e) {
			writeLogToFile(log_osr, "\nERROR\t" + "configure WebSphere error: "
					+ e.getMessage() + "\n");
			
			errExit(e, "configure WebSphere error.", 8);
		}
	}
}
