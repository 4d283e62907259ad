package com.dorrotor.janet.remoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.dorrotor.janet.Lifetime;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ILease;
import com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ISponsor;

public class LeaseTest {

    @Test
    public void sponsorsAreAskedAndExtendTheLease() {
        final int[] asked = new int[1];
        SponsorLease lease = new SponsorLease();
        lease.Register(new ISponsor() {
            public TimeSpan Renewal(ILease l) {
                asked[0]++;
                return TimeSpan.fromMinutes(10);
            }
        }, TimeSpan.fromSeconds(1));
        lease.renewSponsors();
        assertEquals(1, asked[0]);
        assertTrue(lease.Renew(TimeSpan.fromSeconds(1)).ticks > TimeSpan.fromMinutes(9).ticks);
    }

    @Test
    public void onlyRemoteObjectsHaveLeasesToRenew() {
        Lifetime lifetime = new Lifetime();
        Object local = new Object();
        lifetime.registerLease(local);
        try {
            lifetime.renewLease(local);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
