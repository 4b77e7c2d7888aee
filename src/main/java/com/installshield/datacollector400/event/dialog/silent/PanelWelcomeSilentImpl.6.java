package com.installshield.datacollector400.event.dialog.silent;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSTextFileInputStream;
import com.ibm.as400.access.IFSTextFileOutputStream;
import com.ibm.wizard.platform.as400.service.os400.OS400Service;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import sun.io.MalformedInputException;

/**
 * Implementation for handling user interface with the PanelWelcomeSilent panel.
 */
public class PanelWelcomeSilentImpl
{
	private OutputStreamWriter log_osr;
	private static String logsetting_consoleout = "false";
	private String install_path;	//installation path for data collector
	private String local_dc_home;	//the root path contains all temporary dc files
	private AS400 os;
	private OS400Service oss;
  /**
   * Creates the directories in target system.
   *
   * @param   os the AS400 object which connects to target system
   * @param   install_path the installation path for data collector
   */
	private void crtInstallRootDir(AS400 os, String install_path)
	{
		String file_path;
		// Exits through errExit with status 5 if the install directory already exists, because an
		// install is refused on top of an existing directory.
		writeLogToFile(log_osr, "\nINFO\tCreate target directories....\n");
		try
		{
			file_path = install_path;		// Check if directory already exists
			IFSFile rootdir = new IFSFile(this.os, file_path);
			if(rootdir.exists()) {
				writeLogToFile(log_osr, "WARNING\t" + this.install_path + " already exists, please remove first or change target directory.\n");
			  throw new Exception("can not install on existing directory");
			}
			rootdir.mkdirs();			// and create them
			
			//create tivoli common directory
			IFSFile tivoli_common = new IFSFile(this.os, "/QIBM/UserData/tivoli/common");
			// Failing to create the common directory only produces warnings, and the install goes
			// on.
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
		StringBuffer fileBuffer = new StringBuffer();
		char[] chars = new char[1];
		InputStreamReader r;

		try
		{
			FileInputStream f = new FileInputStream(new File(filename));
			// The Japanese bundle is read as UTF-16. Every other file uses the platform default
			// charset, and writeToFile uses the same rule so the round trip keeps the encoding.
			if(filename.indexOf("data_collector_installer_messages_bundle_ja.properties") >= 0 )
			{
				r = new InputStreamReader(f, "UTF-16");
			}
			else
			{
				r = new InputStreamReader(f);
			}
			// Reads one character at a time until read returns -1.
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
			// Returns null on any other error, and callers that write this result pass the null
			// on.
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
		StringBuffer fileBuffer = new StringBuffer();
		String charCount;
		try
		{
			IFSTextFileInputStream infile = new IFSTextFileInputStream(os, filename);
			do
			{
				// read(1) returns an empty string at end of file, and that ends the loop.
				charCount = infile.read(1);
				if(charCount.length() > 0)
				{
					fileBuffer.append(charCount);
				}
			}while((charCount.length()) > 0);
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
		
		try
		{
			IFSTextFileOutputStream out = new IFSTextFileOutputStream(os, filename);
			// Writes the fixed content "2DR", replacing any existing file.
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
			FileOutputStream f = new FileOutputStream(new File(filename));
			OutputStreamWriter out = new OutputStreamWriter(f);
			OutputStreamWriter w = null;
			// Only w is written and flushed, and closing f ends the write.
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
	 * @param   is the stream writer
	 * @param   s string for write
	 * @return true if succeed to write string to log file, else false.
	 */
	public static boolean writeLogToFile(OutputStreamWriter is, String s){
		// Console echo happens when logsetting_consoleout equals "true", ignoring case.
		if(logsetting_consoleout.equalsIgnoreCase("true")){
				System.out.println(s);
		}
		try
		{
			is.write(s);
			is.flush();
		}catch(Exception e){
			System.err.println("ERROR\t" + e.getMessage());
			// A write failure is reported on stderr and returned as false, not thrown.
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
		String errmessage = "\nERROR\t" + message;
		if(e != null)
		{
			errmessage = errmessage.concat("["+e.getMessage()+"]");
		}
		// Disconnects all services before exiting so the host connection is released. This method
		// never returns.
		if(os != null)
		{
			os.disconnectAllServices();
		}				  
		System.err.println(errmessage);
		System.exit(status);
	}


	/**
	 * Copies data collector folder to target system directory.
	 *
	 * @param   dirname collector source path
	 */
	private void fileLaydown(String dirname) {
    // Walks a local tree under local_dc_home and recreates it below install_path on the target
    // system. Any exception is only logged, and the rest of the current directory is then skipped.
    try 	{
		  File file = new File(dirname);
	  	if (file.isDirectory()) {
	  		File[] children = file.listFiles();
	  		int length = children.length;
        // Create all directories under dirname
	  		for (int i = 0; i < length; i++) {
	  			if (children[i].isDirectory()) {
	  				
	  					// Removing the local_dc_home prefix leaves the path relative to it, so
	  					// every child must lie under local_dc_home. For example, with
	  					// local_dc_home "C:\dc" and install_path "/QIBM/dc", the child "C:\dc\bin"
	  					// becomes "/QIBM/dc\bin" and then "/QIBM/dc/bin".
	  					String str = install_path +
					  		(String)(children[i].getAbsolutePath()).substring(local_dc_home.length(), children[i].getAbsolutePath().length());
					// IFS paths use forward slashes, so local backslashes are converted here.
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
			    	
			    	Object o = null;
			    if (children[i].isFile())
			    {				    	
						String str = install_path +
					  		(String)(children[i].getPath()).substring(local_dc_home.length(), children[i].getAbsolutePath().length());
					  	String filename_on_os400 = str.replaceAll("\\\\","/");
			    	if(isBinaryFile(children[i].getAbsolutePath()))
			    	{//binary mode
			    		writeLogToFile(log_osr, "\nINFO\tcreate binary file on OS/400 : "+filename_on_os400+"\n");
			    		oss.copyLocalToOS400(children[i].getAbsolutePath(), filename_on_os400);
			    	} else
			    	{ //ascii mode
			    		writeLogToFile(log_osr, "\nINFO\tcreate ascii file on OS/400 : "+filename_on_os400+"\n");
			    		
			    		if((filename_on_os400.indexOf(".properties") > 0 )  
			    			|| (filename_on_os400.indexOf(".sh") > 0 ))
			    	    {
			    			// Existing ".bk" files are not backed up again, so no ".bk.bk" chain
			    			// builds up.
			    			if(filename_on_os400.endsWith(".bk"))
			    			{
			    				//Do nothing...
			    			}else{
				    			// The original is saved to ".bk" before updateConfigFile edits it
				    			// in place. The edited copy is what gets uploaded, and the backup
				    			// is restored afterwards.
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
			    		// throw ends the loop.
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
						
						// This file gets a second conversion, from 819 to 37.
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
							// The path is built from install_path, not filename_on_os400. It
							// matches only when am.mod sits in install_path/etc.
							String tmpCMD = "COPY OBJ('" + install_path + "/etc/am.mod') " + "TOOBJ('" + install_path + "/etc/am.mod') " +
							  "FROMCCSID(00819) TOCCSID(00037) DTAFMT(*TEXT) REPLACE(*YES)";
							if(true != oss.runCLCommand(os, tmpCMD, null))
							{
								throw new Exception("am.mod's CCSID convertion failed.");
							}
							writeLogToFile(log_osr, "\nINFO\tRun command successful:  " + tmpCMD);						 	
					  	}									
			    		
			    		//restore the local file from its backup
			    		if(filename_on_os400.endsWith(".properties") 
			    				|| filename_on_os400.endsWith(".sh")) {
			    			children[i].delete();
			    			
			    			writeToFile(children[i].getAbsolutePath(), readFromFile(children[i].getAbsolutePath() +".bk"));
			    			File delf = new File(children[i].getAbsolutePath() +".bk" );
			    			if(delf.exists()){
			    				delf.delete();
			    			}    			          
			    		}
			    	}				  
			    	// A plain file is not a directory, so this call returns without doing
			    	// anything.
			    	fileLaydown(children[i].getPath());	//check the sub file.				  				            
			    }
		    }
	    }
    } catch (Exception e) {
		  writeLogToFile(log_osr, "Error\ufffd\ufffd "+e.toString());
    }

  }

	/**
	 * The binary list is checked first, so a name matching both lists counts as binary, and
	 * unknown types also default to binary. Every check is a substring test, so a marker such as
	 * ".so" or ".savf" matches anywhere in the path.
	 */
	private boolean isBinaryFile(String filename){
		int status = 0;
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
}
