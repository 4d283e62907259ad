package com.dorrotor.janet.genjava;

/**
 * ConstructorInfo holds one constructor of a class description.
 */
class ConstructorInfo
{
        public String name;            // Name of the Constructor
        public String comment;         // comment from the Source code
}
