package com.dorrotor.janet.genjava;

/**
 * EventInfo names a type that a class description refers to, such as an interface.
 */
class EventInfo
{
        public String name;            // Name of the Type
}
