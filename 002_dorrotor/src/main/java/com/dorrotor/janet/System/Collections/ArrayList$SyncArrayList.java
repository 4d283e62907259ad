/*
 * Declares an ArrayList subtype with a second ArrayList in _list and a plain Object in _root, and
 * registers it with TypeRegistry on class load. Nothing here locks on _root or forwards calls to
 * _list. Inherited calls work on this object's own Vector, and Vector itself synchronises each
 * single operation.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.TypeRegistry;

 public class ArrayList$SyncArrayList extends ArrayList implements java.io.Serializable,IList,ICollection,IEnumerable,ICloneable
    {


    	public ArrayList _list;
    	public Object _root;

    	static Class classRef6;

    	 static
         {              
     		 String tmp = decryptString6(""); 
     		 Class cl6 = classRef6; 
     		 // guard comes from ArrayList. A nonzero value skips Class.forName and registers
     		 // classRef6 unchanged.
     		 if (guard == 0)
     		  	{ if (cl6 == null)
    	 		 	{ cl6 = loadClass(
    	 		 			decryptString6(""));
    	 		 	  classRef6 = cl6; } 
    	 			else
    	 			cl6 = classRef6;
     		    }; 	
          	 TypeRegistry.register(tmp,cl6, new String[][] {
     			 } ,false);
     		}	    

     		static Class loadClass(String name){ try{ return Class.forName( name); } catch(ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); } }
     	    private static String decryptString6(String s) { char[] chars = s.toCharArray(); int len = chars.length; for (int k = 0; k < len; k++) { int l = k % 5; int ret = 87; switch(l) {case 0: ret = 109; break; case 1: ret = 33; break; case 2: ret = 89; break; case 3: ret = 2; break; case 4: ret = 87; break;} chars[k] = (char)(chars[k] ^ ret);} return new String(chars); }
     
    }
