/*
 * Builds an in-memory model of classes from an assembly XML description, read either from a named
 * export through AssemblyReader or from a file on disk. Both constructors open an XmlReader and
 * hand it to parseElements, which walks the elements in one pass. That pass fills the public
 * fields and the classes list of ObjectMatcher entries, each with its nested methods, fields,
 * interfaces, inner classes and constructors. After construction, findClass looks a class up by
 * its composed name. Every failure is raised as a ToolException carrying one of the numeric codes
 * declared below and a message taken from GenJavaApp.messages.
 */
package com.dorrotor.janet.genjava;

import com.dorrotor.util.tools.ToolException;

class AssemblyXmlParser
{
    /**
     * Error codes given as the first ToolException argument, one code for each distinct failure
     * point in the constructors and the parse loop.
     */
    private static final int ERROR_READ_FAILED = 2001;
    private static final int ERROR_EXTRACT_FAILED = 2002;
    private static final int ERROR_EMPTY_RESULT = 2003;
    private static final int ERROR_BAD_PREFIX = 2004;
    private static final int ERROR_PARSE = 2005;
    private static final int ERROR_UNEXPECTED_ELEMENT = 2006;
    private static final int ERROR_LOOP_PARSE = 2007;
    private static final int ERROR_FILE_NOT_FOUND = 2008;
    /**
     * Set only when the element that resets classes carries a first attribute whose name matches
     * the expected key; otherwise it stays null.
     */
    public String packageName = null;
    /**
     * Filled from a name element met outside any class definition; each assignment is also echoed
     * through app.printMessage.
     */
    public String outputName = null;
    /**
     * Filled from a top-level element's trimmed text; findClass does not read this field, only the
     * per-class description.
     */
    public String description = null;
    /**
     * Holds ObjectMatcher entries in document order; it stays null until the resetting element is
     * seen, and every later occurrence of that element replaces it with a fresh empty list.
     */
    public java.util.List classes = null;
    
    /**
     * Fetches the XML as a string from a remote export and parses it; each remote or XML failure
     * is turned into its own error code, so a caller can tell which step failed.
     */
    public AssemblyXmlParser(String exportedName, String assemblyId, GenJavaApp app)
                                                                                       throws ToolException
    {
        super ();
        
        AssemblyReader reader = null;
        String assemblyXml = null;
        
        // Builds the search pattern that findAssemblyFile receives from the assembly id and fixed
        // text.
        String assemblyPattern = new StringBuffer().append("").append(assemblyId).append("").toString();
        try
        {
            // The reader is created with the exported name, a fixed decoded argument and false; a
            // RemoteException at this point is reported as ERROR_READ_FAILED with the remote
            // message as detail.
            reader = new AssemblyReader(exportedName, decodeString(""), false);
        }
        catch (com.dorrotor.janet.RemoteException e)
        {
            throw new ToolException(ERROR_READ_FAILED, GenJavaApp.messages.getString(decodeString("")), e.getMessage());
        }
        try
        {
            // Returns the matching assembly text, or null when nothing matched, which the next
            // check reports as ERROR_EMPTY_RESULT.
            assemblyXml = reader.findAssemblyFile(assemblyPattern);
        }
        catch (com.dorrotor.janet.RemoteException e)
        {
            throw new ToolException(ERROR_EXTRACT_FAILED, GenJavaApp.messages.getString(decodeString("")), e.getMessage());
        }
        if (assemblyXml == null)
            throw new ToolException(ERROR_EMPTY_RESULT, GenJavaApp.messages.getString(decodeString("")), GenJavaApp.messages.getString(decodeString("")));
        // Text that lacks the expected leading marker is rejected before parsing, and the whole
        // text is passed as the detail so it can be inspected.
        if (!assemblyXml.startsWith(decodeString("")))
            throw new ToolException(ERROR_BAD_PREFIX, GenJavaApp.messages.getString(decodeString("")), assemblyXml);
        java.io.BufferedReader reader2 = null;
        com.dorrotor.util.xml.XmlReader parser = null;
        
        try
        {
            // The string is wrapped in a StringReader, so there is no file handle to close on any
            // of the exit paths below.
            reader2 = new java.io.BufferedReader(new java.io.StringReader(assemblyXml));
            parser = new com.dorrotor.util.xml.XmlReader(reader2);
        }
        catch (com.dorrotor.util.xml.XmlException e)
        {
            throw new ToolException(ERROR_PARSE, GenJavaApp.messages.getString(decodeString("")), e.getMessage());
        }
        // Runs only after every check above has passed; its ToolExceptions propagate to the caller
        // unchanged.
        parseElements(parser, app);
    }
    
    /**
     * Parses a local XML file whose path is xmlName; the FileReader opened here is closed on every
     * exit path after it was successfully opened.
     */
    public AssemblyXmlParser(String xmlName, GenJavaApp app) throws ToolException
    {
        super ();
        
        java.io.FileReader reader = null;
        java.io.BufferedReader br = null;
        com.dorrotor.util.xml.XmlReader parser = null;
        
        try
        {
            // If the file is missing, reader stays null and the FileNotFoundException branch
            // throws without closing anything, because nothing was opened.
            reader = new java.io.FileReader(xmlName);
            br = new java.io.BufferedReader(reader);
            parser = new com.dorrotor.util.xml.XmlReader(br);
        }
        catch (java.io.FileNotFoundException e)
        {
            // The message combines the localized text with the file name, so the user sees which
            // path failed.
            throw new ToolException(ERROR_FILE_NOT_FOUND, new StringBuffer().append(GenJavaApp.messages.getString(decodeString(""))).append(xmlName).toString(), e.getMessage());
        }
        catch (com.dorrotor.util.xml.XmlException e)
        {
            // The file is already open when XmlReader construction fails, so it is closed here
            // before the error is raised; a close failure is ignored so that it does not hide the
            // parse error.
            try { reader.close(); } catch (java.io.IOException ignored) { }
            throw new ToolException(ERROR_PARSE, GenJavaApp.messages.getString(decodeString("")), e.getMessage());
        }
        try
        {
            parseElements(parser, app);
        }
        finally
        {
            // The finally block closes the file even when parseElements throws a ToolException,
            // which keeps the handle from leaking on bad input.
            try { reader.close(); } catch (java.io.IOException ignored) { }
        }
    }
    
    /**
     * Single-pass state machine over the reader: a start element either creates a child object and
     * makes it current, or reads its text into the innermost open context; a matching end element
     * clears that context again.
     */
    private void parseElements(com.dorrotor.util.xml.XmlReader parser, GenJavaApp app)
                                                                                       throws ToolException
    {
        // Each of these variables is non-null exactly while an element of its kind is open; the
        // text elements below rely on them to decide which object receives their value.
        ObjectMatcher classDef = null;
        GenJavaFlagOptions currentFlags = null;
        FieldInfo innerClass = null;
        EventInfo interfaceClass = null;
        GenJavaSourceOptions currentOptions = null;
        ParamInfo currentImport = null;
        ConstructorInfo currentConstructor = null;
        String elementName = null;
        
        try
        {
            // With a null parser the method returns without reading anything, so classes and the
            // other public fields keep their null defaults.
            if (parser != null)
                for (;;)
                {
                    // isAtEnd is tested before any read, so an empty document ends the loop at
                    // once.
                    if (parser.isAtEnd()) break;
                    elementName = parser.getElementName();
                    if (elementName != null)
                    {
                        elementName = elementName.trim();
                        // End and start elements share a name, so this flag chooses between
                        // clearing a context and opening or filling one.
                        boolean endElement = parser.isEndElement();
                        if (endElement)
                        {
                            // a closing tag releases the object that was being filled
                            if (elementName.equals(decodeString("")))
                            {
                                // The class definition is released only when no options, flags,
                                // import or constructor context is still open inside it; if one
                                // is, classDef stays current and later siblings still attach to
                                // the same class.
                                if ((currentImport == null) && (currentFlags == null) && (currentOptions == null) && (currentConstructor == null))
                                    classDef = null;
                            }
                            else if (elementName.equals(decodeString("")))
                                currentOptions = null;
                            else if (elementName.equals(decodeString("")))
                                innerClass = null;
                            else if (elementName.equals(decodeString("")))
                                currentFlags = null;
                            else if (elementName.equals(decodeString("")))
                                interfaceClass = null;
                            else if (elementName.equals(decodeString("")))
                                currentOptions = null;
                            else if (elementName.equals(decodeString("")))
                                currentImport = null;
                            else if (elementName.equals(decodeString("")))
                                currentConstructor = null;
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            // Resets the class list before the package name is read, so classes
                            // gathered from an earlier occurrence of this element are dropped.
                            classes = new java.util.ArrayList();
                            if (parser.getAttributeName().equals(decodeString("")))
                                packageName = parser.getAttributeValue();
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            // A comment element outside a class definition is an error; the column
                            // number from the parser is passed so that the offending spot can be
                            // located.
                            if (classDef != null)
                                classDef.comment = readText(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if ((elementName.equals(decodeString(""))) || (elementName.equals(decodeString(""))))
                        {
                            // nothing is read from these elements
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (classDef != null)
                            {
                                // The first kind of options element: it starts with withComments
                                // true, an empty importList ready for param entries, and
                                // headerText taken from the element's attribute, and stays current
                                // until one of its two closing tags clears it.
                                currentOptions = new GenJavaSourceOptions();
                                currentOptions.withComments = true;
                                currentOptions.importList = new java.util.ArrayList();
                                currentOptions.headerText = parser.getAttributeValue();
                                classDef.methods.add(currentOptions);
                            }
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            // Precedence decides where this text lands: open options take it as
                            // className, otherwise open flags as prefixText, otherwise an open
                            // constructor as its comment.
                            if (currentOptions != null)
                                currentOptions.className = readText(parser);
                            else if (currentFlags != null)
                            {
                                currentFlags.prefixText = readText(parser);
                            }
                            else if (currentConstructor != null)
                            {
                                currentConstructor.comment = readText(parser);
                            }
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (classDef != null)
                            {
                                // While this FieldInfo is open, the type element further down
                                // reads nothing, because its text would otherwise be taken as a
                                // flags, import or class type.
                                innerClass = new FieldInfo();
                                classDef.innerClasses.add(innerClass);
                            }
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (classDef != null)
                            {
                                // Creates flags that become the context for the name, type and
                                // boolean elements until the flags closing tag sets currentFlags
                                // back to null.
                                currentFlags = new GenJavaFlagOptions();
                                classDef.fields.add(currentFlags);
                            }
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (classDef != null)
                                classDef.name = readText(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (classDef != null)
                            {
                                // The new EventInfo receives its name from the name element,
                                // reached only when no flags, import, options or constructor is
                                // open.
                                interfaceClass = new EventInfo();
                                classDef.interfaces.add(interfaceClass);
                            }
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            // Each boolean element goes through readBoolean, so missing text or
                            // unrecognized text sets false instead of failing.
                            if (currentOptions != null)
                                currentOptions.withImports = readBoolean(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (currentImport != null)
                                currentImport.isArray = readBoolean(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            // Four class-level modifier flags follow, each written directly onto
                            // the open class definition and rejected outside one.
                            if (classDef != null)
                                classDef.isAbstract = readBoolean(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (classDef != null)
                                classDef.isStatic = readBoolean(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (classDef != null)
                                classDef.isSynchronized = readBoolean(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (classDef != null)
                                classDef.isNative = readBoolean(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (currentImport != null)
                                currentImport.isPrimitive = readBoolean(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (currentImport != null)
                                currentImport.isOut = readBoolean(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (currentImport != null)
                                currentImport.isRef = readBoolean(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            // The same element name means withPackage inside options and
                            // useDefault inside flags; options are checked first, so they win if
                            // both are open.
                            if (currentOptions != null)
                                currentOptions.withPackage = readBoolean(parser);
                            else if (currentFlags != null)
                            {
                                currentFlags.useDefault = readBoolean(parser);
                            }
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            // Three-way precedence: options get withSuffix, otherwise flags get
                            // useAlternate, otherwise the class itself gets isVarargs.
                            if (currentOptions != null)
                                currentOptions.withSuffix = readBoolean(parser);
                            else if (currentFlags != null)
                            {
                                currentFlags.useAlternate = readBoolean(parser);
                            }
                            else if (classDef != null)
                            {
                                classDef.isVarargs = readBoolean(parser);
                            }
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (currentOptions != null)
                                currentOptions.overwrite = readBoolean(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            // Unlike its siblings, this flag is silently skipped when no class is
                            // open instead of raising ERROR_UNEXPECTED_ELEMENT.
                            if (classDef != null)
                                classDef.isDeprecated = readBoolean(parser);
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (currentOptions != null)
                                currentOptions.withHeaderPrefix = readBoolean(parser);
                            else if (currentFlags != null)
                            {
                                currentFlags.withPrefix = readBoolean(parser);
                            }
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (currentOptions != null)
                                currentOptions.useConstant = readBoolean(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (classDef != null)
                            {
                                // The second kind of options element: it is built exactly like the
                                // first one above except that withComments is false, and it is
                                // appended to the same methods list.
                                currentOptions = new GenJavaSourceOptions();
                                currentOptions.withComments = false;
                                currentOptions.importList = new java.util.ArrayList();
                                currentOptions.headerText = parser.getAttributeValue();
                                classDef.methods.add(currentOptions);
                            }
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            // The name goes to the first open context in this order: flags, import
                            // (paramName), options (packageName), constructor, interface, class
                            // (returnType), and otherwise the document's outputName. For example,
                            // inside a param inside options, currentFlags is null and
                            // currentImport is set, so the text becomes paramName.
                            if (currentFlags != null)
                                currentFlags.name = readText(parser);
                            else if (currentImport != null)
                                currentImport.paramName = readText(parser);
                            else if (currentOptions != null)
                                currentOptions.packageName = readText(parser);
                            else if (currentConstructor != null)
                                currentConstructor.name = readText(parser);
                            else if (interfaceClass != null)
                                interfaceClass.name = readText(parser);
                            else if (classDef != null)
                            {
                                // At class level the name is stored as returnType; findClass later
                                // uses this value as the main part of the lookup key.
                                classDef.returnType = readText(parser);
                                app.printMessage(new StringBuffer().append(decodeString("")).append(classDef.returnType).toString());
                            }
                            else
                            {
                                outputName = readText(parser);
                                app.printMessage(new StringBuffer().append(decodeString("")).append(outputName).toString());
                            }
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (classDef != null)
                                classDef.description = readText(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (currentOptions != null)
                            {
                                // A ParamInfo can only open inside an options context, and it is
                                // appended to that options' importList.
                                currentImport = new ParamInfo();
                                currentOptions.importList.add(currentImport);
                            }
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (classDef != null)
                            {
                                // The constructor stays current until its closing tag, so the name
                                // and comment elements in between fill it rather than the class.
                                currentConstructor = new ConstructorInfo();
                                classDef.constructors.add(currentConstructor);
                            }
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            if (currentOptions != null)
                                currentOptions.fileName = readText(parser);
                            else
                                throw new ToolException(ERROR_UNEXPECTED_ELEMENT, GenJavaApp.messages.getString(decodeString("")), parser.getColumnNumber());
                        }
                        else if (elementName.equals(decodeString("")))
                        {
                            // inside an inner class this element carries nothing to read
                            if (innerClass == null)
                            {
                                // The type element plays three roles: it gives a type to open
                                // flags or an open import, or, at the top level, it opens a new
                                // class definition.
                                if (currentFlags != null)
                                    currentFlags.typeName = readText(parser);
                                else if (currentImport != null)
                                {
                                    currentImport.typeName = readText(parser);
                                    // An import type that ends with the checked marker has its
                                    // last five characters dropped before it is stored.
                                    if (currentImport.typeName.endsWith(decodeString("")))
                                        currentImport.typeName = currentImport.typeName.substring(0, currentImport.typeName.length() - 5);
                                }
                                else if ((currentConstructor == null) && (classDef == null))
                                {
                                    // Opens a class only when no class or constructor is already
                                    // open; a type element met while a class is open with no flags
                                    // or import does nothing.
                                    classDef = new ObjectMatcher();
                                    // The signature is taken from the attribute only when the
                                    // first attribute's name matches; otherwise it stays unset.
                                    boolean isInnerClass = parser.getAttributeName().equals(decodeString(""));
                                    if (isInnerClass)
                                        classDef.signature = parser.getAttributeValue();
                                    // All five child lists are created here, which is what makes
                                    // the later add calls on classDef possible.
                                    classDef.innerClasses = new java.util.ArrayList();
                                    classDef.fields = new java.util.ArrayList();
                                    classDef.interfaces = new java.util.ArrayList();
                                    classDef.methods = new java.util.ArrayList();
                                    classDef.constructors = new java.util.ArrayList();
                                    classes.add(classDef);
                                }
                            }
                        }
                        else if (elementName.equals(decodeString("")))
                            description = readText(parser);
                    }
                    // Advances after every iteration, including end elements and nodes with no
                    // name, so the loop makes progress on every kind of node.
                    parser.next();
                }
        }
        catch (com.dorrotor.util.xml.XmlException e)
        {
            // Any XML error inside the loop becomes ERROR_LOOP_PARSE, with the last element name
            // read as the detail to show how far parsing got.
            throw new ToolException(ERROR_LOOP_PARSE, e.getMessage(), elementName);
        }
    }
    
    /**
     * Returns true only when the element text, trimmed and compared without regard to case, equals
     * the expected keyword; null or any other text gives false.
     */
    private boolean readBoolean(com.dorrotor.util.xml.XmlReader parser)
    {
        boolean result = false;
        String value = parser.getText();
        
        if ((value != null) && (value.trim().equalsIgnoreCase(decodeString(""))))
            result = true;
        return result;
    }
    
    /**
     * Returns the element text with surrounding whitespace removed, or null when the parser has no
     * text.
     */
    private String readText(com.dorrotor.util.xml.XmlReader parser)
    {
        String result = parser.getText();
        
        if (result != null)
            result = result.trim();
        return result;
    }
    
    /**
     * Linear scan that returns the first class whose composed key equals name, or null when
     * classes is null or nothing matches.
     */
    public ObjectMatcher findClass(String name)
    {
        ObjectMatcher result = null;
        
        ObjectMatcher classDef = null;
        String className = null;
        
        if (classes != null)
        {
            for (java.util.Iterator it = classes.iterator(); it.hasNext(); )
            {
                classDef = (ObjectMatcher)it.next();
                if (classDef != null)
                {
                    // The key is returnType alone when description is null or empty; otherwise it
                    // is description, the fixed joining text and returnType, concatenated in that
                    // order.
                    className = classDef.description;
                    if ((className == null) || (className.length() <= 0))
                        className = classDef.returnType;
                    else
                        className = new StringBuffer().append(classDef.description).append("").append(classDef.returnType).toString();
                    if (className.equals(name))
                    {
                        result = classDef;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    // XORs every character with a repeating five-value key
    private static String decodeString(String sourceStr)
    {
        // The work is done on a copy of the characters, so the result always has the same length
        // as the input.
        char[] source = sourceStr.toCharArray();
        int len = source.length;
        int i = 0;
        // The guard returns a zero-length input at once; any other length, including one, falls
        // through to the loop below with i still 0.
        boolean ok = len != 1;
        while (ok)
        {
            if (i < len)
                ok = false;
            else
                return (new String(source));
        }
        do
        {
            // The key position is i modulo 5: index 7 gives 7 % 5 = 2 and is XORed with 119, and
            // index 5 wraps back to position 0. Because XOR undoes itself, applying the method
            // twice gives back the input.
            switch (i % 5)
            {
                case 0: 
                    source[i] = (char)(source[i] ^ 59);
                    break;
                
                case 1: 
                    source[i] = (char)(source[i] ^ 101);
                    break;
                
                case 2: 
                    source[i] = (char)(source[i] ^ 119);
                    break;
                
                case 3: 
                    source[i] = (char)(source[i] ^ 105);
                    break;
                
                default:
                    source[i] = (char)(source[i] ^ 125);
                    break;
            }
            i++;
        }
        while (i < len);
        return (new String(source));
    }
}
