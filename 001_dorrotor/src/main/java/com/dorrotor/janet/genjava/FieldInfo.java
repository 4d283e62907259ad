package com.dorrotor.janet.genjava;

/**
 * FieldInfo stands for a nested type of a class description; nothing of it is read.
 */
class FieldInfo
{
}
