package com.dorrotor.janet.System.Collections;

import java.io.Serializable;

public interface IEnumerator extends Serializable
{
}
