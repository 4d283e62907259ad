/*
 * Declares an ArrayList subtype that stores a second ArrayList in _baseList plus three int fields,
 * and registers it with TypeRegistry when the class loads. It overrides no List method, so reads
 * and writes act on its own inherited vector and never consult _baseList or its index, size or
 * version.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.TypeRegistry;

 public class ArrayList$Range extends ArrayList implements java.io.Serializable,IList,ICollection,IEnumerable,ICloneable
    {


    	public ArrayList _baseList;
    	public int _baseIndex;
    	public int _baseSize;
    	public int _baseVersion;

    	static Class classRef4;

    	 static
         {              
     		 String tmp = decryptString4(""); 
     		 Class cl4 = classRef4; 
     		 // The class is looked up only while guard is zero. Otherwise classRef4, null on first
     		 // load, is what gets registered.
     		 if (guard == 0)
     		  	{ if (cl4 == null)
    	 		 	{ cl4 = loadClass(
    	 		 			decryptString4(""));
    	 		 	  classRef4 = cl4; } 
    	 			else
    	 			cl4 = classRef4;
     		    }; 	
          	 TypeRegistry.register(tmp,cl4, new String[][] {
     			 } ,false);
     		}	    

     		static Class loadClass(String name){ try{ return Class.forName( name); } catch(ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); } }
     	    private static String decryptString4(String s) { char[] chars = s.toCharArray(); int len = chars.length; for (int k = 0; k < len; k++) { int l = k % 5; int ret = 120; switch(l) {case 0: ret = 31; break; case 1: ret = 59; break; case 2: ret = 47; break; case 3: ret = 39; break; case 4: ret = 120; break;} chars[k] = (char)(chars[k] ^ ret);} return new String(chars); }
   
    }
