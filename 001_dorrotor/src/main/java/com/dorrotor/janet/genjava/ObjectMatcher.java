package com.dorrotor.janet.genjava;

import java.util.Iterator;
import java.util.List;

/**
 * ObjectMatcher holds a Java class description and matches
 * methods against its method list.
 */
class ObjectMatcher
{

        public String name;            // Name of the Class
        public boolean isPublic;       // If the Class is Public
	    public boolean isFinal;        // If the Class is Final
        public boolean isAbstract;     // If the Class is Abstract
        public boolean isNative;       // If the Class is Native
        public boolean isStatic;       // If the Class is Static
        public boolean isSynchronized; // If the Class is Synchronized
        public boolean isVarargs;      // If the Class is Varargs
        public boolean isDeprecated;   // If the Class is Deprecated
        public List methods;           // List of Methods
        public List constructors;      // List of Constructors
        public List fields;            // List of Fields
        public List innerClasses;      // List of InnerClasses
        public List interfaces;        // List of interfaces
        public String comment;         // comment from the Source code
        public String returnType;      // Return type of the Method
        public String description;     // Description of the Java method
	    public String signature;       // Signature of the method

        /**
         * Return the description
         * @return the description
         */
	    public String describe() {
            if (isVarargs)
            {
                return decode("");
            }
            else
            {
                return decode("");
            }

        }

        /**
         * Find whether the class matches
         * @param source        the options that are read
         * @return true, if one of the methods matches the source
         */
        public boolean matches(GenJavaSourceOptions source)
        {
            boolean match = false;

            if (methods != null)
            for (Iterator i = methods.iterator(); i.hasNext();)
            {
                GenJavaSourceOptions sourceMethod = (GenJavaSourceOptions) i.next();

                boolean equivalentFile = ((sourceMethod.fileName == null && source.fileName == null) ||
                                      (sourceMethod.fileName != null && sourceMethod.fileName.equals(source.fileName)));


	            if (sourceMethod.packageName.equals(source.packageName))
		            if (equivalentFile)
			            if (sameSignature(sourceMethod, source)) {
				            match = true;
				            break;
			            }

	        }

            return match;
        }

	private boolean sameSignature(GenJavaSourceOptions m1,GenJavaSourceOptions m2) {
		if (m1 == null || m2 == null) return false;
		if (m1.importList == null || m2.importList == null) return false;
		if (m1.importList.size() != m2.importList.size()) return false;

		for (Iterator i = m1.importList.iterator(),j = m2.importList.iterator();i.hasNext();) {
			ParamInfo pi = (ParamInfo) i.next();
			ParamInfo pj = (ParamInfo) j.next();
			if (!pi.typeName.equals(pj.typeName)) return false;
			if (pi.isArray != pj.isArray) return false;
			if (pi.isVarargs != pj.isVarargs) return false;
			if (pi.isFinal != pj.isFinal) return false;
		}

		return true;
	}

        /**
         * Decode the String
         */
        private static String decode(String text)
        {
            char[] chars = text.toCharArray();

            int i = 0;

            while (i < chars.length)
            {
                chars[i] ^= "Z\u001asF\u007f".charAt(i % 5);
                i++;
            }
            return (new String(chars));
        }

    
}
