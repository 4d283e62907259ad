/*
 * Converts between java.util.Date and a long count of 100-nanosecond ticks, implementing
 * ISerializer. Both serialize and deserialize first match the type name argument
 * case-insensitively against decoded constants. They then shift the value by a fixed epoch offset
 * and adjust it by one hour for daylight saving time in the default time zone. Object.state is
 * read once at entry, and its value changes which name matches are accepted and how daylight time
 * is detected. Any failure during the conversion is rethrown as RemoteException carrying the
 * cause's text.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.serialization.ISerializer;

import java.util.Date;
import java.util.TimeZone;

public class DateTime implements ISerializer
{
    public static final long MILLISECONDS_SINCE_JAN_01_YEAR_01_MINUS_UNIX_TIME = 621355680000000000L;
    public static final long DST_TYPICAL = 3600000L;
    private long ticks;
    
    public DateTime(final long ticks) {
        this.ticks = ticks;
    }
    
    public Date getJavaDate() {
        return null;
    }
    
    public java.lang.Object serialize(final java.lang.Object o, final String s) throws RemoteException {
        // State is read once so that the name check and the daylight check below both see the same
        // value.
        final int state = Object.state;
        int comparison = s.compareToIgnoreCase(decodeString(""));
        // When state is zero, a match on the first name returns null without converting, and
        // otherwise the name must match the second constant. When state is nonzero, only the first
        // comparison decides.
        if (state == 0) {
            if (comparison == 0) {
                return null;
            }
            comparison = s.compareToIgnoreCase(decodeString(""));
        }
        if (comparison != 0) {
            throw new RemoteException(new StringBuffer().append(decodeString(""))
                    .append(s).toString());
        }
        try {
            final Date date = (Date) o;
            // Multiplying milliseconds by 10000 gives 100-nanosecond units, and then the fixed
            // offset is added. For example, getTime() of 0 yields 621355680000000000, or
            // 621355716000000000 once the daylight hour is added.
            long result = date.getTime() * 10000L + 621355680000000000L;
            final TimeZone zone = TimeZone.getDefault();
            boolean daylight = zone.useDaylightTime();
            // With state zero, the hour is added only if the date itself falls in daylight time.
            // Otherwise, any zone that uses daylight time at all gets the extra hour.
            if (state == 0 && daylight) {
                daylight = zone.inDaylightTime(date);
            }
            if (daylight) {
                // one hour expressed in 100-nanosecond ticks
                result += 36000000000L;
            }
            return new Long(result);
        }
        catch (java.lang.Exception ex) {
            throw new RemoteException(new StringBuffer().append(decodeString(""))
                    .append(ex).toString());
        }
    }
    
    public java.lang.Object deserialize(final java.lang.Object o, final String s) throws RemoteException {
        final int state = Object.state;
        try {
            int comparison = s.compareToIgnoreCase(decodeString(""));
            if (state == 0) {
                if (comparison == 0) {
                    return null;
                }
                comparison = s.compareToIgnoreCase(decodeString(""));
            }
            if (comparison != 0) {
                throw new RemoteException(new StringBuffer().append(decodeString(""))
                        .append(s).toString());
            }
            // Reverses serialize by subtracting the offset and dividing by 10000, which truncates
            // toward zero and drops sub-millisecond ticks; 621355716000000000 gives 3600000 ms.
            // The cast requires a Long.
            final long millis = ((Long) o - 621355680000000000L) / 10000L;
            final TimeZone zone = TimeZone.getDefault();
            Date date = new Date(millis);
            boolean daylight = zone.useDaylightTime();
            // With state zero, a zone without daylight time returns the date unadjusted. The
            // daylight test is always made on the date before any hour is subtracted.
            if (state == 0) {
                if (!daylight) {
                    return date;
                }
                daylight = zone.inDaylightTime(date);
            }
            if (daylight) {
                // Subtracting one hour undoes the hour that serialize added, so with daylight time
                // in effect 3600000 ms maps back to 0.
                date = new Date(millis - 3600000L);
            }
            return date;
        }
        catch (java.lang.Exception ex) {
            throw new RemoteException(new StringBuffer().append(decodeString(""))
                    .append(o).append(decodeString(""))
                    .append(ex).toString());
        }
    }
    
    // Undoes the XOR applied to string constants, keyed by position modulo 5
    private static String decodeString(final String s) {
        final char[] charArray = s.toCharArray();
        int i = 0;
        while (i < charArray.length) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 106;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        return new String(charArray);
    }
}
