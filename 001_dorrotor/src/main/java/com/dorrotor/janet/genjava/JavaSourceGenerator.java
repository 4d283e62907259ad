/*
 * Builds Java source files for the class models held by an AssemblyXmlParser. generate opens two
 * summary files in the output directory and walks registry.classes; for each model that
 * needsOutput selects, writeClassBody fills a PropertyMap with named values, and writeEntry,
 * writeStub or writeBoth writes one or two map values to files. Each class then gets a fresh map
 * from fillHeader and fresh per-class counters. The helpers pass context through instance fields
 * (currentClass, pendingClass, scopeName, memberIndex, firstPending, hasNested, writtenClasses),
 * so they depend on the call order writeClassBody sets up. Type names go through toSourceType and
 * mapClassName, which read the static tables built in the static initializer.
 */
package com.dorrotor.janet.genjava;

import com.dorrotor.util.tools.ToolException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

class JavaSourceGenerator
{

    /**
     * Error code given to ToolException when writeFile cannot write a generated file; the other
     * failures in this class use code 0.
     */
    private static final int ERROR_WRITE_FAILED = 3001;
    /**
     * Wrap width passed to most LineWrapper instances built here; the per-method list entries use
     * 72 or 70 instead.
     */
    private static final int LINE_WIDTH = 78;
    /**
     * Maps a model type name to a source type name; toSourceType checks this table first and falls
     * back to a registry lookup and mapClassName only when the key is absent.
     */
    private static final Map classNames = new HashMap();
    /**
     * Keyed by the source type with any array brackets removed; formatType falls back to one of
     * two defaults, chosen by its byRef flag, when the key is absent.
     */
    private static final Map typeDescriptors = new HashMap();
    /**
     * Keyed by source type; when a parameter's type has an entry and the parameter is not a ref,
     * the request lists wrap the parameter name with this value instead of using the bare name.
     */
    private static final Map methodNames = new HashMap();
    /**
     * Per-token replacements that mapClassName applies to each token of a type name before
     * rejoining the tokens.
     */
    private static final Map nameMappings = new HashMap();
    /**
     * Methods whose headerText is in this vector are skipped both by writeInterfaces and by
     * buildParameterList, so they appear neither in a class's own output nor in a dependent's
     * member entry.
     */
    private static final Vector excludedNames = new Vector();
    /**
     * Reserved words compared with equals by escapeKeyword, so matching is exact and
     * case-sensitive.
     */
    private static String reservedWords[] = null;
    /**
     * The map holding every value for the class being generated; fillHeader replaces it at
     * construction and after each class, so no value set for one class carries into the next.
     */
    private PropertyMap writer;
    /**
     * Supplies the class list, outputName, packageName and description, and resolves type names to
     * class models through findClass.
     */
    private AssemblyXmlParser registry;
    /**
     * The dependent class model that collectDependents is handling; writeMemberEntry,
     * buildParameterList and buildMethodSignature read it, and it is set back to null after each
     * dependent.
     */
    private ObjectMatcher pendingClass;
    /**
     * Next free slot for member entries added by writeMemberEntry; generate resets it to 0 per
     * class, and writeClassBody uses its final value for the closing entry.
     */
    private int memberIndex;
    private String outputDir;
    /**
     * List key under which writeMethod, writeField and writeMethodHeader store their slots;
     * writeInterfaces sets it before each of those calls.
     */
    private String scopeName;
    /**
     * The class model being generated; set by the loop in generate and read by writeClassBody,
     * writeImports, writeFields, writeInterfaces and collectDependents.
     */
    private ObjectMatcher currentClass;
    private GenJavaApp app;
    /**
     * Class models already written as dependents of another class; generate skips any model found
     * here, using contains and therefore the models' equals.
     */
    private Vector writtenClasses;
    /**
     * True until the first dependent of the current class is found, so the two opening values in
     * collectDependents are put once per class; generate sets it back to true per class.
     */
    private boolean firstPending;
    /**
     * Set by collectDependents once at least one dependent has been written; writeClassBody then
     * adds the closing member entry.
     */
    private boolean hasNested;

    /**
     * Runs once when the class is loaded, before any constructor, and fills the lookup tables, the
     * exclusion vector and the reserved-word array from encoded literals; a repeated key in a
     * HashMap put replaces the earlier value.
     */
    static
    {
        reservedWords = null;
        excludedNames.add(decodeString(""));
        excludedNames.add(decodeString(""));
        excludedNames.add(decodeString(""));
        excludedNames.add(decodeString(""));
        excludedNames.add(decodeString(""));
        excludedNames.add(decodeString(""));
        excludedNames.add(decodeString(""));
        excludedNames.add(decodeString(""));
        excludedNames.add(decodeString(""));
        excludedNames.add(decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        classNames.put(decodeString(""), decodeString(""));
        typeDescriptors.put(decodeString(""), decodeString(""));
        typeDescriptors.put(decodeString(""), decodeString(""));
        typeDescriptors.put(decodeString(""), decodeString(""));
        typeDescriptors.put(decodeString(""), decodeString(""));
        typeDescriptors.put(decodeString(""), decodeString(""));
        typeDescriptors.put(decodeString(""), decodeString(""));
        typeDescriptors.put(decodeString(""), decodeString(""));
        typeDescriptors.put(decodeString(""), decodeString(""));
        typeDescriptors.put(decodeString(""), decodeString(""));
        typeDescriptors.put(decodeString(""), decodeString(""));
        typeDescriptors.put(decodeString(""), decodeString(""));
        methodNames.put(decodeString(""), decodeString(""));
        methodNames.put(decodeString(""), decodeString(""));
        methodNames.put(decodeString(""), decodeString(""));
        methodNames.put(decodeString(""), decodeString(""));
        methodNames.put(decodeString(""), decodeString(""));
        methodNames.put(decodeString(""), decodeString(""));
        methodNames.put(decodeString(""), decodeString(""));
        methodNames.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        nameMappings.put(decodeString(""), decodeString(""));
        // Built last in the initializer; escapeKeyword scans it in order and stops at the first
        // equal entry.
        reservedWords = (new String[] {
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString("")
        });
    }


    /**
     * Stores the project, output directory and application, then calls fillHeader so that generate
     * has a seeded map to put values into; the earlier null and default assignments are
     * overwritten by those parameters.
     */
    public JavaSourceGenerator(AssemblyXmlParser project, String dir, GenJavaApp genApp)
    {
        writer = null;
        registry = null;
        pendingClass = null;
        memberIndex = 0;
        outputDir = null;
        scopeName = decodeString("");
        currentClass = null;
        app = null;
        writtenClasses = new Vector();
        firstPending = true;
        hasNested = false;
        registry = project;
        outputDir = dir;
        app = genApp;
        fillHeader();
    }

    /**
     * A model is selected only when isAbstract is set and its signature has no '+'; of those, at
     * least one of isStatic, isSynchronized, isNative or isDeprecated must also be set. Example:
     * isAbstract and isDeprecated only gives true; the same flags with a '+' in the signature
     * gives false. toSourceType uses the same test to decide whether a referenced class keeps its
     * mapped name.
     */
    private boolean needsOutput(ObjectMatcher classModel)
    {
        if(!classModel.isAbstract || isNested(classModel))
            return false;
        if(classModel.isStatic)
            return true;
        if(classModel.isSynchronized)
            return true;
        if(classModel.isNative)
            return true;
        return classModel.isDeprecated;
    }

    /**
     * Returns true whenever it returns normally; every failure leaves as a ToolException or an
     * unchecked throwable. Order: put outputName and packageName, create the directory, open both
     * summary files and write their opening lines, walk the classes, then write the closing lines
     * and close both streams.
     */
    public boolean generate()
        throws ToolException
    {
        // Declared outside the try blocks so the outer catch can flush and close whichever of the
        // two streams was opened before a failure.
        FileWriter printStream = null;
        FileWriter stubStream = null;
        boolean result = true;
        try
        {
            try
            {
                // These two values are put again at the end of each iteration because fillHeader
                // discards the whole map.
                writer.put(decodeString(""), registry.outputName);
                writer.put(decodeString(""), registry.packageName);
                app.log((new StringBuffer()).append(decodeString("")).append(registry.outputName).toString());
                // The return value of mkdirs is not checked; if the directory cannot be made, the
                // FileWriter below throws an IOException that is wrapped further down.
                new File(outputDir).mkdirs();
                File classFile = new File((new StringBuffer()).append(outputDir).append(File.separator).append(decodeString("")).toString());
                // FileWriter replaces any existing file and writes with the platform default
                // encoding.
                printStream = new FileWriter(classFile);
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                File stubFile = new File((new StringBuffer()).append(outputDir).append(File.separator).append(decodeString("")).toString());
                stubStream = new FileWriter(stubFile);
                stubStream.write(decodeString(""));
                stubStream.write(decodeString(""));
                stubStream.write(decodeString(""));
                stubStream.write(decodeString(""));
                stubStream.write(decodeString(""));
                stubStream.write(decodeString(""));
                stubStream.write(decodeString(""));
                stubStream.write(decodeString(""));
                // When classes is null, only the fixed opening and closing lines reach the two
                // summary files.
                List classes = registry.classes;
                // Put once before the loop; the reset after each class restores only the two
                // values put at the top.
                writer.put(decodeString(""), registry.description);
                if(classes != null)
                {
                    Iterator iter = classes.iterator();
                    while(iter.hasNext()) 
                    {
                        // Stored in the field rather than a local because writeClassBody and all
                        // its helpers read currentClass.
                        currentClass = (ObjectMatcher)iter.next();
                        // writtenClasses only grows while an earlier class is generated, so a
                        // dependent skipped here must come later in the list than the class that
                        // wrote it.
                        if(writtenClasses.contains(currentClass))
                            continue;
                        if(needsOutput(currentClass))
                        {
                            // Only models with isDeprecated set get a line in the two summary
                            // files, built from the model's signature and the registry's
                            // outputName.
                            if(currentClass.isDeprecated)
                            {
                                printStream.write((new StringBuffer()).append(decodeString("")).append(currentClass.signature).append(decodeString("")).append(registry.outputName).append(decodeString("")).toString());
                                stubStream.write((new StringBuffer()).append(decodeString("")).append(currentClass.signature).append(decodeString("")).append(registry.outputName).append(decodeString("")).toString());
                            }
                            app.log((new StringBuffer()).append(decodeString("")).append(currentClass.returnType).toString());
                            // Must run before the write call below, because it fills the map
                            // values that writeEntry, writeStub and writeBoth send to disk.
                            writeClassBody();
                            // isSynchronized is tested before isStatic, so a model with both flags
                            // gets the two files of writeBoth; a model with neither flag, chosen
                            // through isNative or isDeprecated, gets writeEntry.
                            if(currentClass.isSynchronized)
                            {
                                writeBoth();
                            } else
                            if(currentClass.isStatic)
                            {
                                writeStub();
                            } else
                            {
                                writeEntry();
                            }
                            // Resets the map and per-class state; without memberIndex back at 0
                            // the next class's member entries would start at the slot where this
                            // class stopped.
                            fillHeader();
                            firstPending = true;
                            hasNested = false;
                            memberIndex = 0;
                            writer.put(decodeString(""), registry.outputName);
                            writer.put(decodeString(""), registry.packageName);
                            continue;
                        }
                        // Models that needsOutput rejects are logged with a resource string and
                        // produce no file.
                        app.log((new StringBuffer()).append(decodeString("")).append(currentClass.returnType).append(" ").append(GenJavaApp.resources.getString(decodeString(""))).toString());
                    }
                }
                // Closing lines are written only after every class has been handled, so a failure
                // in any class leaves the summary files without them.
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                printStream.write(decodeString(""));
                stubStream.write(decodeString(""));
                stubStream.write(decodeString(""));
                stubStream.write(decodeString(""));
                stubStream.write(decodeString(""));
            }
            catch(Exception ex)
            {
                // Wraps any exception from the block, including IOException from the writes, as a
                // ToolException with code 0; the outer catch then closes the streams and rethrows
                // it.
                throw new ToolException(0, decodeString(""), ex);
            }
        }
        catch(Throwable ex)
        {
            // Closes whichever stream was opened; if closing fails, a new ToolException carrying
            // the close error is thrown in place of the original one.
            try
            {
                if(printStream != null)
                {
                    printStream.flush();
                    printStream.close();
                }
                if(stubStream != null)
                {
                    stubStream.flush();
                    stubStream.close();
                }
            }
            catch(IOException closeEx)
            {
                throw new ToolException(0, decodeString(""), closeEx);
            }
            // Reached when closing succeeded, so the original failure is passed on unchanged.
            throw ex;
        }
        // Both streams are non-null here, since this point is reached only after both FileWriters
        // were built and the body finished.
        try
        {
            printStream.flush();
            printStream.close();
            stubStream.flush();
            stubStream.close();
        }
        catch(IOException ex)
        {
            throw new ToolException(0, decodeString(""), ex);
        }
        return result;
    }

    /**
     * The file name is a map value plus a fixed suffix; the map value named by bufferName becomes
     * the file's content. Returns writeFile's result, which is true unless it throws.
     */
    private boolean writeEntry()
        throws ToolException
    {
        boolean result = true;
        String fileName = (new StringBuffer()).append(writer.getValue(decodeString(""))).append(decodeString("")).toString();
        String bufferName = decodeString("");
        result = writeFile(fileName, bufferName);
        return result;
    }

    /**
     * Same steps as writeEntry with a different suffix and map value, used for models whose
     * isStatic flag is set without isSynchronized.
     */
    private boolean writeStub()
        throws ToolException
    {
        boolean result = true;
        String fileName = (new StringBuffer()).append(writer.getValue(decodeString(""))).append(decodeString("")).toString();
        String bufferName = decodeString("");
        result = writeFile(fileName, bufferName);
        return result;
    }

    /**
     * Writes two files in sequence; if the first writeFile throws, the second is not attempted,
     * and the value returned is the second call's result.
     */
    private boolean writeBoth()
        throws ToolException
    {
        boolean result = true;
        String fileName = (new StringBuffer()).append(writer.getValue(decodeString(""))).append(decodeString("")).toString();
        String bufferName = decodeString("");
        writeFile(fileName, bufferName);
        fileName = (new StringBuffer()).append(writer.getValue(decodeString(""))).append(decodeString("")).toString();
        bufferName = decodeString("");
        result = writeFile(fileName, bufferName);
        return result;
    }

    /**
     * The directory comes from toDirectoryPath applied to a map value, so each token of that name
     * becomes one directory level under outputDir. Any existing file is replaced. An IOException
     * becomes ToolException ERROR_WRITE_FAILED, with a resource message plus file name as the
     * first text and the IO message plus full path as the second.
     */
    private boolean writeFile(String fileName, String bufferName)
        throws ToolException
    {
        boolean result = true;
        // toDirectoryPath ends with a separator and another is appended below; java.io.File
        // collapses the doubled separator when it normalizes the path.
        String dirName = toDirectoryPath(writer.getValue(decodeString("")));
        File file = new File((new StringBuffer()).append(dirName).append(File.separator).append(fileName).toString());
        // creates the parent directories; the directory made at the file's own path is removed again
        file.mkdirs();
        boolean exists = file.exists();
        if(exists)
            file.delete();
        try
        {
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(writer.getValue(bufferName));
            fileWriter.flush();
            fileWriter.close();
        }
        catch(IOException ex)
        {
            throw new ToolException(ERROR_WRITE_FAILED, (new StringBuffer()).append(GenJavaApp.resources.getString(decodeString(""))).append(decodeString("")).append(fileName).toString(), (new StringBuffer()).append(ex.getMessage()).append(decodeString("")).append(file).toString());
        }
        result = true;
        return result;
    }

    /**
     * Maps the name through mapClassName, splits the result into tokens and appends each token as
     * its own path segment after outputDir, then adds a final separator.
     */
    private String toDirectoryPath(String name)
    {
        String mappedName = mapClassName(name);
        StringTokenizer tokens = new StringTokenizer(mappedName, "");
        StringBuffer path = new StringBuffer(outputDir);
        while(tokens.hasMoreTokens())
        {
            path.append(File.separator);
            path.append(tokens.nextToken());
        }
        path.append(File.separator);
        return path.toString();
    }

    /**
     * Creates a fresh PropertyMap and seeds it with default values, including the generator
     * version from GenJavaApp.getVersion, the current date and several entries carrying a
     * LineWrapper. Since generate calls it after each class, every class starts from these
     * defaults and only the values its writers set differ.
     */
    private void fillHeader()
    {
        writer = new PropertyMap();
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        // The version text comes from GenJavaApp.getVersion, framed by fixed literals.
        writer.put(decodeString(""), (new StringBuffer()).append(decodeString("")).append(GenJavaApp.getVersion()).append(decodeString("")).toString());
        // Date.toString of the current time, so generated output differs from run to run.
        writer.put(decodeString(""), (new StringBuffer()).append("").append(new Date()).toString());
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        // Seeds slots 0 and 1 of an indexed entry, so those slots hold values before any writer
        // fills that key.
        writer.update(decodeString(""), 0, decodeString(""), decodeString(""));
        writer.update(decodeString(""), 1, decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        // Each of these four entries is built with LINE_WIDTH, a three-element string array, a
        // three-element int array and an indent argument of 4.
        writer.put(decodeString(""), decodeString(""), new LineWrapper(LINE_WIDTH, new String[] {
            decodeString(""), decodeString(""), decodeString("")
        }, new int[] {
            2, 1, 1
        }, 4));
        writer.put(decodeString(""), decodeString(""), new LineWrapper(LINE_WIDTH, new String[] {
            decodeString(""), decodeString(""), decodeString("")
        }, new int[] {
            2, 1, 1
        }, 4));
        writer.put(decodeString(""), decodeString(""), new LineWrapper(LINE_WIDTH, new String[] {
            decodeString(""), decodeString(""), decodeString("")
        }, new int[] {
            2, 1, 1
        }, 4));
        writer.put(decodeString(""), decodeString(""), new LineWrapper(LINE_WIDTH, new String[] {
            decodeString(""), decodeString(""), decodeString("")
        }, new int[] {
            2, 1, 1
        }, 4));
        writer.put(decodeString(""), "");
        writer.put(decodeString(""), "");
        writer.put(decodeString(""), "");
        writer.put(decodeString(""), "");
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), "");
        writer.put(decodeString(""), "");
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        // Built with a single string and a single int, unlike the three-element entries above.
        writer.put(decodeString(""), decodeString(""), new LineWrapper(LINE_WIDTH, new String[] {
            decodeString("")
        }, new int[] {
            3
        }, 4));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        // These two entries pass 6 as the final LineWrapper argument instead of the 4 used above.
        writer.put(decodeString(""), decodeString(""), new LineWrapper(LINE_WIDTH, new String[] {
            decodeString(""), decodeString("")
        }, new int[] {
            2, 1
        }, 6));
        writer.put(decodeString(""), decodeString(""), new LineWrapper(LINE_WIDTH, new String[] {
            decodeString(""), decodeString("")
        }, new int[] {
            2, 1
        }, 6));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), "");
    }

    /**
     * Tokenizes the name, replaces each token found in nameMappings with its mapped value, and
     * rejoins the tokens with a separator literal placed between tokens but not before the first.
     * If the indexOf check on the joined result passes, every '+' in it becomes '.'.
     */
    private String mapClassName(String name)
    {
        String result = "";
        StringTokenizer tokens = new StringTokenizer(name, "");
        while(tokens.hasMoreTokens())
        {
            String tokenName = tokens.nextToken();
            if(nameMappings.containsKey(tokenName))
                tokenName = (String)nameMappings.get(tokenName);
            // Builds the new value in a fresh buffer and reassigns result, so the emptiness test
            // decides whether a separator goes before this token.
            StringBuffer tempName = (new StringBuffer()).append(result);
            if(result.length() == 0)
                tempName.append(tokenName);
            else
                tempName.append((new StringBuffer()).append("").append(tokenName).toString());
            result = tempName.toString();
        }
        if(result.indexOf("") > 0)
            result = result.replace('+', '.');
        return result;
    }

    /**
     * Fills the map for currentClass: values from description, the mapped returnType, the
     * describe() text, and one value chosen by a cascade of tests, then imports, fields and
     * methods. The closing member entry has to come last, because writeInterfaces can reach
     * collectDependents through writeField, which is what sets hasNested and advances memberIndex.
     */
    private void writeClassBody()
    {
        StringBuffer sb = new StringBuffer();
        // With a null or empty description, three keys are set to empty; otherwise two keys get
        // the mapped description, the second with a literal appended.
        if(currentClass.description != null && currentClass.description.length() > 0)
        {
            writer.put(decodeString(""), mapClassName(currentClass.description));
            writer.put(decodeString(""), (new StringBuffer()).append(mapClassName(currentClass.description)).append("").toString());
        } else
        {
            writer.put(decodeString(""), "");
            writer.put(decodeString(""), "");
            writer.put(decodeString(""), "");
        }
        writer.put(decodeString(""), mapClassName(currentClass.returnType));
        writer.put(decodeString(""), currentClass.describe());
        // A name that is non-null and starts with neither prefix wins; otherwise the flags are
        // tested in order isSynchronized, isStatic, then isNative (with isDeprecated choosing
        // between two literals).
        if(currentClass.name != null && !currentClass.name.startsWith(decodeString("")) && !currentClass.name.startsWith(decodeString("")))
        {
            sb.append((new StringBuffer()).append(decodeString("")).append(mapClassName(currentClass.name)).toString());
            writer.put(decodeString(""), sb.toString());
        } else
        if(currentClass.isSynchronized)
        {
            writer.put(decodeString(""), sb.toString());
        } else
        if(currentClass.isStatic)
        {
            sb.append(decodeString(""));
            writer.put(decodeString(""), sb.toString());
        } else
        if(!currentClass.isNative)
        {
            sb.append(decodeString(""));
            writer.put(decodeString(""), sb.toString());
        } else
        {
            if(!currentClass.isDeprecated)
                sb.append(decodeString(""));
            else
                sb.append(decodeString(""));
            writer.put(decodeString(""), sb.toString());
        }
        // The same isNative and not isDeprecated condition gates the extra import text in
        // writeImports and the field entries in writeFields.
        if(currentClass.isNative && !currentClass.isDeprecated)
        {
            writer.put(decodeString(""), decodeString(""));
            writer.put(decodeString(""), "");
        }
        writeImports();
        writeFields();
        writeInterfaces();
        // memberIndex here equals the number of member entries written, so this slot sits just
        // after the last member.
        if(hasNested)
            writer.update(decodeString(""), memberIndex, decodeString(""), decodeString(""));
    }

    /**
     * Called from writeField with a method's return type name. Selects each registry class whose
     * signature equals that name, provided currentClass has isDeprecated set, the name starts with
     * currentClass.signature, and the candidate has isDeprecated set. registry.classes is non-null
     * here, since this is reached only from the loop in generate.
     */
    private void collectDependents(String baseName)
    {
        for(Iterator iter = registry.classes.iterator(); iter.hasNext();)
        {
            pendingClass = (ObjectMatcher)iter.next();
            if(!pendingClass.signature.equals(baseName) || !currentClass.isDeprecated || !baseName.startsWith(currentClass.signature) || !pendingClass.isDeprecated)
                continue;
            hasNested = true;
            // The two opening values are put on the first match of each class only; later matches
            // add member entries alone.
            if(firstPending)
            {
                writer.put(decodeString(""), decodeString(""));
                writer.put(decodeString(""), decodeString(""));
                firstPending = false;
            }
            writeMemberEntry();
            // Recording the model makes generate skip it later, so it is not also written as a
            // separate file.
            writtenClasses.add(pendingClass);
            pendingClass = null;
        }
    }

    /**
     * Fills slot memberIndex of the member list with the dependent's mapped returnType and
     * parameter text, then advances memberIndex so the next dependent gets the next slot.
     */
    private void writeMemberEntry()
    {
        writer.update(decodeString(""), memberIndex, decodeString(""), mapClassName(pendingClass.returnType));
        String paramList = buildParameterList();
        writer.update(decodeString(""), memberIndex, decodeString(""), paramList);
        memberIndex++;
    }

    /**
     * Concatenates one piece per method of pendingClass that passes the filter also used in
     * writeInterfaces: withImports set, withHeaderPrefix unset, no '+' in the return or parameter
     * types, and a headerText not in excludedNames. withComments chooses buildMethodSignature over
     * blankSignature. A null method list gives an empty result.
     */
    private String buildParameterList()
    {
        String result = "";
        List methodsList = pendingClass.methods;
        if(methodsList == null)
            return result;
        for(Iterator methods = methodsList.iterator(); methods.hasNext();)
        {
            GenJavaSourceOptions model = (GenJavaSourceOptions)methods.next();
            if(model.withImports && !model.withHeaderPrefix && !hasNestedType(model) && !excludedNames.contains(model.headerText))
            {
                if(model.withComments)
                    result = (new StringBuffer()).append(result).append(buildMethodSignature(model)).toString();
                else
                    result = (new StringBuffer()).append(result).append(blankSignature(model)).toString();
            }
        }
        return result;
    }

    /**
     * The returned text is built from the method's header, its packageName, and pendingClass's
     * signature and description, all joined with literals.
     */
    private String buildMethodSignature(GenJavaSourceOptions method)
    {
        String result = "";
        String indexEntry = (new StringBuffer()).append(result).append(decodeString("")).append(method.buildHeader()).append(" ").append(method.packageName).append(decodeString("")).append(decodeString("")).toString();
        String tail = (new StringBuffer()).append(indexEntry).append(decodeString("")).append(method.buildHeader()).append(" ").append(method.packageName).append(decodeString("")).append(decodeString("")).append(pendingClass.signature).append(decodeString("")).append(pendingClass.description).append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString("")).toString();
        String invokeList = new String();
        String signatureBody = new String();
        String responseIndexList = new String();
        String requestIndexList = new String();
        String typeIndexList = new String();
        List paramList = method.importList;
        if(paramList != null)
        {
            for(Iterator parameters = paramList.iterator(); parameters.hasNext();)
            {
                ParamInfo param = (ParamInfo)parameters.next();
                String type = toSourceType(param.typeName);
                String descriptor = formatType(param.typeName, type, param.isArray, false);
                String methodName = (String)methodNames.get(type);
                if(invokeList.length() > 0)
                    invokeList = (new StringBuffer()).append(invokeList).append(decodeString("")).toString();
                invokeList = (new StringBuffer()).append(invokeList).append(type).toString();
                if(param.isOut)
                    invokeList = (new StringBuffer()).append(invokeList).append(decodeString("")).toString();
                invokeList = (new StringBuffer()).append(invokeList).append(" ").append(param.paramName).toString();
                signatureBody = (new StringBuffer()).append(signatureBody).append(decodeString("")).append(param.paramName).append(decodeString("")).toString();
                if(responseIndexList.length() > 0)
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                responseIndexList = (new StringBuffer()).append(responseIndexList).append(descriptor).toString();
                if(param.isOut)
                {
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                } else
                if(param.isRef)
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                if(requestIndexList.length() > 0)
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).toString();
                if(methodName != null && !param.isRef)
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).append(methodName).append("").append(param.paramName).append("").toString();
                else
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(param.paramName).toString();
                if(typeIndexList.length() > 0)
                    typeIndexList = (new StringBuffer()).append(typeIndexList).append(decodeString("")).toString();
                typeIndexList = (new StringBuffer()).append(typeIndexList).append("").append(param.typeName).append("").toString();
            }
        }
        if(invokeList.length() > 0)
            (new StringBuffer()).append(invokeList).append(decodeString("")).toString();
        return tail;
    }

    private String blankSignature(GenJavaSourceOptions method)
    {
        return "";
    }

    /**
     * Adds field entries only for models with isNative set and isDeprecated unset. A field is kept
     * when withPrefix is unset, its type has no '+', and its prefixText equals the model's
     * description, a separator and returnType. Each kept field fills one slot with its label,
     * source type and name. Example: two kept fields fill slots 0 and 1 and leave fieldIndex at 2.
     */
    private void writeFields()
    {
        int fieldIndex = 0;
        if(currentClass.isNative && !currentClass.isDeprecated)
        {
            List fieldList = currentClass.fields;
            if(fieldList != null)
            {
                for(Iterator iter = fieldList.iterator(); iter.hasNext();)
                {
                    GenJavaFlagOptions fieldModel = (GenJavaFlagOptions)iter.next();
                    if(fieldModel.withPrefix || hasNestedRef(fieldModel))
                        continue;
                    if(!fieldModel.prefixText.equals((new StringBuffer()).append(currentClass.description).append("").append(currentClass.returnType).toString()))
                        continue;
                    fieldModel.typeName.indexOf("");
                    String classRef = toSourceType(fieldModel.typeName);
                    writer.update(decodeString(""), fieldIndex, decodeString(""), fieldModel.buildLabel());
                    writer.update(decodeString(""), fieldIndex, decodeString(""), classRef);
                    writer.update(decodeString(""), fieldIndex, decodeString(""), fieldModel.name);
                    fieldIndex++;
                }
            }
        }
        // When no field was added, a key is set to empty so the map still holds a value for it.
        if(fieldIndex == 0)
            writer.put(decodeString(""), "");
    }

    /**
     * Starts with an empty value, then, for models with isDeprecated set and a non-null interface
     * list, adds each interface not starting with either prefix: slot importIndex gets the mapped
     * full name and the short name, and the joined list grows. The first kept interface also
     * installs a LineWrapper entry; later ones only append with a separator literal.
     */
    private void writeImports()
    {
        StringBuffer importList = new StringBuffer();
        int importIndex = 0;
        writer.put(decodeString(""), "");
        if(currentClass.interfaces != null && currentClass.isDeprecated)
        {
            for(Iterator types = currentClass.interfaces.iterator(); types.hasNext();)
            {
                EventInfo ref = (EventInfo)types.next();
                if(ref.name.startsWith(decodeString("")) || ref.name.startsWith(decodeString("")))
                    continue;
                if(importList.length() <= 0)
                {
                    writer.put(decodeString(""), decodeString(""), new LineWrapper(LINE_WIDTH, new String[] {
                        " "
                    }, new int[] {
                        1
                    }, 4));
                    importList.append((new StringBuffer()).append(decodeString("")).append(mapClassName(ref.name)).toString());
                } else
                {
                    importList.append((new StringBuffer()).append(decodeString("")).append(mapClassName(ref.name)).toString());
                }
                writer.update(decodeString(""), importIndex, decodeString(""), mapClassName(ref.name));
                String shortName;
                // The short name is taken from the unmapped name after its last '.'. Example:
                // "a.b.C" gives "C", and a name without '.' is used whole.
                if(ref.name.lastIndexOf('.') >= 0)
                    shortName = ref.name.substring(ref.name.lastIndexOf('.') + 1);
                else
                    shortName = ref.name;
                writer.update(decodeString(""), importIndex, decodeString(""), shortName);
                importIndex++;
            }
        }
        // Models with isNative set and isDeprecated unset get fixed extra text appended, even with
        // no interfaces.
        if(currentClass.isNative && !currentClass.isDeprecated)
            importList.append(decodeString(""));
        writer.put(decodeString(""), importList.toString());
    }

    /**
     * Walks currentClass's methods with the same filter as buildParameterList. A withComments
     * method goes through writeMethod, which fills two slots. Any other method fills one slot,
     * through writeMethodHeader when findOverride names a matching interface and writeField
     * otherwise. Example: methods withComments, plain, plain use slots 0-1, 2 and 3 and leave
     * methodIndex at 4.
     */
    private void writeInterfaces()
    {
        int methodIndex = 0;
        String className = null;
        List methods = currentClass.methods;
        if(methods != null)
        {
            for(Iterator iter = methods.iterator(); iter.hasNext();)
            {
                GenJavaSourceOptions method = (GenJavaSourceOptions)iter.next();
                if(!method.withImports || method.withHeaderPrefix || hasNestedType(method) || excludedNames.contains(method.headerText))
                    continue;
                if(method.withComments)
                {
                    if(currentClass.isSynchronized)
                    {
                        scopeName = decodeString("");
                        writeMethod(method, methodIndex);
                    } else
                    {
                        scopeName = decodeString("");
                        writeMethod(method, methodIndex);
                    }
                    methodIndex += 2;
                    continue;
                }
                // For models with isSynchronized set, a plain method is first written by
                // writeField under one scope key and then again under another key at the same
                // slot.
                if(currentClass.isSynchronized)
                {
                    scopeName = decodeString("");
                    writeField(method, methodIndex);
                }
                scopeName = decodeString("");
                className = findOverride(method, currentClass, registry);
                if(className == null)
                    writeField(method, methodIndex);
                else
                    writeMethodHeader(method, methodIndex, className);
                methodIndex++;
            }
        }
        // When no method was written, empty values are put so the keys still exist, with one more
        // for models with isSynchronized set.
        if(methodIndex != 0)
            return;
        writer.put(decodeString(""), "");
        if(currentClass.isSynchronized)
            writer.put(decodeString(""), "");
    }

    /**
     * Fills slots methodIndex and methodIndex+1 of scopeName. Both get the same header,
     * packageName and headerText. For the parameters, the first slot gets invokeList and
     * signatureBody, the second gets invokeList with a suffix and the text built on signatureBody.
     * Both then get wrapped descriptor, request and type lists at widths 72 or 70 with an indent
     * argument of 8.
     */
    private void writeMethod(GenJavaSourceOptions method, int methodIndex)
    {
        writer.update(scopeName, methodIndex, decodeString(""), method.buildHeader());
        writer.update(scopeName, methodIndex + 1, decodeString(""), method.buildHeader());
        writer.update(scopeName, methodIndex, decodeString(""), "");
        writer.update(scopeName, methodIndex + 1, decodeString(""), "");
        writer.update(scopeName, methodIndex, decodeString(""), method.packageName);
        writer.update(scopeName, methodIndex + 1, decodeString(""), method.packageName);
        writer.update(scopeName, methodIndex, decodeString(""), method.headerText);
        writer.update(scopeName, methodIndex + 1, decodeString(""), method.headerText);
        writer.update(scopeName, methodIndex, decodeString(""), "");
        writer.update(scopeName, methodIndex + 1, decodeString(""), "");
        writer.update(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(method.packageName).toString());
        writer.update(scopeName, methodIndex + 1, decodeString(""), (new StringBuffer()).append(decodeString("")).append(method.packageName).toString());
        String invokeList = new String();
        String signatureBody = new String();
        String responseIndexList = new String();
        String requestIndexList = new String();
        String typeIndexList = new String();
        List paramList = method.importList;
        if(paramList != null)
        {
            for(Iterator iter = paramList.iterator(); iter.hasNext();)
            {
                ParamInfo param = (ParamInfo)iter.next();
                String type = toSourceType(param.typeName);
                // The parameter's isArray is passed as formatType's byRef flag, and comInterface
                // is false for parameters.
                String descriptor = formatType(param.typeName, type, param.isArray, false);
                String methodName = (String)methodNames.get(type);
                if(invokeList.length() > 0)
                    invokeList = (new StringBuffer()).append(invokeList).append(decodeString("")).toString();
                invokeList = (new StringBuffer()).append(invokeList).append(type).toString();
                // Declarations get an out marker after the type; in the descriptor list an out
                // marker takes precedence over a ref marker. Example: parameters p (isOut) and q
                // (isRef) put the out marker after p's descriptor and the ref marker after q's.
                if(param.isOut)
                    invokeList = (new StringBuffer()).append(invokeList).append(decodeString("")).toString();
                invokeList = (new StringBuffer()).append(invokeList).append(" ").append(param.paramName).toString();
                signatureBody = (new StringBuffer()).append(signatureBody).append(decodeString("")).append(param.paramName).append(decodeString("")).toString();
                if(responseIndexList.length() > 0)
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                responseIndexList = (new StringBuffer()).append(responseIndexList).append(descriptor).toString();
                if(param.isOut)
                {
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                } else
                if(param.isRef)
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                if(requestIndexList.length() > 0)
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).toString();
                // Only a parameter whose source type has a methodNames entry and that is not a ref
                // gets wrapped; q from the example above stays a bare name.
                if(methodName != null && !param.isRef)
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).append(methodName).append("").append(param.paramName).append("").toString();
                else
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(param.paramName).toString();
                if(typeIndexList.length() > 0)
                    typeIndexList = (new StringBuffer()).append(typeIndexList).append(decodeString("")).toString();
                // The type list uses the raw model type name, not the mapped source type.
                typeIndexList = (new StringBuffer()).append(typeIndexList).append("").append(param.typeName).append("").toString();
            }
        }
        String indexEntry = invokeList;
        if(indexEntry.length() > 0)
            indexEntry = (new StringBuffer()).append(indexEntry).append(decodeString("")).toString();
        indexEntry = (new StringBuffer()).append(indexEntry).append(decodeString("")).toString();
        String tail = (new StringBuffer()).append(signatureBody).append(decodeString("")).append(decodeString("")).append(decodeString("")).toString();
        writer.update(scopeName, methodIndex, decodeString(""), invokeList);
        writer.update(scopeName, methodIndex + 1, decodeString(""), indexEntry);
        writer.update(scopeName, methodIndex, decodeString(""), signatureBody);
        writer.update(scopeName, methodIndex + 1, decodeString(""), tail);
        writer.update(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(responseIndexList).append("").toString(), new LineWrapper(72, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.update(scopeName, methodIndex + 1, decodeString(""), (new StringBuffer()).append(decodeString("")).append(responseIndexList).append("").toString(), new LineWrapper(72, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.update(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(requestIndexList).append("").toString(), new LineWrapper(72, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.update(scopeName, methodIndex + 1, decodeString(""), (new StringBuffer()).append(decodeString("")).append(requestIndexList).append("").toString(), new LineWrapper(72, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.update(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(typeIndexList).append("").toString(), new LineWrapper(70, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.update(scopeName, methodIndex + 1, decodeString(""), (new StringBuffer()).append(decodeString("")).append(typeIndexList).append("").toString(), new LineWrapper(70, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.update(scopeName, methodIndex, decodeString(""), decodeString(""));
        writer.update(scopeName, methodIndex + 1, decodeString(""), decodeString(""));
    }

    /**
     * Fills one slot of scopeName. When the indexOf check on the return type name passes,
     * collectDependents runs first, so those member entries are in the map before this slot is
     * filled. The return type's source form decides the closing of the request list, the
     * conversion value and whether the last value is set at all.
     */
    private void writeField(GenJavaSourceOptions method, int methodIndex)
    {
        if(method.fileName.indexOf("") > 0)
            collectDependents(method.fileName);
        writer.update(scopeName, methodIndex, decodeString(""), method.buildHeader());
        String type = toSourceType(method.fileName);
        writer.update(scopeName, methodIndex, decodeString(""), type);
        writer.update(scopeName, methodIndex, decodeString(""), method.packageName);
        writer.update(scopeName, methodIndex, decodeString(""), method.headerText);
        // Types equal to this literal get an empty value here, and below they get a different
        // closing, an empty conversion value and no final value.
        if(type.equals(decodeString("")))
            writer.update(scopeName, methodIndex, decodeString(""), "");
        writer.update(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(method.packageName).toString());
        String indexEntry = new String();
        String signatureBody = new String();
        String responseIndexList = new String();
        String requestIndexList = new String();
        String typeIndexList = new String();
        List paramList = method.importList;
        if(paramList != null)
        {
            for(Iterator iter = paramList.iterator(); iter.hasNext();)
            {
                ParamInfo param = (ParamInfo)iter.next();
                String targetType = toSourceType(param.typeName);
                String descriptor = formatType(param.typeName, targetType, param.isArray, false);
                String methodName = (String)methodNames.get(targetType);
                if(indexEntry.length() > 0)
                    indexEntry = (new StringBuffer()).append(indexEntry).append(decodeString("")).toString();
                indexEntry = (new StringBuffer()).append(indexEntry).append(targetType).toString();
                // Unlike writeMethod, the declaration marker here depends on isRef, not isOut.
                if(param.isRef)
                    indexEntry = (new StringBuffer()).append(indexEntry).append(decodeString("")).toString();
                indexEntry = (new StringBuffer()).append(indexEntry).append(" ").append(param.paramName).toString();
                signatureBody = (new StringBuffer()).append(signatureBody).append(decodeString("")).append(param.paramName).append(decodeString("")).toString();
                if(responseIndexList.length() > 0)
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                responseIndexList = (new StringBuffer()).append(responseIndexList).append(descriptor).toString();
                if(param.isOut)
                {
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                } else
                if(param.isRef)
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                if(requestIndexList.length() > 0)
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).toString();
                if(methodName != null && !param.isRef)
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).append(methodName).append("").append(param.paramName).append("").toString();
                else
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(param.paramName).toString();
                if(typeIndexList.length() > 0)
                    typeIndexList = (new StringBuffer()).append(typeIndexList).append(decodeString("")).toString();
                typeIndexList = (new StringBuffer()).append(typeIndexList).append("").append(param.typeName).append("").toString();
            }
        }
        if(requestIndexList.length() > 0)
            requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).toString();
        if(type.equals(decodeString("")))
            requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).toString();
        else
            requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).toString();
        if(responseIndexList.length() > 0)
            responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
        // The return descriptor passes useConstant as byRef and true as comInterface, so it always
        // gets the comInterface suffix.
        String returnDescriptor = formatType(method.fileName, type, method.useConstant, true);
        responseIndexList = (new StringBuffer()).append(responseIndexList).append(returnDescriptor).toString();
        if(typeIndexList.length() > 0)
            typeIndexList = (new StringBuffer()).append(typeIndexList).append(decodeString("")).toString();
        typeIndexList = (new StringBuffer()).append(typeIndexList).append("").append(method.fileName).append("").toString();
        writer.update(scopeName, methodIndex, decodeString(""), indexEntry);
        writer.update(scopeName, methodIndex, decodeString(""), signatureBody);
        writer.update(scopeName, methodIndex, decodeString(""), decodeString(""));
        if(type.equals(decodeString("")))
        {
            writer.update(scopeName, methodIndex, decodeString(""), "");
        } else
        if(type.indexOf('[') >= 0)
        {
            String typeString = type.substring(0, type.indexOf('['));
            String arrayStr = type.substring(type.indexOf('['));
            writer.update(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(type).append(decodeString("")).append(typeString).append(decodeString("")).append(arrayStr).append(decodeString("")).toString(), new LineWrapper(LINE_WIDTH, new String[] {
                decodeString("")
            }, new int[] {
                3
            }, 6));
        } else
        {
            writer.update(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(type).append(decodeString("")).append(type).append(decodeString("")).toString(), new LineWrapper(LINE_WIDTH, new String[] {
                decodeString("")
            }, new int[] {
                3
            }, 6));
        }
        writer.update(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(responseIndexList).append("").toString(), new LineWrapper(72, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.update(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(requestIndexList).append("").toString(), new LineWrapper(72, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.update(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(typeIndexList).append("").toString(), new LineWrapper(70, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.update(scopeName, methodIndex, decodeString(""), decodeString(""));
        if(type.equals(decodeString("")))
            return;
        writer.update(scopeName, methodIndex, decodeString(""), decodeString(""));
    }

    /**
     * Used when findOverride found an interface whose model matches the method. The parameter loop
     * builds the typed declaration list, a plain name list joined with separators, and a
     * per-parameter text. The call text uses the interface's short name, the method's packageName
     * and the plain name list, with two variants chosen by whether the return type equals a
     * literal.
     */
    private void writeMethodHeader(GenJavaSourceOptions method, int methodIndex, String className)
    {
        writer.update(scopeName, methodIndex, decodeString(""), method.buildHeader());
        String sourceType = toSourceType(method.fileName);
        writer.update(scopeName, methodIndex, decodeString(""), sourceType);
        writer.update(scopeName, methodIndex, decodeString(""), method.packageName);
        writer.update(scopeName, methodIndex, decodeString(""), method.headerText);
        // Same call as sourceType above, so both hold the same text.
        String returnType = toSourceType(method.fileName);
        if(returnType.equals(decodeString("")))
            writer.update(scopeName, methodIndex, decodeString(""), "");
        writer.update(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(method.packageName).toString());
        String indexEntry = new String();
        String signatureBody = new String();
        String responseIndexList = new String();
        List paramList = method.importList;
        if(paramList != null)
        {
            for(Iterator iter = paramList.iterator(); iter.hasNext();)
            {
                ParamInfo param = (ParamInfo)iter.next();
                String type = toSourceType(param.typeName);
                if(indexEntry.length() > 0)
                    indexEntry = (new StringBuffer()).append(indexEntry).append(decodeString("")).toString();
                if(signatureBody.length() > 0)
                    signatureBody = (new StringBuffer()).append(signatureBody).append(decodeString("")).toString();
                indexEntry = (new StringBuffer()).append(indexEntry).append(type).toString();
                if(param.isRef)
                    indexEntry = (new StringBuffer()).append(indexEntry).append(decodeString("")).toString();
                indexEntry = (new StringBuffer()).append(indexEntry).append(" ").append(param.paramName).toString();
                signatureBody = (new StringBuffer()).append(signatureBody).append(param.paramName).toString();
                responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).append(param.paramName).append(decodeString("")).toString();
            }
        }
        writer.update(scopeName, methodIndex, decodeString(""), indexEntry);
        writer.update(scopeName, methodIndex, decodeString(""), responseIndexList);
        String entryPoint;
        // Example: className "a.b.Iface" gives entryPoint "Iface"; a name without '.' is used
        // whole.
        if(className.lastIndexOf('.') >= 0)
            entryPoint = className.substring(className.lastIndexOf('.') + 1);
        else
            entryPoint = className;
        String delegatePrefix;
        if(returnType.equals(decodeString("")))
            delegatePrefix = (new StringBuffer()).append(decodeString("")).append(entryPoint).append("").append(method.packageName).append("").append(signatureBody).append(decodeString("")).toString();
        else
            delegatePrefix = (new StringBuffer()).append(decodeString("")).append(entryPoint).append("").append(method.packageName).append("").append(signatureBody).append(decodeString("")).toString();
        writer.update(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(delegatePrefix).toString());
    }

    /**
     * Splits the name at its first '[' into a base and an array part, looks the base up in
     * classNames and, when absent, in the registry. A registry model that needsOutput rejects
     * returns a fixed substitute at once, without the array suffix; otherwise the base goes
     * through mapClassName. Example: "T[,]" gives base "T" and array part "[,]", which
     * toArrayBrackets turns into two suffixes.
     */
    private String toSourceType(String baseType)
    {
        String sourceType;
        String indexList;
        if(baseType.indexOf('[') >= 0)
        {
            sourceType = baseType.substring(0, baseType.indexOf('['));
            indexList = baseType.substring(baseType.indexOf('['));
        } else
        {
            sourceType = baseType;
            indexList = null;
        }
        String result = (String)classNames.get(sourceType);
        if(result == null)
        {
            ObjectMatcher model = registry.findClass(sourceType);
            if(model != null && !needsOutput(model))
                return decodeString("");
            result = mapClassName(sourceType);
        }
        if(indexList != null)
            result = (new StringBuffer()).append(result).append(toArrayBrackets(indexList)).toString();
        return result;
    }

    /**
     * Example: "[,]" counts one '[' and one ',' for two suffixes; "[][]" also gives two; "[]"
     * gives one.
     */
    private String toArrayBrackets(String args)
    {
        // one suffix per '[' and per ',' of the array specifier
        int count = 0;
        for(int j = 0; j < args.length(); j++)
        {
            if(args.charAt(j) == '[')
                count++;
            else
            if(args.charAt(j) == ',')
                count++;
        }
        StringBuffer temp = new StringBuffer();
        for(int j = 0; j < count; j++)
            temp.append(decodeString(""));
        return temp.toString();
    }

    /**
     * Returns the word unchanged unless it equals an entry in reservedWords, in which case a
     * literal is appended.
     */
    private String escapeKeyword(String word)
    {
        String result = word;
        for(int k = 0; k < reservedWords.length; k++)
        {
            if(reservedWords[k].equals(word))
            {
                result = (new StringBuffer()).append(word).append("").toString();
                break;
            }
        }
        return result;
    }

    /**
     * Picks a descriptor for a type and adds suffixes. varArray is set when the part from the
     * first '[' contains ',', varComplex when it has '[' but no ','. They never both hold, and a
     * type without '[' sets neither. Example: "T[,]" sets varArray, "T[]" and "T[][]" set
     * varComplex, and "T" sets neither.
     */
    private String formatType(String baseType, String sourceType, boolean byRef, boolean comInterface)
    {
        boolean varArray = false;
        boolean varComplex = false;
        if(baseType.indexOf('[') >= 0)
        {
            if(baseType.substring(baseType.indexOf('[')).indexOf(',') >= 0)
                varArray = true;
            else
                varComplex = true;
        }
        String nonArrayType;
        if(sourceType.indexOf('[') >= 0)
            nonArrayType = sourceType.substring(0, sourceType.indexOf('['));
        else
            nonArrayType = sourceType;
        // The lookup uses the source type with brackets removed, so "Foo[]" and "Foo" share one
        // descriptor.
        String descriptor = (String)typeDescriptors.get(nonArrayType);
        if(descriptor == null)
        {
            if(byRef)
                descriptor = decodeString("");
            else
                descriptor = decodeString("");
        }
        if(varArray)
            descriptor = (new StringBuffer()).append(descriptor).append(decodeString("")).toString();
        if(varComplex)
            descriptor = (new StringBuffer()).append(descriptor).append(decodeString("")).toString();
        if(comInterface)
            descriptor = (new StringBuffer()).append(descriptor).append(decodeString("")).toString();
        return descriptor;
    }

    /**
     * Returns the unmapped name of the first interface whose registry model exists, has
     * isSynchronized set and matches the method, or null when none does or the interface list is
     * null. Its parameters hide the fields of the same names, so it reads only the values passed
     * in.
     */
    private String findOverride(GenJavaSourceOptions method, ObjectMatcher currentClass, AssemblyXmlParser registry)
    {
        String type = null;
        List interfaces = currentClass.interfaces;
        if(interfaces == null)
            return type;
        for(Iterator iter = interfaces.iterator(); iter.hasNext();)
        {
            EventInfo ref = (EventInfo)iter.next();
            ObjectMatcher temp = registry.findClass(ref.name);
            if(temp != null && temp.isSynchronized && temp.matches(method))
            {
                type = ref.name;
                break;
            }
        }
        return type;
    }

    /**
     * A '+' anywhere in the signature marks the model as nested; needsOutput rejects such models.
     * Null input gives false.
     */
    private boolean isNested(ObjectMatcher current)
    {
        if(current == null)
            return false;
        return current.signature.indexOf('+') >= 0;
    }

    /**
     * True when the return type name or any parameter type name contains '+'. Null entries and
     * null type names are passed over, and a null parameter list gives false.
     */
    private boolean hasNestedType(GenJavaSourceOptions current)
    {
        if(current == null)
            return false;
        if(current.fileName != null && current.fileName.indexOf('+') >= 0)
            return true;
        List args = current.importList;
        if(args == null)
            return false;
        for(Iterator iter = args.iterator(); iter.hasNext();)
        {
            ParamInfo model = (ParamInfo)iter.next();
            if(model != null && model.typeName != null && model.typeName.indexOf('+') >= 0)
                return true;
        }
        return false;
    }

    /**
     * True when the field's type name contains '+'; writeFields skips such fields. Null input
     * gives false.
     */
    private boolean hasNestedRef(GenJavaFlagOptions current)
    {
        if(current == null)
            return false;
        return current.typeName.indexOf('+') >= 0;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, so the output has the same
     * length and the same call applied to the output restores the input. Example: position 7 gives
     * 7 % 5 = 2, the third case.
     */
    private static String decodeString(String cipherString)
    {
        char cipher[] = cipherString.toCharArray();
        int index = 0;
        // XOR each character with a repeating five-value key
        while (index < cipher.length)
        {
            int key;
            switch(index % 5)
            {
            case 0:
                key = 60;
                break;

            case 1:
                key = 92;
                break;

            case 2:
                key = 79;
                break;

            case 3:
                key = 116;
                break;

            default:
                key = 27;
                break;
            }
            // Each key is below 128, so only the low seven bits of a character can change and the
            // result stays in the same 128-character block.
            cipher[index] = (char)(cipher[index] ^ key);
            index++;
        }
        return new String(cipher);
    }
}
