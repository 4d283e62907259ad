package com.dorrotor.janet.System.Runtime.Remoting;

import com.dorrotor.janet.System.SystemException;

import java.io.Serializable;

public class RemotingException extends SystemException implements Serializable
{
}
