/*
 * Declares an ArrayList subtype that holds some other IList in _list and registers with
 * TypeRegistry on class load. It overrides none of ArrayList's methods, so calls such as get or
 * size act on its own inherited vector, built from its inherited _items, and never reach _list.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.TypeRegistry;

public class ArrayList$IListWrapper extends ArrayList implements java.io.Serializable,IList,ICollection,IEnumerable,ICloneable
    {
    	 public IList _list;

    	 static Class classRef3;
    	 
    	 static
         {              
     		 String tmp = decryptString3(""); 
     		 Class cl3 = classRef3; 
     		 if (guard == 0)
     		  	{ if (cl3 == null)
    	 		 	{ cl3 = loadClass(
    	 		 			decryptString3(""));
    	 		 	  classRef3 = cl3; } 
    	 			else
    	 			cl3 = classRef3;
     		    }; 	
          	 TypeRegistry.register(tmp,cl3, new String[][] {
     			 } ,false);
     		}	    

     		static Class loadClass(String name){ try{ return Class.forName( name); } catch(ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); } }
     	    /**
     	     * XORing a char twice with the same value restores it, so this one helper both encodes
     	     * and decodes.
     	     */
     	    private static String decryptString3(String s) { char[] chars = s.toCharArray(); int len = chars.length; for (int k = 0; k < len; k++) { int l = k % 5; int ret = 20; switch(l) {case 0: ret = 2; break; case 1: ret = 37; break; case 2: ret = 72; break; case 3: ret = 6; break; case 4: ret = 20; break;} chars[k] = (char)(chars[k] ^ ret);} return new String(chars); }
  
    }
