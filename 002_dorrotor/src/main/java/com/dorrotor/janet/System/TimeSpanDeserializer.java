/*
 * Reads a duration string left to right with one cursor. Each call consumes one designator letter
 * and the number before it, so calls must follow the order of the letters in the string.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.RemoteException;

class TimeSpanDeserializer
{
	public TimeSpanDeserializer(String s)
	{
		this.s = s;
		index = 0;
	}
	public void expectValue(char expected) throws RemoteException
	{
		// An index past the end throws StringIndexOutOfBoundsException instead of RemoteException.
		if (expected!=s.charAt(index))
			throw new RemoteException(decodeString("")+s.charAt(index)+decodeString("")+expected);
		index++;
	}
	public double getValue(char id) throws RemoteException
	{
		// A missing letter gives -1 and substring throws. A letter directly at the cursor gives an
		// empty number, which parseDouble rejects.
		int next = s.indexOf(id,index);
		double result = Double.parseDouble(s.substring(index,next));
		index = next+1;
		return result;
	}
	public String s;
	public int index;

	// XORs every character with a repeating five-value key
	private static String decodeString(String s) {
		char chars[]=s.toCharArray();
		int i=0;
		while (i<chars.length) {
			chars[i]=(char) (chars[i]^(((i%5)==0)?102:(((i%5)==1)?31:(((i%5)==2)?27:(((i%5)==3)?112:39)))));
			i++;
		}
		return new String(chars);
	}
	
}
