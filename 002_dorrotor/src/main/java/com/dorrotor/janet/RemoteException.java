package com.dorrotor.janet;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

public class RemoteException
    extends Exception
{
  /**
   * Creates a new exception based on remote exception information.
   * This routine basically follows the following sequence:
   * <OL>
   *   <LI>If the name of the exception is non-null, attempt to resolve
   *       the name into a java class.</LI>
   *   <LI>If successful, create an instance of the java class.
   *       Exceptions are ignored.</LI>
   *   <LI>If the previous attempt failed, a default java representation of
   *       the exception is returned based on the RemoteException class. In
   *       this case the complete remote stack trace is still included.</LI>
   * </OL>
   *
   * @param exceptInfo A <CODE>System.Exception</CODE> object.
   * @return A <CODE>RemoteException</CODE> instance or one of its derivatives.
   */
  public static RemoteException getException(com.dorrotor.janet.System.Exception exceptInfo)
  {
    RemoteException ex = null;

    if (null != exceptInfo)
    {
      if (exceptInfo._className != null)
      {
        try
        {
          Constructor constructor = null;
          Object params[] = new Object[] { exceptInfo };
          constructor = (Constructor)
              constructorCache.get(exceptInfo._className);

          if (constructor == null)
          {
            Class classObj = Class.forName(exceptInfo._className);
            Class p = paramClass;
            if (p == null)
            {
              paramClass = p = loadClass(decryptString(""));
            }
            Class parameters[] = new Class[]{ p };
            constructor = classObj.getConstructor(parameters);
            constructorCache.put(exceptInfo._className, constructor);
          }

          ex = (RemoteException)constructor.newInstance(params);
        }
        catch (Exception exceptClass)
        {
          ex = null;
          constructorCache.remove(exceptInfo._className);
          constructorCache.put(exceptionConstructor, exceptInfo._className);
        }
      }
    }

    if (ex == null)
    {
      // Unable to find the specific exception class, handle the base.
      ex = new RemoteException(exceptInfo);
    }
    return ex;
  }

  /**
   * Creates a new exception based on a string message.
   *
   * @param message The exception message.
   */
  public RemoteException(String message)
  {
    super(message);
    StringWriter tempWriter = new StringWriter();
    super.printStackTrace(new PrintWriter(tempWriter));
    stackTrace = tempWriter.toString();
  }

  /**
   * Creates a new exception based on an inner exception.
   *
   * @param innerException The inner exception object.
   */
  public RemoteException(Exception innerException)
  {
    super(innerException.getMessage());
    this.innerException = innerException;
  }

  /**
   * Creates a new exception based on CLI exception information.
   *
   * @param exceptInfo A <CODE>System.Exception</CODE> object.
   */
  public RemoteException(com.dorrotor.janet.System.Exception exceptInfo)
  {
    super(exceptInfo._message);
    className = exceptInfo._className;
    stackTrace = new StringBuffer().append(className).append(
				decryptString("")).append(exceptInfo._stackTraceString).toString();
  }

  public Exception getInnerException()
  {
    return innerException;
  }

  /**
   * @see Throwable.printStackTrace.
   */
  public final void printStackTrace()
  {
    System.err.println(stackTrace);
  }

  /**
   * @see Throwable.printStackTrace.
   */
  public final void printStackTrace(PrintStream stream)
  {
    stream.print(stackTrace);
  }

  /**
   * @see Throwable.printStackTrace.
   */
  public final void printStackTrace(PrintWriter writer)
  {
    writer.print(stackTrace);
  }

  /**
   * @see Object.toString.
   */
  public String toString()
  {
    return className;
  }

  /**
   * Decodes an obfuscated string constant.
   */
  private static String decryptString(String input) {
		char[] encryptedChars = input.toCharArray();
		int size = encryptedChars.length;
		char key;
		int i = 0;
		boolean check = size != 1;
		while (true) {
			if (check) {
				if (i >= size)
					break;
				check = false;
				continue;
			}
			char[] chars = encryptedChars;
			do {
				key = encryptedChars[i];
				switch (i % 5) {
					case 0:
						key ^= 0x2b;
						break;
					case 1:
						key ^= 0x7b;
						break;
					case 2:
						key ^= 0x28;
						break;
					case 3:
						key ^= 0x26;
						break;
					default:
						key ^= 0x34;
				}

				chars[i] = key;
				i++;
			} while (size == 0);
			check = true;
		}
		return new String(encryptedChars);
	}

    static{
    	int state = RemoteException.state;
	   	constructorCache = new Hashtable();
		try {
			Class exceptionClazz = RemoteException.exceptionClass;
			if (state == 0) {
				if (exceptionClazz == null)
					exceptionClass = exceptionClazz = loadClass(decryptString(""));
				else 
					exceptionClazz = RemoteException.exceptionClass;
			}
			Class[] params = new Class[] {
					RemoteException.paramClass
			};
			Class p = RemoteException.paramClass;
			if (state == 0)
				if (p == null)
					paramClass = p = loadClass(decryptString(""));
				else 
					p = RemoteException.paramClass;
			params[0] = p;
			exceptionConstructor = exceptionClazz.getDeclaredConstructor(params);
		} catch (NoSuchMethodException x) {
		} catch (SecurityException x) {
		}
    }

	
  	public static int state = 0;
  
    static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

  private Exception innerException = null;
  private String className = decryptString("");
  private String stackTrace;
  static Hashtable constructorCache;
  static Class exceptionClass;
  static Class paramClass;
  static Constructor exceptionConstructor;
}
