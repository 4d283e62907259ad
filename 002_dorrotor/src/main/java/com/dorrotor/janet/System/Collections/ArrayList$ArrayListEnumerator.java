/*
 * Gives an ArrayList cursor a place to keep its list, position, start and end bounds, version and
 * current element, and registers the class with TypeRegistry once, when the class loads. No member
 * here reads or moves these fields, so the code that walks the list is whatever code fills them.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.TypeRegistry;

public class ArrayList$ArrayListEnumerator extends com.dorrotor.janet.System.Object implements java.io.Serializable,IEnumerator,ICloneable
{


    public ArrayList list;
    public int version;
    public int index;
    public int startIndex;
    public int endIndex;
    public Object currentElement;

    static Class classRef;


 	static
     {
        String tmp =  decryptString(""); 
     	Class cl = classRef; 
     	// With ArrayList.guard nonzero the class lookup is skipped, and classRef, which is null
     	// unless something set it earlier, is registered as it stands.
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

    static Class loadClass(String name){ try{ return Class.forName( name); } catch(ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); } }
    private static String decryptString(String s) { char[] chars = s.toCharArray(); int len = chars.length; for (int k = 0; k < len; k++) { int l = k % 5; int ret = 60; switch(l) {case 0: ret = 11; break; case 1: ret = 13; break; case 2: ret = 31; break; case 3: ret = 112; break; case 4: ret = 60; break;} chars[k] = (char)(chars[k] ^ ret);} return new String(chars); }

    };
