/*
 * Encodes remote method calls, replies and faults as SOAP envelopes and decodes them again,
 * keeping the state of the message in progress in instance fields. On the write side, serialize or
 * writeException opens a SoapWriter and writes the call or fault element. Every object that cannot
 * be written as text is queued under a numeric id in pendingIds, and after the call element closes
 * writeRef writes each queued object as its own top-level element, which can queue more. On the
 * read side, deserialize wraps the stream in a SoapParser and walks it token by token with
 * advance, matchesElement and checkElement. Values that point at an id not yet read are registered
 * as handlers in fixups and filled in when readObject or readArray reaches that id, while object
 * references wait in paramList until the whole body has been read. Element names, namespaces and
 * type names come from decryptString applied to string literals.
 */
package com.dorrotor.janet.formatters.soap;

import com.dorrotor.janet.JHashtable;
import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.System.Runtime.Remoting.ObjRef;
import com.dorrotor.janet.System.Runtime.Remoting.RemotingException;
import com.dorrotor.janet.System.Runtime.Serialization.Formatters.ServerFault;
import com.dorrotor.janet.System.Runtime.Serialization.Formatters.SoapFault;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.janet.channels.Base64;
import com.dorrotor.janet.channels.ChannelContext;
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
import com.dorrotor.util.soap.SoapParser;
import com.dorrotor.util.soap.SoapWriter;
import com.dorrotor.util.xml.XmlException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements Formatter. The reader, writer, id tables and fixup routers are instance fields reused
 * across calls. nextId keeps counting, and idValues, objectIds, paramList and fixups keep their
 * entries from earlier messages handled by the same instance.
 */
public class SoapFormatter implements Formatter
{
    public SoapFormatter()
    {
    }

    /**
     * With a non-null rmi the stream is read as the reply to that call, and its result is stored
     * in rmi, which is returned. With a null rmi the stream is read as an incoming call and a new
     * RemoteMethodInfo is built, taking the alias from cc. Both paths decode bytes with the
     * charset named by decryptString, and an unknown charset becomes a RemoteException. An
     * XmlException from anywhere in the parse is rethrown as a RemoteException that carries a
     * fixed prefix plus its message.
     */
    public RemoteMethodInfo deserialize(InputStream is, ChannelContext cc,
        RemoteMethodInfo rmi)
        throws RemoteException
    {
        try
        {
            if (rmi != null)
            {
                try
                {
                    reader = new SoapParser(new BufferedReader(new InputStreamReader(is,
                        decryptString(""))));
                }
                catch (UnsupportedEncodingException ex)
                {
                    throw new RemoteException(ex.toString());
                }
                readInto(rmi);
                return rmi;
            }
            else
            {
                try
                {
                    reader = new SoapParser(new BufferedReader(new InputStreamReader(is,
                        decryptString(""))));
                }
                catch (UnsupportedEncodingException ex)
                {
                    throw new RemoteException(ex.toString());
                }
                return readResponse(cc);
            }
        }
        catch (XmlException ex)
        {
            throw new RemoteException(decryptString("") + ex.getMessage());
        }
    }

    /**
     * Tests if this element is the expected start or end element
     */
    private void checkElement(String name, String namespace,
        boolean end)
        throws RemoteException
    {
        // Both the local name and the namespace must match through String.equals, so the parser's
        // current name must be non-null. A matching element of the wrong start or end kind and a
        // mismatched element give different messages, each ending with the parser's line number.
        // The reader is not advanced.
        if (reader.getName().equals(name) &&
            reader.getNamespace().equals(namespace))
        {
            if (end != reader.isEndElement())
            {
                throw new RemoteException(decryptString("") + namespace + "" + name +
                                          decryptString("") + reader.getLineNumber());
            }
            return;
        }
        throw new RemoteException(decryptString("") + namespace + "" + name +
                                  decryptString("") + reader.getNamespace() + "" + reader.getName() +
                                  decryptString("") + reader.getLineNumber());
    }

    /**
     * Unlike checkElement this never throws. A null name or namespace on the parser matches only a
     * null argument, which lets callers accept member elements that have no namespace. Example: on
     * an end element named X with no namespace, matchesElement(X, null, true) is true and
     * matchesElement(X, null, false) is false.
     */
    private boolean matchesElement(String name, String namespace, boolean end)
    {
        boolean nameMatches = (reader.getName() == null) ? name == null : reader.getName().equals(name);
        boolean namespaceMatches = (reader.getNamespace() == null) ? namespace == null :
            reader.getNamespace().equals(namespace);
        return (nameMatches &&
                namespaceMatches &&
                end == reader.isEndElement());
    }

    /**
     * Expects the parser on the envelope start. Any header block is skipped, readFields consumes
     * the body, and the last check requires the envelope end element. Header content is discarded
     * here, unlike on the path through readResponse.
     */
    private void readInto(RemoteMethodInfo rmi) throws RemoteException, XmlException
    {
        checkElement(decryptString(""), decryptString(""), false);
        reader.advance();
        skipHeaders();
        readFields(rmi);
        checkElement(decryptString(""), decryptString(""), true);
    }

    /**
     * Uses the same envelope framing as readInto, but the header block is parsed first because
     * readMessage copies the typeAliases and arrayTypeSpec that readHeaders stores into the
     * RemoteMethodInfo it builds.
     */
    private RemoteMethodInfo readResponse(ChannelContext cc) throws RemoteException, XmlException
    {
        checkElement(decryptString(""), decryptString(""), false);
        reader.advance();
        readHeaders();
        RemoteMethodInfo rmi = readMessage(cc);
        checkElement(decryptString(""), decryptString(""), true);
        return rmi;
    }

    /**
     * Acts only when the parser is on the header start. Otherwise nothing is consumed, and
     * typeAliases and arrayTypeSpec keep the values they already had.
     */
    private void readHeaders() throws RemoteException, XmlException
    {
        if (matchesElement(decryptString(""), decryptString(""), false))
        {
            reader.advance();
            while (!matchesElement(decryptString(""), decryptString(""), true))
            {
                if (matchesElement(decryptString(""), decryptString(""), false))
                {
                    // The recognised header element holds a space-separated list, the form
                    // writeHeaders produces from the argument types. Each token becomes one row of
                    // typeAliases holding decodeValue and decode of that token; for example, a
                    // value with three tokens gives a 3 by 2 array.
                    arrayTypeSpec = reader.getValue();

                    if (arrayTypeSpec != null)
                    {
                        StringTokenizer tok = new StringTokenizer(arrayTypeSpec, " ");
                        typeAliases = new String[tok.countTokens()][2];
                        int pos = 0;
                        while (tok.hasMoreTokens())
                        {
                            String t = tok.nextToken();
                            typeAliases[pos][0] = reader.decodeValue(t);
                            typeAliases[pos][1] = reader.decode(t);
                            pos++;
                        }
                    }
                }
                reader.advance();
            }
            // Steps past the header end element so the body start becomes the current token.
            reader.advance();
        }
    }

    /**
     * Advances token by token to the header end and one past it, keeping nothing. With no header
     * block the parser is left where it was.
     */
    private void skipHeaders() throws RemoteException, XmlException
    {
        if (matchesElement(decryptString(""), decryptString(""), false))
        {
            reader.advance();
            while (!matchesElement(decryptString(""), decryptString(""), true))
            {
                reader.advance();
            }
            reader.advance();
        }
    }

    private void readFields(RemoteMethodInfo rmi) throws RemoteException, XmlException
    {
        // Only the low four bits of the last argOrder entry are used, which is the type code
        // readValue switches on. For example, an entry of 0x203 gives 3, so the return value is
        // parsed as an Integer.
        int argOrder = rmi.getArgOrder()[ rmi.getArgOrder().length - 1 ] & 0x0F;
        Class retClass = rmi.getReturnType();
        // The reply element is named after the method plus a fixed suffix, and it must be in the
        // namespace given by rmi.getKey().
        String methodElement = rmi.getMethodName() + decryptString("");
        checkElement(decryptString(""), decryptString(""), false);
        reader.advance();
        if (matchesElement(methodElement, rmi.getKey(), false))
        {
            reader.advance();
            while (!matchesElement(methodElement, rmi.getKey(), true))
            {
                // A member with an inline value is the return value itself and is converted at
                // once. A member that refers to an id instead registers a handler built from this
                // formatter and valueField, so dispatching that id later supplies the result.
                if (matchesElement(decryptString(""), null, false))
                {
                    retVal = readValue(decodeXmlName(reader.getValue()),
                                       argOrder, retClass, reader.getTypeName(), reader.getTypeNamespace());
                }
                else if (matchesElement(decryptString(""), null, true))
                {
                    if (reader.getStartIndex() != -1)
                    {
                        fixups.addHandler(reader.getStartIndex(),
                                          new ValueSlots(this, valueField, argOrder,
                                                         rmi.getVarArgType().getName()));
                    }
                }
                reader.advance();
            }
        }
        else
        {
            // When the first body child is not the reply element, it is read as a top-level
            // object. This is how a fault element reaches readObject and becomes a
            // RemoteException.
            readObject();
        }
        reader.advance();
        // Each remaining body child is a referenced object, and reading it fills the ids that the
        // handlers registered above are waiting for.
        while (!matchesElement(decryptString(""), decryptString(""), true))
        {
            readObject();
            reader.advance();
        }
        // Resolve the object references collected while reading
        for (int i = 0; i < paramList.size(); i++)
        {
            // Object references are unmarshalled with the type name recorded from their first
            // handler, and only after every other body element has been read; the unmarshalled
            // value is then dispatched to all waiting slots.
            ObjectEntry entry = paramList.get(i);
            entry.value = com.dorrotor.janet.remoting.ObjRef.unmarshal((ObjRef)entry.value, entry.typeName);
            try
            {
                fixups.dispatch(entry.id, entry.value);
            }
            catch (IllegalAccessException ex)
            {
                throw new RemoteException(ex.toString());
            }
        }
        // retVal is not reset at the start of a read. It holds what readValue stored or what a
        // dispatched handler wrote through valueField.
        rmi.setResult(retVal);
        checkElement(decryptString(""), decryptString(""), true);
        reader.advance();
    }

    /**
     * Argument array of the call being written. writeCall passes it to writeParam as the container
     * whose slots the reference handlers read back by index.
     */
    public Object[] paramValuesForSerialization;
    /**
     * Ids allocated while writing whose objects still have to be emitted after the call or fault
     * element. The emitting loops check its size on each pass, so ids added during emission are
     * also written.
     */
    Vector pendingIds = new Vector();


    /**
     * Read the values from a SOAP message and fill in the method invocation parameters.
     */
    private RemoteMethodInfo readMessage(ChannelContext cc) throws RemoteException, XmlException
    {
        Vector paramValues = new Vector(); // the parameters to be supplied for invoking the method
        checkElement(decryptString(""), decryptString(""), false);
        reader.advance();
        String methodName = reader.getName();
        String methodNamespace = reader.getNamespace();
        // The method element's namespace is split into assembly and namespace parts to locate the
        // target. resolveMethod must run before getParameterTypes so that the declared types are
        // known.
        RemoteMethodInfo rmi = new RemoteMethodInfo(TypeFormatter.getAssemblyPart(methodNamespace),
                                                    TypeFormatter.getNamespacePart(methodNamespace), methodName, methodNamespace,
                                                    cc.getAlias(), null, null, true);
        // These fields were filled by readHeaders. With no header block they keep whatever an
        // earlier read or their initialisation left.
        rmi.setParamTypeNames(typeAliases);
        rmi.setError(arrayTypeSpec);
        rmi.resolveMethod();
        Class paramClasses[] = rmi.getParameterTypes();
        reader.advance();
        int argumentIndex = 0;
        while (!matchesElement(methodName, methodNamespace, true))
        {
            // Each child counts as one argument in document order. A child that refers to an id
            // reserves its position with whatever idValues already holds for that id, possibly
            // null. A handler registered under that id overwrites the position when the object is
            // read, and it records the declared parameter type when resolveMethod found one.
            if (reader.getStartIndex() != -1)
            {
                String paramTypeName = (paramClasses == null) ? null : paramClasses[argumentIndex].getName();
                fixups.addHandler(reader.getStartIndex(),
                                  new ValueSlots(paramValues, argumentIndex, 0, paramTypeName));
                paramValues.add(idValues.get(new Integer(reader.getStartIndex())));
                argumentIndex++;
            }
            else if (reader.getValue() != null)
            {
                // An inline value is converted by its xsi type through getValue. If the element
                // carries its own id, the value is also recorded so later references to that id
                // can reuse it.
                Object o = getValue(decodeXmlName(reader.getValue()),
                                    reader.getTypeName(), reader.getTypeNamespace());
                paramValues.add(o);
                if (reader.getEndIndex() != -1)
                {
                    idValues.put(new Integer(reader.getEndIndex()), o);
                }
                argumentIndex++;
            }
            else if (reader.isSet())
            {
                paramValues.add(null);
                argumentIndex++;
            }
            reader.advance();
        }
        reader.advance();
        // Everything between the method end and the body end is a referenced object that may
        // complete argument slots registered above.
        while (!matchesElement(decryptString(""), decryptString(""), true))
        {
            readObject();
            reader.advance();
        }

        // Plain values are dispatched first, object references afterwards
        for (int i = 0; i < paramList.size(); i++)
        {
            ObjectEntry entry = paramList.get(i);
            if (!(entry.value instanceof ObjRef))
            {
                try
                {
                    fixups.dispatch(entry.id, entry.value);
                }
                catch (IllegalAccessException ex)
                {
                    throw new RemoteException(ex.toString());
                }
            }
        }

        for (int i = 0; i < paramList.size(); i++)
        {
            ObjectEntry entry = paramList.get(i);
            if (entry.value instanceof ObjRef)
            {
                // Unmarshalling uses the type name recorded from the first handler of the id. The
                // resulting value replaces the ObjRef in the entry before it is dispatched into
                // the waiting argument slots.
                entry.value = com.dorrotor.janet.remoting.ObjRef.unmarshal((ObjRef)entry.value, entry.typeName);
                try
                {
                    fixups.dispatch(entry.id, entry.value);
                }
                catch (IllegalAccessException ex)
                {
                    throw new RemoteException(ex.toString());
                }
            }
        }
        checkElement(decryptString(""), decryptString(""), true);
        reader.advance();
        // The arguments are collected only now, after every deferred handler has written into
        // paramValues.
        rmi.setArgs(paramValues.toArray());
        return rmi;
    }

    /**
     * Reads one array element whose own id is the parser's end index. A byte array written by
     * writeArray arrives as a single Base64 value and is decoded in one step; any other array is
     * created with the dimensions the parser reports and then filled element by element. The
     * finished array is dispatched to every handler waiting on its id and then stored in idValues
     * for references read later.
     */
    private void readArray() throws RemoteException, XmlException
    {
        Class cl = TypeFormatter.resolveClassName(reader.getArrayType(),
                                                  reader.getArrayNamespace());
        int id = reader.getEndIndex();

        Object ret;
        if (cl.equals(loadClass(decryptString(""))) && reader.getValue() != null)
        {
            ret = Base64.decode(reader.getValue());
            reader.advance();
        }
        else
        {
            int dimensions[] = reader.getArrayIndices();
            ret = Array.newInstance(cl, dimensions);
            reader.advance();
            // With hasArrayComma, elements are read in order into the outer array until the array
            // end element, ignoring dimensions. Otherwise fillArray uses the dimension sizes to
            // know how many elements belong to each innermost array.
            if (reader.hasArrayComma())
            {
                int i = 0;
                while (true)
                {
                    if (matchesElement(decryptString(""), decryptString(""), true))
                    {
                        break;
                    }
                    writeArrayElementValue(ret, i++);
                    reader.advance();
                }
            }
            else
            {
                fillArray(dimensions, -1, ret);
            }
        }
        try
        {
            fixups.dispatch(id, ret);
            idValues.put(new Integer(id), ret);
        }
        catch (IllegalAccessException ex)
        {
            throw new RemoteException(ex.toString());
        }
    }

    /**
     * Recursive walk that starts at level -1, so the first call works on dimension 0. At the
     * innermost dimension it reads indices[level] elements into the current array and returns
     * after the first pass, because that array is the leaf; at outer levels it recurses into each
     * sub-array. Example: dimensions {2, 3} recurse into ret[0] and ret[1], each reading three
     * elements, while dimensions {4} read four elements straight into ret.
     */
    private void fillArray(int indices[], int level, Object ret) throws
        RemoteException, XmlException
    {
        int l = Array.getLength(ret);
        level++;
        for (int i = 0; i < l; i++)
        {
            Object o = Array.get(ret, i);
            if (level >= indices.length - 1)
            {
                // innermost dimension: read the elements straight into this array
                for (int j = 0; j < indices[level]; j++)
                {
                    writeArrayElementValue(ret, j);
                    reader.advance();
                }
                return;
            }
            fillArray(indices, level, o);
        }
    }

    /**
     * An inline value is converted into slot i and needs one extra advance. A reference is copied
     * at once if its id has already been read, and a handler for slot i is registered in either
     * case, so a later dispatch of that id also writes the slot.
     */
    private void writeArrayElementValue(Object ret, int i) throws RemoteException,
        XmlException
    {
        if (reader.getValue() != null)
        {
            setArrayElement(ret, i, decodeXmlName(reader.getValue()),
                            reader.getTypeName(), reader.getTypeNamespace());
            reader.advance();
        }
        else
        {
            if (reader.getStartIndex() != -1)
            {
                Object obj = idValues.get(new Integer(reader.getStartIndex()));
                if (obj != null)
                {
                    Array.set(ret, i, obj);
                }
                fixups.addHandler(reader.getStartIndex(),
                                  new ValueSlots(ret, i, 0, null));
            }
        }
    }

    /**
     * Without an xsi type the text is returned as a String. Otherwise the type is resolved to a
     * class, and if TypeRegistry has a serializer for that class name, the serializer converts the
     * text; classes without one also get the raw text back.
     */
    private Object getValue(String value, String xmlType, String javaType)
        throws RemoteException
    {
        if (xmlType != null)
        {
            Class type = TypeFormatter.resolveClassName(xmlType, javaType);
            ISerializer wrapper = TypeRegistry.getWrapper(type.getName());
            return (wrapper != null) ? wrapper.deserialize(value, decryptString("")) : value;
        }
        else
        {
            return value;
        }
    }

    /**
     * Untyped text goes to setFieldByName, while typed text is first converted by getValue. A
     * missing field is tolerated only when o extends the remoting Exception type: it is logged if
     * tracing at level 2 with mask 65536 is enabled and is otherwise ignored. Any other missing
     * field, and any reflection access or argument error, becomes a RemoteException.
     */
    private void setField(FieldMapper f, Object o, String name, String value, String xmlType, String javaType) throws
        RemoteException
    {
        try
        {
            if (xmlType == null)
            {
                f.setFieldByName(o, name, value);
            }
            else
            {
                f.setFieldValue(o, name, getValue(value, xmlType, javaType));
            }
        }
        catch (IllegalAccessException ex)
        {
            throw new RemoteException(ex.toString());
        }
        catch (IllegalArgumentException ex)
        {
            throw new RemoteException(ex.toString());
        }
        catch (NoSuchFieldException ex)
        {
            if (o instanceof com.dorrotor.janet.System.Exception)
            {
                if (TraceLogger.isEnabled(2, 65536L))
                {
                    TraceLogger.log(2, 65536L,
                                    decryptString("") + o);
                }
                return;
            }
            else
            {
                throw new RemoteException(ex.getMessage());
            }
        }
    }

    /**
     * Reads child elements until the end element named name in namespace, assigning each child to
     * the field of o with the same name through f. Only children without a namespace are treated
     * as members. Inline text, a reference to an id and a nested typed object, which parseValue
     * reads recursively, are handled; a child for which isSet reports true is left unassigned.
     */
    private void readMembers(String name, String namespace, Object o, FieldMapper f) throws
        RemoteException, XmlException
    {
        while (!matchesElement(name, namespace, true))
        {
            if (reader.getNamespace() == null)
            {
                if (reader.getValue() != null)
                {
                    String content = decodeXmlName(reader.getValue());
                    if (reader.getEndIndex() != -1)
                    {
                        idValues.put(new Integer(reader.getEndIndex()), content);
                    }

                    setField(f, o, reader.getName(), content,
                             reader.getTypeName(), reader.getTypeNamespace());
                    // a value element takes one more step than the other members
                    reader.advance();
                }
                else if (reader.getStartIndex() != -1)
                {
                    // A reference to an id already read is assigned at once. Otherwise a handler
                    // bound to the field's descriptor, with its type code and declared type, waits
                    // until that id is dispatched.
                    Object obj = idValues.get(new Integer(reader.getStartIndex()));
                    if (obj != null)
                    {
                        try
                        {
                            f.setFieldValue(o, reader.getName(), obj);
                        }
                        catch (IllegalAccessException ex1)
                        {
                            throw new RemoteException(ex1.toString());
                        }
                        catch (NoSuchFieldException except)
                        {
                            if (o instanceof com.dorrotor.janet.System.Exception)
                            {
                                if (TraceLogger.isEnabled(2, 65536L))
                                {
                                    TraceLogger.log(2, 65536L,
                                        decryptString("") + o);
                                }
                            }
                            else
                            {
                                throw new RemoteException(except.getMessage());
                            }
                        }
                    }
                    else
                    {
                        FieldDescriptor fd = f.getDescriptor(reader.getName());
                        fixups.addHandler(reader.getStartIndex(), new ValueSlots(o,
                            fd.field, fd.typeCode, fd.field.getType().getName()));
                    }
                }
                else if (!reader.isSet())
                {
                    try
                    {
                        // A nested element with neither a value nor a reference is a typed object.
                        // Its type namespace and name select the class, and parseValue reads the
                        // whole subtree, leaving the parser on the nested end element for the
                        // advance below.
                        Object obj = parseValue(reader.getTypeNamespace(),
                                                reader.getTypeName());
                        f.setFieldValue(o, reader.getName(), obj);
                    }
                    catch (IllegalAccessException ex1)
                    {
                        throw new RemoteException(ex1.toString());
                    }
                    catch (NoSuchFieldException except)
                    {
                        if (o instanceof com.dorrotor.janet.System.Exception)
                        {
                            if (TraceLogger.isEnabled(2, 65536L))
                            {
                                TraceLogger.log(2, 65536L,
                                    decryptString("") + o);
                            }
                        }
                        else
                        {
                            throw new RemoteException(except.getMessage());
                        }
                    }
                }
            }
            reader.advance();
        }
    }

    /**
     * Reads one top-level body element. Arrays go to readArray. An element in a namespace that
     * starts with none of the three accepted prefixes is either a SOAP fault, parsed and thrown as
     * a RemoteException carrying its faultString, or an error naming that namespace. Any other
     * element is built by parseValue and registered under its own id.
     */
    private void readObject() throws RemoteException, XmlException
    {
        if (reader.getNamespace().equals(decryptString("")) &&
            reader.getName().equals(decryptString("")))
        {
            readArray();
            return;
        }
        if (!reader.getNamespace().startsWith(decryptString("")) &&
            !reader.getNamespace().startsWith(decryptString("")) &&
            !reader.getNamespace().startsWith(decryptString("")))
        {
            if (reader.getNamespace().equals(decryptString("")) &&
                reader.getName().equals(decryptString("")))
            {
                SoapFault fault = (SoapFault)parseValue(decryptString(""), decryptString(""));
                throw new RemoteException(decryptString("") + fault.faultString);
            }
            throw new RemoteException(decryptString("") + reader.getNamespace());
        }
        int id = reader.getEndIndex();
        try
        {
            Object o = parseValue(reader.getNamespace(), reader.getName());
            if (o instanceof ObjRef)
            {
                // object references are resolved once the whole body has been read
                ValueSlots slots = fixups.getFirstHandler(id);
                paramList.add(id, slots.getName(), o);
            }
            else
            {
                // Plain objects go to their handlers at once. Both kinds are stored in idValues so
                // that references read later resolve directly.
                fixups.dispatch(id, o);
            }
            idValues.put(new Integer(id), o);
        }
        catch (IllegalAccessException ex)
        {
            throw new RemoteException(ex.toString());
        }
    }

    /**
     * Maps the element namespace and name to a registered FieldMapper, creates an instance through
     * its no-argument constructor and fills its members. The package comes from the assembly part
     * of the namespace, and if the name contains the marker string its first occurrence is removed
     * before the lookup. The parser is advanced past the start element before readMembers, which
     * stops on the matching end element for the caller to advance past.
     */
    private Object parseValue(String namespace, String name) throws RemoteException, XmlException
    {
        try
        {
            String packageName = TypeFormatter.getAssemblyPart(namespace);
            if (!"".equals(packageName))
            {
                packageName = packageName + "";
            }
            int marker = name.indexOf(decryptString(""));
            if (marker >= 0)
            {
                StringBuffer sb = new StringBuffer(name);
                sb.replace(marker, marker + decryptString("").length(), "");
                name = sb.toString();
            }
            FieldMapper f = TypeRegistry.get(packageName + name);
            Object o = f.getType().newInstance();
            String elementName = reader.getName();
            String elementNamespace = reader.getNamespace();
            reader.advance();
            readMembers(elementName, elementNamespace, o, f);
            return o;
        }
        catch (ClassNotFoundException ex)
        {
            throw new RemoteException(ex.toString());
        }
        catch (InstantiationException ex)
        {
            throw new RemoteException(ex.toString());
        }
        catch (IllegalAccessException ex)
        {
            throw new RemoteException(ex.toString());
        }
    }

    /**
     * Writes a call, or a reply when rmi.isAsync is true, into a new SoapWriter that getLength and
     * writeTo later read. The argument array is kept in paramValuesForSerialization so that
     * reference handlers can read each argument back by index. Unlike writeException, this does
     * not reset pendingIds or nextId.
     */
    public void serialize(RemoteMethodInfo rmi, ChannelContext cc) throws RemoteException
    {
        writer = new SoapWriter();
        paramValuesForSerialization = rmi.getArgs();
        writer.writeEnvelopeStart();
        writeHeaders(rmi);
        writeCall(rmi);
        writer.endEnvelope();
        writer.reset();
    }

    /**
     * Writes a SOAP fault reply for ex into a new SoapWriter. The fault carries the exception
     * message as faultString, plus a ServerFault detail holding a RemotingException with that
     * message and fixed class, method, source and HResult values. pendingIds is cleared first, and
     * the fault is written with inline set to true so nested objects go inside the fault element;
     * any ids queued on the way are emitted after the wrapping element closes.
     */
    public void writeException(Throwable ex, Method method, String uri, boolean oneWay) throws RemoteException
    {
        writer = new SoapWriter();
        pendingIds = new Vector();
        writer.writeEnvelopeStart();
        writer.writeBodyStart();
        writer.beginElement(decryptString(""));
        writer.setLocalName(decryptString(""));
        // The wrapping element takes the next id, which is 1 on a fresh instance.
        writer.writeIntElement(nextId());
        writer.endDocument();
        SoapFault fault = new SoapFault();
        fault.faultString = ex.getMessage();
        fault.faultCode = decryptString("");
        ServerFault serverFault = new ServerFault();
        fault.detail = serverFault;
        com.dorrotor.janet.System.Exception exception = new RemotingException();
        exception._message = ex.getMessage();
        exception._stackTraceString = decryptString("");
        exception._className = decryptString("");
        exception._exceptionMethod = decryptString("");
        exception._source = decryptString("");
        exception._HResult = -2146233077;
        serverFault.exception = exception;
        writeObject(fault, true);
        writer.beginElement(decryptString(""));
        writer.setLocalName(decryptString(""));
        writer.openDocument();
        writer.closeDocument();
        writer.endDocument();
        for (int i = 0; i < pendingIds.size(); i++)
        {
            writeRef(((Integer)pendingIds.elementAt(i)).intValue(), false);
        }
        writer.writeBodyEnd();
        writer.endEnvelope();
        writer.reset();
    }

    /**
     * Finds the FieldMapper for o through TypeRegistry.resolve and writes its members; an
     * unregistered class is reported by its name. With inline true, nested objects are written
     * inside the current element, otherwise as references.
     */
    private void writeObject(Object o, boolean inline) throws RemoteException
    {
        FieldMapper f;
        try
        {
            f = TypeRegistry.resolve(o, o.getClass().getName());
        }
        catch (ClassNotFoundException ex)
        {
            throw new RemoteException(decryptString("") + o.getClass().getName());
        }
        writeMembers(o, f, inline);
    }

    /**
     * Reads each described field of o by reflection, in descriptor order, and writes it under the
     * descriptor's name with its type code. Reflection failures name the field and the owning
     * type.
     */
    public void writeMembers(Object o, FieldMapper f, boolean inline) throws RemoteException
    {
        FieldDescriptor[] descriptors = f.getDescriptors();
        for (int i = 0; i < descriptors.length; i++)
        {
            FieldDescriptor fd = descriptors[i];
            Object value;
            try
            {
                value = fd.field.get(o);
            }
            catch (IllegalArgumentException ex)
            {
                throw new RemoteException(decryptString("") + fd.field.getName() +
                                          decryptString("") + f.getType().getName());
            }
            catch (IllegalAccessException ex)
            {
                throw new RemoteException(decryptString("") + fd.field.getName() +
                                          decryptString("") + f.getType().getName());
            }
            writeField(o, fd.name, value, fd.field, fd.typeCode, inline);
        }
    }

    /**
     * Writes one argument or array element. paramValue is the container and argType the index in
     * it, and both are used only when the value goes by reference: a new id is written in place of
     * the content, a handler pointing at that slot is stored in idFixups and the id is queued, so
     * writeRef can read the value back later. Strings, TimeSpan values and values that accessFlags
     * or TypeFormatter mark as directly formatted are written as text with an xsi type.
     */
    private void writeParam(String name, Object paramValue, Object value, int argType,
                            int accessFlags) throws RemoteException
    {
        // A null value takes its own short sequence and returns, skipping the type handling below.
        if (value == null)
        {
            writer.setLocalName(name);
            writer.writeNewline();
            writer.openDocument();
            writer.endDocument();
            return;
        }
        writer.setLocalName(name);
        if (value instanceof String)
        {
            writer.writeCdata(toXmlValue(value));
            writer.endElement(escapeString(value.toString()));
        }
        else if (value instanceof TimeSpan)
        {
            writer.endElement((String)((TimeSpan)value).serialize(value, decryptString("")));
            writer.writeCdata(decryptString(""));
        }
        else if (TypeFormatter.hasAccessFlag(accessFlags) || TypeFormatter.isCustomFormatted(value))
        {
            writer.writeCdata(toXmlValue(value));
            // Characters go through escapeChar with escapeSpace true, so a space is also replaced;
            // strings use escapeString, which leaves spaces as they are.
            if (value instanceof Character)
            {
                writer.endElement(escapeChar(((Character)value).
                    charValue(), true));
            }
            else
            {
                writer.endElement(value.toString());
            }
        }
        else
        {
            int id = nextId();
            writer.writeIntValue(id);
            ValueSlots slots = new ValueSlots(paramValue, argType, accessFlags, null);
            idFixups.addHandler(id, slots);
            pendingIds.add(new Integer(id));
        }
        writer.openDocument();
        writer.endDocument();
    }

    /**
     * Writes one member of o; isProperty is the inline flag passed down from writeObject. When the
     * declared field type equals the class loaded here, string and formatted values also carry
     * their type name from SoapTypeMap.
     */
    private void writeField(Object o, String name, Object value, Field f, int accessFlags, boolean isProperty) throws
        RemoteException
    {
        writer.setLocalName(name);
        boolean isObj = (f.getType() == loadClass(decryptString("")));
        if (value == null)
        {
            writer.writeNewline();
        }
        else if (value instanceof String)
        {
            if (isObj)
            {
                writer.writeCdata(SoapTypeMap.typeNameOf(value));
            }
            writer.endElement(escapeString(value.toString()));
        }
        else if (TypeFormatter.hasAccessFlag(accessFlags) || TypeFormatter.isCustomFormatted(
            value))
        {
            if (value instanceof Character)
            {
                if (isObj)
                {
                    writer.writeNamedValue(decryptString(""),
                                           SoapTypeMap.typeNameOf(value));
                }
                writer.endElement(escapeChar(((Character)value).
                    charValue(), true));
            }
            else
            {
                if (isObj)
                {
                    writer.writeCdata(SoapTypeMap.typeNameOf(value));
                }
                writer.endElement(value.toString());
            }
        }
        else if (value instanceof TimeSpan)
        {
            writer.endElement((String)((TimeSpan)value).serialize(value, decryptString("")));
            writer.writeCdata(decryptString(""));
        }
        else if (!isProperty)
        {
            // written as a reference to a separately serialized object
            int n = getId(value);
            if (n == -1)
            {
                n = nextId();
                ValueSlots slots = new ValueSlots(o, f, accessFlags,
                                                  f.getType().getName());
                idFixups.addHandler(n, slots);
                pendingIds.add(new Integer(n));
                registerId(value, n);
            }
            writer.writeIntValue(n);
        }
        else
        {
            // written inline inside this element
            String prefix = writer.getCachedValue(TypeFormatter.qualifyTypeName(
                TypeFormatter.getAssemblyNameByName(value.getClass().getName()),
                value.getClass().getName()));
            String simpleName = TypeFormatter.getSimpleName(value.getClass().getName());
            writer.writeCdata(prefix + "" + simpleName);
            writer.endDocument();
            writeObject(value, false);
            // After the members, the element is closed under the same member name, because
            // writeObject sets other local names in between.
            writer.setLocalName(name);
            writer.closeDocument();
        }
        writer.openDocument();
        writer.endDocument();
    }

    /**
     * Hands out ids in increasing order starting at 1, and the counter is never reset. Example:
     * the first call returns 1 and leaves the field at 2.
     */
    private int nextId()
    {
        return nextId++;
    }

    /**
     * Maps each object written by reference to its id, so an object reached again reuses that id.
     */
    private JHashtable objectIds = new JHashtable();
    /**
     * Maps the ids read so far to their decoded values, so a reference to an id that has already
     * been read resolves at once instead of through fixups.
     */
    private Hashtable idValues = new Hashtable();
    private int nextId = 1;

    /**
     * Returns -1 for an object that is not registered yet. Any Throwable raised by the lookup
     * becomes a RemoteException naming the object.
     */
    private int getId(Object o) throws RemoteException
    {
        Integer id;
        try
        {
            id = (Integer)objectIds.get(o);
        }
        catch (Throwable ex)
        {
            throw new RemoteException(decryptString("") + o + decryptString(""));
        }
        return (id == null) ?
            -1 : id.intValue();
    }

    /**
     * Counterpart of getId. Any Throwable raised while storing is reported the same way.
     */
    private void registerId(Object o, int id) throws RemoteException
    {
        try
        {
            objectIds.put(o, new Integer(id));
        }
        catch (Throwable ex)
        {
            throw new RemoteException(decryptString("") + o + decryptString(""));
        }

    }

    /**
     * Writes a header whose element lists a type name for each argument, separated by spaces,
     * which readHeaders on the receiving side splits into typeAliases. Nothing is written for
     * asynchronous replies or when no parameter names are known.
     */
    private void writeHeaders(RemoteMethodInfo rmi) throws RemoteException
    {
        if (rmi.isAsync() || rmi.getParamNames() == null)
        {
            return;
        }

        writer.beginHeader();
        writer.beginElement(decryptString(""));
        writer.setLocalName(decryptString(""));
        writer.writeInt(1);
        writer.writeCdata(decryptString(""));
        writer.openDocument();
        StringBuffer sb = new StringBuffer();
        if (rmi.isAsync())
        {
            writer.endElement(rmi.getError());
            writer.endDocument();
            writer.endHeader();
            return;
        }

        for (int i = 0; i < rmi.getArgOrder().length - 1; i++)
        { // length - 1 as last entry is return type
            // An argument whose argOrder entry has the access flag is named from its type code;
            // the others are named from the declared parameter name, keeping any array suffix.
            // Example: two arguments give two names, each followed by a space, and trim removes
            // the last space.
            if (TypeFormatter.hasAccessFlag(rmi.getArgOrder()[i]))
            {
                sb.append(buildTypeName(rmi.getArgOrder()[i], null, null, false) + " ");
            }
            else
            {
                sb.append(buildArrayTypeName(rmi.getParamNames()[i]) + " ");
            }
        }
        writer.endElement(sb.toString().trim());
        writer.endDocument();
        writer.endHeader();
    }

    /**
     * Writes the body: the method element with a new id, then either the single reply value when
     * rmi.isAsync is true or one child per argument, then the closing method element, and finally
     * each queued object.
     */
    private void writeCall(RemoteMethodInfo rmi) throws RemoteException
    {
        writer.writeBodyStart();
        writer.beginElement(rmi.getKey());
        writer.setLocalName(rmi.getMethodName());
        writer.writeIntElement(nextId());
        writer.endDocument();
        if (rmi.isAsync())
        {
            Vector actParam = new Vector();
            // The reply value is written under a fixed element name. An id is reserved for it in
            // advance, and actParam wraps the result so that a handler can read it back at index
            // 0.
            int methodElement = nextId();
            String methodStr = decryptString("");
            writer.setLocalName(methodStr);
            Object result = rmi.getResult();
            actParam.add(0, result);

            if (result == null)
            {
                writer.writeNewline();
                writer.openDocument();
                writer.endDocument();
            }
            else if (result instanceof SerializationMarker)
            {
                // nothing is written for a serialization marker
            }
            else if (result instanceof String)
            {
                writer.writeIntElement(methodElement);
                writer.writeCdata(toXmlValue(result));
                writer.endElement(escapeString(result.toString()));
                writer.openDocument();
                writer.endDocument();
            }
            else if (TypeFormatter.isCustomFormatted(result))
            {
                writer.writeIntElement(methodElement);
                writer.writeCdata(toXmlValue(result));
                if (result instanceof Character)
                {
                    writer.endElement(escapeChar(((Character)result).
                        charValue(), true));
                }
                else
                {
                    writer.endElement(result.toString());
                }
                writer.openDocument();
                writer.endDocument();
            }
            else if (result instanceof TimeSpan)
            {
                writer.endElement((String)((TimeSpan)result).serialize(result, decryptString("")));
                writer.writeCdata(decryptString(""));
                writer.openDocument();
                writer.endDocument();
            }
            else
            {
                // Any other result is sent by reference. A type code is computed from its class
                // and whether it is an array, and it is stored in the handler that writeRef later
                // reads.
                int typename = FieldMapper.computeTypeCode(result.getClass(),
                    result.getClass().isArray());
                ValueSlots slots = new ValueSlots(actParam, 0, typename, null);
                writer.writeIntValue(methodElement);
                idFixups.addHandler(methodElement, slots);
                pendingIds.add(new Integer(methodElement));
                writer.openDocument();
                writer.endDocument();
            }
        }
        else
        {
            // Each argument child is named by the string from decryptString followed by the index.
            // The loop stops before the last argOrder entry, which describes the return type.
            for (int i = 0; i < rmi.getArgOrder().length - 1; i++)
            {
                String name = decryptString("") + i;
                Object o = rmi.getArgs()[i];
                writeParam(name, paramValuesForSerialization, o, i, rmi.getArgOrder()[i]);
            }
        }
        writer.beginElement(rmi.getKey());
        writer.setLocalName(rmi.getMethodName());
        writer.openDocument();
        writer.closeDocument();
        writer.endDocument();
        // pendingIds is read by index with its size checked on every pass, because writeRef can
        // add ids for objects it reaches. The loop ends only when no unwritten id remains.
        int counter = 0;
        while (true)
        {
            Object t;
            if (counter < pendingIds.size())
            {
                t = pendingIds.elementAt(counter);
            }
            else
            {
                break;
            }
            int nextId = ( (Integer)t).intValue();
            writeRef(nextId, false);
            counter++;
        }
        writer.writeBodyEnd();
    }

    /**
     * Writes the object queued under id as a top-level element that is named after its class and
     * carries that id; the value is fetched through the first handler registered for the id.
     * Arrays go to writeArray with that handler's count as flags, and a value with a registered
     * serializer is converted first. A value that TypeFormatter will not pass by value is replaced
     * by a remoting ObjRef: taken from the proxy and marked as marshalled for a RemoteProxy,
     * otherwise created by marshalling the object.
     */
    private void writeRef(int id, boolean inline) throws RemoteException
    {
        Object value;
        try
        {
            value = idFixups.getFirstHandler(id).getValue();
        }
        catch (IllegalAccessException ex)
        {
            throw new RemoteException(decryptString("") + ex.toString());
        }
        if (value.getClass().isArray())
        {
            writeArray(value, idFixups.getFirstHandler(id).getCount(), id);
            return;
        }
        ISerializer wrapper = TypeRegistry.getWrapper(value.getClass().getName());
        if (wrapper != null)
        {
            value = wrapper.serialize(value, decryptString(""));
        }
        if (!TypeFormatter.shouldPassByValue(value))
        {
            // objects that cannot travel by value are sent as object references
            if (value instanceof RemoteProxy)
            {
                com.dorrotor.janet.remoting.ObjRef ref = new com.dorrotor.janet.remoting.ObjRef(
                    ((RemoteProxy)value).getObjRef().getSystemObjRef());
                ref.getSystemObjRef().fIsMarshalled = 1;
                value = ref.getSystemObjRef();
            }
            else
            {
                value = com.dorrotor.janet.remoting.ObjRef.marshal(value, null, true).getSystemObjRef();
            }
        }
        // The element namespace and name come from the class of the value after any replacement,
        // so a marshalled object is described by its ObjRef type.
        String namespace = TypeFormatter.qualifyTypeName(TypeFormatter.getAssemblyNameByName(value.getClass().getName()),
                                                         value.getClass().getName());
        String name = TypeFormatter.getSimpleName(value.getClass().getName());
        writer.beginElement(namespace);
        writer.setLocalName(name);
        writer.writeIntElement(id);
        writer.endDocument();
        writeObject(value, inline);
        writer.beginElement(namespace);
        writer.setLocalName(name);
        writer.openDocument();
        writer.closeDocument();
        writer.endDocument();
    }

    /**
     * Writes array under id. A byte[] becomes a single Base64 text value. Other arrays get a
     * header type string that includes sizes, and flags with no array kind in bits 0xF00 default
     * to 0x200; for example, 0x003 becomes 0x203. Kind 0x100 is written by writeArrayItems, which
     * descends every dimension, while any other kind writes each element of the outer array as a
     * parameter.
     */
    public void writeArray(Object array, int flags, int id) throws RemoteException
    {
        if (array instanceof byte[])
        {
            writer.beginElement(decryptString(""));
            writer.setLocalName(decryptString(""));
            writer.writeHeader(decryptString(""));
            writer.writeIntElement(id);
            writer.endElement(escapeString(Base64.encode((byte[])array)));
            writer.openDocument();
            writer.endDocument();
            return;
        }
        TypeFormatter.getArrayDimensions(array);
        writer.beginElement(decryptString(""));
        writer.setLocalName(decryptString(""));
        writer.writeIntElement(id);
        if ((flags & 0xF00) == 0)
        {
            flags |= 0x200;
        }
        writer.writeHeader(buildTypeName(flags, null, array, true));
        writer.endDocument();
        if ((flags & 0xF00) == 256)
        {
            writeArrayItems(TypeFormatter.getArrayDimensionSizes(array), 0, array);
        }
        else
        {
            for (int i = 0; i < Array.getLength(array); i++)
            {
                writeParam(decryptString(""), array, Array.get(array, i), i, flags);
            }
        }
        writer.beginElement(decryptString(""));
        writer.setLocalName(decryptString(""));
        writer.openDocument();
        writer.closeDocument();
        writer.endDocument();
    }

    /**
     * Walks the dimensions depth first. Below the last level it recurses into each sub-array; at
     * the last level it writes each element with type code 11, with its own array and index as the
     * container. Any exception, including a RemoteException from writeParam, is replaced by a
     * RemoteException with a fixed message.
     */
    private void writeArrayItems(Integer[] dimensions, int level, Object array) throws RemoteException
    {
        try
        {
            int length = Array.getLength(array);
            for (int i = 0; i < length; i++)
            {
                Object item = Array.get(array, i);
                if (level != dimensions.length - 1)
                {
                    writeArrayItems(dimensions, level + 1, item);
                }
                else
                {
                    writeParam(decryptString(""), array, item, i, 11);
                }
            }
        }
        catch (Exception ex)
        {
            throw new RemoteException(decryptString(""));
        }
    }

    public String getProtocol()
    {
        return decryptString("");
    }

    /**
     * Zero until serialize or writeException has created a writer; after that, whatever length the
     * writer reports.
     */
    public int getLength()
    {
        if (writer == null)
        {
            return 0;
        }
        return writer.getLength();
    }

    /**
     * Does nothing before a writer exists. The output is buffered and flushed here, but os itself
     * is not closed, and any failure is printed and wrapped in a RemoteException.
     */
    public void writeTo(OutputStream os) throws RemoteException
    {
        if (writer != null)
        {
            try
            {
                DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(os));
                writer.writeTo(dos);
                dos.flush();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                throw new RemoteException(ex);
            }
        }
    }

    /**
     * Builds a type string from a type code. The low four bits choose the element type: codes 1 to
     * 9 map to fixed names, code 8 with the writer's cached namespace prefix. Codes 10 and 11 take
     * the name from typeName or, when that is null, from the innermost component class of value;
     * any other code is an error. An array suffix in typeName is split off first and appended
     * again at the end.
     */
    private String buildTypeName(int flags, String typeName, Object value, boolean withSizes) throws RemoteException
    {
        StringBuffer sb = new StringBuffer();
        String suffix = "";
        if (typeName != null)
        {
            int bracket = typeName.indexOf('[');
            if (bracket >= 0)
            {
                suffix = typeName.substring(bracket);
                typeName = typeName.substring(0, bracket);
            }
        }
        switch (flags & 0xF)
        {
            case 1:
                sb.append(decryptString(""));
                break;
            case 2:
                sb.append(decryptString(""));
                break;
            case 3:
                sb.append(decryptString(""));
                break;
            case 4:
                sb.append(decryptString(""));
                break;
            case 5:
                sb.append(decryptString(""));
                break;
            case 6:
                sb.append(decryptString(""));
                break;
            case 7:
                sb.append(decryptString(""));
                break;
            case 8:
                sb.append(writer.getCachedValue(decryptString("")));
                sb.append(decryptString(""));
                break;
            case 9:
                sb.append(decryptString(""));
                break;
            case 10:
            case 11:
            {
                String prefix = null;
                String name;
                if (typeName == null)
                {
                    Class cl = value.getClass();
                    while (cl.isArray())
                    {
                        cl = cl.getComponentType();
                    }
                    // Component classes found in typeTriples use the stored name. Three loaded
                    // classes and char have special names, and any other class is written as the
                    // cached namespace prefix plus its simple name.
                    name = (String)typeTriples.get(cl.getName());
                    if (name == null)
                    {
                        if (cl.equals(loadClass(decryptString(""))))
                        {
                            name = decryptString("");
                        }
                        else if (cl.equals(loadClass(decryptString(""))) || cl.equals(char.class))
                        {
                            name = writer.getCachedValue(decryptString("")) + decryptString("");
                        }
                        else if (cl.equals(loadClass(decryptString(""))))
                        {
                            name = decryptString("");
                        }
                        else
                        {
                            name = TypeFormatter.getSimpleName(cl.getName());
                            prefix = writer.getCachedValue(TypeFormatter.qualifyTypeName(
                                TypeFormatter.getAssemblyNameByName(cl.getName()), cl.getName()));
                        }
                    }
                }
                else
                {
                    name = TypeFormatter.getSimpleName(typeName);
                    prefix = writer.getCachedValue(TypeFormatter.qualifyTypeName(
                        TypeFormatter.getAssemblyNameByName(typeName), typeName));
                }
                if (prefix != null)
                {
                    sb.append(prefix);
                    sb.append("");
                }
                sb.append(name);
                break;
            }
            default:
                throw new RemoteException(decryptString("") + flags);
        }
        // Sizes are added only when the type is derived from value. Kind 0x200 appends one piece
        // per rank, and with withSizes the last piece carries the outer length; for example, a
        // rank 2 array of length 5 gets a fixed piece and then 5. Kind 0x100 appends the size of
        // each dimension from getArrayDimensionSizes when withSizes is set.
        if (typeName == null)
        {
            if ((flags & 0xF00) == 512)
            {
                int rank = TypeFormatter.getArrayDimensions(value);
                for (int i = 0; i < rank; i++)
                {
                    if (!withSizes)
                    {
                        sb.append(decryptString(""));
                    }
                    else if (i == rank - 1)
                    {
                        sb.append("");
                        sb.append(Array.getLength(value));
                        sb.append("");
                    }
                    else
                    {
                        sb.append(decryptString(""));
                    }
                }
                return sb.toString();
            }
            if ((flags & 0xF00) == 256)
            {
                Integer[] dimensions = TypeFormatter.getArrayDimensionSizes(value);
                sb.append("");
                for (int i = 0; i < dimensions.length; i++)
                {
                    if (withSizes)
                    {
                        sb.append(dimensions[i]);
                    }
                    if (i != dimensions.length - 1)
                    {
                        sb.append("");
                    }
                }
                sb.append("");
            }
            return sb.toString();
        }
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Turns a qualified class name, optionally followed by an array suffix starting at its first
     * '[', into the writer's cached namespace prefix, then the simple name, then that suffix.
     */
    private String buildArrayTypeName(String name) throws RemoteException
    {
        StringBuffer sb = new StringBuffer();
        String suffix = "";
        int bracket = name.indexOf('[');
        if (bracket >= 0)
        {
            suffix = name.substring(bracket);
            name = name.substring(0, bracket);
        }
        String simpleName = TypeFormatter.getSimpleName(name);
        sb.append(writer.getCachedValue(TypeFormatter.qualifyTypeName(TypeFormatter.getAssemblyNameByName(name), name)));
        sb.append("");
        sb.append(simpleName);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Maps a String, a boxed primitive or a TimeSpan to its xsi type name, with the char type
     * prefixed by the writer's cached namespace. Any other class is an error naming that class.
     */
    private String toXmlValue(Object o) throws RemoteException
    {
        if (o instanceof String)
        {
            return decryptString("");
        }
        if (o instanceof Byte)
        {
            return decryptString("");
        }
        if (o instanceof Short)
        {
            return decryptString("");
        }
        if (o instanceof Integer)
        {
            return decryptString("");
        }
        if (o instanceof Long)
        {
            return decryptString("");
        }
        if (o instanceof Character)
        {
            return writer.getCachedValue(decryptString("")) + decryptString("");
        }
        if (o instanceof Float)
        {
            return decryptString("");
        }
        if (o instanceof Boolean)
        {
            return decryptString("");
        }
        if (o instanceof TimeSpan)
        {
            return decryptString("");
        }
        if (o instanceof Double)
        {
            return decryptString("");
        }
        throw new RemoteException(decryptString("") + o.getClass().getName());
    }

    /**
     * Returns null for null. Each escape found by the marker search is replaced by the single
     * character whose decimal code follows the first two characters of the escape. The search then
     * resumes from the replacement point, so the loop ends when indexOf returns -1.
     */
    private String decodeXmlName(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer(s);
        int last = 0;
        int start = s.indexOf(decryptString(""));
        // replace each escaped character code with the character itself
        while (start >= last)
        {
            int end = sb.toString().indexOf("", start);
            sb.replace(start, end + 1,
                       String.valueOf((char)Integer.parseInt(sb.substring(start + 2, end))));
            last = start;
            start = sb.toString().indexOf(decryptString(""), last);
        }
        return sb.toString();
    }

    /**
     * A one-character string is the character itself. A longer string starting with '_' holds a
     * hexadecimal code from index 3 up to two characters before the end; for a nine-character
     * string, that is indices 3 to 6. Any other longer string holds a decimal code starting at
     * index 2.
     */
    private char parseChar(String s)
    {
        if (s.length() > 1)
        {
            if (s.charAt(0) == '_')
            {
                return (char)Integer.parseInt(s.substring(3, s.length() - 2), 16);
            }
            int end = s.indexOf("");
            return (char)Integer.parseInt(s.substring(2, end));
        }
        return s.charAt(0);
    }

    /**
     * Escapes each character through escapeChar with spaces left unchanged, giving text for
     * element content.
     */
    private String escapeString(String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            sb.append(escapeChar(s.charAt(i), false));
        }
        return sb.toString();
    }

    /**
     * Characters above 127 are returned unchanged, and a space is replaced only when escapeSpace
     * is true. Control characters below 32 become a fixed prefix plus their decimal code. The
     * quote, ampersand, apostrophe, less-than and greater-than characters (34, 38, 39, 60, 62) get
     * fixed replacements, and every other character is returned as itself.
     */
    private String escapeChar(char c, boolean escapeSpace)
    {
        if (c > 191)
        {
            return "" + c;
        }
        if (c > 127)
        {
            return "" + c;
        }
        if (escapeSpace && c == 32)
        {
            return decryptString("");
        }
        if (c < 32)
        {
            return decryptString("") + (int)c + "";
        }
        switch (c)
        {
            case 34:
                return decryptString("");
            case 38:
                return decryptString("");
            case 39:
                return decryptString("");
            case 60:
                return decryptString("");
            case 62:
                return decryptString("");
            case 163:
                return decryptString("");
            default:
                return new Character(c).toString();
        }
    }

    /**
     * Converts text by type code, the low nibble of an argOrder entry: codes 1 to 7 parse Byte,
     * Short, Integer, Long, Float, Double and Boolean; 8 gives a char through parseChar; 9 a
     * string through decodeXmlName; and 10 goes through getValue with the xsi type. Malformed
     * numbers throw NumberFormatException, and an unknown code is a RemoteException naming it.
     * Example: type 3 with text 42 returns Integer 42.
     */
    private Object readValue(String s, int type, Class cl, String xmlType, String javaType) throws RemoteException
    {
        switch (type)
        {
            case 1:
                return new Byte(s);
            case 2:
                return new Short(s);
            case 3:
                return new Integer(s);
            case 4:
                return new Long(s);
            case 5:
                return new Float(s);
            case 6:
                return new Double(s);
            case 7:
                return new Boolean(s);
            case 8:
                return new Character(parseChar(s));
            case 9:
                return decodeXmlName(s);
            case 10:
                return getValue(s, xmlType, javaType);
            default:
                throw new RemoteException(decryptString("") + type);
        }
    }

    /**
     * False for element codes 10 and 11 whatever the upper bits; otherwise true when any bit of
     * 0xF00 is set. Example: 0x203 gives true, while 0x20B and 0x003 give false.
     */
    private boolean hasArrayFlag(int flags)
    {
        if ((flags & 0xF) == 11)
        {
            return false;
        }
        if ((flags & 0xF) == 10)
        {
            return false;
        }
        return (flags & 0xF00) != 0;
    }

    /**
     * Stores value at index i of array o, converted to the array's component type; the raw text is
     * also recorded in idValues under the current element's id. The first two checks compare
     * against classes loaded through decryptString. Primitive component types are parsed with the
     * matching parse method, and any other type uses a registered serializer or stores the text
     * itself.
     */
    public void setArrayElement(Object o, int i, String value, String type,
                                String namespace) throws RemoteException
    {
        Class cl = o.getClass().getComponentType();
        if (reader.getEndIndex() != -1)
        {
            idValues.put(new Integer(reader.getEndIndex()), value);
        }
        if (cl.equals(loadClass(decryptString(""))))
        {
            Array.set(o, i, value);
        }
        else if (cl.equals(loadClass(decryptString(""))))
        {
            Array.set(o, i, getValue(value, type, namespace));
        }
        else if (cl.equals(short.class))
        {
            Array.setShort(o, i, Short.parseShort(value));
        }
        else if (cl.equals(long.class))
        {
            Array.setLong(o, i, Long.parseLong(value));
        }
        else if (cl.equals(float.class))
        {
            Array.setFloat(o, i, Float.parseFloat(value));
        }
        else if (cl.equals(double.class))
        {
            Array.setDouble(o, i, Double.parseDouble(value));
        }
        else if (cl.equals(boolean.class))
        {
            Array.setBoolean(o, i, Boolean.valueOf(value));
        }
        else if (cl.equals(char.class))
        {
            Array.setChar(o, i, parseChar(value));
        }
        else if (cl.equals(int.class))
        {
            Array.setInt(o, i, Integer.parseInt(value));
        }
        else if (cl.equals(byte.class))
        {
            Array.setByte(o, i, Byte.parseByte(value));
        }
        else
        {
            ISerializer wrapper = TypeRegistry.getWrapper(cl.getName());
            if (wrapper != null)
            {
                Array.set(o, i, wrapper.deserialize(value, decryptString("")));
            }
            else
            {
                Array.set(o, i, value);
            }
        }
    }
    /**
     * Created anew by serialize and writeException, and null until then, which getLength and
     * writeTo check.
     */
    SoapWriter writer;

    /**
     * Replaced by each deserialize call; every read helper works on its current token.
     */
    SoapParser reader;
    /**
     * Read side: handlers waiting for ids. Dispatching an id writes its value into every slot
     * registered for it.
     */
    MessageRouter fixups = new MessageRouter();
    /**
     * Write side: handlers keyed by the ids allocated while writing, from which writeRef reads
     * each value to emit.
     */
    MessageRouter idFixups = new MessageRouter();

    /**
     * Return value of the reply being read. readFields sets it through readValue and passes it to
     * rmi.setResult.
     */
    public Object retVal;
    /**
     * Object references read by readObject, kept with their id and handler type name until the
     * body is complete.
     */
    ObjectTable paramList = new ObjectTable();
    /**
     * Reflective fields looked up in the static initializer, null if the lookup failed. valueField
     * is the target of the handler that readFields registers for a referenced return value.
     */
    private static java.lang.reflect.Field valueField;
    private static java.lang.reflect.Field idField;

    /**
     * Rows of decoded header tokens stored by readHeaders; null until a header containing that
     * element has been read.
     */
    String[][] typeAliases;

    /**
     * Maps Class.toString() strings to type names; buildTypeName looks names up here by class
     * name.
     */
    private static Hashtable typeTriples;
    /**
     * Raw header value stored by readHeaders, which readMessage hands to rmi.setError.
     */
    String arrayTypeSpec = "";

    /**
     * Fills typeTriples for eight loaded classes and seven primitive types, then looks up the two
     * reflective fields. A missing field or a security refusal is ignored and leaves the field
     * null, while a class that loadClass cannot find makes class initialization fail.
     */
    static
    {
        typeTriples = new Hashtable();
        typeTriples.put(loadClass(decryptString("")).
                        toString(), decryptString(""));
        typeTriples.put(loadClass(decryptString("")).
                        toString(), decryptString(""));
        typeTriples.put(loadClass(decryptString("")).
                        toString(), decryptString(""));
        typeTriples.put(loadClass(decryptString("")).
                        toString(), decryptString(""));
        typeTriples.put(loadClass(decryptString("")).
                        toString(), decryptString(""));
        typeTriples.put(loadClass(decryptString("")).
                        toString(), decryptString(""));
        typeTriples.put(loadClass(decryptString("")).
                        toString(), decryptString(""));
        typeTriples.put(loadClass(decryptString("")).
                        toString(), decryptString(""));
        typeTriples.put(boolean.class.toString(), decryptString(""));
        typeTriples.put(int.class.toString(), decryptString(""));
        typeTriples.put(long.class.toString(), decryptString(""));
        typeTriples.put(byte.class.toString(), decryptString(""));
        typeTriples.put(float.class.toString(), decryptString(""));
        typeTriples.put(double.class.toString(), decryptString(""));
        typeTriples.put(short.class.toString(), decryptString(""));
        try
        {
            valueField = loadClass(decryptString("")).getField(decryptString(""));
            idField = loadClass(decryptString("")).getField(decryptString(""));
        }
        catch (NoSuchFieldException ex)
        {
        }
        catch (SecurityException ex)
        {
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so callers and
     * the static initializer need no catch.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Applied to every string literal used as a name in this class. It XORs each character with
     * one of five fixed values chosen by the character's position modulo 5, so positions 0 and 5
     * use the same value. Because XOR with the same value undoes itself, applying it twice returns
     * the input.
     */
    private static String decryptString(String s0)
    {
        char c[] = s0.toCharArray();
        int kl = c.length;
        int i = 0;
        while (i < kl)
        {
            int keysel = i % 5, k;
            switch (keysel)
            {
                case 0:
                    k = 0x55;
                    break;
                case 1:
                    k = 0x19;
                    break;
                case 2:
                    k = 0x1a;
                    break;
                case 3:
                    k = 0x42;
                    break;
                default:
                    k = 0x5a;
            }
            c[i] ^= k;
            i++;
        }
        return new String(c);
    }
}
