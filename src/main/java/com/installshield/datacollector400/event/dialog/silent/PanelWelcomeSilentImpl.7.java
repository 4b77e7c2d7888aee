package com.installshield.datacollector400.event.dialog.silent;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.wizard.platform.as400.service.os400.OS400Service;
import com.installshield.wizard.service.ServiceException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PanelWelcomeSilentImpl  {
	
	private String install_path;
	private String was_basedir;
	private String was_type;
	private String wps_version;
	private String was_nodeid;
	private String was_appserverid;
	private String local_dc_home;
	private String app_serverversion;
	private OS400Service oss;
	private AS400 os;
	private OutputStreamWriter log_osr;
	private static final String fs = System.getProperty("file.separator");
	private String wasPrex;
	private boolean isConfigDC;
	private String platform_version;
	
	/**
	 * DataCollector Runtime Environment 설치 구성을 처리한다.
	 */
	private void dcRuntimeSubstitute() {
		writeLogToFile(log_osr, "\nINFO\tdcRuntimeSubstitute");
		
		if(!isConfigDC)
			return;
		
		// Each of these files is copied under the name wasPrex + "." + file, e.g.
		// "was61.node1.server1.datacollector.properties"; the other lists keep their plain names.
		String [] DC_ETC_PROP_FILES = {"datacollector.properties", "dc.properties", "datacollector.policy"}; // uses WasPrex naming
		String [] DC_ETC_ENV_FILES = {"dc.env.properties", "dc.java.properties"};
		String [] DC_ETC_TOOL_FILES = {"cynlogging.properties", "cyn-cclog.properties", "jiti.properties"};
		String [] DC_ETC_CUSTOM_FILES = {"toolkit_custom.properties", "ctg.filters"};
		String [] DC_BASIC_DCFILES = {"dc_config_*.properties", "jmxconfig_*.xml", "mbeanconfig_*.xml", "toolkit_config_*.xml"}; 
		try {
			
			if (was_type.equalsIgnoreCase("was")) {
				// wasPrex names both the runtime subdirectory and the prefix of copied files, e.g.
				// "was" + "61" + ".node1.server1" gives "was61.node1.server1".
				wasPrex = was_type + app_serverversion + "." + was_nodeid + "." + was_appserverid;
				platform_version = was_type + app_serverversion;
				writeLogToFile(log_osr, "\nINFO\twasPrex : " + wasPrex);
					
			} else if (was_type.equalsIgnoreCase("wps")) {
				// For "wps" the WAS version is prepended to the WPS prefix, e.g.
				// "was61.wps60.node1.server1", and platform_version becomes "was61.wps60".
				wasPrex = was_type + wps_version + "." + was_nodeid + "." + was_appserverid;	
				wasPrex = "was"+ app_serverversion + "." + wasPrex;
				
				platform_version = "was" + app_serverversion + "." + was_type + wps_version;
				writeLogToFile(log_osr, "\nINTO\twasPrex : " + wasPrex);
			} else {
				System.err.println("\nERROR\tWAS_TYPE should be set with \"was\" or \"wps\" ");
				// Any type other than "was" or "wps" ends the process with status 0, so callers
				// cannot tell this from success.
				System.exit(0);
			}

			String dcConfigDir = local_dc_home + fs + "itcamdc";
			String dcRuntimeDir = local_dc_home + fs + "runtime" +fs +  wasPrex;
			File dcRuntimeParentDir = new File(local_dc_home + fs  + "runtime");
			String toolkitConfigDir = local_dc_home + fs +  "toolkit";

			File rtDirFile = new File(dcRuntimeDir);
			if (!rtDirFile.isDirectory()) {
				// A failed mkdirs stops the install here, since every copy below writes into this
				// directory.
				if (!rtDirFile.mkdirs()) {
					System.err.println("\nERROR\tcreate runtime directory: " + dcRuntimeDir);
					writeLogToFile(log_osr, "\nERROR\tcreate runtime directory: " + dcRuntimeDir);
				
					System.exit(0);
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
				
					destFile = new File(dcRuntimeDir +fs + wasPrex +"."+ DC_ETC_PROP_FILES[i]);
					// An existing target is deleted first; a failed delete is not checked, and the
					// FileOutputStream below truncates it anyway.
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
				dcPropPath = toolkitConfigDir + fs + "etc" + fs + DC_ETC_TOOL_FILES[i]; 
				
				srcFile = new File(dcPropPath);
				// Missing source files are skipped without a log entry; only copied files are
				// logged.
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
			// The custom directory must exist before the custom files are copied into it; a failed
			// mkdirs ends the process.
			if (!customDirFile.exists()) {
				if (true == customDirFile.mkdirs()) {
					writeLogToFile(log_osr, "\nINFO\tCreate custom directory : " + customDirFile.getAbsolutePath());
				} else {

					writeLogToFile(log_osr, "\nINFO\tCreate custom directory failed : " + customDirFile.getAbsolutePath());

					System.exit(0);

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
			
			// Both branches set copytonodeplugin to true; a type other than "was" or "wps" never
			// reaches here because of the earlier exit.
			if (was_type.equalsIgnoreCase("was")) {
				
				srcDCPluginDir = wasplugindir + "was" + app_serverversion  ;
				
				copytonodeplugin = true;
				
			} else if (was_type.equalsIgnoreCase("wps")) {
				
				// WPS 5.1 keeps its plugin files in their own "wps51" directory; other WPS
				// versions use a subdirectory of the matching WAS version directory.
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
				
				// Only plain files at the top level are copied; subdirectories of the source
				// directory are ignored.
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
			
			
			// The target name uses platform_version, so for WPS the file "jmxconfig_wps60.xml" is
			// stored as "jmxconfig_was61.wps60.xml".
			if (was_type.equalsIgnoreCase("wps")) {
				
				String [] prex = {"jmxconfig_", "mbeanconfig_", "dc_config_"};
				String [] sufx = {".xml", ".properties"};
				
				for (int i = 0; i < prex.length; i ++) {
					for (int j = 0; j < sufx.length; j ++) {
						// try the wps version directory first
						File wpsfile = new File(dcConfigDir + fs + "etc" +fs + "was"+fs + was_type+wps_version+ fs + prex[i] +was_type+wps_version + sufx[j]);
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
				// The value is built with "/" separators and install_path rather than fs and
				// local_dc_home, so it names the path on the target system and not the local one.
				String dsContent = classPackageContent + install_path + "/" ;
				dsContent = dsContent + "runtime" + "/";
				dsContent = dsContent + wasPrex + "/";

				dsContent = dsContent + injectorChainFile;
				writeLogToFile(log_osr, "\nINFO\t" + chainFile.getAbsolutePath() + " is placed with " +dsContent);
				chainOSR.write(dsContent);
				chainOSR.close();
				FOS.close();
				// FIS still refers to the last input stream opened above, if any; earlier streams
				// are not closed here.
				if (FIS != null) FIS.close();
				if (FOS != null) FOS.close();
			}       


			// Called last, after every runtime file is in place, so the config update sees the
			// copied files.
			updateConfigFile(dcRuntimeDir);

		} catch (Exception e) {
			System.err.println("Exception on dcRuntimeSubstitute : " + e.toString());
			writeLogToFile(log_osr, "\nERROR\tException on dcRuntimeSubstitute : " + e.toString());
			
		}

	} 
	
	/**
	 * Copies the WAS 6.1 plugin directories to the server's plugins directory.
	 */
	private void copyWAS61Plugin() {
		
		// The three plugin directories are taken from local_dc_home and written under
		// was_basedir/plugins on the AS400 system.
		String [] WAS61TEMPPLUGIN = {"itcam_6.1.0", "itcammqjms_6.1.0", "itcamsib_6.1.0"};
        String dstWasPDir = was_basedir + "/plugins/";
	    writeLogToFile(log_osr, "\nINFO\tCopy the WAS 6.1 plugin from " + local_dc_home + " to " + dstWasPDir );

        // Only a plain WAS 6.1 install gets these plugins; for any other type or version nothing
        // is copied.
        if (was_type.equalsIgnoreCase("was") && app_serverversion.equalsIgnoreCase("61")) {
      
            // The array is walked from the last entry back to the first, so index i-1 stays within
            // 0..2.
            for (int i = WAS61TEMPPLUGIN.length; i > 0; i --) {
                
            	File localplugin = new File (local_dc_home + fs + WAS61TEMPPLUGIN[i-1]);
            	// A plugin directory missing locally is skipped without a log entry.
            	if (localplugin.isDirectory()) {
            		
            		try {
                    // 디렉토리 확인 후 생성
					IFSFile ifsf = new IFSFile(os, dstWasPDir + WAS61TEMPPLUGIN[i-1]);
					// The remote directory is created through IFS on the AS400 connection before
					// any file is copied into it.
					if (!ifsf.exists()){
						ifsf.mkdirs();
					}
					File [] localFiles = localplugin.listFiles();
					for (int j = 0; j < localFiles.length; j ++) {
						// Only the top level of each local plugin directory is copied, one file at
						// a time, to the same name under the remote plugin directory.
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


}
