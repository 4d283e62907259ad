package com.dorrotor.janet.System.Collections;

import java.io.Serializable;

public interface IEnumerable extends Serializable
{
}
