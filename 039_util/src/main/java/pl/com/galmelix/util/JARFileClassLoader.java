/*
 * Defines every class entry of the given JAR files in this loader and records the name of each
 * class that was defined. A definition that throws goes into a retry queue, which is worked
 * through again at the end of each loadLibrary call until a pass defines nothing new. The
 * directory and path overloads call loadLibrary(File) once for each matching file.
 */
package pl.com.galmelix.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Class loader which defines all classes found in the given JAR files.
 * <br/>Classes which can't be defined at first (e.g. because of missing dependencies) are retried
 * after each loaded library.
 */

public class JARFileClassLoader extends ClassLoader {

    /**
     * Keeps the binary name with the class bytes so that a failed definition can be retried later
     * without reading the JAR again.
     */
    private class DefClass {
        String name = null;
        byte[] content = null;
    }

    //---FIELDS-------------------------------------------------------------------------------------------

    private ArrayList<String> classList = new ArrayList<String>();
    /**
     * Holds the definitions that threw. It lives across loadLibrary calls, so a JAR loaded later
     * can supply a missing dependency.
     */
    private ArrayList<DefClass> errorDefList = new ArrayList<DefClass>();
    
    //---CONSTRUCTORS-------------------------------------------------------------------------------------

    public JARFileClassLoader() {
        // Delegation goes to the loader that loaded this class.
        super(JARFileClassLoader.class.getClassLoader());
    }

    //---METHODS------------------------------------------------------------------------------------------

    private void defineClass(DefClass def) {
        try {
            // Any Throwable, such as a LinkageError for a missing superclass or a name that is
            // already defined, sends the definition back to the end of the retry queue.
            Class<?> clazz = defineClass(def.name, def.content, 0, def.content.length);
            resolveClass(clazz);
            classList.add(def.name);
        } catch(Throwable th) {
            errorDefList.add(def);
        }
    }

    public void loadLibrary(File file) throws IOException {
        ParameterValidator.assertNotNull("file", file);
        if(file.exists()) {
            try (JarFile jarFile = new JarFile(file)) {
                Enumeration<?> en = jarFile.entries();
                while(en.hasMoreElements()) {
                    JarEntry entry = (JarEntry)en.nextElement();
                    String entryClassName = entry.getName();
                    String ext = FileUtil.getExtension(entryClassName);
                    if("class".equals(ext)) {
                        // Entry "a/b/C.class" becomes the binary name "a.b.C".
                        entryClassName = entryClassName.substring(0, entryClassName.lastIndexOf(".class"));
                        entryClassName = entryClassName.replace('/', '.');
                        DefClass def = new DefClass();
                        def.name = entryClassName;
                        def.content = FileUtil.loadFile(jarFile.getInputStream(entry));
                        defineClass(def);
                    }
                }
            }
        }
        // Przetwórz klasy niezdefiniowane
        int size;
        // Each pass retries the queued entries once. With 3 queued and 1 defined, 2 < 3 so the
        // loop repeats; if the next pass defines none, 2 is not less than 2 and it stops.
        do {
            size = errorDefList.size();
            for(int i=0; i<size; i++) {
                DefClass def = errorDefList.remove(0);
                defineClass(def);
            }
        } while(errorDefList.size() < size);
    }

    public void loadLibrary(String jarPathName) throws IOException {
        ParameterValidator.assertNotEmpty("jarName", jarPathName);
        loadLibrary(new File(jarPathName));
    }

    public void loadLibraries(File path) throws IOException {
        ParameterValidator.assertNotNull("path", path);
        if(path.exists()&&path.isDirectory()) {
            File[] fileList = path.listFiles();
            for(int i=0; i<fileList.length; i++) {
                File file = fileList[i];
                // Only the top level is scanned. Any name containing ".jar" after its first
                // character matches, so "x.jar.bak" is loaded too.
                if(!file.isDirectory()&&(file.getName().indexOf(".jar")>0)) {
                    loadLibrary(file);
                }
            }
        }
    }
    
    public void loadLibraries(String path) throws IOException {
        ParameterValidator.assertNotEmpty("path", path);
        loadLibraries(new File(path));
    }
    
    //---PROPERTIES---------------------------------------------------------------------------------------

    public String[] getClassNameArray() {
        return classList.toArray(new String[classList.size()]);
    }

    public Iterator<String> getClassNameIterator() {
        return classList.iterator();
    }

}
