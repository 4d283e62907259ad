package com.dorrotor.janet.System;

import java.io.Serializable;

public class UnitySerializationHolder extends Type implements Serializable
{
	public String m_data;
	public int m_unityType;
	public String m_assemName;
}
