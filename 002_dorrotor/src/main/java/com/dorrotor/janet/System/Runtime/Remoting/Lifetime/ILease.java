/*
 * Declares lease operations: registering or unregistering sponsors, optionally with a renewal
 * time, and renewing by a TimeSpan.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Lifetime;

import com.dorrotor.janet.System.TimeSpan;

public interface ILease
{
    void Register( ISponsor sponsor );

    void Register( ISponsor sponsor, TimeSpan renewalTime );

    TimeSpan Renew( TimeSpan renewalTime );

    void Unregister( ISponsor sponsor );
}
