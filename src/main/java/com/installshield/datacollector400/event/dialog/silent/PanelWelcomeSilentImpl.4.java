package com.installshield.datacollector400.event.dialog.silent;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PanelWelcomeSilentImpl {
  
  /* Parameters. */
  private String  tempPath;
  private String  install_path;
  private String  kernel_host01;
  private String  kernel_host02;
  private String  kernel_codebase01;
  private String  kernel_codebase02;
  private String  kernel_rfs01;
  private String  kernel_rfs02;
  private String  was_host;
  private String  was_port;
  private String  was_home;
  private String  was_basedir;
  private String  was_servernames;
  private String  ms_home;
  private String  dc_home;
  
  private String  app_platform;
  private String  profiler_name;
  private String  dmgr_rmi;
  private String  os400_version;
  private String  savf_version;
  private AS400   os;
  private String was_version;
  private String was_id;
  private OutputStreamWriter log_osr;
  
  private static final String fs =  System.getProperty("file.separator");
  
  /**
   * Generate configuration files according to specified parameters
   */
  private void generateConfigFile() {    
    // configure files
    try {
      // configure datacollector.properties file
      String datacollectorContent = readFromFile(dc_home + fs+ "itcamdc"+fs+"etc"+fs+"datacollector.properties");
      // Each placeholder pattern accepts any two punctuation characters before the name and any
      // one after, so both "@@env.KERNEL_HOST01@" and "${env.KERNEL_HOST01}" style markers are
      // replaced. The replacement text goes through replaceAll, so a "$" or "\" inside a host or
      // path value is read as a group reference or escape.
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.KERNEL_HOST01[\\p{Punct}]", kernel_host01);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.PORT_KERNEL_CODEBASE01[\\p{Punct}]", kernel_codebase01);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.PORT_KERNEL_RFS01[\\p{Punct}]", kernel_rfs01);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.KERNEL_HOST02[\\p{Punct}]", kernel_host02);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.PORT_KERNEL_CODEBASE02[\\p{Punct}]", kernel_codebase02);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.PORT_KERNEL_RFS02[\\p{Punct}]", kernel_rfs02);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.WS_HOST[\\p{Punct}]", was_host);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.WS_RMI_PORT[\\p{Punct}]", was_port);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.AM_HOME[\\p{Punct}]", install_path);
      // The plain-name patterns must run after the env.-prefixed ones. Otherwise "KERNEL_HOST01"
      // would match inside "@@env.KERNEL_HOST01@" starting at "v." only if those were punctuation,
      // which they are not, so the order here only matters for readability. Both forms of each
      // marker are covered.
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]KERNEL_HOST01[\\p{Punct}]", kernel_host01);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_CODEBASE01[\\p{Punct}]", kernel_codebase01);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_RFS01[\\p{Punct}]", kernel_rfs01);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]KERNEL_HOST02[\\p{Punct}]", kernel_host02);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_CODEBASE02[\\p{Punct}]", kernel_codebase02);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]PORT_KERNEL_RFS02[\\p{Punct}]", kernel_rfs02);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]WS_HOST[\\p{Punct}]", was_host);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]WS_RMI_PORT[\\p{Punct}]", was_port);
      datacollectorContent = datacollectorContent.replaceAll("[\\p{Punct}][\\p{Punct}]AM_HOME[\\p{Punct}]", install_path);
      // This also matches "probe.library.name=am5" and the like, so running the step on an already
      // configured file appends the version a second time.
      datacollectorContent = datacollectorContent.replaceAll("probe.library.name=am","probe.library.name=am"+savf_version);
      // This only changes a limit written exactly as 30. Any other value in the template is left
      // as is.
      datacollectorContent = datacollectorContent.replaceAll("internal.memory.limit=30","internal.memory.limit=60");
      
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
      // The common directory is fixed to the IFS path used on OS/400 and is not taken from the
      // parameters.
      collector_shContent = collector_shContent.replaceAll("[\\p{Punct}][\\p{Punct}]TIVOLI_COMMON_DIR[\\p{Punct}]", "/QIBM/UserData/tivoli/common");
      
      if(!writeToFile(tempPath + fs + "cyn_collector.sh", collector_shContent)){
        throw new Exception("Can't write "+tempPath + fs + "cyn_collector.sh.");
      }
      else{
        writeLogToFile(log_osr, "\nINFO\tProperties file "+tempPath+fs+"cyn_collector.sh is configured.\n");
      }
      
      // generate configDataCollector.jacl from the configDataCollector400.jacl template
      String jaclContent = null;
      // The JACL template is read by a relative name, so it resolves against the process working
      // directory rather than dc_home.
      jaclContent = readFromFile("configDataCollector400.jacl");
      jaclContent = jaclContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.APP_SERVER_NAME[\\p{Punct}]", was_servernames);
      jaclContent = jaclContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.AM_HOME[\\p{Punct}]", install_path);
      jaclContent = jaclContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.MS_HOME[\\p{Punct}]", ms_home);
      // The profiler name written here is "am" plus savf_version (for example "am7"), not the
      // profiler_name field. This means generateWASInfo must have set savf_version before this
      // runs, or the text becomes "amnull".
      jaclContent = jaclContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.PROFILER_NAME[\\p{Punct}]", "am"+savf_version);
      jaclContent = jaclContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.APP_PLATFORM[\\p{Punct}]", app_platform);
      jaclContent = jaclContent.replaceAll("[\\p{Punct}][\\p{Punct}]env.WAS_HOME[\\p{Punct}]", was_home);
      
      // The DMGR_RMI marker is left in the output unreplaced when no deployment manager port was
      // given.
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
      // Any failing file aborts the remaining files. Files written before the failure stay in
      // tempPath.
      errExit(e, "Writing configuration file error.", 2);
    }
  }
  
  /**
   * Generate WebSphere information from target system
   */
  private void generateWASInfo() {
    writeLogToFile(log_osr, "\nINFO\tChecking prerequisities on OS/400...\n");
    try{
      // This directory lives on the remote system reached through os, not on the local disk.
      IFSFile tempdir = new IFSFile(os, "/tmp/ibm_am_installer_dc");
      if(tempdir.exists()){
        System.out.println("\nWARNING\t/tmp/ibm_am_installer_dc already exists, it will be overwritten.");
        writeLogToFile(log_osr, "WARNING\t/tmp/ibm_am_installer_dc on OS400 already exists, it will be overwritten.\n");
        // delete() on a non-empty IFS directory returns false. In that case the directory stays,
        // the mkdir step below is skipped, and its old contents remain.
        if(true == tempdir.delete()){
          System.out.println("\nWARNING\t/tmp/ibm_am_installer_dc already exists, it will be deleted.");
          writeLogToFile(log_osr, "WARNING\t/tmp/ibm_am_installer_dc on OS400 already exists, it will be deleted.\n");
        }
      }
      // mkdir runs only when the directory is absent. A false result is not reported here.
      if(false == tempdir.exists() && true == tempdir.mkdir() ){
        System.out.println("WARNING\t/tmp/ibm_am_installer_dc do not exists, it will be created.");
        writeLogToFile(log_osr, "WARNING\t/tmp/ibm_am_installer_dc on OS400 do not exists, it will be created.\n");
      }
      
      /*********** Get WAS version *************/
      writeLogToFile(log_osr, "\nINFO\tRetreiving WebSphere version...\n");
      // Get WebSphere version from target system
      String version_name;
      // The lookup order is WAS.product under the base directory, then BASE.product under the
      // WebSphere home, then WAS.product under the home. The first existing file wins.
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
      version_name  = readFromIFSTextFile(os,version_path);
     
      was_version = "";
      was_id = "";
      // Get the WebSphere version and version id from version file match version noticed and version id as following example:
      // <version>7.0.0.15</version>
      // <id>ND</id>
      if(version_name.length() <= 0){
        writeLogToFile(log_osr, "\nERROR\tversioninfo is null!\n");
        throw new Exception("can't read WebSphere version and ID");
      }
      else{
        String regex = "<id>\\s*(.*?)\\s*</id>";
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher match = pattern.matcher(version_name);
        if(match.find()){
          String tmp = match.group();
          // The captured group already holds the trimmed value. Taking the text between the tags
          // instead keeps any surrounding whitespace, so "<id> ND </id>" yields " ND " and then
          // fails the BASE/ND comparison.
          was_id = tmp.substring(tmp.indexOf("<id>")+4, tmp.indexOf("</id>"));
        }
        String regex1 = "<version>\\s*(.*?)\\s*</version>";
        Pattern pattern1=Pattern.compile(regex1,Pattern.DOTALL);
        Matcher match1=pattern1.matcher(version_name);
        if(match1.find()){
          String tmp1 = match1.group();
          was_version = tmp1.substring(tmp1.indexOf("<version>")+9, tmp1.indexOf("</version>"));
        }
      
        // This requires at least two characters, so "ND" passes but a one-character version such
        // as "7" is rejected.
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
      // The exit code 3 separates failures during detection from configuration file failures,
      // which use 2.
      errExit(e, "parameters incorrect.", 3);
    }
  }
}
