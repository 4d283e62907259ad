package com.dorrotor.janet.genjava;

/**
 * ParamInfo holds one parameter of a method description.
 */
class ParamInfo
{
        public String paramName;       // Name of the Parameter
        public String typeName;        // Type of the Parameter
        public boolean isArray;        // If the Parameter is an Array
        public boolean isPrimitive;    // If the Parameter is a Primitive
        public boolean isOut;          // If the Parameter is an out Parameter
        public boolean isRef;          // If the Parameter is passed by Reference
        public boolean isVarargs;      // If the Parameter is Varargs
        public boolean isFinal;        // If the Parameter is Final
}
