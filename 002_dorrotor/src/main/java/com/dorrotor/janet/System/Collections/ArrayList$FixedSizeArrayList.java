/*
 * Declares an ArrayList subtype that carries a second ArrayList in _list and registers itself with
 * TypeRegistry when loaded. Nothing here overrides the inherited List methods, so they still work
 * on the subtype's own lazily built vector and not on _list.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.TypeRegistry;

public class ArrayList$FixedSizeArrayList extends ArrayList implements java.io.Serializable,IList,ICollection,IEnumerable,ICloneable
    {	    

	     static Class classRef2;

 	 static
    {              
 		 String tmp = decryptString2(""); 
 		 Class cl2 = classRef2; 
 		 // guard is ArrayList's static field, inherited here. Only when it is zero is classRef2
 		 // filled by loading the class by name.
 		 if (guard == 0)
 		  	{ if (cl2 == null)
	 		 	{ cl2 = loadClass(
	 		 			decryptString2("")); classRef2 = cl2; } 
	 			else
	 			cl2 = classRef2;
 		    }; 	
      	 TypeRegistry.register(tmp, cl2, new String[][] {} ,false);
 		}	    


 		static Class loadClass(String name){ try{ return Class.forName( name); } catch(ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); } }
 	    private static String decryptString2(String s) { char[] chars = s.toCharArray(); int len = chars.length; for (int k = 0; k < len; k++) { int l = k % 5; int ret = 106; switch(l) {case 0: ret = 12; break; case 1: ret = 39; break; case 2: ret = 114; break; case 3: ret = 30; break; case 4: ret = 106; break;} chars[k] = (char)(chars[k] ^ ret);} return new String(chars); }

	    public ArrayList _list;
	    
    }
