/*
 * Global switch with no behaviour of its own: a single mutable static flag.
 */
package com.dorrotor.util.wsdl;

public class WsdlOptions {
	
	public static boolean enabled;
}
