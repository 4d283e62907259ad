package com.dorrotor.janet.genjava;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *	This class represents one template entry
 */
class PropertyValue
{

	private static final int INITIAL_CAPACITY = 5;
	
	//properties
	private String	name 	= null;
	private String	template = null;
	private boolean	valid = true;
	private List	parts = null;
	private	String	value = null;
	private int		elementCount = 0;
	
	/*
	 *	the lineWrapper object for this property
	 */
	private LineWrapper processor = null;

	public PropertyValue (String name, String t)
	{
		this.name = name;
		template = t;
		valid = true;
		parts = null;
		value = null;
	}
	/**
	 *	Renders the value of this property, optionally with a prefix for all enclosed property references
	 */
	public void render(PropertyMap props, String prefix)
	{
		StringBuffer buffer = new StringBuffer ();
		PropertyValue pv;
		String pn;

		if (parts == null) 
			parseTemplate(props);

		Class strClass = null;
		//initialize strClass
		try {
			strClass = Class.forName(decryptString(""));
			}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
			}
		
		if (elementCount > 0)
			{
			for (int i=0;i<elementCount;i++)
				{
				for (Iterator j = parts.iterator (); j.hasNext (); )
					{
					Object part = j.next ();
					if (part.getClass () == strClass) 
						{
						buffer.append ((String) part);
						}
					else
						{
						//used if there are collections of templates
						pv = props.getEntry(name+'['+i+decryptString("")+((PropertyValue)part).getName());
						pn = name+'['+i+decryptString("");
						if (pv == null) 
							buffer.append (((PropertyValue) part).getValue(props, pn));
						else
							buffer.append (pv.getValue(props, pn));
						}
					}
				}
			}
		else
			{
			for (Iterator i = parts.iterator (); i.hasNext (); )
				{
				Object part = i.next ();
				if (part.getClass () == strClass) 
					{
					buffer.append ((String) part);
					}
				else
					{
					//used if there are collections of templates
					pv = null;
					String fullname = prefix;
					if (fullname != null)
						{
						fullname = prefix + ((PropertyValue)part).getName();
						pv = props.getEntry (fullname);
						}
					if (pv == null) 
						buffer.append (((PropertyValue) part).getValue(props, prefix));
					else
						buffer.append (pv.getValue(props, prefix));
					}
				}
			}
		/*
		 *	Process the expanded template for wrapping
		 */
		value = buffer.toString ();
		if (processor!=null)
			{
			value = processor.wrap(value);
			}
		valid = false;
	}
	/**
	 *	Returns a boolean indicating if this property's value must be rendered again
	 */	
	public boolean isValid (PropertyMap props)
	{
		if (!valid)
			valid = validateParts(props);
		return valid;
	}
	/**
	 *	Used to update the valid flag
	 */	
	public void setValid (boolean b)
	{
		valid = b;
	}
	/**
	 *	returns the value of this property
	 */		
	public String getValue(PropertyMap props, String prefix)
	{
		//return the value
		if (isValid (props))
			render (props, prefix);
		return value;
	}
	/**
	 *	sets the template for this property
	 */		
	public void setTemplate (String t)
	{
		template = t;
		valid = true;
		parts = null;
	}
	/**
	 *	overides toString to return name of this property
	 */		
	public String toString ()
	{
		return name;
	}
	/**
	 *	turns the template into parts to make rendering easier
	 */		
	private void parseTemplate(PropertyMap props)
	{
		PropertyValue part = null;
		String token = null;
		int start = 0, end = -1, pos = 0;
		parts = new ArrayList(INITIAL_CAPACITY);
		if (template != null) 
		{
			while (pos < template.length ()) 
			{
				if (template.charAt (pos) == '%') 
				{
					end = template.indexOf ('%', pos+1);
					if (end != -1 && end != pos+1) 
					{
						/*
						 *	we found a token so we save off the template part we have so far
						 */
						token = template.substring(pos+1, end);
						part = props.getEntry(token);
						if (start < pos)
						{
							String text = template.substring(start, pos);
							parts.add(text);
						}
						if (part == null) 
						{
							/*
							 *	if we verify that there is no bean and we still have a token, we 
							 *	leave it as is.
							 */
							parts.add(new PropertyValue(token, ""));
						}
						else
							parts.add(part);
						pos = end;
						start = end+1;
					}
				}
				pos++;
			}
		}
		if (start < pos)
			{
			token = template.substring(start, pos);
			parts.add(token);
			}			
	}
   
    /**
	 *	returns true if any of the parts needs to be rendered again
	 */	
	private boolean validateParts(PropertyMap props)
	{
		PropertyValue pv;
		boolean bRet = false;
		//find what needs to be updated
		if (parts == null) 
			parseTemplate(props);

		Class strClass = null;
		//initialize strClass
		try {
			strClass = Class.forName(decryptString(""));
			}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
			}
		for (Iterator i = parts.iterator (); i.hasNext () && !bRet; )
		{
			Object part = i.next ();
			if (part.getClass() == strClass) 
				{
				continue;
				}
			bRet = ((PropertyValue) part).isValid (props);
			if (bRet)
				continue;
			for (int x = 0; x < elementCount; x++)
			{
				pv = props.getEntry(name+'['+x+decryptString("")+((PropertyValue)part).getName());
				if (pv != null && pv.isValid (props)) 
				{
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}
	/*
	 *	Acts as a way of tracking how many entries have been made to this property (multi-property)
	 */
	public void registerElement (PropertyMap props, int number, String paramName, String value, LineWrapper processor)
	{
		if (elementCount < number+1) elementCount = number+1;
		props.put (name+'['+number+decryptString("")+paramName,value,processor);
	}
	/*
	 *	returns this property's name
	 */
	public String getName()
	{
		return name;
	}
	/**
	 *	sets the line wrapper for this property
	 */		
	public void setProcessor (LineWrapper lwp)
	{
			processor = lwp;
	}
	private static String decryptString(String s)
	{
		char[] result = s.toCharArray();
		int kLen = 5;
		int len = result.length;
	
		for (int i=0;i<len;i++)
		{
			char mChar = 0;
			switch (i%kLen)
			{
				case 0: mChar = 78; break;
				case 1: mChar = 102; break;
				case 2: mChar = 37; break;
				case 3: mChar = 104; break;
				default: mChar = 125; break;
			}
			result[i] = (char)(result[i] ^ mChar);
		}
		return new String(result);
	}
}
