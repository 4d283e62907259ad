/*
 * Checks the tool's settings before they are used, throwing a ToolException that carries a numeric
 * error code and resource-bundle text at the first failed check. validateSettings runs three
 * checks in a fixed order: the source file through validateAssembly, the log file through
 * validateName, and the output directory through validateDirectory. A failure in an earlier check
 * stops the later ones from running. isLocalHost stands apart and reports any failure as false
 * instead of throwing. Every resource key and literal passes through decryptString before use.
 */
package com.dorrotor.janet.genjava;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.util.tools.ToolException;

import java.io.File;
import java.net.InetAddress;
import java.util.ResourceBundle;

class SettingsValidator
{
	/*
	 * 	store all the resources for internationalization
	 */	
	 private static ResourceBundle resourceBundle = GenJavaApp.resources;
	 
	/*
	 * 	error codes
	 */		
	private static final int ERROR_HOST_UNSET = 1001;
	private static final int ERROR_NAME_EMPTY = 1002;
	private static final int ERROR_BLANK = 1003;
	private static final int ERROR_DIRECTORY_MISSING = 1004;
	private static final int ERROR_NOT_WRITABLE = 1005;
	private static final int ERROR_READ_FAILED = 1006;
    /**
	 *	public method that validates all the values in these settings
	 */
	public static void validateSettings (ToolSettings settings) throws ToolException
	{
		validateAssembly (settings.getSourceFile());
		validateName (settings.getLogFile());	
		validateDirectory (settings.getOutputDirectory());
	}
    /**
	 *	public method that validates the assembly
	 */	
	public static void validateAssembly (String name) throws ToolException
	{
		AssemblyReader ar = null;
		String assyName = null;
		
		// A null or empty name is rejected before any AssemblyReader is built, so no read is
		// attempted.
		if (name == null || name.length() < 1)
			{
			throw new ToolException(ERROR_HOST_UNSET, resourceBundle.getString(decryptString("")),resourceBundle.getString(decryptString("")));
			}
		try {
			ar = new AssemblyReader(name,decryptString(""),false);
			assyName = ar.findAssemblyName(decryptString(""));
			}
		catch (RemoteException e)
			{
			// The RemoteException is kept as the cause, so the read failure and a later name
			// mismatch share ERROR_READ_FAILED but can still be told apart.
			throw new ToolException(ERROR_READ_FAILED,resourceBundle.getString(decryptString("")),e);
			}
		
		if (!assyName.equals(decryptString("")))
			{
			throw new ToolException(ERROR_READ_FAILED,resourceBundle.getString(decryptString("")),"");
			}
	}	
    /**
	 *	public method that checks if this machine is the host
	 */	
	public static boolean isLocalHost(String assy)
	{
		// Stays false unless one comparison matches. Any exception, such as one from substring
		// when the marker is absent, from the local host lookup, or from name resolution, is
		// caught below and also gives false.
		boolean localHost = false;
		try
		{
			//get the host name from the assembly file
			String assemblyName = assy.substring(new String(decryptString("")).length(),assy.lastIndexOf(""));
			InetAddress localAddress = java.net.InetAddress.getLocalHost();
			//try a compare with localhost
			localHost = assemblyName.equalsIgnoreCase(decryptString(""));
			if (!localHost)
				localHost = assemblyName.equals(decryptString(""));
			if (!localHost)
			{
				if (assemblyName.equalsIgnoreCase(localAddress.getHostName()))
					localHost = true;
				else {
					// Tried only when the plain host name does not match: each address bound to
					// the local host name is compared in turn, and the loop stops at the first
					// match.
					InetAddress list[] = InetAddress.getAllByName(localAddress.getHostName());
					for (int i=0;i<list.length && !localHost;i++)
					{
						String nm = list[i].toString();
						String address = nm.substring(nm.indexOf("")+1);
						//is it one of the interfaces?
						localHost = assemblyName.equalsIgnoreCase(address);
					}
				}
			}
		}
		catch (Exception e)
		{
			localHost = false;
		}
		return localHost;
	}
    /**
	 *	public method that checks if the name has been left blank
	 */		
	public static void validateName (String name) throws ToolException
	{
		if (name == null || name.length() < 1)
			{
			throw new ToolException(ERROR_BLANK, resourceBundle.getString(decryptString("")),resourceBundle.getString(decryptString("")));
			}
	}
	/*
	 *	validate directory
	 */	
	public static void validateDirectory(String directory) throws ToolException
	{
		File f = new File(directory);
		
		if (directory == null || directory.length() < 1)
			{
			throw new ToolException(ERROR_DIRECTORY_MISSING,resourceBundle.getString(decryptString("")),resourceBundle.getString(decryptString("")));
			}
		
		// A path that is missing or names a plain file fails here, with the path appended to the
		// message.
		if (!f.isDirectory())
			throw new ToolException(ERROR_DIRECTORY_MISSING,resourceBundle.getString(decryptString("")),resourceBundle.getString(decryptString(""))+directory);
		
		// The directory must exist to reach this check, so this failure means only that it cannot
		// be written.
		if (!f.canWrite())
			throw new ToolException(ERROR_NOT_WRITABLE,resourceBundle.getString(decryptString("")),resourceBundle.getString(decryptString(""))+directory);
			
			
	}
    /**
     * XORs each character with one of five key values chosen by its index mod 5. The result has
     * the input's length, and applying it twice gives back the input.
     */
    private static String decryptString(String s)
    {
    	char[] result = s.toCharArray();
    	int kLen = 5;
    	int len = result.length;
    
    	for (int i=0;i<len;i++)
    	{
    		char mChar = 0;
    		switch (i%kLen)
    		{
    		    case 0: mChar = 55; break;
    			case 1: mChar = 99; break;
    			case 2: mChar = 123; break;
    			case 3: mChar = 64; break;
    			default: mChar = 64; break;
    		}
    		result[i] = (char)(result[i] ^ mChar);
    	}
    	return new String(result);
    }
}
