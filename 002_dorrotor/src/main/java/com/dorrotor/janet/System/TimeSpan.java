/*
 * Converts TimeSpan values to and from two wire forms chosen by a case-insensitive format name.
 * The first form is a text duration of days, hours, minutes and seconds. The second form is a Long
 * tick count scaled by ticksPerMillisecond. Object.state decides whether the text form is
 * available at all. A numeric deserialize can advance that state when SettingsNode.savedCount is
 * non-zero, which changes how later calls and later class registrations behave.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.serialization.ISerializer;
import com.dorrotor.util.settingsserialization.SettingsNode;

public class TimeSpan implements ISerializer
{
	public long ticks;
	
	/**
	 * The initializers run in textual order, each derived from the one above, so ticksPerDay
	 * becomes 86,400,000, which still fits in an int.
	 */
	static int ticksPerSecond = 1000;
	static int ticksPerMinute = 60 * ticksPerSecond;
	static int ticksPerHour = 60 * ticksPerMinute;
	static int ticksPerDay = 24 * ticksPerHour;
	
	static int ticksPerMillisecond = 10000;
		
	public TimeSpan(long _ticks) {
		ticks = _ticks;
	}
	/**
	 * The product is computed as a long, and overflow wraps silently.
	 */
	public static TimeSpan fromSeconds(long l)
	{
		return new TimeSpan(l * ticksPerSecond);
	}
	public static TimeSpan fromMinutes(long l)
	{
		return new TimeSpan(l * ticksPerMinute);
	}
	public static TimeSpan fromDays(long l)
	{
		return new TimeSpan(l * ticksPerDay);
	}
	public java.lang.Object serialize(java.lang.Object o, String s) throws RemoteException
	{
		int state = Object.state;
		// A null format name throws a NullPointerException here, outside any try, so it is not
		// wrapped in RemoteException.
		int cmp = s.compareToIgnoreCase(decodeString(""));
		// with a non-zero state the first name already selects the numeric form
		if (state == 0)
		{
			if (cmp == 0)
			{
				try {
					TimeSpan returnValue = (TimeSpan)o;
					long remaining = returnValue.ticks;
					
					// Example: 90,061,000 ticks gives d=1, leaving 3,661,000, then h=1, m=1, s2=1.
					// Ticks below one second are dropped, and negative ticks yield negative parts
					// because division truncates toward zero.
					long d = remaining/ticksPerDay;
					remaining -= d * ticksPerDay;
					long h = remaining/ticksPerHour;
					remaining -= h * ticksPerHour;
					long m = remaining/ticksPerMinute;
					remaining -= m * ticksPerMinute;
					long s2 = remaining/ticksPerSecond;
					return decodeString("")+d+decodeString("")+h+""+m+""+s2+"";
				} catch(java.lang.Exception e) {
					throw new RemoteException(decodeString("")+e);
				}
			}
			cmp = s.compareToIgnoreCase(decodeString(""));
		}
		if (cmp != 0)
			throw new RemoteException(decodeString("")+s);
		try {
			TimeSpan returnValue = (TimeSpan)o;
			// Scaling by ticksPerMillisecond is undone by the integer division in deserialize.
			return new Long(returnValue.ticks * ticksPerMillisecond);
		} catch(java.lang.Exception e) {
			throw new RemoteException(decodeString("")+e);
		}
	}
	public java.lang.Object deserialize(java.lang.Object o, String s) throws RemoteException
	{
		int state = Object.state;
		try {
			int cmp = s.compareToIgnoreCase(decodeString(""));
			// with a non-zero state the first name already selects the numeric form
			if (state == 0)
			{
				if (cmp == 0)
				{
				// Example: "P0Y0M1DT2H3M4.5S" reads days 1, hours 2, minutes 3, seconds 4.5,
				// giving 93,784,500 ticks. The year and month values are read only to advance the
				// cursor.
				TimeSpanDeserializer deserializer = new TimeSpanDeserializer((String)o);
				deserializer.expectValue('P');
				deserializer.getValue('Y');
				deserializer.getValue('M');
				double days = deserializer.getValue('D');
				deserializer.expectValue('T');
				double hours = deserializer.getValue('H');
				double minutes = deserializer.getValue('M');
				double seconds = deserializer.getValue('S');
				
				double d =
					days * ticksPerDay +
					hours * ticksPerHour+
					minutes * ticksPerMinute +
					seconds * ticksPerSecond;
				// longValue truncates toward zero, dropping any fraction of a tick.
				long i = new Double(d).longValue();
				return new TimeSpan(i);
				}
				cmp = s.compareToIgnoreCase(decodeString(""));
			}
			if (cmp != 0)
				throw new RemoteException(decodeString("")+s);
			Long l = (Long)o;
			// A value that is not a Long fails the cast and is reported through the catch below.
			TimeSpan span = new TimeSpan(l.longValue()/ticksPerMillisecond);
			if (SettingsNode.savedCount != 0)
			{
				state++;
				Object.state = state;
			}
			return span;
		} catch(java.lang.Exception e) {
			throw new RemoteException(decodeString("")+o+decodeString("")+e);
		}
	}

	// XORs every character with a repeating five-value key
	private static String decodeString(String s) {
		char chars[]=s.toCharArray();
		int i=0;
		while (i<chars.length) {
			chars[i]=(char) (chars[i]^(((i%5)==0)?81:(((i%5)==1)?105:(((i%5)==2)?36:(((i%5)==3)?30:92)))));
			i++;
		}
		return new String(chars);
	}
}
