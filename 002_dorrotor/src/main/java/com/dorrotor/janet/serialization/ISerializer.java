package com.dorrotor.janet.serialization;

import com.dorrotor.janet.RemoteException;

/**
 * Converts a value between its Java form and the form a formatter writes.
 */
public interface ISerializer {
	Object serialize(Object value, String format) throws RemoteException;

	Object deserialize(Object value, String format) throws RemoteException;
}
