package com.dorrotor.janet.System.Reflection;

import java.io.Serializable;

public interface ICustomAttributeProvider extends Serializable
{
}
