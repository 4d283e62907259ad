package com.dorrotor.janet.System.Runtime.Remoting.Channels;

/*
 * IChannelDataStore is implemented by holders of channel data.
 */
public interface IChannelDataStore extends java.io.Serializable {
} // end of interface.
