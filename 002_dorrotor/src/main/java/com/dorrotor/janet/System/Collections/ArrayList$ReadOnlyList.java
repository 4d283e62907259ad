/*
 * Declares a list type that holds any IList in _list without extending ArrayList, and registers it
 * with TypeRegistry when the class loads. Its static block touches ArrayList.guard, which
 * initialises ArrayList first.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.serialization.TypeRegistry;

public class ArrayList$ReadOnlyList extends com.dorrotor.janet.System.Object 
          implements java.io.Serializable,IList,ICollection,IEnumerable
{ 

	 static Class classRef;
	
	 static 
     {		  
		 String tmp = decryptString(""); 
		 Class cl = classRef; 
		 if (ArrayList.guard == 0)
		 	{ if (cl == null)
		 	 	{ cl = loadClass( 
		 	 			decryptString(""));
		 	 	classRef = cl; } 
		 	 else
		 	 	cl = classRef;
		 	}; 
		 TypeRegistry.register(tmp, cl, new String[][] {
		 } ,false);
	}	    

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, keeping only the message, so the
     * static block needs no checked-exception handling.
     */
    static Class loadClass(String name){ try{ return Class.forName( name); } catch(ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); } }
    private static String decryptString(String s) { char[] chars = s.toCharArray(); int len = chars.length; for (int k = 0; k < len; k++) { int l = k % 5; int ret = 107; switch(l) {case 0: ret = 92; break; case 1: ret = 7; break; case 2: ret = 1; break; case 3: ret = 31; break; case 4: ret = 107; break;} chars[k] = (char)(chars[k] ^ ret);} return new String(chars); }

	public IList _list;
	 
}
