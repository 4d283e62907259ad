package com.dorrotor.janet.formatters.binary;

/**
 * The class record of a binary message: the class name and its members.
 */
class ClassInfo {
	String className;
	String[] memberNames;
	int[] memberTypes;
	int[] primitiveTypes;
	String[] memberTypeNames;
}
