/*
 * Holds the tool's source file, output directory and log file as string entries of a SettingsNode,
 * and reads or writes them as XML files. Each setter and getter pair uses the same processed key,
 * and each getter passes a fallback to getString. loadFromFile must run before the getters if the
 * values come from disk. saveToFile writes whatever the node holds at that moment.
 */
package com.dorrotor.janet.genjava;

import com.dorrotor.util.settingsserialization.SettingsNode;
import com.dorrotor.util.xml.XmlException;
import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/*
 * manages the setting and saving of ToolSettings
 */
class ToolSettings extends SettingsNode
{
    private static final String ROOT_KEY = "";
    private static final String PATH_KEY = "";
    private static final String DEFAULT_VALUE = "";
    
	public ToolSettings ()
	{
		super(decryptString(""));
	}
	/*
	 *	method for setting the Source File (Assembly) property
	 */	
	public void setSourceFile (String value)
	{
		putString(decryptString(""),value);
	}
	/*
	 *	method for getting the Source File (Assembly) property
	 */		
	public String getSourceFile()
	{
		return  getString(decryptString(""),decryptString(""));
	}
	/*
	 *	method for setting the output directory property
	 */	
	public void setOutputDirectory (String value)
	{
		putString(decryptString(""),value);
	}
	/*
	 *	method for getting the output directory property
	 */				
	public String getOutputDirectory()
	{
		return  getString(decryptString(""),"");
	}
		
	public void setLogFile(String value)
	{
		putString(decryptString(""),value);
	}
	
	public String getLogFile()
	{
		return getString(decryptString(""),"");
	}
	
	public void loadFromFile(String filename)
     	 throws IOException,XmlException
	{
		// A fresh table replaces the old children, so entries from before the load are not carried
		// into the reloaded node.
		children = new Hashtable();
		
		FileReader file = new FileReader(filename);
		// The finally block closes the reader even when the header or load throws.
		try {
			XmlReader dlt = new XmlReader(new BufferedReader(file));
			dlt.readHeader();
			load(dlt);
		} finally {
			file.close();
		}
	}

	public void saveToFile(String filename)
	     	 throws IOException,XmlException
	{
		XmlWriter root = new XmlWriter(new Hashtable());
		// The whole tree is written into the XmlWriter before the file is opened, so a failure
		// here leaves any existing file untouched.
		save(root);
		FileOutputStream healingFile = new FileOutputStream(filename);
		try {
			DataOutputStream healingDS = new DataOutputStream(healingFile);
			root.writeTo(healingDS);
		} finally {
			// Closing in finally releases the file even when writeTo throws.
			healingFile.close();
		}
	}
    /**
     * Same XOR scheme as the other settings classes, but with its own five key values, so strings
     * processed for one class do not come back readable in another.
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
    		    case 0: mChar = 54; break;
    			case 1: mChar = 2; break;
    			case 2: mChar = 123; break;
    			case 3: mChar = 87; break;
    			default: mChar = 62; break;
    		}
    		result[i] = (char)(result[i] ^ mChar);
    	}
    	return new String(result);
    }
}
