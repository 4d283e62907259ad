package com.dorrotor.janet.System.Runtime.Remoting;

import com.dorrotor.janet.System.Runtime.Remoting.Channels.ChannelDataStore;

import java.io.Serializable;

/*
 * ObjRef is the serializable reference to a remote object: its URI, its type and the channels that reach it.
 */
public class ObjRef extends com.dorrotor.janet.System.Object implements Serializable
{
	public String uri;
	public String typeInfo;
	public ChannelDataStore channelInfo;
	public int fIsMarshalled;
}
