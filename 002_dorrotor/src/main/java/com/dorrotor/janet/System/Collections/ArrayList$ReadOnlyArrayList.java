/*
 * Declares an ArrayList subtype with an extra ArrayList field and registers it with TypeRegistry
 * on class load. No method is overridden, so add, set, remove and clear behave exactly as in
 * ArrayList and still change the inherited vector.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.TypeRegistry;

 public class ArrayList$ReadOnlyArrayList extends ArrayList implements java.io.Serializable,IList,ICollection,IEnumerable,ICloneable
    {

	    static Class classRef5;

 		static
	    {              
	    	String tmp = decryptString5(""); 
	    	Class cl5 = classRef5; 
	    	if (guard == 0)
	    	 {	if (cl5 == null)
		 		{ cl5 = loadClass(
	    			 decryptString5(""));
		 		classRef5 = cl5; } 
				else
					cl5 = classRef5;
	    	 }; 	
	     	TypeRegistry.register(tmp,cl5, new String[][] {
				   } ,false);
		}	    

		static Class loadClass(String name){ try{ return Class.forName( name); } catch(ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); } }
	    private static String decryptString5(String s) { char[] chars = s.toCharArray(); int len = chars.length; for (int k = 0; k < len; k++) { int l = k % 5; int ret = 104; switch(l) {case 0: ret = 16; break; case 1: ret = 25; break; case 2: ret = 70; break; case 3: ret = 75; break; case 4: ret = 104; break;} chars[k] = (char)(chars[k] ^ ret);} return new String(chars); }

	    /**
	     * The inherited List methods don't use this field. They work only on this object's own
	     * _items and vector.
	     */
	    public ArrayList _list;
    }
