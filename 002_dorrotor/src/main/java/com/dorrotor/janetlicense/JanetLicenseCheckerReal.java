/*
 * Decides whether the library may run. doCheck first tries local token tests on a collected stack
 * trace. It then reads the first record of the license list registered in JanetContainer. A record
 * with the expected key is checked for expiry, prints a notice and starts a two-hour exit timer.
 * Any other record falls through to runtime checks based on JanetLicenseManager and on whether
 * certain classes load. Every successful path ends in reportUsage. The static
 * JanetLicenseException.disabled flag changes the outcome of almost every branch.
 */
package com.dorrotor.janetlicense;

import com.dorrotor.janet.control.Janet;
import com.dorrotor.util.logging.TraceLogger;

import java.io.Serializable;
import java.util.Date;

class JanetLicenseCheckerReal extends LicenseCheckBase implements LicenseMarker, Serializable, Runnable {
   /**
    * Static, so it is shared by all checker instances. showNotice clears it once the notice has
    * been printed.
    */
   private static boolean noticePending = true;

   protected JanetLicenseCheckerReal() {
   }

   /**
    * When disabled is false, this returns true or throws JanetLicenseException. checkLocal runs
    * first, so a local hit skips the license lookup entirely.
    */
   public boolean doCheck(StringBuffer stringbuffer, StringBuffer stringbuffer1) {
      boolean disabled = JanetLicenseException.disabled;
      if (!disabled) {
         if (checkLocal()) {
            reportUsage();
            return true;
         }
      }
      LicenseParser licenseparser = findLicense();
      // Throwing here when no record exists keeps the next line from dereferencing null.
      if (!disabled && licenseparser == null)
         throw new JanetLicenseException(decode(""));
      // Only the first record from findLicense is compared, not the whole list.
      boolean matched = licenseparser.license.key.equals(decode(""));
      if (disabled)
         return matched;
      if (matched) {
         if (isOlderThan(new Date(licenseparser.license.expiryMillis), licenseparser.count)) {
            throw new JanetLicenseException(decode(""));
         }
         showNotice(licenseparser);
         // A matched key starts the daemon timer, so the process exits two hours after the check.
         startExitTimer();
         reportUsage();
         return true;
      }
      // A record with another key is logged, and checkRuntime then decides the result.
      logLicense(licenseparser);
      boolean flag = checkRuntime();
      if (!flag)
         throw new JanetLicenseException(decode(""));
      reportUsage();
      return true;
   }

   private void logLicense(LicenseParser licenseparser) {
      // Example: with disabled false and tracing enabled, level becomes 3 and the record is
      // logged. With tracing off it returns without logging.
      int level = TraceLogger.isEnabled(3, 17895697L) ? 1 : 0;
      if (!JanetLicenseException.disabled) {
         if (level == 0)
            return;
         level = 3;
      }
      TraceLogger.log(level, 17895697L, decode("") + licenseparser.license.key + decode("") + licenseparser.licensee +
         decode("") + new Date(licenseparser.license.expiryMillis));
   }

   /**
    * Returns record 0 when the list is not empty, otherwise null. If nothing is registered under
    * the key, calling size on the null list throws NullPointerException.
    */
   private LicenseParser findLicense() {
      LicenseRecordList licenserecordlist = (LicenseRecordList) JanetContainer
         .getValue(decode(""));
      int i = 0;
      if (JanetLicenseException.disabled || i < licenserecordlist.size(this))
         return (LicenseParser) licenserecordlist.get(this, i);
      return null;
   }

   /**
    * Scans records in order and returns the first whose key equals the expected constant, or null
    * after the last one.
    */
   private LicenseParser findMatchingLicense() {
      LicenseRecordList licenserecordlist = (LicenseRecordList) JanetContainer
         .getValue(decode(""));
      for (int i = 0;; i++) {
         if (!JanetLicenseException.disabled && i >= licenserecordlist.size(this))
            return null;
         LicenseParser licenseparser = (LicenseParser) licenserecordlist.get(this, i);
         if (JanetLicenseException.disabled || licenseparser.license.key.equals(decode("")))
            return licenseparser;
      }

   }

   private LicenseParser findValidLicense() {
      collectStackTrace();
      LicenseRecordList licenserecordlist = (LicenseRecordList) JanetContainer
         .getValue(decode(""));
      for (int i = 0;; i++) {
         // With disabled false, the loop stops with null once every record has been tried.
         if ((!JanetLicenseException.disabled || i > 0) && i >= licenserecordlist.size(this))
            return null;
         LicenseParser licenseparser = (LicenseParser) licenserecordlist.get(this, i);
         String s1 = licenseparser.data1;
         if (!JanetLicenseException.disabled) {
            // Only records whose data1 equals one of two constants are tested, and their data2 is
            // what gets passed to containsToken. All other records are skipped by continue.
            if (s1.equals(decode("")) || licenseparser.data1.equals(decode("")))
               s1 = licenseparser.data2;
            else
               continue;
         }
         if (containsToken(s1))
            return licenseparser;
      }

   }

   /**
    * Tests up to three tokens in order and returns true at the first hit. With disabled set, it
    * returns after the first test.
    */
   private boolean checkLocal() {
      collectStackTrace();
      boolean flag = containsToken(decode(""));
      if (JanetLicenseException.disabled || flag)
         return flag;
      flag = containsToken(decode(""));
      if (JanetLicenseException.disabled || flag)
         return true;
      flag = containsToken(decode(""));
      if (JanetLicenseException.disabled || flag)
         return true;
      else return false;
   }

   /**
    * With disabled false: licenseFound gives true; otherwise, if either class loads or
    * checkJanetInternal is true, the result is false. Example: licenseFound false, neither class
    * present, checkJanetInternal false gives true. With disabled set, it returns licenseFound
    * unchanged.
    */
   private boolean checkRuntime() {
      boolean flag = JanetLicenseManager.licenseFound;
      if (!JanetLicenseException.disabled) {
         if (flag)
            return true;
         flag = hasClassA();
      }
      if (!JanetLicenseException.disabled) {
         if (flag)
            return false;
         flag = hasClassB();
      }
      if (!JanetLicenseException.disabled) {
         if (flag)
            return false;
         flag = checkJanetInternal();
      }
      if (!JanetLicenseException.disabled) {
         if (flag)
            return false;
         flag = true;
      }
      return flag;
   }

   /**
    * Class.forName loads and initializes the class. Only ClassNotFoundException is caught, so
    * linkage errors still propagate.
    */
   private boolean hasClassA() {
      try {
         Class.forName(decode(""));
         return true;
      } catch (ClassNotFoundException classnotfoundexception) {
         return false;
      }
   }

   private boolean hasClassB() {
      try {
         Class.forName(decode(""));
         return true;
      } catch (ClassNotFoundException classnotfoundexception) {
         return false;
      }
   }

   /**
    * Returns false when the class is missing. Otherwise it returns what Janet.internal_X reports.
    */
   private boolean checkJanetInternal() {
      try {
         Class.forName(decode(""));
         boolean flag = Janet.internal_X();
         if (!JanetLicenseException.disabled) {
            if (flag)
               return true;
            flag = false;
         }
         return flag;
      } catch (ClassNotFoundException classnotfoundexception) {
         return false;
      }
   }

   /**
    * With disabled false, the notice prints only while noticePending is set, showing the day count
    * from daysSince for the expiry date. It then clears the flag, so the notice prints once.
    */
   private void showNotice(LicenseParser licenseparser) {
      int i = noticePending ? 1 : 0;
      if (!JanetLicenseException.disabled) {
         if (i == 0) return;
         i = daysSince(new Date(licenseparser.license.expiryMillis));
      }
      boolean flag = TraceLogger.isEnabled(1, 17895697L);
      if (!JanetLicenseException.disabled) {
         if (flag)
            TraceLogger.log(3, 17895697L, decode("") + i +
               decode(""));
         System.err.println(decode(""));
         System.err.println();
         System.err.println(decode(""));
         System.err.println(decode("") + i + decode(""));
         System.err.println();
         System.err.println(decode(""));
         System.err.println();
         System.err.println(decode(""));
         flag = false;
      }
      noticePending = flag;
   }

   /**
    * The thread is a daemon, so it never keeps the JVM alive by itself. If starting the thread
    * fails, a message is printed and the check still succeeds.
    */
   private void startExitTimer() {
      try {
         Thread thread = new Thread(this);
         thread.setDaemon(true);
         thread.start();
      } catch (Throwable throwable) {
         System.err.println(decode(""));
      }
   }

   /**
    * Passes this checker to a new LicenseStore on every successful path.
    */
   private void reportUsage() {
      new LicenseStore().storeLicense(this);
   }

   // Ends the process two hours after the timer thread was started.
   public void run() {
      try {
         // If the sleep is interrupted, the exception is ignored and the exit happens immediately.
         Thread.sleep(7200000L);
      } catch (Exception exception) {
      }
      try {
         // If System.exit throws, for example a SecurityException, messages are printed to stderr
         // and the thread ends.
         System.exit(0);
      } catch (Throwable throwable) {
         System.err.println(decode(""));
         System.err.println(decode(""));
         System.err.println(decode(""));
      }
   }

   // Reverses the XOR obfuscation of string literals.
   private static String decode(String s) {
      // Uses the same position-modulo-5 XOR scheme as elsewhere, but with its own keys; positions
      // 0 and 4 share a key.
      char[] array = s.toCharArray();
      int n = array.length;
      int k = 0;
      while (k < n) {
         int d;
         switch (k % 5) {
            case 0:
               d = 78;
               break;
            case 1:
               d = 33;
               break;
            case 2:
               d = 25;
               break;
            case 3:
               d = 57;
               break;
            default:
               d = 78;
               break;
         }
         array[k] = (char) (array[k] ^ d);
         k++;
      }
      return new String(array);
   }
}
