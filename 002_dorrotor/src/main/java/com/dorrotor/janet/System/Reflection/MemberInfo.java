package com.dorrotor.janet.System.Reflection;

import java.io.Serializable;

public class MemberInfo extends com.dorrotor.janet.System.Object implements Serializable
{
}
