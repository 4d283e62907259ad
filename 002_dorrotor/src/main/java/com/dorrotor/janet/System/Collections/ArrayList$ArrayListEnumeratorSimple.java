/*
 * Registers a smaller ArrayList cursor with TypeRegistry at class load. It keeps only the list,
 * index, version and current element, without the start and end bounds of the fuller enumerator.
 * The fields are public, and no code in this class reads or writes them.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.TypeRegistry;

public class ArrayList$ArrayListEnumeratorSimple extends com.dorrotor.janet.System.Object implements java.io.Serializable,IEnumerator,ICloneable
{

    public ArrayList list;
    public int index;
    public int version;
    public Object currentElement;

    static Class classRef;


 	static
     {
     	String tmp =  decryptString(""); 
    	Class cl = classRef; 
      	if (ArrayList.guard == 0)
        	{	
        	if (cl == null)
  	 		{ cl = loadClass( decryptString("")); classRef = cl; }
  			else
  				cl = classRef;
        	};
       	TypeRegistry.register(tmp,cl, new String[][] {
 		 } ,false);
     }

    static Class loadClass(String name){ try{ return  Class.forName( name); } catch(ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); } }
    /**
     * Each char is XORed with one of five values picked by its position mod 5, so position 6 takes
     * the value for case 1.
     */
    private static String decryptString(String s) { char[] chars = s.toCharArray(); int len = chars.length; for (int k = 0; k < len; k++) { int l = k % 5; int ret = 56; switch(l) {case 0: ret = 120; break; case 1: ret = 62; break; case 2: ret = 11; break; case 3: ret = 40; break; case 4: ret = 56; break;} chars[k] = (char)(chars[k] ^ ret);} return new String(chars); }

    };
