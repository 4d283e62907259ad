/*
 * Reads and writes remote method calls, replies and exceptions in a tagged binary format.
 * deserialize checks a preamble and a message code, reads a header whose layout that code selects,
 * then reads records until byte 11; a value that is referred to by id before it has been read is
 * recorded in idFixups as a slot. Those slots are filled in two passes over objectTable, plain
 * values first and ObjRef values after unmarshalling. serialize, serializeException and
 * writeException each start a new ChannelWriter and write a header and one top-level array; they
 * then drain pendingIds, where each new reference queued its id, through writeObject, which may
 * queue more. writeTo and getLength then expose the buffered bytes, while the id counter and
 * lookup tables are instance state: serializeException and writeException replace pendingIds, and
 * the other tables carry over between calls on the same instance.
 */
package com.dorrotor.janet.formatters.binary;

import com.dorrotor.janet.CustomException;
import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.LogicalCallContext;
import com.dorrotor.janet.System.Runtime.Remoting.ObjRef;
import com.dorrotor.janet.System.Runtime.Remoting.RemotingException;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.janet.System.Type;
import com.dorrotor.janet.channels.BinaryReader;
import com.dorrotor.janet.channels.ChannelContext;
import com.dorrotor.janet.channels.ChannelWriter;
import com.dorrotor.janet.formatters.Formatter;
import com.dorrotor.janet.formatters.ObjectEntry;
import com.dorrotor.janet.formatters.ObjectTable;
import com.dorrotor.janet.formatters.RemoteMethodInfo;
import com.dorrotor.janet.formatters.TypeFormatter;
import com.dorrotor.janet.serialization.FieldDescriptor;
import com.dorrotor.janet.serialization.FieldMapper;
import com.dorrotor.janet.serialization.ISerializer;
import com.dorrotor.janet.serialization.MessageRouter;
import com.dorrotor.janet.serialization.SerializationMarker;
import com.dorrotor.janet.serialization.TypeRegistry;
import com.dorrotor.janet.serialization.ValueSlots;
import com.dorrotor.util.logging.TraceLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The reader, the writer and the id tables are plain instance fields with no synchronization, so
 * one instance handles one message at a time.
 */
public class BinaryMessageFormatter implements Formatter
{

	/**
	 * Source of ids for objects, strings and library records written by this instance. It starts
	 * at 1 and only grows, so ids stay distinct within one instance even across several serialize
	 * calls.
	 */
	private int nextId = 1;

	/**
	 * Set by an element code 13 to the number of further array elements that have no bytes in the
	 * stream. Each read helper that sees it above zero consumes one slot and reads nothing.
	 */
	int pendingSkips = 0;

	/**
	 * Replaced at the start of each deserialize call. Every read helper below reads from it, so
	 * they are only usable while deserialize runs.
	 */
	BinaryReader reader;
	/**
	 * Replaced by serialize, serializeException and writeException. getLength and writeTo act on
	 * whichever writer was assigned last.
	 */
	ChannelWriter writer;

	/**
	 * Maps a string id to the string read under code 6, so a later code 9 reference to the same id
	 * can be filled in at once instead of waiting for a dispatch.
	 */
	private Hashtable stringIds = new Hashtable();

	/**
	 * idFixups holds, for each id read, the slots (array elements or object fields) waiting for
	 * that object; deserialize dispatches the value into them once all records are read.
	 * memberFixups is its writing counterpart: for each queued id, the slot whose current value
	 * writeObject must emit.
	 */
	MessageRouter idFixups = new MessageRouter();
	MessageRouter memberFixups = new MessageRouter();

	/**
	 * Ids queued for writing after the top-level array. The drain loops re-read size() on each
	 * pass, so ids added while an object is being written are emitted in the same loop.
	 */
	Vector pendingIds = new Vector();

	/**
	 * Every non-null value read from a record, with its id and, for ObjRef values, the name from
	 * the slot awaiting it. The two passes in deserialize walk it to fill the fixups.
	 */
	ObjectTable objectTable = new ObjectTable();

	/**
	 * typeNames stores the name of each code 12 record by its id when reading. classIds maps a
	 * type name to the library id that writeLibrary gave it. typeInfos keeps the member layout
	 * read under an object id, so a later code 1 record naming that id needs no layout of its own.
	 */
	Hashtable typeNames = new Hashtable();
	Hashtable classIds = new Hashtable();
	Hashtable typeInfos = new Hashtable();

	/**
	 * Call arguments whose order flag has 256 in the 0xf00 bits. writeArray writes such arrays
	 * with all their dimension sizes and walks them with writeNestedArray.
	 */
	HashSet referencedObjects = new HashSet();

	/**
	 * objectIds gives each value written by reference its id, keyed by Hashtable equality, so
	 * equal values are written once and referenced by the same id. typeIds maps a class name to
	 * the id of the first object of that class written with full member metadata.
	 */
	Hashtable objectIds = new Hashtable();
	Hashtable typeIds = new Hashtable();

	/**
	 * Passed as the indexes argument of readArrayElement. Because it is null, no ids are recorded
	 * for those elements.
	 */
	int[] noIndexes = null;

	/**
	 * Lookup tables shared by all instances and refilled with the same entries by every
	 * constructor call. They map code to class, code to primitive element class, class name to
	 * code, field code to member category, field code to primitive code, and type name to default
	 * value.
	 */
	static Hashtable typeCodeToClass = new Hashtable();
	static Hashtable primitiveClasses = new Hashtable();
	static Hashtable classToTypeCode = new Hashtable();
	static Hashtable primitiveTypeCodes = new Hashtable();
	static Hashtable primitiveCodes = new Hashtable();
	static Hashtable defaultValues = new Hashtable();

	public Object attachment;
	private static Field reflectedField;
	public Object[] attachments;

	// Classes resolved lazily by name on first use
	static Class typeClass8;
	static Class typeClass7;
	static Class typeClass13;
	static Class typeClass9;
	static Class typeClass3;
	static Class typeClass2;
	static Class typeClass18;
	static Class typeClass11;
	static Class typeClass6;
	static Class typeClass1;
	static Class primitiveClass13;
	static Class primitiveClass5;
	static Class primitiveClass18;
	static Class timeSpanSerializerClass;
	static Class objectArrayElementClass;

	/**
	 * Post-increment, so the first call returns 1 and the next returns 2.
	 */
	private int nextId()
	{
		return nextId++;
	}

	public BinaryMessageFormatter()
	{
		// Each class is resolved by name once and cached in its static field. If the class can't
		// be loaded, classForName throws NoClassDefFoundError out of the constructor.
		typeCodeToClass.put(new Integer(8), typeClass8 == null ? (typeClass8 = classForName(decodeString(""))) : typeClass8);
		typeCodeToClass.put(new Integer(7), typeClass7 == null ? (typeClass7 = classForName(decodeString(""))) : typeClass7);
		typeCodeToClass.put(new Integer(13), typeClass13 == null ? (typeClass13 = classForName(decodeString(""))) : typeClass13);
		typeCodeToClass.put(new Integer(9), typeClass9 == null ? (typeClass9 = classForName(decodeString(""))) : typeClass9);
		typeCodeToClass.put(new Integer(3), typeClass3 == null ? (typeClass3 = classForName(decodeString(""))) : typeClass3);
		typeCodeToClass.put(new Integer(2), typeClass2 == null ? (typeClass2 = classForName(decodeString(""))) : typeClass2);
		typeCodeToClass.put(new Integer(18), typeClass18 == null ? (typeClass18 = classForName(decodeString(""))) : typeClass18);
		typeCodeToClass.put(new Integer(11), typeClass11 == null ? (typeClass11 = classForName(decodeString(""))) : typeClass11);
		typeCodeToClass.put(new Integer(6), typeClass6 == null ? (typeClass6 = classForName(decodeString(""))) : typeClass6);
		typeCodeToClass.put(new Integer(1), typeClass1 == null ? (typeClass1 = classForName(decodeString(""))) : typeClass1);

		// Maps the same codes to the class that readTypedArray uses for the element type. For
		// example, code 8 gives int.class, so a typed array of code 8 becomes an int[]. Codes 13,
		// 5 and 18 use classes resolved by name.
		primitiveClasses.put(new Integer(8), int.class);
		primitiveClasses.put(new Integer(7), short.class);
		primitiveClasses.put(new Integer(9), long.class);
		primitiveClasses.put(new Integer(3), char.class);
		primitiveClasses.put(new Integer(2), byte.class);
		primitiveClasses.put(new Integer(13), primitiveClass13 == null ? (primitiveClass13 = classForName(decodeString(""))) : primitiveClass13);
		primitiveClasses.put(new Integer(5), primitiveClass5 == null ? (primitiveClass5 = classForName(decodeString(""))) : primitiveClass5);
		primitiveClasses.put(new Integer(18), primitiveClass18 == null ? (primitiveClass18 = classForName(decodeString(""))) : primitiveClass18);
		primitiveClasses.put(new Integer(11), float.class);
		primitiveClasses.put(new Integer(6), double.class);
		primitiveClasses.put(new Integer(1), boolean.class);

		// Keyed by class name and read by writeArrayItem and writeArray. Codes 1, 8, 7, 9, 3, 2,
		// 11 and 6 are each put under two names, so a value of either class yields the same code.
		classToTypeCode.put(decodeString(""), new Integer(1));
		classToTypeCode.put(decodeString(""), new Integer(8));
		classToTypeCode.put(decodeString(""), new Integer(7));
		classToTypeCode.put(decodeString(""), new Integer(9));
		classToTypeCode.put(decodeString(""), new Integer(3));
		classToTypeCode.put(decodeString(""), new Integer(2));
		classToTypeCode.put(decodeString(""), new Integer(18));
		classToTypeCode.put(decodeString(""), new Integer(11));
		classToTypeCode.put(decodeString(""), new Integer(6));
		classToTypeCode.put(decodeString(""), new Integer(13));
		classToTypeCode.put(decodeString(""), new Integer(5));
		classToTypeCode.put(decodeString(""), new Integer(1));
		classToTypeCode.put(decodeString(""), new Integer(8));
		classToTypeCode.put(decodeString(""), new Integer(7));
		classToTypeCode.put(decodeString(""), new Integer(9));
		classToTypeCode.put(decodeString(""), new Integer(3));
		classToTypeCode.put(decodeString(""), new Integer(2));
		classToTypeCode.put(decodeString(""), new Integer(11));
		classToTypeCode.put(decodeString(""), new Integer(6));

		// Keyed by the low four bits of a field type code. It gives the member category byte that
		// writeMemberTypeCode writes and writeMemberTypeInfo branches on: 0 for most codes, 1 for
		// code 9, and 3 for codes 10 and 11.
		primitiveTypeCodes.put(new Integer(6), new Integer(0));
		primitiveTypeCodes.put(new Integer(5), new Integer(0));
		primitiveTypeCodes.put(new Integer(3), new Integer(0));
		primitiveTypeCodes.put(new Integer(2), new Integer(0));
		primitiveTypeCodes.put(new Integer(4), new Integer(0));
		primitiveTypeCodes.put(new Integer(1), new Integer(0));
		primitiveTypeCodes.put(new Integer(7), new Integer(0));
		primitiveTypeCodes.put(new Integer(8), new Integer(0));
		primitiveTypeCodes.put(new Integer(13), new Integer(0));
		primitiveTypeCodes.put(new Integer(10), new Integer(3));
		primitiveTypeCodes.put(new Integer(11), new Integer(3));
		primitiveTypeCodes.put(new Integer(9), new Integer(1));

		// Maps a field type code to the code readPrimitive expects. Example: a field of code 3 is
		// written by writeFieldPrimitive as an Int32, its metadata byte here is 8, and
		// readPrimitive(8) reads an Int32 back. Code 1 pairs with 2 (a byte), and 4 pairs with 9
		// (an Int64).
		primitiveCodes.put(new Integer(6), new Integer(6));
		primitiveCodes.put(new Integer(3), new Integer(8));
		primitiveCodes.put(new Integer(2), new Integer(7));
		primitiveCodes.put(new Integer(4), new Integer(9));
		primitiveCodes.put(new Integer(1), new Integer(2));
		primitiveCodes.put(new Integer(7), new Integer(1));
		primitiveCodes.put(new Integer(8), new Integer(3));
		primitiveCodes.put(new Integer(13), new Integer(13));

		// Used by writeMembers for null fields. The Date default is the time this constructor ran,
		// and each construction replaces it.
		defaultValues.put(decodeString(""), new Date());
		defaultValues.put(decodeString(""), new Boolean(false));
		defaultValues.put(decodeString(""), new Integer(0));
		defaultValues.put(decodeString(""), new Short((short)0));
		defaultValues.put(decodeString(""), new Long(0L));
		defaultValues.put(decodeString(""), new Double(0.0));
		defaultValues.put(decodeString(""), new Float(0.0F));
	}

	/**
	 * Guards stream positions where only one code is valid, so a misaligned read fails here
	 * instead of being read as the wrong type.
	 */
	private void expectCode (int expected, int actual) throws RemoteException {
		if (expected != actual)
			throw new RemoteException(decodeString("") + expected + decodeString("") + actual);
	}

	/**
	 * Returns -1 for a value not yet written. Hashtable.get calls the value's hashCode and equals,
	 * and anything they throw is turned into a RemoteException.
	 */
	private int objectIdOf (Object o) throws RemoteException {
		Integer i;

		try {
			i = (Integer)objectIds.get(o);
		} catch (Throwable t) {
			throw new RemoteException(decodeString("") + o + decodeString(""));
		}

		if (i == null)
			return -1;
		else
			return i.intValue();
	}

	/**
	 * Also calls the value's hashCode, so a failure there is reported the same way as in
	 * objectIdOf.
	 */
	private void mapObjectId (Object o, int id)  throws RemoteException {
		try {
			objectIds.put(o, new Integer(id));
		} catch (Throwable t) {
			throw new RemoteException(decodeString("") + o + decodeString(""));
		}
	}

	/**
	 * Reads one message from stream. It returns either ci with its result set, or a new
	 * RemoteMethodInfo for an incoming call when the message code has no reply layout. The header
	 * layout depends on the message code; the records that follow are then read, and references
	 * are resolved in two passes over objectTable.
	 */
	public RemoteMethodInfo deserialize(InputStream stream, ChannelContext cc, RemoteMethodInfo ci) throws RemoteException
	{
		try
		{
			reader = new BinaryReader(stream);

			Object[] args = new Object[0];
			Object[] msgSignature = null;
			LogicalCallContext callContext = null;
			RemoteMethodInfo result = null;

			// The stream must open with BinaryConstants.inputPreamble, which readPreamble consumes
			// before the message code.
			reader.readPreamble(BinaryConstants.inputPreamble);
			int messageCode = reader.readInt32();

			switch (messageCode) {
			// Codes 8721 and 8769 are what serializeException and writeException write; 4113 and
			// 4161 are what serialize writes for a reply with an object result. In each case the
			// byte and Int32 before the array are read and dropped, and readObjectArray reads the
			// count and elements. For the exception codes, args[0] is the exception thrown below.
			case 8721:
			case 4113:
			case 4161:
			case 8769:
				reader.readByte();
				reader.readInt32();
				args = readObjectArray();
				ci.getReturnType();
				ci.getMethodName();
				ci.getTypeName();
				break;

			// A reply whose result is a single value with its own code byte, in the form
			// writeTypedPrimitive writes. 2113 carries a call-context array after it.
			case 2065:
			case 2113:
			{
				ci.getReturnType();
				ci.getMethodName();
				ci.getTypeName();
				int code = reader.readByte();
				args = new Object[] { readPrimitive(code) };
				if (messageCode == 2113) {
					reader.readByte();
					reader.readInt32();
					callContext = (LogicalCallContext) readObjectArray()[0];
				}
				break;
			}

			// A reply without a result value, so args is a one-element array holding null. 1089
			// and 577 are followed by a call-context array.
			case 529:
			case 1041:
			case 1089:
			case 577:
				ci.getReturnType();
				ci.getMethodName();
				ci.getTypeName();
				args = new Object[] { null };
				if (messageCode == 1089 || messageCode == 577) {
					reader.readByte();
					reader.readInt32();
					callContext = (LogicalCallContext) readObjectArray()[0];
				}
				break;

			// Any other code is an incoming call. The method name and the type name each follow a
			// byte that must be 18, and TypeFormatter splits the type name into the two fields of
			// the new RemoteMethodInfo.
			default:
			{
				expectCode(18, reader.readByte());
				String methodName = reader.readString();
				expectCode(18, reader.readByte());
				String typeName = reader.readString();
				result = new RemoteMethodInfo(TypeFormatter.firstField(typeName), TypeFormatter.secondField(typeName),
					methodName, null, cc.getDescription(), null, null, true);
				// Keeps the text after the first comma and the character that follows it. Example:
				// for "A.B, Lib" the comma is at 3 and the substring starts at 5, giving "Lib".
				result.setExtra(typeName.substring(typeName.indexOf(',') + 2, typeName.length()));

				switch (messageCode) {
				// Arguments written inline as typed values. 17 has none; the others have an Int32
				// count and then one code byte and value per argument. 146 and 194 add a signature
				// array, and 66 adds a call-context array.
				case 17:
				case 18:
				case 66:
				case 146:
				case 194:
					if (messageCode != 17)
						args = new Object[reader.readInt32()];
					else
						args = new Object[0];

					for (int i = 0; i < args.length; ++i)
						args[i] = readPrimitive(reader.readByte());

					if (messageCode == 146 || messageCode == 194) {
						reader.readByte();
						reader.readInt32();
						msgSignature = readObjectArray();
					} else if (messageCode == 66) {
						reader.readByte();
						reader.readInt32();
						callContext = (LogicalCallContext) readObjectArray()[0];
					}
					break;

				// Arguments arrive as an object array. For 72, 145, 152 and 200 it is a wrapper
				// that is unpacked after the records are resolved.
				case 20:
				case 68:
				case 72:
				case 145:
				case 152:
				case 200:
					reader.readByte();
					reader.readInt32();
					args = readObjectArray();
					break;

				// Only a call-context array follows; args stays the empty array set above.
				case 65:
					reader.readByte();
					reader.readInt32();
					callContext = (LogicalCallContext) readObjectArray()[0];
					break;

				default:
					throw new RemoteException(decodeString("") + messageCode);
				}
				break;
			}
			}

			// records follow until the end marker
			int recordType = reader.readByte();
			// Byte 11 ends the records, matching what every serialize method writes last. A 0 byte
			// is passed over without reading anything.
			while (recordType != 11) {
				if (recordType != 0)
					readRecordValue(recordType);
				recordType = reader.readByte();
			}

			// First pass: each value that isn't an ObjRef is written into every slot waiting for
			// its id. ObjRef entries are held back because they must first be unmarshalled with a
			// type name, which the second pass works out.
			for (int count = objectTable.size() - 1; count >= 0; count--) {
				ObjectEntry obj = objectTable.get(count);

				if (!(obj.value instanceof ObjRef))
				{
					try
					{
						idFixups.dispatch(obj.id, obj.value);
					}
					catch (IllegalAccessException ee)
					{
						throw new RemoteException(ee.toString());
					}
				}
			}

			// Wrapper arrays are only filled now that the fixups have run. 152 and 200 hold
			// [arguments, signature] or [arguments, signature, context], the layout serialize
			// builds. 145 holds only the signature, and 72 holds [arguments, context].
			if (messageCode == 152 || messageCode == 200) {
				if (messageCode == 200)
					callContext = (LogicalCallContext) args[2];
				msgSignature = (Object[]) args[1];
				args = (Object[]) args[0];
			} else if (messageCode == 145) {
				msgSignature = (Object[]) args[0];
				args = new Object[0];
			} else if (messageCode == 146 || messageCode == 194) {
				if (messageCode == 194)
					callContext = (LogicalCallContext) msgSignature[1];
				msgSignature = (Object[]) msgSignature[0];
			} else if (messageCode == 72) {
				callContext = (LogicalCallContext) args[1];
				args = (Object[]) args[0];
			}

			// msgSignature is only set in the call branches above, where result was created.
			if (msgSignature != null)
				result.setParamTypes(TypeFormatter.resolveClasses((Type[]) msgSignature));

			if (result != null)
				result.setArgs(args);

			// Second pass: each ObjRef is unmarshalled and then dispatched. The type name starts
			// as the one stored with the entry, which was taken from the first slot waiting for
			// it.
			for (int i = 0; i < objectTable.size(); i++) {
				ObjectEntry obj = objectTable.get(i);

				if (obj.value instanceof ObjRef)
				{
					String typeName = obj.typeName;

					// With a reply target, an ObjRef that fills an element of args is given the
					// last name from ci.getParamNames().
					if (ci != null) {
						Object target = idFixups.getFirstHandler(obj.id).getTarget();
						if (target.getClass().isArray()) {
							Object[] targetArray = (Object[]) target;
							if (args == targetArray) {
								String[] parameterTypeNames = ci.getParamNames();
								if (parameterTypeNames != null)
									typeName = parameterTypeNames[parameterTypeNames.length - 1];
							}
						}
					} else {
						// Without ci, an ObjRef filling args takes the class name of the declared
						// parameter at its slot index, when getParameterTypes returns classes.
						ValueSlots slots = idFixups.getFirstHandler(obj.id);
						if (slots.getTarget() == args && result != null) {
							result.getParameterTypes();
							Class[] classes = result.getParameterTypes();
							if (classes != null)
								typeName = classes[slots.getIndex()].getName();
						}
					}

					obj.value = com.dorrotor.janet.remoting.ObjRef.unmarshal((ObjRef) obj.value, typeName);

					try
					{
						idFixups.dispatch(obj.id, obj.value);
					}
					catch (IllegalAccessException ee)
					{
						throw new RemoteException(ee.toString());
					}
				}
			}

			// Exception replies never return; the exception is rethrown here. For one class name
			// the message also carries the inner exception's class name and message, read through
			// _innerException.
			if (messageCode == 8721 || messageCode == 8769) {
				com.dorrotor.janet.System.Exception exception = (com.dorrotor.janet.System.Exception) args[0];
				if (exception._className != null && exception._className.equals(decodeString("")))
					throw new RemoteException(decodeString("") + exception._className + decodeString("")
						+ exception._message + decodeString("") + exception._innerException._className
						+ decodeString("") + exception._innerException._message);
				throw RemoteException.getException(exception);
			}

			// For a reply, the first value read is the result.
			if (ci != null) {
				ci.setResult(args[0]);
				return ci;
			}

			return result;
		}
		catch(IOException e)
		{
			throw new RemoteException(e);
		}
	}

	/**
	 * Reads an Int32 count and one element per slot. Elements given by reference stay null until
	 * the fixups dispatch them.
	 */
	private Object[] readObjectArray() throws RemoteException, IOException {
		int count = reader.readInt32();

		Object[] array = new Object[count];

		for (int i = 0; i < count; ++i)
			readArrayElement(array, i, noIndexes);

		return array;
	}

	/**
	 * Record layout: element count, element code, then the values with no per-element code. Byte
	 * arrays are filled by one readFully call. Other codes go through readPrimitive and Array.set,
	 * which unwraps the returned object into the primitive array.
	 */
	private Object readTypedArray() throws RemoteException, IOException {
		int count = reader.readInt32();
		int code = reader.readByte();
		Object array = Array.newInstance ((Class)primitiveClasses.get(new Integer(code)), count);

		if (code == 2 ||
			code == 10) {
			reader.readFully ((byte[])array);
			return array;
		} else
			for (int i = 0; i < count; ++i)
				Array.set(array, i, readPrimitive(code));

		return array;
	}

	/**
	 * Reads the element kind, the rank and one size per dimension. Kind 2, which writeArray uses
	 * for referenced arrays, reads the element type through readElementCode and fills every
	 * dimension. Other kinds read an element class and read elements of the first dimension only.
	 */
	private Object readMultiArray() throws RemoteException, IOException
	{
		int elementCode = reader.readByte();
		int rank = reader.readInt32();
		int[] dimensions = new int[rank];
		for (int i = 0; i < dimensions.length; ++i)
			dimensions[i] = reader.readInt32();
		if (elementCode == 2) {
			elementCode = readElementCode();
			Object data = Array.newInstance(classForCode(elementCode), dimensions);
			fillMultiArray(dimensions, -1, data, elementCode);
			return data;
		} else {
			Object data = Array.newInstance(readElementClass(), dimensions);
			for (int i = 0; i < dimensions[0]; ++i)
				readArrayElement(data, i, null);
			return data;
		}
	}

	/**
	 * Reads the element class after a type byte. 3 reads a class name; 4 reads a class name
	 * followed by an Int32 that is dropped; 6 returns a class resolved by name; 7 looks up the
	 * next byte in typeCodeToClass.
	 */
	private Class readElementClass() throws RemoteException, IOException {
		int code = reader.readByte();
		switch (code) {
			case 3:
				return TypeFormatter.resolveClassName(reader.readString(), "");
			case 4:
				Class aclass = TypeFormatter.resolveClassName(reader.readString(), "");
				reader.readInt32();
				return aclass;
			case 6:
				return typeClass18 == null ? (typeClass18 = classForName(decodeString(""))) : typeClass18;
			case 7:
				return (Class)typeCodeToClass.get(new Integer(reader.readByte()));
			default:
				throw new RemoteException(decodeString("") + code);
		}
	}

	/**
	 * Turns the element type byte into the internal code used by classForCode and
	 * readArrayElementTyped. 0 reads a primitive code that follows, and 1 gives 18 (values read as
	 * strings). 3 and 4 give 85 and 86, which make classForCode read a class name, with an Int32
	 * after it for 86.
	 */
	private int readElementCode() throws RemoteException, IOException
	{
		int c = reader.readByte();

		switch(c)
		{
			case 0:
				return reader.readByte();

			case 1:
				return 18;

			case 3:
				return 85;

			case 4:
				return 86;

			default:
				throw new RemoteException(decodeString("") + c);

		}
	}

	/**
	 * For 85 and 86 the class name is read here, so this must be called right after
	 * readElementCode, in stream order. Other codes are looked up in primitiveClasses.
	 */
	private Class classForCode(int code) throws RemoteException, IOException
	{
		if (code == 18) {
			return primitiveClass18 == null ? (primitiveClass18 = classForName(decodeString(""))) : primitiveClass18;
		} else if (code == 85)
			return TypeFormatter.resolveClassName(reader.readString(), "");
		else if (code == 86) {
			Class aclass = TypeFormatter.resolveClassName(reader.readString(), "");
			reader.readInt32();
			return aclass;
		} else
			return (Class)primitiveClasses.get(new Integer(code));
	}


	/**
	 * Reads elements the same way as readObjectArray, but the result is a String[].
	 */
	private Object[] readStringArray() throws RemoteException, IOException {
		int count = reader.readInt32();

		String[] array = new String[count];

		for (int i = 0; i < count; ++i)
			readArrayElement(array, i, null);

		return array;
	}

	/**
	 * Recursive fill of a multi-dimensional array. The caller passes -1, so the top call works on
	 * dimension 0. Once dimension reaches the last one, the current array's elements are read, and
	 * the loop returns after its first pass. Example with sizes [2, 3]: the top call recurses into
	 * both rows, each of which reads 3 elements, 6 in all. With a single size [4], the top call
	 * reads 4 elements directly.
	 */
	private void fillMultiArray(int[] dimensions, int dimension, Object array, int code) throws RemoteException, IOException {
		int count = Array.getLength(array);
		dimension++;

		for (int i = 0; i < count; ++i) {
			Object value = Array.get(array, i);

			if (dimension >= (dimensions.length - 1)) {
				// innermost dimension: read the elements of this array
				for (int j = 0; j < dimensions[dimension]; ++j)
					readArrayElementTyped(array, j, code);
				return;
			}

			fillMultiArray(dimensions, dimension, value, code);
		}
	}

	/**
	 * Reads one element of an untyped array. Code 9 is a reference: the slot is registered for the
	 * id and filled at once only if a string with that id was already read. Code 6 is an inline
	 * string stored under its id, 8 is a code byte followed by a value, and 10 leaves the slot
	 * null.
	 */
	private void readArrayElement (Object array, int index, int[] indexes) throws RemoteException, IOException {
		int code;

		if (pendingSkips > 0) {
			pendingSkips--;
			return;
		} else
			code = reader.readByte();

		if (code == 9) {
			int id = reader.readInt32();
			idFixups.addHandler(id, new ValueSlots(array, index, 0, null));

			if (indexes != null) indexes[index] = id;
			Object value = stringIds.get(new Integer(id));

			if (value == null)
				return;

			Array.set(array, index, value);
			return;
		}
		else if (code == 6) {
			int id = reader.readInt32();
			String value = reader.readString();
			// The slot is still registered, so any later dispatch for this id reaches it too.
			idFixups.addHandler(id, new ValueSlots(array, index, 0, null));
			Array.set(array, index, value);
			stringIds.put(new Integer(id), value);
		}
		else if (code == 8)
			Array.set (array, index, readPrimitive (reader.readByte()));

		else if (code == 10)
			;
		else if (code == 13)
			pendingSkips = reader.readByte() - 1;
		else
			throw new RemoteException(decodeString("") + code);
	}

	/**
	 * Reads one element of an array whose element code is already known. For 85 and 86 a marker
	 * byte follows: 10 means null, and any other marker is followed by the id the slot waits for.
	 * Code 18 works the same way, except that a marker other than 9 or 10 carries an id and an
	 * inline string. Any other code is a raw value with no marker.
	 */
	private void readArrayElementTyped (Object array, int index, int code) throws RemoteException, IOException {
		if (pendingSkips > 0) {
			pendingSkips--;
			return;
		}

		if ((code == 85) ||
			(code == 86)) {
			int dataCode = reader.readByte();

			if (dataCode == 10)
				return;

			idFixups.addHandler(reader.readInt32(), new ValueSlots(array, index, 0, null));
			return;
		}

		if (code != 18) {
			Array.set (array, index, readPrimitive (code));
			return;
		}

		int dataCode = reader.readByte();

		if (dataCode == 10)
			return;

		if (dataCode == 9) {
			idFixups.addHandler(reader.readInt32(), new ValueSlots(array, index, 0, null));
			return;
		}

		idFixups.addHandler(reader.readInt32(), new ValueSlots(array, index, 0, null));

		Array.set(array, index, reader.readString());
	}

	/**
	 * Reads a value of the given code. Codes 14, 15 and 16 read the same widths as 7, 8 and 9.
	 * Codes 5, 12 and 13 hand the raw bytes or the Int64 to a serializer from TypeRegistry, which
	 * builds the object. Code 17 reads nothing and yields null.
	 */
	private Object readPrimitive(int c) throws RemoteException, IOException {
		switch ( c )
		{
			case 1:
				return new Boolean(reader.readByte() != 0);
			case 2:
			case 10:
				return new Byte((byte)reader.readByte());
			case 3:
				return new Character(reader.readChar());
			case 5:
			{
				// The length comes first as a char read, then that many bytes.
				byte[] bytes = new byte[reader.readChar()];
				reader.readFully(bytes);
				return TypeRegistry.getWrapper(decodeString("")).deserialize(bytes, decodeString(""));
			}
			case 6:
				return new Double(reader.readDouble());
			case 7:
			case 14:
				return new Short(reader.readInt16());
			case 8:
			case 15:
				return new Integer(reader.readInt32());
			case 9:
			case 16:
				return new Long(reader.readInt64());
			case 11:
				return new Float(reader.readSingle());
			case 12:
			{
				Class serializerClass = timeSpanSerializerClass == null
					? (timeSpanSerializerClass = classForName(decodeString(""))) : timeSpanSerializerClass;
				return TypeRegistry.getWrapper(serializerClass.getName()).deserialize(new Long(reader.readInt64()), decodeString(""));
			}
			case 13:
			{
				ISerializer serializer = TypeRegistry.getWrapper(decodeString(""));
				long ticks = reader.readInt64();
				return serializer.deserialize(new Long(ticks), decodeString(""));
			}
			case 17:
				return null;
			case 18:
				return reader.readString();
			default:
				throw new RemoteException(decodeString("") + c);
		}
	}

	private void ignoreField(String fieldName, String typeName, Object target, FieldMapper mapper) throws RemoteException {
	}

	/**
	 * Each record begins with its id. Code 1 reads a class id and reuses the layout typeInfos
	 * holds for it. Codes 4 and 5 carry the layout, and 5 also a library id. 7, 15, 16 and 17 are
	 * the array forms. 12 only stores a name under its id and adds nothing to objectTable.
	 */
	private void readRecordValue(int recordType) throws RemoteException, IOException
	{
		Object value = null;
		int objectRef;

		switch ( recordType )
		{
			case 1:
				objectRef = reader.readInt32();
				value = readObjectById(reader.readInt32());
				break;

			case 4:
				objectRef = reader.readInt32();
				value = readObjectHeader(objectRef, false);
				break;

			case 5:
				objectRef = reader.readInt32();
				value = readObjectHeader(objectRef, true);
				break;

			case 7:
				objectRef = reader.readInt32();
				value = readMultiArray();
				break;

			case 12:
				objectRef = reader.readInt32();
				typeNames.put(new Integer(objectRef), reader.readString());
				break;

			case 15:
				objectRef = reader.readInt32();
				value = readTypedArray();
				break;

			case 16:
				objectRef = reader.readInt32();
				value = readObjectArray();
				break;

			case 17:
				objectRef = reader.readInt32();
				value = readStringArray();
				break;

			default:
				throw new RemoteException(decodeString("") + recordType);
		}
		// A null value, as from record 12, adds no entry.
		if (value == null)
			return;

		// The name kept for an ObjRef comes from the first slot registered for this id.
		if (value instanceof ObjRef)
		{
			ValueSlots slots = idFixups.getFirstHandler(objectRef);
			objectTable.add(objectRef, slots.getName(), value);
		}
		else
		{
			objectTable.add(objectRef, null, value);
		}
	}

	/**
	 * Reads a class name, the member names, one type byte per member, then extra type data per
	 * member. That data is a primitive code for types 0 and 7, a type name for 3, a type name and
	 * a dropped Int32 for 4, and nothing for the rest. The layout is stored under id before
	 * anything else is read, so a code 1 record can reuse it. The instance comes from the
	 * no-argument constructor of the mapped class, and its members are read last.
	 */
	private Object readObjectHeader(int id, boolean hasLibraryId) throws RemoteException, IOException
	{
		ClassInfo info = new ClassInfo();
		typeInfos.put(new Integer(id), info);
		info.className = reader.readString();
		info.memberNames = readMemberNames();
		info.memberTypes = readMemberTypes(info.memberNames.length);
		info.primitiveTypes = new int[info.memberNames.length];
		info.memberTypeNames = new String[info.memberTypes.length];

		FieldMapper mapper;
		try {
			mapper = TypeRegistry.get(info.className);
		} catch (ClassNotFoundException e) {
			throw new RemoteException(decodeString("") + info.className + decodeString(""));
		}

		Object value;
		try {
			value = mapper.getType().newInstance();
		} catch (InstantiationException e) {
			throw new RemoteException(decodeString("") + mapper.getType().getName() + " " + e.toString());
		} catch (IllegalAccessException e) {
			throw new RemoteException(decodeString("") + mapper.getType().getName() + " " + e.toString());
		}

		for (int i = 0; i < info.memberTypes.length; i++) {
			int memberType = info.memberTypes[i];
			if (memberType == 0)
				info.primitiveTypes[i] = reader.readByte();
			else if (memberType == 7)
				info.primitiveTypes[i] = reader.readByte();
			else if (memberType == 3)
				info.memberTypeNames[i] = reader.readString();
			else if (memberType == 4) {
				info.memberTypeNames[i] = reader.readString();
				reader.readInt32();
			}
		}

		// Only records with code 5 carry this Int32, which is dropped.
		if (hasLibraryId)
			reader.readInt32();

		readMembers(value, mapper, info.memberNames, info.memberTypes, info.memberTypeNames, info.primitiveTypes);
		return value;
	}

	/**
	 * Record code 1 has no layout of its own. It creates an instance of the class stored for
	 * classId and reads the members in that layout.
	 */
	private Object readObjectById(int classId) throws RemoteException, IOException {
		ClassInfo info = (ClassInfo) typeInfos.get(new Integer(classId));

		FieldMapper mapper;
		try {
			mapper = TypeRegistry.get(info.className);
		} catch (ClassNotFoundException e) {
			throw new RemoteException(decodeString("") + info.className + decodeString(""));
		}

		Object value;
		try {
			value = mapper.getType().newInstance();
		} catch (InstantiationException e) {
			throw new RemoteException(decodeString("") + mapper.getType().getName() + " " + e.toString());
		} catch (IllegalAccessException e) {
			throw new RemoteException(decodeString("") + mapper.getType().getName() + " " + e.toString());
		}

		readMembers(value, mapper, info.memberNames, info.memberTypes, info.memberTypeNames, info.primitiveTypes);
		return value;
	}

	private String[] readMemberNames() throws IOException, RemoteException {
		String[] names = new String[reader.readInt32()];

		for (int i = 0; i < names.length; i++)
			names[i] = reader.readString();

		return names;
	}

	/**
	 * names, memberTypes, typeNames and primitiveTypes are parallel arrays of one length, indexed
	 * together.
	 */
	private void readMembers(Object target, FieldMapper mapper, String[] names, int[] memberTypes, String[] typeNames,
			int[] primitiveTypes) throws IOException, RemoteException {
		for (int i = 0; i < memberTypes.length; i++)
			readMember(target, mapper, names[i], memberTypes[i], typeNames[i], primitiveTypes[i]);
	}

	private void readMember(Object target, FieldMapper mapper, String name, int memberType, String typeName,
			int primitiveType) throws IOException, RemoteException {
		// Text up to a '+' is dropped only when the '+' is not the first character. Example:
		// "Base+count" becomes "count".
		int plus = name.indexOf('+');

		if (plus > 0)
			name = name.substring(plus + 1, name.length());

		try {
			if (TraceLogger.isEnabled(3, 268435456L))
				TraceLogger.log(3, 268435456L, decodeString("") + name);

			switch (memberType) {
				// The type was given in the layout, so only the raw value follows.
				case 0:
					mapper.setFieldValue(target, name, readPrimitive(primitiveType));
					break;

				// Member types 1 and 2 are followed by a marker. 9 is a reference whose slot is
				// the field; the field is set at once if the string is already known. 8 is a code
				// byte and value, and 10 is null, with the field left as it is. Otherwise the
				// marker must be 6, followed by an id and an inline string.
				case 1:
				case 2:
				{
					int marker = reader.readByte();

					if (marker == 9) {
						FieldDescriptor field = mapper.getDescriptor(name);
						int id = reader.readInt32();
						if (field == null)
							throw new NoSuchFieldException(decodeString("") + name + decodeString("") + mapper.getClassName());
						idFixups.addHandler(id, new ValueSlots(target, field.field, 0, null));
						Object value = stringIds.get(new Integer(id));
						if (value != null)
							mapper.setFieldValue(target, name, value);
					} else if (marker == 8) {
						mapper.setFieldValue(target, name, readPrimitive(reader.readByte()));
					} else if (marker != 10) {
						expectCode(6, marker);
						FieldDescriptor field = mapper.getDescriptor(name);
						int id = reader.readInt32();
						String value = reader.readString();
						if (field == null)
							throw new NoSuchFieldException(decodeString("") + name + decodeString("") + mapper.getClassName());
						idFixups.addHandler(id, new ValueSlots(target, field.field, 0, null));
						stringIds.put(new Integer(id), value);
						mapper.setFieldValue(target, name, value);
					}
					break;
				}

				// Member types 3 to 7 allow only null or a reference. The slot also records the
				// member name, which readRecordValue stores with an ObjRef record.
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				{
					int marker = reader.readByte();

					if (marker != 10) {
						expectCode(9, marker);
						FieldDescriptor field = mapper.getDescriptor(name);
						int id = reader.readInt32();
						if (field == null)
							throw new NoSuchFieldException(decodeString("") + name + decodeString("") + mapper.getClassName());
						idFixups.addHandler(id, new ValueSlots(target, field.field, 0, name));
					}
					break;
				}

				default:
					throw new RemoteException(decodeString("") + memberType);
			}
		} catch (IllegalAccessException e) {
			throw new RemoteException(e.toString());
		} catch (NoSuchFieldException e) {
			// exceptions may carry members that have no local counterpart
			if (!(target instanceof com.dorrotor.janet.System.Exception))
				throw new RemoteException(e.getMessage());

			// Every NoSuchFieldException above is thrown after that member's bytes have been read,
			// so the stream stays aligned. For such a target the missing member is only logged,
			// and reading goes on with the next member.
			if (TraceLogger.isEnabled(2, 65536L))
				TraceLogger.log(2, 65536L, decodeString("") + target);
		}

		if (TraceLogger.isEnabled(3, 268435456L))
			TraceLogger.log(3, 268435456L, decodeString("") + name);
	}

	/**
	 * One type byte per member, in member-name order.
	 */
	private int[] readMemberTypes(int count) throws IOException {
		int[] types = new int[count];

		for (int i = 0; i < types.length; i++)
			types[i] = reader.readByte();

		return types;
	}

	/**
	 * Builds a call when isAsync is false and a reply otherwise, into a fresh ChannelWriter. The
	 * body is the header and then one top-level array. The objects that array refers to are
	 * written afterwards from pendingIds, and byte 11 ends the message.
	 */
	public void serialize(RemoteMethodInfo message, ChannelContext cc) throws RemoteException
	{
		StringBuffer buffer = new StringBuffer();

		try
		{
			writer = new ChannelWriter();
			LogicalCallContext context = LogicalCallContext.internalGetLogicalCallContext();

			if (!message.isAsync()) {
				writer.writeBytes(new byte[]{});
				Object[] args = message.getInArgs();
				Type[] types = TypeFormatter.toTypes(message.getInParamNames());
				// The call array has the layout deserialize unpacks for codes 152 and 200:
				// arguments, parameter types and, when a logical call context exists, the context.
				Object[] call = context == null ? new Object[]{args, types} : new Object[]{args, types, context};

				// call[1] holds the types from the parameter names. A null there chooses 20 or 68,
				// and then only the arguments or an empty array are written.
				if (call[1] != null)
					writer.writeInt32(context == null ? 152 : 200);
				else
					writer.writeInt32(context == null ? 20 : 68);

				// The method name and the type name each follow byte 18, the marker deserialize
				// checks with expectCode. The buffer is emptied between them.
				writer.writeByte(18);
				buffer.append(message.getMethodName());
				writer.writeString(buffer);
				writer.writeByte(18);
				buffer.delete(0, buffer.length());

				// An ObjRef with its own type name takes priority over the name looked up from
				// getTypeName.
				if (message.getObjRef() != null && message.getObjRef().getTypeName() != null) {
					buffer.append(message.getObjRef().getTypeName());
					writer.writeString(buffer);
				} else {
					buffer.append(TypeFormatter.getTypeNameByName(message.getTypeName()));
					writer.writeString(buffer);
				}

				// Only the 0xf00 bits of each order flag are tested. Example: 0x105 masks to 0x100
				// = 256, so the argument is marked as referenced; 0x205 masks to 0x200 and is not.
				int[] flags = message.getArgOrder();
				for (int i = 0; i < args.length; i++) {
					if ((flags[i] & 0xf00) == 256)
						referencedObjects.add(args[i]);
				}

				if (call[1] != null)
					writeArray(call, nextId(), null);
				else if (context == null)
					writeArray(args, nextId(), null);
				else
					writeArray(new Object[]{}, nextId(), null);
			} else {
				// The reply code depends on the result. A null or SerializationMarker result
				// writes 529 or 577. A custom-formatted value writes 2065 or 2113 with a typed
				// primitive. A TimeSpan writes 2065 or 2113 with code 12 and its Int64 form. The
				// second code of each pair is used with a call context and adds an empty array
				// after the value.
				Object returnValue = message.getResult();
				writer.writeBytes(BinaryConstants.responsePreamble);

				if (returnValue == null || returnValue instanceof SerializationMarker) {
					if (context == null) {
						writer.writeInt32(529);
					} else {
						writer.writeInt32(577);
						writeArray(new Object[]{}, nextId(), null);
					}
				} else if (TypeFormatter.isCustomFormatted(returnValue)) {
					if (context == null) {
						writer.writeInt32(2065);
						writeTypedPrimitive(returnValue, FieldMapper.computeTypeCode(returnValue.getClass(), false));
					} else {
						writer.writeInt32(2113);
						writeTypedPrimitive(returnValue, FieldMapper.computeTypeCode(returnValue.getClass(), false));
						writeArray(new Object[]{}, nextId(), null);
					}
				} else if (returnValue instanceof TimeSpan) {
					writer.writeInt32(context == null ? 2065 : 2113);
					writer.writeByte(12);
					Class serializerClass = timeSpanSerializerClass == null
						? (timeSpanSerializerClass = classForName(decodeString(""))) : timeSpanSerializerClass;
					writer.writeInt64(((Long) TypeRegistry.getWrapper(serializerClass.getName())
						.serialize(returnValue, decodeString(""))).longValue());
					if (context != null)
						writeArray(new Object[]{}, nextId(), null);
				} else {
					writer.writeInt32(context == null ? 4113 : 4161);
					writeArray(new Object[]{}, nextId(), null);
				}
			}

			// Records for queued ids go after the header and the top-level array.
			// message.getExtra() is passed as the uri used for library names and marshalled
			// references.
			for (int i = 0; i < pendingIds.size(); i++)
				writeObject(((Integer) pendingIds.elementAt(i)).intValue(), message.getExtra());

			writer.writeByte(11);
		}
		catch (IOException e)
		{
			throw new RemoteException(e);
		}
	}

	/**
	 * Writes an exception reply that deserialize turns back into a thrown exception through codes
	 * 8721 and 8769. pendingIds is replaced first, so ids queued by an earlier call on this
	 * instance are not written again.
	 */
	public void serializeException(Throwable exception, String uri) throws RemoteException
	{
		try
		{
			writer = new ChannelWriter();
			LogicalCallContext context = LogicalCallContext.internalGetLogicalCallContext();
			pendingIds = new Vector();
			writer.writeBytes(new byte[]{});
			Object[] values = context == null ? new Object[]{exception} : new Object[]{exception, context};
			writer.writeInt32(context == null ? 8721 : 8769);
			writeArray(values, nextId(), null);

			for (int i = 0; i < pendingIds.size(); i++)
				writeObject(((Integer) pendingIds.elementAt(i)).intValue(), uri);

			writer.writeByte(11);
		}
		catch (IOException e)
		{
			throw new RemoteException(e);
		}
	}

	/**
	 * Wraps exception in a remote Exception object and writes it like serializeException. A
	 * signature string is built from method: the return type name, a space, the method name, then
	 * the parameter type names with a separator between them. Each name comes from
	 * CustomException.typesMapping when it has an entry, and from the class name otherwise.
	 */
	public void writeException(Throwable exception, Method method, String uri, boolean custom) throws RemoteException
	{
		try
		{
			String name = method.getName();
			String declaringName = method.getDeclaringClass().getName();
			String returnTypeName = (String) CustomException.typesMapping.get(method.getReturnType());
			Class[] parameterTypes = method.getParameterTypes();

			if (returnTypeName == null)
				returnTypeName = method.getReturnType().getName();

			StringBuffer buffer = new StringBuffer(returnTypeName + " " + name);
			buffer.append("");

			for (int i = 0; i < parameterTypes.length; i++) {
				String typeName = (String) CustomException.typesMapping.get(parameterTypes[i]);
				if (typeName == null)
					typeName = parameterTypes[i].getName();
				buffer.append(typeName);
				if (i < parameterTypes.length - 1)
					buffer.append(decodeString(""));
			}

			buffer.append("");
			writer = new ChannelWriter();
			LogicalCallContext context = LogicalCallContext.internalGetLogicalCallContext();
			pendingIds = new Vector();
			writer.writeBytes(new byte[]{});

			com.dorrotor.janet.System.Exception remoteException;
			// When custom is set, _className keeps the Java class name of the exception; otherwise
			// a RemotingException with a fixed class name is sent.
			if (custom) {
				remoteException = new CustomException();
				remoteException._className = exception.getClass().getName();
			} else {
				remoteException = new RemotingException();
				remoteException._className = decodeString("");
			}

			// The full printed stack trace is captured and then cut to start at the first
			// occurrence of a fixed text.
			StringWriter stackWriter = new StringWriter();
			exception.printStackTrace(new PrintWriter(stackWriter));
			String stackTrace = stackWriter.toString();

			// _source is the second field of uri as TypeFormatter splits it.
			remoteException._source = TypeFormatter.secondField(uri);
			remoteException._exceptionMethod = decodeString("") + name + "" + uri + "" + declaringName + "" + buffer.toString();
			remoteException._message = exception.getMessage();
			remoteException._stackTraceString = stackTrace.substring(stackTrace.indexOf(decodeString("")));
			remoteException._HResult = -2146233088;

			Object[] values = context == null ? new Object[]{remoteException} : new Object[]{remoteException, context};
			writer.writeInt32(context == null ? 8721 : 8769);
			writeArray(values, nextId(), null);

			for (int i = 0; i < pendingIds.size(); i++)
				writeObject(((Integer) pendingIds.elementAt(i)).intValue(), uri);

			writer.writeByte(11);
		}
		catch (IOException e)
		{
			throw new RemoteException(e);
		}
	}

	/**
	 * Writes one array element; null writes 10. A value whose class is in classToTypeCode is
	 * written inline. Outside primitive arrays it is prefixed with 8 and its code, which
	 * readArrayElement reads back through readPrimitive. Inside a primitive array the record
	 * header already gave the code, so only the raw value is written. Example: an Integer 5 in an
	 * Object[] becomes 8, 8, then Int32 5.
	 */
	private void writeArrayItem(Object array, Object value, int index, boolean primitiveArray) throws RemoteException, IOException
	{
		if (value == null) {
			writer.writeByte(10);
			return;
		}

		Integer code = (Integer) classToTypeCode.get(value.getClass().getName());

		if (code != null) {
			switch (code.intValue()) {
				case 1:
					if (!primitiveArray) {
						writer.writeByte(8);
						writer.writeByte(1);
					}
					writer.writeBoolean(((Boolean) value).booleanValue());
					break;
				case 2:
					if (!primitiveArray) {
						writer.writeByte(8);
						writer.writeByte(2);
					}
					writer.writeByte(((Byte) value).byteValue());
					break;
				case 3:
					if (!primitiveArray) {
						writer.writeByte(8);
						writer.writeByte(3);
					}
					writer.writeChar(((Character) value).charValue());
					break;
				case 5:
				{
					ISerializer serializer = TypeRegistry.getWrapper(decodeString(""));
					if (!primitiveArray) {
						writer.writeByte(8);
						writer.writeByte(5);
					}
					byte[] bytes = (byte[]) serializer.serialize(value, decodeString(""));
					// The length of the serialized form is written as one byte before the bytes.
					writer.writeByte(bytes.length);
					writer.writeBytes(bytes);
					break;
				}
				case 6:
					if (!primitiveArray) {
						writer.writeByte(8);
						writer.writeByte(6);
					}
					writer.writeDouble(((Double) value).doubleValue());
					break;
				case 7:
					if (!primitiveArray) {
						writer.writeByte(8);
						writer.writeByte(7);
					}
					writer.writeInt16(((Short) value).shortValue());
					break;
				case 8:
					if (!primitiveArray) {
						writer.writeByte(8);
						writer.writeByte(8);
					}
					writer.writeInt32(((Integer) value).intValue());
					break;
				case 9:
					if (!primitiveArray) {
						writer.writeByte(8);
						writer.writeByte(9);
					}
					writer.writeInt64(((Long) value).longValue());
					break;
				case 11:
					if (!primitiveArray) {
						writer.writeByte(8);
						writer.writeByte(11);
					}
					writer.writeSingle(((Float) value).floatValue());
					break;
				case 13:
				{
					if (!primitiveArray) {
						writer.writeByte(8);
						writer.writeByte(13);
					}
					Long ticks = (Long) TypeRegistry.getWrapper(decodeString("")).serialize(value, decodeString(""));
					writer.writeInt64(ticks.longValue());
					break;
				}
				// Strings are always written as code 6 with a new id and the text, even in a
				// primitive array, so each occurrence gets its own id.
				case 18:
					writer.writeByte(6);
					writer.writeInt32(nextId());
					writer.writeString(new StringBuffer(value.toString()));
					break;
				default:
					break;
			}
			return;
		}

		if (value instanceof TimeSpan) {
			TimeSpan span = (TimeSpan) value;
			if (!primitiveArray) {
				writer.writeByte(8);
				writer.writeByte(12);
			}
			writer.writeInt64(((Long) span.serialize(value, decodeString(""))).longValue());
			return;
		}

		// Any other object is written by reference with a new id. The array slot is recorded in
		// memberFixups so writeObject can fetch the value when the id is drained. objectIds is not
		// consulted here, so the same object in two slots gets two ids.
		int id = nextId();
		writer.writeByte(9);
		writer.writeInt32(id);
		memberFixups.addHandler(id, new ValueSlots(array, index, 0, null));
		pendingIds.add(new Integer(id));
	}

	/**
	 * Writes a member value whose type the layout already gave, so no code byte precedes it; code
	 * is the low four bits of the field type code. Code 9 writes an inline string with a new id,
	 * the form readMember accepts after marker 6. Codes outside 1 to 9 write nothing.
	 */
	private void writeFieldPrimitive(Object value, int code) throws RemoteException, IOException
	{
		if (value == null) {
			writer.writeByte(10);
			return;
		}

		switch (code) {
			case 1:
				writer.writeByte(((Byte) value).byteValue());
				return;
			case 2:
				writer.writeInt16(((Short) value).shortValue());
				return;
			case 3:
				writer.writeInt32(((Integer) value).intValue());
				return;
			case 4:
				writer.writeInt64(((Long) value).longValue());
				return;
			case 5:
				writer.writeSingle(((Float) value).floatValue());
				return;
			case 6:
				writer.writeDouble(((Double) value).doubleValue());
				return;
			case 7:
				writer.writeBoolean(((Boolean) value).booleanValue());
				return;
			case 8:
				writer.writeChar(((Character) value).charValue());
				return;
			case 9:
				writer.writeByte(6);
				writer.writeInt32(nextId());
				writer.writeString(new StringBuffer(value.toString()));
				return;
			default:
				return;
		}
	}

	/**
	 * Like writeFieldPrimitive, but prefixes the code readPrimitive expects, since the reply
	 * layout has no metadata. Example: an Integer with code 3 writes 8 and then the Int32, and
	 * deserialize reads the byte and calls readPrimitive(8). Code 9 writes 18 and the string,
	 * without an id.
	 */
	private void writeTypedPrimitive(Object value, int code) throws RemoteException, IOException
	{
		if (value == null) {
			writer.writeByte(10);
			return;
		}

		switch (code) {
			case 1:
				writer.writeByte(2);
				writer.writeByte(((Byte) value).byteValue());
				return;
			case 2:
				writer.writeByte(7);
				writer.writeInt16(((Short) value).shortValue());
				return;
			case 3:
				writer.writeByte(8);
				writer.writeInt32(((Integer) value).intValue());
				return;
			case 4:
				writer.writeByte(9);
				writer.writeInt64(((Long) value).longValue());
				return;
			case 5:
				writer.writeByte(11);
				writer.writeSingle(((Float) value).floatValue());
				return;
			case 6:
				writer.writeByte(6);
				writer.writeDouble(((Double) value).doubleValue());
				return;
			case 7:
				writer.writeByte(1);
				writer.writeBoolean(((Boolean) value).booleanValue());
				return;
			case 8:
				writer.writeByte(3);
				writer.writeChar(((Character) value).charValue());
				return;
			case 9:
				writer.writeByte(18);
				writer.writeString(new StringBuffer(value.toString()));
				return;
			default:
				return;
		}
	}

	/**
	 * Checks run in order. Null writes 10, a Date writes its ticks, and a BigDecimal writes its
	 * byte form with a one-byte length. A field with the access flag, or a custom-formatted value,
	 * goes to writeFieldPrimitive with the low four bits. A TimeSpan writes its Int64 form, and
	 * anything else is a reference.
	 */
	private void writeFieldValue(Object owner, Object value, Field field, int flags) throws RemoteException, IOException
	{
		if (value == null) {
			writer.writeByte(10);
			return;
		}

		if (value instanceof Date) {
			Long ticks = (Long) TypeRegistry.getWrapper(decodeString("")).serialize(value, decodeString(""));
			writer.writeInt64(ticks.longValue());
			return;
		}

		if (value instanceof BigDecimal) {
			byte[] bytes = (byte[]) TypeRegistry.getWrapper(decodeString("")).serialize(value, decodeString(""));
			writer.writeByte(bytes.length);
			writer.writeBytes(bytes);
			return;
		}

		if (TypeFormatter.hasAccessFlag(flags) || TypeFormatter.isCustomFormatted(value)) {
			writeFieldPrimitive(value, flags & 0xf);
			return;
		}

		if (value instanceof TimeSpan) {
			Class serializerClass = timeSpanSerializerClass == null
				? (timeSpanSerializerClass = classForName(decodeString(""))) : timeSpanSerializerClass;
			writer.writeInt64(((Long) TypeRegistry.getWrapper(serializerClass.getName())
				.serialize(value, decodeString(""))).longValue());
			return;
		}

		// The first reference to a value assigns an id, queues it and records owner and field as
		// the slot writeObject reads from. Later references to an equal value write the same id,
		// so the object's record is written once.
		int id = objectIdOf(value);

		if (id == -1) {
			id = nextId();
			memberFixups.addHandler(id, new ValueSlots(owner, field, flags, null));
			pendingIds.add(new Integer(id));
			mapObjectId(value, id);
		}

		writer.writeByte(9);
		writer.writeInt32(id);
	}

	/**
	 * Emits the record for one queued id, taking the value from the slot stored in memberFixups.
	 */
	private void writeObject(int id, String uri) throws RemoteException, IOException
	{
		Object value;

		try {
			value = memberFixups.getFirstHandler(id).getValue();
		} catch (IllegalAccessException e) {
			throw new RemoteException(decodeString("") + e.toString());
		}

		if (value.getClass().isArray()) {
			writeArray(value, id, uri);
			return;
		}

		// A serializer registered for the class replaces the value with its serialized form before
		// the pass-by-value test.
		ISerializer serializer = TypeRegistry.getWrapper(value.getClass().getName());
		if (serializer != null)
			value = serializer.serialize(value, decodeString(""));

		// Values not passed by value are sent as system ObjRef data. A proxy reuses its ObjRef,
		// marked with fIsMarshalled = 1. Anything else is marshalled, with a name built from its
		// class and uri when uri is given.
		if (!TypeFormatter.shouldPassByValue(value)) {
			if (value instanceof RemoteProxy) {
				com.dorrotor.janet.remoting.ObjRef ref = new com.dorrotor.janet.remoting.ObjRef(
					((RemoteProxy) value).getObjRef().getSystemObjRef());
				ref.getSystemObjRef().fIsMarshalled = 1;
				value = ref.getSystemObjRef();
			} else {
				value = com.dorrotor.janet.remoting.ObjRef.marshal(value,
					uri == null ? null : value.getClass().getName() + decodeString("") + uri, true).getSystemObjRef();
			}
		}

		FieldMapper mapper;
		try {
			if (value instanceof CustomException)
				mapper = TypeRegistry.resolve(value, ((CustomException) value)._className);
			else
				mapper = TypeRegistry.resolve(value, value.getClass().getName());
		} catch (ClassNotFoundException e) {
			throw new RemoteException(decodeString("") + value.getClass().getName());
		}

		// Library records for the types the mapper lists as unmapped are written before the object
		// record, so their ids exist when members refer to them.
		String[] libraryTypeNames = mapper.getUnmappedTypes();
		for (int i = 0; i < libraryTypeNames.length; i++)
			writeLibrary(libraryTypeNames[i], uri);

		int libraryId = -1;
		// The first object of a class writes the full layout: code 4 for names with the marker
		// prefix, otherwise a library record and code 5, which carries the library id. Later
		// objects of the class write code 1, their own id and the first object's id, which
		// readRecordValue looks up in typeInfos. libraryId stays -1 in that case, so writeMembers
		// writes no library id.
		Integer typeId = (Integer) typeIds.get(value.getClass().getName());

		if (typeId == null) {
			if (TypeFormatter.hasMarkerPrefix(value.getClass().getName())) {
				writer.writeByte(4);
			} else {
				libraryId = writeLibrary(value.getClass().getName(), uri);
				writer.writeByte(5);
			}
			writer.writeInt32(id);
			typeIds.put(value.getClass().getName(), new Integer(id));
			writer.writeString(new StringBuffer(mapper.getClassName()));
			writeMembers(value, mapper, libraryId, true);
			return;
		}

		writer.writeByte(1);
		writer.writeInt32(id);
		writer.writeInt32(typeId.intValue());
		writeMembers(value, mapper, libraryId, false);
	}

	/**
	 * When withMetadata is set, writes the member count, the names, one type byte each, the
	 * per-member type data and the library id when it is not -1, in the order readObjectHeader
	 * reads them. Then, in every case, it writes the member values in descriptor order.
	 */
	public void writeMembers(Object target, FieldMapper mapper, int libraryId, boolean withMetadata) throws RemoteException,
			IOException
	{
		FieldDescriptor[] fields = mapper.getDescriptors();

		if (withMetadata) {
			writer.writeInt32(fields.length);
			Object[] values = new Object[fields.length];

			for (int i = 0; i < fields.length; i++) {
				FieldDescriptor descriptor = fields[i];
				try {
					// A null member whose type has an entry in defaultValues is set to that
					// default on target itself. So target is changed, and the default is what gets
					// written.
					values[i] = descriptor.field.get(target);
					if (values[i] == null) {
						// unset members get their type's default value
						Field field = descriptor.field;
						Object defaultValue = defaultValueFor(field.getType().getName());
						if (defaultValue != null) {
							field.setAccessible(true);
							field.set(target, defaultValue);
							values[i] = defaultValue;
						}
					}
				} catch (IllegalArgumentException e) {
					throw new RemoteException(decodeString("") + descriptor.field.getName() + decodeString("")
						+ mapper.getType().getName());
				} catch (IllegalAccessException e) {
					throw new RemoteException(decodeString("") + descriptor.field.getName() + decodeString("")
						+ mapper.getType().getName());
				}
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("");

			for (int i = 0; i < fields.length; i++) {
				buffer.delete(0, buffer.length());
				if (fields[i] != null) {
					// Names are written through mapper.getAlias, so the stream carries the alias
					// rather than the Java field name.
					buffer.append(mapper.getAlias(fields[i].name));
					writer.writeString(buffer);
				}
			}

			for (int i = 0; i < fields.length; i++) {
				if (fields[i] != null)
					writeMemberTypeCode(fields[i].typeCode, fields[i].field.getType().getName());
			}

			for (int i = 0; i < fields.length; i++) {
				if (fields[i] != null)
					writeMemberTypeInfo(fields[i]);
			}

			if (libraryId != -1)
				writer.writeInt32(libraryId);
		}

		for (int i = 0; i < fields.length; i++) {
			FieldDescriptor descriptor = fields[i];
			if (descriptor != null) {
				Object value;
				try {
					value = descriptor.field.get(target);
				} catch (IllegalArgumentException e) {
					throw new RemoteException(decodeString("") + descriptor.field.getName() + decodeString("")
						+ mapper.getType().getName());
				} catch (IllegalAccessException e) {
					throw new RemoteException(decodeString("") + descriptor.field.getName() + decodeString("")
						+ mapper.getType().getName());
				}
				writeFieldValue(target, value, descriptor.field, descriptor.typeCode);
			}
		}
	}

	/**
	 * Picks the member type byte. Flags with any of the 0xf00 bits set write 6 when the low bits
	 * are 9 and 5 otherwise. A type with a library id writes 4, and the rest take their category
	 * from primitiveTypeCodes. Example: 0x109 writes 6, while 3, for a type without a library id,
	 * writes category 0.
	 */
	private void writeMemberTypeCode(int flags, String typeName) throws RemoteException, IOException
	{
		if ((flags & 0xf00) != 0) {
			if ((flags & 0xf) == 9)
				writer.writeByte(6);
			else
				writer.writeByte(5);
			return;
		}

		Integer libraryId = (Integer) classIds.get(typeName);
		if (libraryId != null) {
			writer.writeByte(4);
			return;
		}

		Integer category = (Integer) primitiveTypeCodes.get(new Integer(flags & 0xf));
		writer.writeByte(category.intValue());
	}

	/**
	 * Writes the extra type data after the type bytes, matching readObjectHeader. Reference flags
	 * and category 1 write nothing. Category 0 writes a primitive code, with float fields written
	 * as 11 and one class resolved by name as 5. Category 3 writes the mapped type name, followed
	 * by the library id when one is registered.
	 */
	private void writeMemberTypeInfo(FieldDescriptor descriptor) throws RemoteException, IOException
	{
		if ((descriptor.typeCode & 0xf00) != 0)
			return;

		int category = ((Integer) primitiveTypeCodes.get(new Integer(descriptor.typeCode & 0xf))).intValue();

		if (category == 0) {
			if (descriptor.field.getType().equals(float.class)) {
				writer.writeByte(11);
				return;
			}
			if (descriptor.field.getType().equals(primitiveClass5 == null
					? (primitiveClass5 = classForName(decodeString(""))) : primitiveClass5)) {
				writer.writeByte(5);
				return;
			}
			Integer code = (Integer) primitiveCodes.get(new Integer(descriptor.typeCode));
			writer.writeByte(code.intValue());
			return;
		}

		if (category == 3) {
			Class type = descriptor.field.getType();
			Integer libraryId = (Integer) classIds.get(type.getName());
			writer.writeString(new StringBuffer(TypeFormatter.mapTypeName(type.getName(), false, true)));
			if (libraryId == null)
				return;
			writer.writeInt32(libraryId.intValue());
		}
	}

	/**
	 * Classifies the array by element type as object, string, primitive or other. For other
	 * element types without the marker prefix, a library record is written first. The record code
	 * is 17, 15 (primitive and not referenced), 16 or 7, tested in that order. Arrays in
	 * referencedObjects get the dimension header and nested writing whichever record code was
	 * chosen.
	 */
	public void writeArray(Object array, int id, String uri) throws RemoteException, IOException
	{
		Class componentType = array.getClass().getComponentType();
		boolean objectArray = componentType.equals(objectArrayElementClass == null
			? (objectArrayElementClass = classForName(decodeString(""))) : objectArrayElementClass);
		boolean stringArray = array.getClass().getComponentType().equals(primitiveClass18 == null
			? (primitiveClass18 = classForName(decodeString(""))) : primitiveClass18);
		boolean primitiveArray = TypeFormatter.isPrimitiveType(array.getClass().getComponentType());
		int libraryId = 0;
		boolean systemType = true;
		boolean referenced = referencedObjects.contains(array);

		if (!objectArray && !stringArray && !primitiveArray) {
			String typeName = TypeFormatter.mapTypeName(array.getClass().getComponentType().getName(), referenced, false);
			systemType = TypeFormatter.hasMarkerPrefix(typeName);
			if (!systemType)
				libraryId = writeLibrary(typeName, uri);
		}

		if (stringArray)
			writer.writeByte(17);
		else if (primitiveArray && !referenced)
			writer.writeByte(15);
		else if (objectArray)
			writer.writeByte(16);
		else
			writer.writeByte(7);

		// A referenced array records every dimension size; any other array records only its
		// length.
		Integer[] dimensions;
		if (referenced)
			dimensions = TypeFormatter.getArrayDimensionSizes(array);
		else
			dimensions = new Integer[] { new Integer(Array.getLength(array)) };

		writer.writeInt32(id);

		// Unreferenced object and string arrays write their count, and unreferenced primitive
		// arrays write the count and the element code. Every other array writes kind 2 when
		// referenced and 0 when not, then the rank and sizes, then 3 or 4, the element type name
		// and, for 4, the library id. readMultiArray reads this back in the same order.
		if (!referenced && (objectArray || stringArray)) {
			writer.writeInt32(dimensions[0].intValue());
		} else if (!referenced && primitiveArray) {
			writer.writeInt32(dimensions[0].intValue());
			writer.writeByte(((Integer) classToTypeCode.get(array.getClass().getComponentType().getName())).intValue());
		} else {
			String typeName;
			if (referenced) {
				typeName = TypeFormatter.mapTypeName(array.getClass().getComponentType().getName(), referenced, false);
				writer.writeByte(2);
			} else {
				typeName = TypeFormatter.mapTypeName(array.getClass().getComponentType().getName(), referenced, true);
				writer.writeByte(0);
			}

			writer.writeInt32(dimensions.length);
			for (int i = 0; i < dimensions.length; i++)
				writer.writeInt32(dimensions[i].intValue());

			if (systemType)
				writer.writeByte(3);
			else
				writer.writeByte(4);

			writer.writeString(new StringBuffer(typeName));

			if (!systemType)
				writer.writeInt32(libraryId);
		}

		if (referenced) {
			writeNestedArray(dimensions, 0, array, primitiveArray);
			return;
		}

		// Unreferenced arrays write their elements one after another through writeArrayItem.
		for (int i = 0; i < dimensions[0].intValue(); i++)
			writeArrayItem(array, Array.get(array, i), i, primitiveArray);
	}

	/**
	 * Descends one level per call until the last dimension. There each element is written with the
	 * innermost array as the slot owner, so later writeObject calls read from that inner array.
	 * Any exception is replaced by a RemoteException with a fixed message.
	 */
	private void writeNestedArray(Integer[] dimensions, int dimension, Object array, boolean primitiveArray) throws RemoteException, IOException
	{
		try {
			int length = Array.getLength(array);

			for (int i = 0; i < length; i++) {
				Object item = Array.get(array, i);
				if (dimension != dimensions.length - 1)
					writeNestedArray(dimensions, dimension + 1, item, primitiveArray);
				else
					writeArrayItem(array, item, i, primitiveArray);
			}
		} catch (Exception e) {
			throw new RemoteException(decodeString(""));
		}
	}

	/**
	 * Writes a code 12 record once per type name, with a new id and the signature from
	 * TypeFormatter. Later calls return the stored id and write nothing.
	 */
	private int writeLibrary(String typeName, String uri) throws RemoteException, IOException
	{
		Integer libraryId = (Integer) classIds.get(typeName);

		if (libraryId == null) {
			libraryId = new Integer(nextId());
			classIds.put(typeName, libraryId);
			writer.writeByte(12);
			writer.writeInt32(libraryId.intValue());
			String libraryName = TypeFormatter.getTypeSignatureByName(typeName, uri);
			writer.writeString(new StringBuffer(libraryName));
		}

		return libraryId.intValue();
	}

	public String getProtocol()
	{
		return decodeString("");
	}

	/**
	 * Size of the writer assigned by the last serialize, serializeException or writeException
	 * call; before any of them, writer is null.
	 */
	public int getLength()
	{
		return writer.size();
	}

	/**
	 * Copies the buffered message to stream, closes the writer and flushes stream. The stream
	 * itself stays open for the caller.
	 */
	public void writeTo(OutputStream stream) throws RemoteException
	{
		try {
			writer.writeTo(stream);
			writer.close();
			stream.flush();
		} catch (IOException e) {
			throw new RemoteException(e);
		}
	}

	private boolean isReferenceFlags(int flags)
	{
		if ((flags & 0xf) == 11)
			return false;
		if ((flags & 0xf) == 10)
			return false;
		return (flags & 0xf00) != 0;
	}

	/**
	 * Returns null when the type has no entry; writeMembers then leaves the member null, and it is
	 * written as 10.
	 */
	private Object defaultValueFor(String typeName)
	{
		return defaultValues.get(typeName);
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so the lazy class
	 * lookups can sit inside expressions and constructors without throws clauses.
	 */
	static Class classForName(String name)
	{
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Strings are stored XOR-encoded with a five-value key
	private static String decodeString(String s)
	{
		// toCharArray gives a copy, so the argument is untouched and the result has the same
		// length. The key cycles every five characters, and because XOR undoes itself, applying
		// this twice returns the input.
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;

		while (i < length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 35;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 110;
					break;
				case 3:
					key = 13;
					break;
				default:
					key = 59;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}
}
