package com.installshield.datacollector400.event.dialog.silent;
import com.ibm.tivoli.itcam.toolkit.util.crypto.AMCryptoManager;
import com.installshield.event.ISSilentContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class PanelWelcomeSilentImpl {

//The kernel uses the following port numbers by default.
//8200..8299 Probe listener
//8300..8399 Probe controller listener

	private String tempPath;
	
    private String respFile = null;
    private String install_path = null;
    private String kernel_host01 = null;
    private String kernel_host02 = null;
    private String kernel_codebase01 = null;
    private String kernel_codebase02 = null;
    private String kernel_rfs01 = null;
    private String kernel_rfs02 = null;
    
	private String was_host = null;
	private String was_port = null;
	private String was_home = null;
	private String was_basedir = null;
	private String was_global_security = null;
	private String was_user = null;
	private String was_password = null;
	private String was_servernames = null;
	private String was_appservername = null;
	private String was_profilename = null;
	private String was_type = null;
	private String was_nodename = null;
	private String wps_version = null;
	private String was_nodeid = null;
	private String was_appserverid = null;
	private String ms_home = null;
	private String dc_home = null;
	private String local_dc_home = null;
	private String app_serverversion = null;
	private String app_servertype = null;
	private String dmgr_rmi=null;
	private String os400_version = null;
	private boolean v5r4_flag = false; //check for V5R4
	private boolean v6r1_flag = false; //check for V6R1
	private String jdk_version=null;
    
	private Properties prop=null;
	
	private FileOutputStream log_fos = null;
    private OutputStreamWriter log_osr = null;
    private final static String fs = System.getProperty("file.separator");
    private String str_random = null;
    private String theDate = null;
    private static String logsetting_consoleout = "false";
	
	//choose configure 
	private String chooseConfigDC=null;
	private boolean isConfigDC;
	
	private String probe_rmi_port;
    private String probe_controller_rmi_port;
    private String am_socket_bindip;
    private String am_socket_exportip;
    private String firewall_enable;

    private String was_instance =null;
    private String was_password_encrypted= null;

    private String dmgr_rmi_host = null;
    private String dmgr_rmi_port = null;
    
    private void loadProperty(){
    	
		prop=new Properties();
		
		System.out.print("\nINFO\tReading "+respFile+" for installation parameters...");
		try{
			FileInputStream fin=new FileInputStream(new File(respFile));    	
			prop.load(fin);
			fin.close();
			writeLogToFile(log_osr,"\nINFO\tSuccessed to read "+respFile+" for installation parameters.\n");
		}catch(Exception e){
			writeLogToFile(log_osr,"\nERROR\tFailed to read "+respFile+" for installation parametersfor for: "+e.getMessage()+"\n");
			// A response file that cannot be read exits with code 2 before any property is
			// checked.
			errExit(e,"failed",2);
		}
		writeLogToFile(log_osr,"\nINFO\tVerifying properties...");		

		try{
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
			
			// Each required key throws an Exception whose message is the key name. The catch at
			// the end logs it and exits with code 3.
			if(install_path == null){
				throw new Exception("AM_HOME");
			}
			install_path = install_path.trim();
			if(install_path.length()==0){
				throw new Exception("AM_HOME");
			}
			
		   // Configuration is skipped only for an explicit "false", ignoring case. An absent or
		   // any other value means configure.
		   if(chooseConfigDC!=null && chooseConfigDC.equalsIgnoreCase("false")){
		      writeLogToFile(log_osr,"\nINFO\tCONFIGURE=false, installer will not apply the Data Collector Configuration!");   
			  isConfigDC =false;           
		   }else{
			  isConfigDC=true;
		   }		    
			
			// MS_AM_HOME is taken from the raw text of the response file, not from the Properties
			// object. The text after "MS_AM_HOME=" is used verbatim on the first line that
			// contains it, which keeps backslashes that Properties.load would treat as escapes.
			// Only the first match counts.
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

			writeLogToFile(log_osr,"\nLists of installation parameters:\n");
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

			// The second kernel host, codebase and RFS port are always copies of the first. The
			// checks that follow on the 02 values can only fail if the 01 checks above them have
			// already failed.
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
			// JDK_VERSION must be exactly two characters after trimming. Its content is not
			// checked.
			if(jdk_version.length()!=2){
				throw new Exception("JDK_VERSION is 2 digits");
			}
			
			if(ms_home.indexOf("\\\\")>=0){
			}

			// Spaces in the management server home are encoded as %20, for example "C:/my dir"
			// becomes "C:/my%20dir". Nothing else is encoded.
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
				// The upper check is a string comparison, so any value sorting in ["70","80")
				// passes, for example "75" or "7X". That is why the message shows 7X rather than a
				// fixed list.
				if(app_serverversion.equalsIgnoreCase("51")||
						app_serverversion.equalsIgnoreCase("60")||
						app_serverversion.equalsIgnoreCase("61")||
						(app_serverversion.compareTo("70")>=0 && app_serverversion.compareTo("80")<0)){
					//do noting 
				}else{
					throw new Exception("APPSERVER_VERSION=[51|60|61|7X]");						
				}
			}
			   
			// A profile name is required for every version except 5x, and a base directory for
			// every version except "51". A trailing file separator is stripped from the base
			// directory, so "/a/b/" becomes "/a/b".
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
   
			// The instance name is required only for 51.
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
			// Credentials are required only when GLOBAL_SECURITY is exactly "true" after trimming.
			// This check is case-sensitive, unlike the other flags. Any value other than "true" or
			// "false" is rejected.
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
				 // The password is encrypted before convertSpecialCharacter runs, so the encrypted
				 // form is of the trimmed plain value. If encryption throws RemoteException it is
				 // only logged, and was_password_encrypted stays null.
				 try {
			          was_password_encrypted = AMCryptoManager.getInstance().encrypt(was_password);
			        } catch (RemoteException  e) {
			          writeLogToFile(log_osr,"\nINFO\tException during encryption of password: "+e.toString());
			        }
				 was_password=convertSpecialCharacter(was_password);
				 writeLogToFile(log_osr,"\nINFO\tPassword after encypted is "+was_password_encrypted);
			}else if(was_global_security.trim().equals("false")){
				//do nothing
			}else{
				throw new Exception("GLOBAL_SECURITY ?");	
			}
			
			// Console output stays "false" unless LOGSETTINGS_CONSOLEOUT is present. This field is
			// static, so the value is shared across instances.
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

			// When the firewall is off, the port fields hold range strings rather than single
			// ports.
			if(firewall_enable.equalsIgnoreCase("true")){

				if(probe_rmi_port== null){
					throw new Exception("PROBE_RMI_PORT");
				}
				// Port checks compare strings, not numbers, so the bounds only hold for
				// four-character values: "830" sorts after "8299" and fails, while "82000" sorts
				// between "8200" and "8299" and passes, and parseInt then accepts it. Only a digit
				// check is added by parseInt.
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
				// The same string ordering applies here: "8300" to "8399" pass, and a longer digit
				// string that starts with "83" and sorts below "8399" also passes.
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

			// An empty bind IP falls back to WS_HOST. An absent key is an error instead, so the
			// key must be present in the response file even when it is left blank.
			if(am_socket_bindip.length()==0){
				am_socket_bindip = was_host; // IP or Host Name
			}

			// When AM_SOCKET_EXPORTIP is absent, the export IP falls back to the bind IP. A
			// present but empty value is rejected. Any other value is replaced by the bind IP, so
			// the bind IP is always what ends up in this field.
			if(am_socket_exportip == null){
				am_socket_exportip = am_socket_bindip;
			}else if(am_socket_exportip.length()==0){
				throw new Exception("AM_SOCKET_EXPORTIP");
			}else{
				am_socket_exportip = am_socket_bindip; // IP or Host Name
			}
			// End of File Firewall

			if (dmgr_rmi != null && dmgr_rmi.trim().length() > 0) {
				// DMGR_RMI must split into exactly two parts, host and port. A value containing an
				// IPv6-style address with colons is rejected. When DMGR_RMI is empty, the WAS host
				// is used with an empty port.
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
		
		// Logs and the response file live two directories above the working directory. respFile is
		// set at the end of this method, so logInit must run before loadProperty.
		tempPath = System.getProperty("user.dir");
		tempPath = tempPath + fs + ".." + fs + ".."; 
	    Date date = new Date();
	    theDate = new SimpleDateFormat("yyyyMMdd").format(date);  
	    String theTime = new SimpleDateFormat("HHmmss").format(date);  
	    // str_random repeats the date followed by the time, for example 20240102 and 030405 give
	    // "20240102030405". The file name therefore carries the date twice.
	    str_random = theDate + theTime;  
	    
	    try{        	
	    	File f=new File(tempPath+fs+"iSerials_dc_v61_install_log_"+theDate+"_"+str_random+".txt");	    	
	    	if(!f.exists())
	    		f.createNewFile();
	    	log_fos = new FileOutputStream(f,true);
	    	log_osr = new OutputStreamWriter(log_fos);	    	
	    	writeLogToFile(log_osr,"Ready log file: "+tempPath+fs+"iSerials_dc_v61_install_log_"+theDate+"_"+str_random+".txt");		    		
	    }catch(Exception e){
			writeLogToFile(log_osr,"ERROR\t"+e);
			writeLogToFile(log_osr,"ERROR\tfailed to open log file");
			// When the log file cannot be opened, the wizard is told to exit with -1. The writes
			// before that call go to a null writer.
			context.getWizard().exit(-1,"ERROR\tfailed to open log file");
	    }

		writeLogToFile(log_osr,"---------------------------------------------\n");
		writeLogToFile(log_osr,"ITCAMfWAS v6.1 iSeries DC installation log\n");
		writeLogToFile(log_osr,"---------------------------------------------\n\n");
		writeLogToFile(log_osr,"\nINFO\tBegin dc installation at: "+theDate+" "+theTime+"\n\n");

		String user_dir = System.getProperty("user.dir");

		if(user_dir!=null){
			writeLogToFile(log_osr,"\nINFO\tuser_dir:"+user_dir);    				
			// This assumes the working directory path contains "Installer-DC". If it does not,
			// indexOf returns -1 and substring throws.
			local_dc_home = user_dir.substring(0,user_dir.indexOf("Installer-DC"))+"dc"+fs+"dc_home";
			writeLogToFile(log_osr,"\nINFO\tlocal_dc_home:"+local_dc_home);
		}

		dc_home = ".." + fs + ".." + fs +"dc" + fs + "dc_home";          
		respFile = tempPath+fs+"dcInputs.txt";
		writeLogToFile(log_osr,"\nINFO\t dcInputs txt at: "+respFile+"\n\n");

	}

}
