package com.dorrotor.janet.System.Reflection;

import java.io.Serializable;

public interface IReflect extends Serializable
{
}
