package com.dorrotor.janet.System.Collections;

import java.io.Serializable;

public class DictionaryEntry implements Serializable
{
	public java.lang.Object _key;
	public java.lang.Object _value;
}
