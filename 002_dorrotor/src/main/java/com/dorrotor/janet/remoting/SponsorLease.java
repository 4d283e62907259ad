/*
 * Lease that records its sponsors and an absolute expiry time, with both guarded by the instance
 * lock. Renewing only ever pushes the expiry later, never earlier. renewSponsors copies the
 * sponsor table under the lock, then asks each sponsor for a renewal span without holding the
 * lock. A sponsor that throws is logged and skipped.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ILease;
import com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ISponsor;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.util.logging.TraceLogger;

import java.util.Enumeration;
import java.util.Hashtable;

public class SponsorLease implements ILease {
  /**
   * Sponsors are the keys; the value is a placeholder, so registering the same sponsor twice
   * leaves one entry.
   */
  protected Hashtable sponsors=new Hashtable();
  /**
   * Absolute time in milliseconds since the epoch, compared against System.currentTimeMillis().
   */
  protected long expiryTime;

  public void Register(ISponsor sponsor) {
    synchronized (this) {
      sponsors.put(sponsor,"");
    }
    if (TraceLogger.isEnabled(3, 4096L))
      TraceLogger.log(3, 4096L, decode(""));
  }

  /**
   * Renews the lifetime of the SponsorLease.
   */
  public TimeSpan Renew(TimeSpan ts) {
    // ts.ticks is added straight to the current milliseconds. For example, with now=1000 and
    // ticks=500 the candidate is 1500. If expiryTime is already 2000 it stays unchanged, and about
    // 1000 ms remaining is returned.
    long newTime=System.currentTimeMillis()+ts.ticks;
    synchronized (this) {
      if (expiryTime<newTime) {
        expiryTime=newTime;
      }
    }
    
    if (TraceLogger.isEnabled(3, 4096L))
      TraceLogger.log(3,
              4096L,
              decode("")+(expiryTime-System.currentTimeMillis()));

    return new TimeSpan(expiryTime-System.currentTimeMillis());    
  }
    
  public void Register(ISponsor sponsor, TimeSpan ts) {
    // The lease is extended before the sponsor is added.
    Renew(ts);
    synchronized (this) {
      sponsors.put(sponsor,"");
    }
    if (TraceLogger.isEnabled(3, 
           4096L))
      TraceLogger.log(3,
              4096L,decode(""));
  }


  public void Unregister(ISponsor sponsor) {
    synchronized (this) {
      sponsors.remove(sponsor);
    }
    if (TraceLogger.isEnabled(3, 4096L))
      TraceLogger.log(3,
              4096L,decode(""));
  }

  public void renewSponsors() {
    Hashtable cloneSponsors=null;
    synchronized (this) {
      // The snapshot lets sponsor callbacks run without the lock held, and registrations made
      // during the loop do not affect this pass.
      cloneSponsors=(Hashtable)sponsors.clone();
    }
    for (Enumeration e=cloneSponsors.keys(); e.hasMoreElements(); ) {
      ISponsor sponsor=(ISponsor)e.nextElement();
      try {
        TimeSpan ts=sponsor.Renewal(this);
        if (TraceLogger.isEnabled(3, 
            4096L))
           TraceLogger.log(3,
                4096L,decode("")+ts.ticks);
        Renew(ts);
      } catch (Throwable t) {
        if (TraceLogger.isEnabled(1, 17895697L))
          TraceLogger.log(1,
              17895697L,decode("")+t.getMessage());
      }
    }
  }

  /**
   * Position-keyed XOR with a five-value key cycling by index mod 5; for example, index 4 is XORed
   * with 61.
   */
  private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0, j = chars.length; i < j; i++) {
			switch (i%5) {
				
				case 0:
					chars[i] = (char)(chars[i] ^ 18);
					break; 
				case 1:
					chars[i] = (char)(chars[i] ^ 7);
					break; 
				case 2:
					chars[i] = (char)(chars[i] ^ 32);
					break; 
				case 3:
					chars[i] = (char)(chars[i] ^ 8);
					break; 
				default:
					chars[i] = (char)(chars[i] ^ 61);
					
					break;
			}
		}
		return new String(chars);
	}
}
