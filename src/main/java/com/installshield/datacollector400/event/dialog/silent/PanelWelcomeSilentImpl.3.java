package com.installshield.datacollector400.event.dialog.silent;

import com.ibm.as400.access.AS400;
import com.ibm.wizard.platform.as400.service.os400.OS400Service;
import java.io.File;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PanelWelcomeSilentImpl {
 
    private String  install_path;

    private String  kernel_host01; 
    private String  kernel_host02;
    private String  kernel_codebase01;
    private String  kernel_codebase02;
    private String  kernel_rfs01;
    private String  kernel_rfs02;
   
    private String   was_host;
    private String   was_home;

    private String	 was_global_security;
    private String  was_user;
    private String  was_password;    
    private String	 was_profilename;
    private String   wps_version;

    private String   was_nodeid;  
    private String   was_appserverid;
    private String	 ms_home;
    private String   app_serverversion;
    private String   dmgr_rmi;
    private String   os400_version;
    private boolean  v5r4_flag = false;
    private boolean  v6r1_flag = false;
    private String   jdk_version;
    
    private OS400Service oss;
    private AS400        os;
    
    private OutputStreamWriter log_osr;
  
	private String wasPrex;
	private String str_random;
	private String theDate;
	private String probe_rmi_port;
    private String probe_controller_rmi_port;
    private String am_socket_bindip;
    private String am_socket_exportip;
	private String was_instance;
	private String was_password_encrypted;
	private String platform_version;
	private String dmgr_rmi_host;
	private String dmgr_rmi_port;
    
    /**
	 * crtServicePGM
	 * create service program
	 */
	private void crtServicePGM() 
    {
        String[] cmdarray;
        String cmdStr;
    	
        try {
        	
        	String              os400_ver = os400_version;

        	// With jdk_version "16" on V5R4 or V6R1, the V5R4 package is used. For example, V6R1
        	// with 16 uses savefile QGPL/AMV5R416 and am_v5r4_sun_16.savf. jdk_version must not be
        	// null here.
        	if(v5r4_flag == true && jdk_version.equalsIgnoreCase("16"))
        	{
        		os400_ver = "V5R4";
        	}
        	
        	if(v6r1_flag == true && jdk_version.equalsIgnoreCase("16"))
        	{
        		os400_ver = "V5R4";
        	}

        	    
            writeLogToFile(log_osr, "\nINFO\tCreating service program...\n");

            cmdarray = null;
            // Old save files are removed and the savefile is recreated before the copy. A failure
            // at any of these first three steps aborts with exit code 3.
            cmdStr = "STRQSH CMD('/usr/bin/rm /QSYS.LIB/QGPL.LIB/AM"+os400_ver + jdk_version+".*')";
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, cmdarray))
            {
                logAS400Message(oss, log_osr);
                throw new Exception("failed to clean up directory");
            }

            cmdStr = "CRTSAVF FILE(QGPL/AM" + os400_ver + jdk_version+")";
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, cmdarray))
            {
                logAS400Message(oss, log_osr);
                throw new Exception("failed to create savf file");
            }

            cmdStr = "STRQSH CMD('/usr/bin/cp " + 
                     install_path + "/toolkit/lib/os400/am_" + os400_ver.toLowerCase() + 
                     "_sun_" + jdk_version + ".savf " + "/qsys.lib/qgpl.lib/" + "AM" + os400_ver + jdk_version + ".FILE')";            
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os,  cmdStr, cmdarray))
            {
                logAS400Message(oss, log_osr);
                throw new Exception("failed to copy savf file");
            }

            // DLTSRVPGM SRVPGM(QGPL/AM)
            cmdStr = "DLTSRVPGM SRVPGM(QGPL/AM)";
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, cmdarray))
            {
                logAS400Message(oss, log_osr);
            } 

            // RSTOBJ OBJ(AM) SAVLIB(QGPL) DEV(*SAVF) OBJTYPE(*SRVPGM) SAVF(QGPL/AM730ESJ) RSTLIB(QGPL)
            cmdStr = "RSTOBJ OBJ(AM) SAVLIB(QGPL) DEV(*SAVF) OBJTYPE(*SRVPGM) SAVF(QGPL/AM" + os400_ver + jdk_version +") RSTLIB(QGPL)";
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, cmdarray))
            {
                logAS400Message(oss, log_osr);
            }

            // UPDSRVPGM SRVPGM(QGPL/AM) MODULE(*NONE)
            cmdStr = "UPDSRVPGM SRVPGM(QGPL/AM) MODULE(*NONE)";
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, cmdarray))
            {
                logAS400Message(oss, log_osr);
            }
            
            // DLTSRVPGM SRVPGM(QGPL/AM_SUN_?6)
            cmdStr = "DLTSRVPGM SRVPGM(QGPL/AM_SUN_" + jdk_version + ")";
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, cmdarray))
            {
                logAS400Message(oss, log_osr);
            }
            
            // MOV OBJ('/QSYS.LIB/QGPL.LIB/AM.SRVPGM') TOOBJ('/QSYS.LIB/QGPL.LIB/AM_SUN_?6.SRVPGM')
            cmdStr = "MOV OBJ('/QSYS.LIB/QGPL.LIB/AM.SRVPGM') TOOBJ('/QSYS.LIB/QGPL.LIB/AM_SUN_" + jdk_version + ".SRVPGM')";
            writeLogToFile(log_osr, "\nINFO\tExecuting:" + cmdStr + "\n");
            if(!oss.runCLCommand(os, cmdStr, cmdarray))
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
        String[] cmdarray;
        String cmdStr = "";
        String bkZipFile = "";
        
        try {

            writeLogToFile(log_osr, "\nINFO\tBackupConfig for WebSphere...");
            // This value is overwritten on the next line. The archive is named only by str_random.
            bkZipFile = "ITCAMfWASDC_" + wasPrex + "_" + theDate + "_" + str_random + ".zip";
            bkZipFile = str_random + ".zip";
            cmdarray = null;
            String was_pm = "";
            
            // The -instance option is added only for application server version "51". The command
            // is still left unclosed here; the quote and parenthesis are added below.
            if(app_serverversion.equalsIgnoreCase("51"))
            {
                was_pm = " -instance ";  
                cmdStr = "STRQSH CMD('" + was_home + "/bin/backupConfig " + "/tmp/ibm_am_installer_dc/" + bkZipFile;
                cmdStr+=  was_pm + was_instance;
            }else
                cmdStr = "STRQSH CMD('" + was_home + "/bin/backupConfig " + "/tmp/ibm_am_installer_dc/" + bkZipFile;
            
            String logCmdStr;
            // global security counts as enabled only for the exact trimmed text "true".
            if(was_global_security.trim().equals("true"))
            {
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
            if(!oss.runCLCommand(os, cmdStr, cmdarray))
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
        String cmdStr = "";

        try {
        	writeLogToFile(log_osr, "\nINFO\tChanging directory permissions...\n");
            // A failure here aborts the install with exit code 11. A failure of the
            // common-directory chmod below only warns.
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
        writeLogToFile(log_osr, "\nINFO\tCopying files : "+path);      
         
    	try {
            File folder;
            int  index;
            
            folder = new File(path);
            // A directory is walked recursively and each regular file is rewritten in place. A
            // path that is neither a directory nor a file is passed over silently.
            if(folder.isDirectory())
            {
                File[] files      = folder.listFiles();
                // listFiles returns null if the directory cannot be listed. Here that raises a
                // NullPointerException, which the catch below reports as a write error.
                for(index=0; index<files.length; index++)
                    updateConfigFile(files[index].getPath());
            } 
            else if(folder.isFile())
            { 
                String fileName = folder.getAbsolutePath();
                writeLogToFile(log_osr, "\nINFO\tupdateConfigFile files : "+fileName);
                String fileContent = readFromFile(fileName);

                    
                    //update the config file
                    String fileText = fileContent;


                    // Every placeholder pattern is two punctuation characters, the name, then one
                    // more punctuation character, so "@{KERNEL_HOST01}" matches, and so does any
                    // other wrapping such as "${NAME}". The replacement string goes through
                    // replaceAll, so a "$" or "\" in a configured value is read as a group
                    // reference or escape; only ms_home is escaped that way.
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]KERNEL_HOST01[\\p{Punct}]", kernel_host01);
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_CODEBASE01[\\p{Punct}]", kernel_codebase01);
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_RFS01[\\p{Punct}]", kernel_rfs01 );
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]KERNEL_HOST02[\\p{Punct}]", kernel_host02);
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_CODEBASE02[\\p{Punct}]", kernel_codebase02);
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_RFS02[\\p{Punct}]", kernel_rfs02 );
                    
                    // This must run before the plain WS_HOST replacement further down. Otherwise
                    // the deployment manager line would get was_host instead of dmgr_rmi_host.
                    fileText = fileText.replaceAll("deploymentmgr\\.rmi\\.host=[\\p{Punct}][\\p{Punct}]WS_HOST[\\p{Punct}]", "deploymentmgr.rmi.host="+dmgr_rmi_host);
                    // The "env." form is replaced before the bare WS_RMI_PORT form. The dot in the
                    // pattern matches any character.
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]env.WS_RMI_PORT[\\p{Punct}]", dmgr_rmi_port );
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]WS_RMI_PORT[\\p{Punct}]", dmgr_rmi_port );
                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]WS_HOST[\\p{Punct}]", was_host);

                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]AM_HOME[\\p{Punct}]", install_path+"/itcamdc");
                    // These replacements repeat earlier ones. After the first pass no placeholder
                    // is left, so the second pass changes nothing unless an earlier replacement
                    // value itself contained one of these placeholders.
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
                    // The character class matches any run of '_', 's', 'u', 'n' and digits after
                    // "am". So both "am" and "am_sun_16" become "am_sun_" plus jdk_version, for
                    // example "am_sun_16".
                    fileText= fileText.replaceAll("probe.library.name=am[_sun_\\d\\d]*","probe.library.name=am_sun_"+jdk_version);
                    // This is a literal text match. A limit of "300" would also match, becoming
                    // "600".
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
                    
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]APPSERVER_PLATFORM[\\p{Punct}]",platform_version.toLowerCase());
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]APP_SERVER_NAME[\\p{Punct}]",was_appserverid.toLowerCase());

                    //RUNTIME_DIR
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]RUNTIME_DIR[\\p{Punct}]",install_path+"/runtime/"+wasPrex);
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]TOOLKIT_LIB_PATH[\\p{Punct}]",install_path+"/toolkit/lib/os400");
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]DC_OPER_MODE[\\p{Punct}]", "ms");
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]DMGR_RMI[\\p{Punct}]", dmgr_rmi);
                    // Each backslash in ms_home is doubled so that replaceAll writes a single
                    // literal backslash. Without this, a value like "C:\am" would lose its
                    // backslash, or the call would throw.
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]MS_AM_HOME[\\p{Punct}]", ms_home.replaceAll("\\\\","\\\\\\\\"));
                    fileText= fileText.replaceAll("[\\p{Punct}][\\p{Punct}]STDOUT[\\p{Punct}]", "");
                    
                    // For jmxconfig files, add an <appserver> entry with username and password before </collector>
                    if(folder.getName().indexOf("jmxconfig") >= 0)
                    {
                        writeLogToFile(log_osr, "\nINFO\tRemove the comments for file "+fileName);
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
                  
                    if(folder.getName().equalsIgnoreCase("cyn-cclog.properties"))
                    {
                    	Pattern originalp1   = Pattern.compile("C:/Program Files/ibm/tivoli/common");
                        Matcher originalm1   = originalp1.matcher(fileText);
                        fileText = originalm1.replaceAll("/QIBM/UserData/tivoli/common");
                    }
                    
                    //Replace settings for the generic JVM arguments
                    if(needApplyGenericJVMArgusCut())
                    {
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]DMGR_RMI[\\p{Punct}]", dmgr_rmi);
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PLATFORM_VERSION[\\p{Punct}]", "was"+app_serverversion+".wps"+wps_version );
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]MS_AM_HOME[\\p{Punct}]", ms_home.replaceAll("\\\\","\\\\\\\\"));
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]RT_WAS_NODE_NAME[\\p{Punct}]",   was_nodeid);
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]RT_WAS_SERVER_NAME[\\p{Punct}]", was_appserverid);
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]PROFILE[\\p{Punct}]", was_profilename);

	                    // This keeps only the first character of app_serverversion, for example
	                    // "61" gives "6". An empty app_serverversion throws here, and the
	                    // exception is reported through errExit code 4.
	                    fileText = fileText.replaceAll("[\\p{Punct}][\\p{Punct}]WAS_BASE_SHORT_VERSION[\\p{Punct}]", app_serverversion.substring(0, 1));
                    }
                    
                    if(!writeToFile(fileName, fileText))
                        throw new Exception("Can't write "+path);
                    else
                        writeLogToFile(log_osr, "\nINFO\tProperties file " + fileName + " is configured.");
                }
            }catch(Exception e) {
                writeLogToFile(log_osr, "\nERROR\tWriting configuration file error: "+e.getMessage()+"\n");
                errExit(e, "Writing configuration file error.", 4);
        }
    } 
}
