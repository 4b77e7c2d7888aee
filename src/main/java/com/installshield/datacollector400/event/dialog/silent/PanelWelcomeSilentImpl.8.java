package com.installshield.datacollector400.event.dialog.silent;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSTextFileOutputStream;
import com.ibm.wizard.platform.as400.service.os400.OS400Service;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.Vector;

public class PanelWelcomeSilentImpl {
	
    private String wasPrex;
    private String str_random;
    private String processType;
    
	private String	tempPath; // The temp path where setAttrsForServerPropFileName is created.
	private String	install_path; 
	private String was_host;
	private String was_profilename;
	private String was_type;
	private String wps_version;
	private String was_nodeid;
	private String was_appserverid;
	private String	ms_home;

	private	String app_serverversion;	// used by New cfg
	private	String app_servername_full; // used by New cfg
	private String dmgr_rmi;
	private boolean PASE_Mode = false;
	private String savf_version;
	private String jdk_version;
	
	private	OS400Service	oss;		// used by New cfg
	private AS400 os;
	
    private OutputStreamWriter log_osr;	// used by log
   
    private String setAttrsForServerPropFileName;	// used by New cfg
	private Properties srvAttrProperties;	// used by New cfg

	private static final String fs = System.getProperty("file.separator");
	
	

	/**
	 * Builds key=value lines for the server's attributes in memory order, writes them to a temp
	 * properties file, copies that file to the target and converts its CCSID there. Errors are
	 * logged and never thrown.
	 */
	private void dcGenConcreteConfig(){
		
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
		
		// Vector order is the file order. Indexed keys (systemproperty0.., environment0..) rely on
		// it.
		Vector v=new Vector();
		
		writeLogToFile(log_osr, "\nINFO\tPut to setAttrsForServer.properties : "+
				_key_server+"="+app_servername_full);	
		
		v.add(new String(_key_server+"="+app_servername_full));
		
		// =======================genericJvmArguments 
		String gJvmArgus="";
	    if(srvAttrProperties != null){
	    	gJvmArgus = srvAttrProperties.getProperty(_key_genericJvmArguments,"");
	    }
	    	//merge wasJvmArgus with customer genericJvmArguments originial
	    	String wasJvmArgus ="";
	    	String appseverPlatform="";
	    	// was_type must be non-null here or this throws. Any value other than was or wps
	    	// leaves the platform string empty.
	    	if(was_type.equalsIgnoreCase("was")){
	    		appseverPlatform = was_type+app_serverversion;
	    	}else if(was_type.equalsIgnoreCase("wps")){
	    		// For example, app_serverversion 61 with wps_version 62 gives "was61.wps62".
	    		appseverPlatform = "was"+app_serverversion+"."+"wps"+wps_version;
	    	}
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
	    	
	    	// app_serverversion is compared as a short code such as "51", "60", "61" or "7x", so
	    	// it must be non-null.
	    	if(app_serverversion.equalsIgnoreCase("60")){
	    		wasJvmArgus+=" -Dibm.websphere.preload.classes=false";
	    		wasJvmArgus+=" -Dcom.ibm.tivoli.jiti.injector.IProbeInjectorManager=";
	    		wasJvmArgus+="com.ibm.tivoli.jiti.injector.ProbeInjectorManagerChain";
	    	}else if(app_serverversion.equalsIgnoreCase("61") || app_serverversion.startsWith("7")){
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
				// This replaces the whole wasJvmArgus built above, so the version-specific extras
				// (preload, injector chain, shareclasses) are dropped. The agent options now point
				// at the per-server runtime directory named by wasPrex.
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
					// With -agentlib the options follow "=", so the agent is handed the runtime
					// directory. For example, jdk_version 15 with PASE_Mode off gives
					// "-agentlib:am_sun_15=${ITCAM61HOME}/runtime/<wasPrex>/".
					wasJvmArgus+="="+itcamHome+"/runtime/"+wasPrex+"/";
					
				}
			}
	    	
	    	// wps always gets -Dibm.websphere.preload.classes=false
	    	if(was_type.equalsIgnoreCase("wps") && wasJvmArgus.indexOf("-Dibm.websphere.preload.classes") < 0){
	    			wasJvmArgus += " -Dibm.websphere.preload.classes=false";
	    	}
	    	
	    	// Existing customer arguments come first and ours are appended after one space. If the
	    	// server already had these flags, they appear twice.
	    	gJvmArgus = mergeJVMArgus(gJvmArgus,wasJvmArgus);
	    	v.add(new String(_key_genericJvmArguments+"="+gJvmArgus));
	    
	    // =======================classpath   
	    String l_classpath = "";
	    l_classpath = install_path+"/toolkit/lib/ext/tk_cl_aspects.jar"+":"+install_path+"/toolkit/lib/ext/aspectjrt.jar";
	    if(was_type.equalsIgnoreCase("wps")){
    		l_classpath += ":"+install_path+"/toolkit/lib/ext/tk_jdbc_aspects.jar";
	    }
	    

	    v.add(new String(_key_classpath+"="+l_classpath));
	    
	    // gen_System_Property 
	    if(true == needApplyGenericJVMArgusCut()){
			String policyFilePath =itcamHome+"/"+"runtime"+"/"+wasPrex+"/"+wasPrex+".datacollector.policy";
			String ppe_policy = "java.security.policy="+policyFilePath;
			// The file sits beside the runtime directory and is named after wasPrex, e.g.
			// "<wasPrex>/<wasPrex>.datacollector.policy".
			v.add(new String(_key_systemproperty+"0"+"="+ppe_policy));
		}else{
			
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
	    		// The directory and file prefix repeat the platform and server names, e.g.
	    		// "was61.node1.server1".
	    		ppe_policy +=itcamHome+"/"+"runtime"+"/"+was_type+app_serverversion+"."+was_nodeid+"."+was_appserverid+"/"+was_type+app_serverversion+"."+was_nodeid+"."+was_appserverid+".datacollector.policy";
	    	}else if(was_type.equalsIgnoreCase("wps")){
	    		ppe_policy +=itcamHome+"/"+"runtime"+"/"+"was"+app_serverversion+"."+was_type+wps_version+"."+was_nodeid+"."+was_appserverid+"/"+"was"+app_serverversion+"."+was_type+wps_version+"."+was_nodeid+"."+was_appserverid+".datacollector.policy";
	    	}
	    	v.add(new String(_key_systemproperty+"4"+"="+ppe_policy));
	    	
	    	String dmgrrmi="deploymentmgr.rmi.connection=";
			// For other process types the key is still written, with an empty value after "=".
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
	    	
	    	// Index 14 is written only for pre-6.1 versions, so on 6.1/7.x the numbering skips 14
	    	// but still writes 15.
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
		// An existing LIBPATH is kept in front and the toolkit directories are appended. A blank
		// value is treated as absent, so there is no leading ":".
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
	    
		// Same merge rule as LIBPATH, except only the PASE directory is added.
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

	    	// The package name is derived from savf_version, except 7.0, which reuses the ws6
	    	// notifier package.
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
		
	    // str_random keeps runs for the same node and server from overwriting each other's file in
	    // tempPath and on the target.
	    setAttrsForServerPropFileName = "setAttrsForServer_"+was_nodeid+"_"+was_appserverid+"_"+str_random+".properties";
	    
	    try{
	    	
	        /* for setAttrsForServer.properites */
	    	File file2 = new File(tempPath+fs+setAttrsForServerPropFileName);
	    	// Any previous file is removed first. The FileWriter below also truncates it.
	    	file2.delete();
	    	
	        String strContent1=null;
	    	String content_n = null;
	    	BufferedWriter bw1=null;
	    	// If the write fails, the error is only logged and execution continues, so the copy
	    	// step below may send a stale or partial file.
	    	FileWriter fw = new FileWriter(tempPath+fs+setAttrsForServerPropFileName);
		    bw1 = new BufferedWriter( fw );
		   
	    	for(int i=0; i<v.size(); i++){
	    		
	    		strContent1 = (String)v.elementAt(i);	    		
	    		bw1.write(strContent1);	    		
	    		// For 5.1 a bare "\n" is written regardless of the local platform. Other versions
	    		// use the local line separator.
	    		if(app_serverversion.equalsIgnoreCase("51")){
	    			content_n ="\n";
	    			bw1.write(content_n);    			
	    		}
	    		else				
	    			bw1.newLine();
	    	}
	    	
	    	bw1.close();
	    
					
			writeLogToFile(log_osr, "\nINFO\tdcGenConcreteConfig : "+readFromFile(tempPath+fs+setAttrsForServerPropFileName));
	    
	    }catch(IOException e){
	        writeLogToFile(log_osr, "\nERROR\tException on dcGenConcreteConfig : "+e.toString());
	    }
	    // This runs even when the local write failed. Its failure is logged, not rethrown, so the
	    // caller cannot tell whether the target file exists.
	    try {
			//Copy files from local PC to os400
			String osFile = "/tmp/ibm_am_installer_dc/"+setAttrsForServerPropFileName;		
			// The target path must exist on the system held in os. The text is written through the
			// IFS text stream first and converted afterwards.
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
			// This converts the file in place (same OBJ and TOOBJ, REPLACE(*YES)) to the CCSID the
			// server reads. A false return is turned into an exception purely so that it is
			// logged.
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
	 * Returns true on both branches; the wps/51 check only changes what gets logged. Callers
	 * therefore always take the shortened argument path and the policy-only system property.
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
			return true;
		}
		
	}
	
	/**
	 * A null or blank existing value yields only our arguments. Otherwise the existing value is
	 * kept and ours are appended after one space.
	 */
	private String mergeJVMArgus(String gJvmArgus,String wasJvmArgus){
		if(gJvmArgus == null || gJvmArgus.trim().length() == 0){
			gJvmArgus = wasJvmArgus;
		}else{
			gJvmArgus = gJvmArgus +" " + wasJvmArgus;
		}
		return gJvmArgus;
	}	
	
	
}
