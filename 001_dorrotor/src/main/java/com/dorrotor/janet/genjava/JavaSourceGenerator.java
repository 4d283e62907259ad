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

    private static final int errorCode = 3001;
    private static final int accessFlags = 78;
    private static final Map classNames = new HashMap();
    private static final Map typeDescriptors = new HashMap();
    private static final Map methodNames = new HashMap();
    private static final Map nameMappings = new HashMap();
    private static final Vector excludedNames = new Vector();
    private static String reservedWords[] = null;
    private SourceBuilder writer;
    private ProjectModel registry;
    private ClassModel pendingClass;
    private int memberIndex;
    private String outputDir;
    private String scopeName;
    private ClassModel currentClass;
    private GenJavaApp app;
    private Vector writtenClasses;
    private boolean firstPending;
    private boolean hasNested;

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


    public JavaSourceGenerator(ProjectModel project, String dir, GenJavaApp genApp)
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

    private boolean needsOutput(ClassModel classModel)
    {
        if(!classModel.selected || isNested(classModel))
            return false;
        if(classModel.stubOutput)
            return true;
        if(classModel.dualOutput)
            return true;
        if(classModel.isClassType)
            return true;
        return classModel.listed;
    }

    public boolean generate()
        throws ToolException
    {
        FileWriter printStream = null;
        FileWriter stubStream = null;
        boolean result = true;
        try
        {
            try
            {
                writer.put(decodeString(""), registry.outputName);
                writer.put(decodeString(""), registry.packageName);
                app.log((new StringBuffer()).append(decodeString("")).append(registry.outputName).toString());
                DirUtil.ensureDirectory(outputDir);
                File classFile = new File((new StringBuffer()).append(outputDir).append(File.separator).append(decodeString("")).toString());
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
                List classes = registry.classes;
                writer.put(decodeString(""), registry.description);
                if(classes != null)
                {
                    Iterator iter = classes.iterator();
                    while(iter.hasNext()) 
                    {
                        currentClass = (ClassModel)iter.next();
                        if(writtenClasses.contains(currentClass))
                            continue;
                        if(needsOutput(currentClass))
                        {
                            if(currentClass.listed)
                            {
                                printStream.write((new StringBuffer()).append(decodeString("")).append(currentClass.fullName).append(decodeString("")).append(registry.outputName).append(decodeString("")).toString());
                                stubStream.write((new StringBuffer()).append(decodeString("")).append(currentClass.fullName).append(decodeString("")).append(registry.outputName).append(decodeString("")).toString());
                            }
                            app.log((new StringBuffer()).append(decodeString("")).append(currentClass.name).toString());
                            writeClassBody();
                            if(currentClass.dualOutput)
                            {
                                writeBoth();
                            } else
                            if(currentClass.stubOutput)
                            {
                                writeStub();
                            } else
                            {
                                writeEntry();
                            }
                            fillHeader();
                            firstPending = true;
                            hasNested = false;
                            writer.put(decodeString(""), registry.outputName);
                            writer.put(decodeString(""), registry.packageName);
                            continue;
                        }
                        app.log((new StringBuffer()).append(decodeString("")).append(currentClass.name).append(" ").append(GenJavaApp.resources.getString(decodeString(""))).toString());
                    }
                }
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
                throw new ToolException(0, decodeString(""), ex);
            }
        }
        catch(Throwable ex)
        {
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
            throw ex;
        }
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

    private boolean writeEntry()
        throws ToolException
    {
        boolean result = true;
        String fileName = (new StringBuffer()).append(writer.getValue(decodeString(""))).append(decodeString("")).toString();
        String bufferName = decodeString("");
        result = writeFile(fileName, bufferName);
        return result;
    }

    private boolean writeStub()
        throws ToolException
    {
        boolean result = true;
        String fileName = (new StringBuffer()).append(writer.getValue(decodeString(""))).append(decodeString("")).toString();
        String bufferName = decodeString("");
        result = writeFile(fileName, bufferName);
        return result;
    }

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

    private boolean writeFile(String fileName, String bufferName)
        throws ToolException
    {
        boolean result = true;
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
            throw new ToolException(3001, (new StringBuffer()).append(GenJavaApp.resources.getString(decodeString(""))).append(decodeString("")).append(fileName).toString(), (new StringBuffer()).append(ex.getMessage()).append(decodeString("")).append(file).toString());
        }
        result = true;
        return result;
    }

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

    private void fillHeader()
    {
        writer = new SourceBuilder();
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
        writer.put(decodeString(""), (new StringBuffer()).append(decodeString("")).append(GenJavaApp.getVersion()).append(decodeString("")).toString());
        writer.put(decodeString(""), (new StringBuffer()).append("").append(new Date()).toString());
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.putAt(decodeString(""), 0, decodeString(""), decodeString(""));
        writer.putAt(decodeString(""), 1, decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.putFormatted(decodeString(""), decodeString(""), new AttributeSpec(accessFlags, new String[] {
            decodeString(""), decodeString(""), decodeString("")
        }, new int[] {
            2, 1, 1
        }, 4));
        writer.putFormatted(decodeString(""), decodeString(""), new AttributeSpec(accessFlags, new String[] {
            decodeString(""), decodeString(""), decodeString("")
        }, new int[] {
            2, 1, 1
        }, 4));
        writer.putFormatted(decodeString(""), decodeString(""), new AttributeSpec(accessFlags, new String[] {
            decodeString(""), decodeString(""), decodeString("")
        }, new int[] {
            2, 1, 1
        }, 4));
        writer.putFormatted(decodeString(""), decodeString(""), new AttributeSpec(accessFlags, new String[] {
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
        writer.putFormatted(decodeString(""), decodeString(""), new AttributeSpec(accessFlags, new String[] {
            decodeString("")
        }, new int[] {
            3
        }, 4));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.put(decodeString(""), decodeString(""));
        writer.putFormatted(decodeString(""), decodeString(""), new AttributeSpec(accessFlags, new String[] {
            decodeString(""), decodeString("")
        }, new int[] {
            2, 1
        }, 6));
        writer.putFormatted(decodeString(""), decodeString(""), new AttributeSpec(accessFlags, new String[] {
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

    private String mapClassName(String name)
    {
        String result = "";
        StringTokenizer tokens = new StringTokenizer(name, "");
        while(tokens.hasMoreTokens())
        {
            String tokenName = tokens.nextToken();
            if(nameMappings.containsKey(tokenName))
                tokenName = (String)nameMappings.get(tokenName);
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

    private void writeClassBody()
    {
        StringBuffer sb = new StringBuffer();
        if(currentClass.namespace != null && currentClass.namespace.length() > 0)
        {
            writer.put(decodeString(""), mapClassName(currentClass.namespace));
            writer.put(decodeString(""), (new StringBuffer()).append(mapClassName(currentClass.namespace)).append("").toString());
        } else
        {
            writer.put(decodeString(""), "");
            writer.put(decodeString(""), "");
            writer.put(decodeString(""), "");
        }
        writer.put(decodeString(""), mapClassName(currentClass.name));
        writer.put(decodeString(""), currentClass.getModifiers());
        if(currentClass.baseType != null && !currentClass.baseType.startsWith(decodeString("")) && !currentClass.baseType.startsWith(decodeString("")))
        {
            sb.append((new StringBuffer()).append(decodeString("")).append(mapClassName(currentClass.baseType)).toString());
            writer.put(decodeString(""), sb.toString());
        } else
        if(currentClass.dualOutput)
        {
            writer.put(decodeString(""), sb.toString());
        } else
        if(currentClass.stubOutput)
        {
            sb.append(decodeString(""));
            writer.put(decodeString(""), sb.toString());
        } else
        if(!currentClass.isClassType)
        {
            sb.append(decodeString(""));
            writer.put(decodeString(""), sb.toString());
        } else
        {
            if(!currentClass.listed)
                sb.append(decodeString(""));
            else
                sb.append(decodeString(""));
            writer.put(decodeString(""), sb.toString());
        }
        if(currentClass.isClassType && !currentClass.listed)
        {
            writer.put(decodeString(""), decodeString(""));
            writer.put(decodeString(""), "");
        }
        writeImports();
        writeFields();
        writeInterfaces();
        if(hasNested)
            writer.putAt(decodeString(""), memberIndex, decodeString(""), decodeString(""));
    }

    private void collectDependents(String baseName)
    {
        for(Iterator iter = registry.classes.iterator(); iter.hasNext();)
        {
            pendingClass = (ClassModel)iter.next();
            if(!pendingClass.fullName.equals(baseName) || !currentClass.listed || !baseName.startsWith(currentClass.fullName) || !pendingClass.listed)
                continue;
            hasNested = true;
            if(firstPending)
            {
                writer.put(decodeString(""), decodeString(""));
                writer.put(decodeString(""), decodeString(""));
                firstPending = false;
            }
            writeMemberEntry();
            writtenClasses.add(pendingClass);
            pendingClass = null;
        }
    }

    private void writeMemberEntry()
    {
        writer.putAt(decodeString(""), memberIndex, decodeString(""), mapClassName(pendingClass.name));
        String paramList = buildParameterList();
        writer.putAt(decodeString(""), memberIndex, decodeString(""), paramList);
        memberIndex++;
    }

    private String buildParameterList()
    {
        String result = "";
        List methodsList = pendingClass.methods;
        if(methodsList == null)
            return result;
        for(Iterator methods = methodsList.iterator(); methods.hasNext();)
        {
            MethodModel model = (MethodModel)methods.next();
            if(model.visible && !model.isStatic && !hasNestedType(model) && !excludedNames.contains(model.originalName))
            {
                if(model.isProperty)
                    result = (new StringBuffer()).append(result).append(buildMethodSignature(model)).toString();
                else
                    result = (new StringBuffer()).append(result).append(blankSignature(model)).toString();
            }
        }
        return result;
    }

    private String buildMethodSignature(MethodModel method)
    {
        String result = "";
        String indexEntry = (new StringBuffer()).append(result).append(decodeString("")).append(method.getModifiers()).append(" ").append(method.name).append(decodeString("")).append(decodeString("")).toString();
        String tail = (new StringBuffer()).append(indexEntry).append(decodeString("")).append(method.getModifiers()).append(" ").append(method.name).append(decodeString("")).append(decodeString("")).append(pendingClass.fullName).append(decodeString("")).append(pendingClass.namespace).append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString("")).toString();
        String invokeList = new String();
        String signatureBody = new String();
        String responseIndexList = new String();
        String requestIndexList = new String();
        String typeIndexList = new String();
        List paramList = method.parameters;
        if(paramList != null)
        {
            for(Iterator parameters = paramList.iterator(); parameters.hasNext();)
            {
                ParameterModel param = (ParameterModel)parameters.next();
                String type = toSourceType(param.type);
                String descriptor = formatType(param.type, type, param.byRef, false);
                String methodName = (String)methodNames.get(type);
                if(invokeList.length() > 0)
                    invokeList = (new StringBuffer()).append(invokeList).append(decodeString("")).toString();
                invokeList = (new StringBuffer()).append(invokeList).append(type).toString();
                if(param.isOut)
                    invokeList = (new StringBuffer()).append(invokeList).append(decodeString("")).toString();
                invokeList = (new StringBuffer()).append(invokeList).append(" ").append(param.name).toString();
                signatureBody = (new StringBuffer()).append(signatureBody).append(decodeString("")).append(param.name).append(decodeString("")).toString();
                if(responseIndexList.length() > 0)
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                responseIndexList = (new StringBuffer()).append(responseIndexList).append(descriptor).toString();
                if(param.isOut)
                {
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                } else
                if(param.isInOut)
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                if(requestIndexList.length() > 0)
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).toString();
                if(methodName != null && !param.isInOut)
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).append(methodName).append("").append(param.name).append("").toString();
                else
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(param.name).toString();
                if(typeIndexList.length() > 0)
                    typeIndexList = (new StringBuffer()).append(typeIndexList).append(decodeString("")).toString();
                typeIndexList = (new StringBuffer()).append(typeIndexList).append("").append(param.type).append("").toString();
            }
        }
        if(invokeList.length() > 0)
            (new StringBuffer()).append(invokeList).append(decodeString("")).toString();
        return tail;
    }

    private String blankSignature(MethodModel method)
    {
        return "";
    }

    private void writeFields()
    {
        int fieldIndex = 0;
        if(currentClass.isClassType && !currentClass.listed)
        {
            List fieldList = currentClass.fields;
            if(fieldList != null)
            {
                for(Iterator iter = fieldList.iterator(); iter.hasNext();)
                {
                    FieldModel fieldModel = (FieldModel)iter.next();
                    if(fieldModel.isStatic || hasNestedRef(fieldModel))
                        continue;
                    if(!fieldModel.declaringType.equals((new StringBuffer()).append(currentClass.namespace).append("").append(currentClass.name).toString()))
                        continue;
                    fieldModel.type.indexOf("");
                    String classRef = toSourceType(fieldModel.type);
                    writer.putAt(decodeString(""), fieldIndex, decodeString(""), fieldModel.describe());
                    writer.putAt(decodeString(""), fieldIndex, decodeString(""), classRef);
                    writer.putAt(decodeString(""), fieldIndex, decodeString(""), fieldModel.name);
                    fieldIndex++;
                }
            }
        }
        if(fieldIndex == 0)
            writer.put(decodeString(""), "");
    }

    private void writeImports()
    {
        StringBuffer importList = new StringBuffer();
        int importIndex = 0;
        writer.put(decodeString(""), "");
        if(currentClass.interfaces != null && currentClass.listed)
        {
            for(Iterator types = currentClass.interfaces.iterator(); types.hasNext();)
            {
                TypeReference ref = (TypeReference)types.next();
                if(ref.name.startsWith(decodeString("")) || ref.name.startsWith(decodeString("")))
                    continue;
                if(importList.length() <= 0)
                {
                    writer.putFormatted(decodeString(""), decodeString(""), new AttributeSpec(accessFlags, new String[] {
                        " "
                    }, new int[] {
                        1
                    }, 4));
                    importList.append((new StringBuffer()).append(decodeString("")).append(mapClassName(ref.name)).toString());
                } else
                {
                    importList.append((new StringBuffer()).append(decodeString("")).append(mapClassName(ref.name)).toString());
                }
                writer.putAt(decodeString(""), importIndex, decodeString(""), mapClassName(ref.name));
                String shortName;
                if(ref.name.lastIndexOf('.') >= 0)
                    shortName = ref.name.substring(ref.name.lastIndexOf('.') + 1);
                else
                    shortName = ref.name;
                writer.putAt(decodeString(""), importIndex, decodeString(""), shortName);
                importIndex++;
            }
        }
        if(currentClass.isClassType && !currentClass.listed)
            importList.append(decodeString(""));
        writer.put(decodeString(""), importList.toString());
    }

    private void writeInterfaces()
    {
        int methodIndex = 0;
        String className = null;
        List methods = currentClass.methods;
        if(methods != null)
        {
            for(Iterator iter = methods.iterator(); iter.hasNext();)
            {
                MethodModel method = (MethodModel)iter.next();
                if(!method.visible || method.isStatic || hasNestedType(method) || excludedNames.contains(method.originalName))
                    continue;
                if(method.isProperty)
                {
                    if(currentClass.dualOutput)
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
                if(currentClass.dualOutput)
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
        if(methodIndex != 0)
            return;
        writer.put(decodeString(""), "");
        if(currentClass.dualOutput)
            writer.put(decodeString(""), "");
    }

    private void writeMethod(MethodModel method, int methodIndex)
    {
        writer.putAt(scopeName, methodIndex, decodeString(""), method.getModifiers());
        writer.putAt(scopeName, methodIndex + 1, decodeString(""), method.getModifiers());
        writer.putAt(scopeName, methodIndex, decodeString(""), "");
        writer.putAt(scopeName, methodIndex + 1, decodeString(""), "");
        writer.putAt(scopeName, methodIndex, decodeString(""), method.name);
        writer.putAt(scopeName, methodIndex + 1, decodeString(""), method.name);
        writer.putAt(scopeName, methodIndex, decodeString(""), method.originalName);
        writer.putAt(scopeName, methodIndex + 1, decodeString(""), method.originalName);
        writer.putAt(scopeName, methodIndex, decodeString(""), "");
        writer.putAt(scopeName, methodIndex + 1, decodeString(""), "");
        writer.putAt(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(method.name).toString());
        writer.putAt(scopeName, methodIndex + 1, decodeString(""), (new StringBuffer()).append(decodeString("")).append(method.name).toString());
        String invokeList = new String();
        String signatureBody = new String();
        String responseIndexList = new String();
        String requestIndexList = new String();
        String typeIndexList = new String();
        List paramList = method.parameters;
        if(paramList != null)
        {
            for(Iterator iter = paramList.iterator(); iter.hasNext();)
            {
                ParameterModel param = (ParameterModel)iter.next();
                String type = toSourceType(param.type);
                String descriptor = formatType(param.type, type, param.byRef, false);
                String methodName = (String)methodNames.get(type);
                if(invokeList.length() > 0)
                    invokeList = (new StringBuffer()).append(invokeList).append(decodeString("")).toString();
                invokeList = (new StringBuffer()).append(invokeList).append(type).toString();
                if(param.isOut)
                    invokeList = (new StringBuffer()).append(invokeList).append(decodeString("")).toString();
                invokeList = (new StringBuffer()).append(invokeList).append(" ").append(param.name).toString();
                signatureBody = (new StringBuffer()).append(signatureBody).append(decodeString("")).append(param.name).append(decodeString("")).toString();
                if(responseIndexList.length() > 0)
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                responseIndexList = (new StringBuffer()).append(responseIndexList).append(descriptor).toString();
                if(param.isOut)
                {
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                } else
                if(param.isInOut)
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                if(requestIndexList.length() > 0)
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).toString();
                if(methodName != null && !param.isInOut)
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).append(methodName).append("").append(param.name).append("").toString();
                else
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(param.name).toString();
                if(typeIndexList.length() > 0)
                    typeIndexList = (new StringBuffer()).append(typeIndexList).append(decodeString("")).toString();
                typeIndexList = (new StringBuffer()).append(typeIndexList).append("").append(param.type).append("").toString();
            }
        }
        String indexEntry = invokeList;
        if(indexEntry.length() > 0)
            indexEntry = (new StringBuffer()).append(indexEntry).append(decodeString("")).toString();
        indexEntry = (new StringBuffer()).append(indexEntry).append(decodeString("")).toString();
        String tail = (new StringBuffer()).append(signatureBody).append(decodeString("")).append(decodeString("")).append(decodeString("")).toString();
        writer.putAt(scopeName, methodIndex, decodeString(""), invokeList);
        writer.putAt(scopeName, methodIndex + 1, decodeString(""), indexEntry);
        writer.putAt(scopeName, methodIndex, decodeString(""), signatureBody);
        writer.putAt(scopeName, methodIndex + 1, decodeString(""), tail);
        writer.putAtFormatted(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(responseIndexList).append("").toString(), new AttributeSpec(72, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.putAtFormatted(scopeName, methodIndex + 1, decodeString(""), (new StringBuffer()).append(decodeString("")).append(responseIndexList).append("").toString(), new AttributeSpec(72, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.putAtFormatted(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(requestIndexList).append("").toString(), new AttributeSpec(72, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.putAtFormatted(scopeName, methodIndex + 1, decodeString(""), (new StringBuffer()).append(decodeString("")).append(requestIndexList).append("").toString(), new AttributeSpec(72, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.putAtFormatted(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(typeIndexList).append("").toString(), new AttributeSpec(70, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.putAtFormatted(scopeName, methodIndex + 1, decodeString(""), (new StringBuffer()).append(decodeString("")).append(typeIndexList).append("").toString(), new AttributeSpec(70, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.putAt(scopeName, methodIndex, decodeString(""), decodeString(""));
        writer.putAt(scopeName, methodIndex + 1, decodeString(""), decodeString(""));
    }

    private void writeField(MethodModel method, int methodIndex)
    {
        if(method.returnType.indexOf("") > 0)
            collectDependents(method.returnType);
        writer.putAt(scopeName, methodIndex, decodeString(""), method.getModifiers());
        String type = toSourceType(method.returnType);
        writer.putAt(scopeName, methodIndex, decodeString(""), type);
        writer.putAt(scopeName, methodIndex, decodeString(""), method.name);
        writer.putAt(scopeName, methodIndex, decodeString(""), method.originalName);
        if(type.equals(decodeString("")))
            writer.putAt(scopeName, methodIndex, decodeString(""), "");
        writer.putAt(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(method.name).toString());
        String indexEntry = new String();
        String signatureBody = new String();
        String responseIndexList = new String();
        String requestIndexList = new String();
        String typeIndexList = new String();
        List paramList = method.parameters;
        if(paramList != null)
        {
            for(Iterator iter = paramList.iterator(); iter.hasNext();)
            {
                ParameterModel param = (ParameterModel)iter.next();
                String targetType = toSourceType(param.type);
                String descriptor = formatType(param.type, targetType, param.byRef, false);
                String methodName = (String)methodNames.get(targetType);
                if(indexEntry.length() > 0)
                    indexEntry = (new StringBuffer()).append(indexEntry).append(decodeString("")).toString();
                indexEntry = (new StringBuffer()).append(indexEntry).append(targetType).toString();
                if(param.isInOut)
                    indexEntry = (new StringBuffer()).append(indexEntry).append(decodeString("")).toString();
                indexEntry = (new StringBuffer()).append(indexEntry).append(" ").append(param.name).toString();
                signatureBody = (new StringBuffer()).append(signatureBody).append(decodeString("")).append(param.name).append(decodeString("")).toString();
                if(responseIndexList.length() > 0)
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                responseIndexList = (new StringBuffer()).append(responseIndexList).append(descriptor).toString();
                if(param.isOut)
                {
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                } else
                if(param.isInOut)
                    responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).toString();
                if(requestIndexList.length() > 0)
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).toString();
                if(methodName != null && !param.isInOut)
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(decodeString("")).append(methodName).append("").append(param.name).append("").toString();
                else
                    requestIndexList = (new StringBuffer()).append(requestIndexList).append(param.name).toString();
                if(typeIndexList.length() > 0)
                    typeIndexList = (new StringBuffer()).append(typeIndexList).append(decodeString("")).toString();
                typeIndexList = (new StringBuffer()).append(typeIndexList).append("").append(param.type).append("").toString();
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
        String returnDescriptor = formatType(method.returnType, type, method.returnByRef, true);
        responseIndexList = (new StringBuffer()).append(responseIndexList).append(returnDescriptor).toString();
        if(typeIndexList.length() > 0)
            typeIndexList = (new StringBuffer()).append(typeIndexList).append(decodeString("")).toString();
        typeIndexList = (new StringBuffer()).append(typeIndexList).append("").append(method.returnType).append("").toString();
        writer.putAt(scopeName, methodIndex, decodeString(""), indexEntry);
        writer.putAt(scopeName, methodIndex, decodeString(""), signatureBody);
        writer.putAt(scopeName, methodIndex, decodeString(""), decodeString(""));
        if(type.equals(decodeString("")))
        {
            writer.putAt(scopeName, methodIndex, decodeString(""), "");
        } else
        if(type.indexOf('[') >= 0)
        {
            String typeString = type.substring(0, type.indexOf('['));
            String arrayStr = type.substring(type.indexOf('['));
            writer.putAtFormatted(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(type).append(decodeString("")).append(typeString).append(decodeString("")).append(arrayStr).append(decodeString("")).toString(), new AttributeSpec(accessFlags, new String[] {
                decodeString("")
            }, new int[] {
                3
            }, 6));
        } else
        {
            writer.putAtFormatted(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(type).append(decodeString("")).append(type).append(decodeString("")).toString(), new AttributeSpec(accessFlags, new String[] {
                decodeString("")
            }, new int[] {
                3
            }, 6));
        }
        writer.putAtFormatted(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(responseIndexList).append("").toString(), new AttributeSpec(72, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.putAtFormatted(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(requestIndexList).append("").toString(), new AttributeSpec(72, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.putAtFormatted(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(typeIndexList).append("").toString(), new AttributeSpec(70, new String[] {
            decodeString("")
        }, new int[] {
            2
        }, 8));
        writer.putAt(scopeName, methodIndex, decodeString(""), decodeString(""));
        if(type.equals(decodeString("")))
            return;
        writer.putAt(scopeName, methodIndex, decodeString(""), decodeString(""));
    }

    private void writeMethodHeader(MethodModel method, int methodIndex, String className)
    {
        writer.putAt(scopeName, methodIndex, decodeString(""), method.getModifiers());
        String sourceType = toSourceType(method.returnType);
        writer.putAt(scopeName, methodIndex, decodeString(""), sourceType);
        writer.putAt(scopeName, methodIndex, decodeString(""), method.name);
        writer.putAt(scopeName, methodIndex, decodeString(""), method.originalName);
        String returnType = toSourceType(method.returnType);
        if(returnType.equals(decodeString("")))
            writer.putAt(scopeName, methodIndex, decodeString(""), "");
        writer.putAt(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(method.name).toString());
        String indexEntry = new String();
        String signatureBody = new String();
        String responseIndexList = new String();
        List paramList = method.parameters;
        if(paramList != null)
        {
            for(Iterator iter = paramList.iterator(); iter.hasNext();)
            {
                ParameterModel param = (ParameterModel)iter.next();
                String type = toSourceType(param.type);
                if(indexEntry.length() > 0)
                    indexEntry = (new StringBuffer()).append(indexEntry).append(decodeString("")).toString();
                if(signatureBody.length() > 0)
                    signatureBody = (new StringBuffer()).append(signatureBody).append(decodeString("")).toString();
                indexEntry = (new StringBuffer()).append(indexEntry).append(type).toString();
                if(param.isInOut)
                    indexEntry = (new StringBuffer()).append(indexEntry).append(decodeString("")).toString();
                indexEntry = (new StringBuffer()).append(indexEntry).append(" ").append(param.name).toString();
                signatureBody = (new StringBuffer()).append(signatureBody).append(param.name).toString();
                responseIndexList = (new StringBuffer()).append(responseIndexList).append(decodeString("")).append(param.name).append(decodeString("")).toString();
            }
        }
        writer.putAt(scopeName, methodIndex, decodeString(""), indexEntry);
        writer.putAt(scopeName, methodIndex, decodeString(""), responseIndexList);
        String entryPoint;
        if(className.lastIndexOf('.') >= 0)
            entryPoint = className.substring(className.lastIndexOf('.') + 1);
        else
            entryPoint = className;
        String delegatePrefix;
        if(returnType.equals(decodeString("")))
            delegatePrefix = (new StringBuffer()).append(decodeString("")).append(entryPoint).append("").append(method.name).append("").append(signatureBody).append(decodeString("")).toString();
        else
            delegatePrefix = (new StringBuffer()).append(decodeString("")).append(entryPoint).append("").append(method.name).append("").append(signatureBody).append(decodeString("")).toString();
        writer.putAt(scopeName, methodIndex, decodeString(""), (new StringBuffer()).append(decodeString("")).append(delegatePrefix).toString());
    }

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
            ClassModel model = registry.findClass(sourceType);
            if(model != null && !needsOutput(model))
                return decodeString("");
            result = mapClassName(sourceType);
        }
        if(indexList != null)
            result = (new StringBuffer()).append(result).append(toArrayBrackets(indexList)).toString();
        return result;
    }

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

    private String findOverride(MethodModel method, ClassModel currentClass, ProjectModel registry)
    {
        String type = null;
        List interfaces = currentClass.interfaces;
        if(interfaces == null)
            return type;
        for(Iterator iter = interfaces.iterator(); iter.hasNext();)
        {
            TypeReference ref = (TypeReference)iter.next();
            ClassModel temp = registry.findClass(ref.name);
            if(temp != null && temp.dualOutput && temp.matches(method))
            {
                type = ref.name;
                break;
            }
        }
        return type;
    }

    private boolean isNested(ClassModel current)
    {
        if(current == null)
            return false;
        return current.fullName.indexOf('+') >= 0;
    }

    private boolean hasNestedType(MethodModel current)
    {
        if(current == null)
            return false;
        if(current.returnType != null && current.returnType.indexOf('+') >= 0)
            return true;
        List args = current.parameters;
        if(args == null)
            return false;
        for(Iterator iter = args.iterator(); iter.hasNext();)
        {
            ParameterModel model = (ParameterModel)iter.next();
            if(model != null && model.type != null && model.type.indexOf('+') >= 0)
                return true;
        }
        return false;
    }

    private boolean hasNestedRef(FieldModel current)
    {
        if(current == null)
            return false;
        return current.type.indexOf('+') >= 0;
    }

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
            cipher[index] = (char)(cipher[index] ^ key);
            index++;
        }
        return new String(cipher);
    }
}
