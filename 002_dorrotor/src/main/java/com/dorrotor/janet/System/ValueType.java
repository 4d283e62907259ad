package com.dorrotor.janet.System;

import java.io.Serializable;

public class ValueType extends Object implements Serializable
{
}
