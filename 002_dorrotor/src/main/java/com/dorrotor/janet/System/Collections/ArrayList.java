/*
 * Implements java.util.List over a java.util.Vector built lazily from _items and _size, and serves
 * as the ISerializer between Java collections and that array form. serialize wraps any
 * Collection's array in a new ArrayList, and deserialize returns a Vector of the first _size
 * items. Every List method calls checkVector first, so while guard is zero the vector is copied
 * from _items once and later changes touch only the vector.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.ISerializer;
import com.dorrotor.janet.serialization.TypeRegistry;

import java.util.List;
import java.util.Vector;

public class ArrayList extends com.dorrotor.janet.System.Object implements java.io.Serializable,IList,ICollection,IEnumerable,ICloneable, ISerializer, List
{

	/**
	 * Stays null until the first List call, when checkVector fills it from _items.
	 */
	private Vector vector;


	static
	{		 
		String tmp =      decryptString(""); 
		 Class cl = ArrayList.classRef; 
	     if (ArrayList.guard == 0)
	  	 {	
	  	 if (cl == null)
		 	 { cl = loadClass(decryptString("")); classRef = cl; }
		 else
			 cl = ArrayList.classRef;
	  	 };
	  	 TypeRegistry.register(tmp,cl, new String[][] {
		 } ,false);
	}

	/**
	 * Copies through collection.toArray(), so a 3-element List gives _items of length 3 and _size
	 * 3. An obj that is not a Collection fails the cast and surfaces as a RemoteException.
	 */
	public Object serialize(Object obj,String typeName) throws RemoteException
	{
		try
		{
			if (guard == 0 && obj == null)
				return null;
			java.util.Collection collection = (java.util.Collection) obj;
			ArrayList list = new ArrayList();
			list._items = collection.toArray();
			list._size = list._items.length;
			return list;
		}
		catch (Exception ex)
		{
			// Any failure, including ClassCastException, is rethrown as a RemoteException whose
			// text includes obj and the original exception.
			throw new RemoteException(new StringBuffer().append(decryptString("")).append(obj)
					.append(decryptString("")).append(ex).toString());
		}
	}

	public Object deserialize(Object obj,String typeName) throws RemoteException
	{
		try
		{
			if (guard == 0 && obj == null)
				return null;
			ArrayList list = (ArrayList) obj;
			Vector result = new Vector();
			// Only the first _size slots are copied, so spare capacity is dropped: _items of
			// length 8 with _size 5 gives a Vector of 5. A _size larger than _items.length throws,
			// and that ends up as a RemoteException.
			if (list._items != null)
				for (int j = 0; j < list._size; j++)
					result.add(list._items[j]);
			return result;
		}
		catch (Exception ex)
		{
			throw new RemoteException(new StringBuffer().append(decryptString("")).append(obj)
					.append(decryptString("")).append(ex).toString());
		}
	}

	
	/**
	 * Count of live entries in _items. The List methods never update it, so it can fall out of
	 * step with the vector.
	 */
	public int _size;
	public Object[ ] _items;
	public int _version;	

	// Builds the backing vector lazily from the serialized items.
	private void checkVector()
	{
		if (guard == 0 && vector != null)
			return;
		// Capacity comes from _items.length, but the loop stops at _size or at the end of the
		// array, whichever comes first, so _size 5 with 3 items copies 3.
		vector = new java.util.Vector( _items == null ? 0 : _items.length);
		if (_items != null)
		for( int j =0; j < _size; j++)
		{
			if (guard != 0)
				return;
			if (j >= _items.length)
				return;
			vector.add(_items[j]);
		}
	}

	public int size()
	{
		checkVector();
		return vector.size();
	}

	public boolean isEmpty()
	{
		checkVector();
		return vector.isEmpty();
	}

	public boolean contains(Object o)
	{
		checkVector();
		return vector.contains(o);
	}

	public java.util.Iterator iterator()
	{
		checkVector();
		return vector.iterator();
	}

	public Object[] toArray()
	{
		checkVector();
		return vector.toArray();
	}

	public Object[] toArray(Object[] a)
	{
		checkVector();
		return vector.toArray(a);
	}

	/**
	 * Appends to the vector only. _items, _size and _version stay unchanged.
	 */
	public boolean add(Object o)
	{
		checkVector();
		return vector.add(o);
	}

	public boolean remove(Object o)
	{
		checkVector();
		return vector.remove(o);
	}

	public boolean containsAll(java.util.Collection c)
	{
		checkVector();
		return vector.containsAll(c);
	}

	public boolean addAll(java.util.Collection c)
	{
		checkVector();
		return vector.addAll(c);
	}

	public boolean addAll(int index, java.util.Collection c)
	{
		checkVector();
		return vector.addAll(index,c);
	}

	public boolean removeAll(java.util.Collection c)
	{
		checkVector();
		return vector.removeAll(c);
	}

	public boolean retainAll(java.util.Collection c)
	{
		checkVector();
		return vector.retainAll(c);
	}

	public void clear()
	{	
		checkVector();
		vector.clear();
	}

	public Object get(int index)
	{
		checkVector();
		return vector.get(index);
	}

	public Object set(int index, Object element)
	{
		checkVector();
		return vector.set(index,element);
	}

	public void add(int index, Object element)
	{
		checkVector();
		vector.add(index,element);
	}

	public Object remove(int index)
	{
		checkVector();
		return vector.remove(index);
	}

	public int indexOf(Object o)
	{
		checkVector();
		return vector.indexOf(o);
	}

	public int lastIndexOf(Object o)
	{
		checkVector();
		return vector.lastIndexOf(o);
	}

	public java.util.ListIterator listIterator()
	{
		checkVector();
		return vector.listIterator();
	}

	public java.util.ListIterator listIterator(int index)
	{
		checkVector();
		return vector.listIterator(index);
	}

	public java.util.List subList(int fromIndex, int toIndex)
	{
		checkVector();
		return vector.subList(fromIndex, toIndex);
	}

	/**
	 * Static and shared by every ArrayList and by each class that reads it. At zero, its default,
	 * checkVector builds the vector once and the static blocks load classes by name.
	 */
	public static int guard;
  static Class classRef;

  static  Class loadClass(String name){ try{ return  Class.forName( name); } catch(ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); } }
  // XOR-decodes an obfuscated string constant
  private static String decryptString(String s) { char[] chars = s.toCharArray(); int len = chars.length; for (int k = 0; k < len; k++) { int l = k % 5; int ret = 46; switch(l) {case 0: ret = 8; break; case 1: ret = 52; break; case 2: ret = 43; break; case 3: ret = 90; break; case 4: ret = 46; break;} chars[k] = (char)(chars[k] ^ ret);} return new String(chars); }

  };
