package com.dorrotor.janet.genjava;

/**
 * General .NET assembly reader class
 */

public class AssemblyReader extends com.dorrotor.janet.RemoteProxy {
	public static final String __janetClassName = "";
	public static final String __janetAssemblyName = "";


	protected AssemblyReader(String iidName, String className, String exportedName, String exportedType, boolean objectCanDisconnect, int[] vtableTypes, Object[] vtableNames, String[] interfaceImplNames)
	throws com.dorrotor.janet.RemoteException {
		super(iidName, className, exportedName, exportedType, objectCanDisconnect, vtableTypes, vtableNames, interfaceImplNames);
	}

	public AssemblyReader(com.dorrotor.janet.remoting.ObjRef objRef) throws com.dorrotor.janet.RemoteException {
		super(objRef);
	}

	protected AssemblyReader(String iidName, String className, int[] vtableTypes, Object[] vtableNames, String[] interfaceImplNames)
	throws com.dorrotor.janet.RemoteException {
		super(iidName, className, vtableTypes, vtableNames, interfaceImplNames);
	}

	public AssemblyReader() throws com.dorrotor.janet.RemoteException {
		super(decodeString(""), decodeString(""), new int[0], new Object[0], new String[0]);
	}

	public AssemblyReader(String exportedName, String exportedType, boolean objectCanDisconnect) throws com.dorrotor.janet.RemoteException {
		super(decodeString(""), decodeString(""), exportedName, exportedType, objectCanDisconnect, new int[0], new Object[0], new String[0]);
	}

	/**
	 * Given an assembly short name return the full assembly name of the file.
	 * 
	 * @param assemblyName The short assembly name to find.
	 * @return The full assembly name (both strong and weakly named).
	 */
	public String findAssemblyName(String assemblyName) throws com.dorrotor.janet.RemoteException {
		Object results1 = null;
		Object [] _retVal = new java.lang.String[1];
		Object [] _params = new java.lang.Object [] {assemblyName, _retVal};
		String [] _clTypes = new java.lang.String [] {decodeString(""),decodeString("")};
		int[] _iids = new int[] {9, 12297};
		invokeMethod(decodeString(""), _iids, _params, _clTypes);
		results1 = _retVal[0];
		return (String)results1;
	}

	/**
	 * Given an assembly short name return the file location of the assembly file.
	 * 
	 * @param assemblyName The short assembly name to find.
	 * @return The file location of the assembly file.
	 */
	public String findAssemblyFile(String assemblyName) throws com.dorrotor.janet.RemoteException {
		Object results1 = null;
		Object [] _retVal = new java.lang.String[1];
		Object [] _params = new java.lang.Object [] {assemblyName, _retVal};
		String [] _clTypes = new java.lang.String [] {decodeString(""),decodeString("")};
		int[] _iids = new int[] {9, 12297};
		invokeMethod(decodeString(""), _iids, _params, _clTypes);
		results1 = _retVal[0];
		return (String)results1;
	}
	
    // XOR-decodes an obfuscated string literal
    private static String decodeString(String s) {
        char chars[] = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
        chars[i] ^= (i % 5 == 0 ? 117:i % 5 == 1 ? 46:i % 5 == 2 ? 69:i % 5 == 3 ? 26:78) ;
        i++;
        }
        return new String(chars);
    }
}
