/*
 * Unchecked exception thrown by license checks. Its public static disabled flag changes which
 * branches those checks take.
 */
package com.dorrotor.janetlicense;

public class JanetLicenseException extends RuntimeException {
   public static boolean disabled = false;
   public JanetLicenseException() {
   }
   public JanetLicenseException(String errorMessage) {
      super(errorMessage);
   }
}
