/*
 * Declares the single callback a sponsor answers with a TimeSpan when handed a lease.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Lifetime;

import com.dorrotor.janet.System.TimeSpan;

public interface ISponsor
{
    TimeSpan Renewal( ILease lease );
}
