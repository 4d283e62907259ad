package com.dorrotor.janet.System.Security.Principal;

import java.io.Serializable;

/**
 * IPrincipal
 * 
 */
public interface IPrincipal extends Serializable {

    
}
