/*
 * Holds the state for enumerating through an inner IEnumerator: the wrapped cursor, the start
 * index and count it began with, how many items remain, and whether the first call has happened.
 * The class registers itself with TypeRegistry on load. No code here reads or updates these
 * fields.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.TypeRegistry;

public class ArrayList$IListWrapper$IListWrapperEnumWrapper extends com.dorrotor.janet.System.Object implements java.io.Serializable,IEnumerator,ICloneable
{

	public IEnumerator _en;
	public int _initialStartIndex, _initialCount, _remaining;
	public boolean _firstCall;

	static Class classRef;

	
    static
    {
 	     String tmp =  decryptString(""); 
         Class cl = classRef; 
         // Reading ArrayList.guard forces ArrayList to initialise before this registration runs.
         if (ArrayList.guard == 0)
        	{	
        	if (cl == null)
  	 		{  cl = loadClass( 
  	 				decryptString(""));
  	 		   classRef = cl; }
  			else
  				cl = classRef;
        	};  	
        	TypeRegistry.register(tmp,cl, new String[][] {
  			   } ,false);
     }

    static Class loadClass(String name){ try{ return Class.forName( name); } catch(ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); } }
    private static String decryptString(String s) { char[] chars = s.toCharArray(); int len = chars.length; for (int k = 0; k < len; k++) { int l = k % 5; int ret = 104; switch(l) {case 0: ret = 12; break; case 1: ret = 63; break; case 2: ret = 11; break; case 3: ret = 100; break; case 4: ret = 104; break;} chars[k] = (char)(chars[k] ^ ret);} return new String(chars); }

   
    };
