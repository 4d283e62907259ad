package com.dorrotor.janet.serialization;

import java.lang.reflect.Field;

/**
 * A serialized field: the Java field, its wire name, its type code and whether it holds an array.
 */
public class FieldDescriptor {
	public Field field;
	public String name;
	public int typeCode;
	public boolean array;

	public FieldDescriptor(Field field, String name, int typeCode, boolean array) {
		this.field = field;
		this.name = name;
		this.typeCode = typeCode;
		this.array = array;
	}
}
