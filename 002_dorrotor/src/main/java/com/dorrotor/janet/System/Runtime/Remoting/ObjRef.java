package com.dorrotor.janet.System.Runtime.Remoting;

import java.io.Serializable;

/*
 * ObjRef is the serializable reference to a remote object: its URI, its type and the channels that reach it.
 */
public class ObjRef implements Serializable
{
	public String uri;
	public String typeInfo;
	public String[] channelURIs;
	public int fIsMarshalled;
}
