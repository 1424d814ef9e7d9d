package pl.com.galmelix.loader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads the classes of the providers installed beside the SDK: the source is a jar file or a
 * directory of classes; its classes are listed by name and loaded from it.
 */
public class ProviderLoader extends URLClassLoader {

    private File source;

    public ProviderLoader() {
        // Parent first: a class that the loader of this class can find comes from there, not from
        // the source.
        super(new URL[0], ProviderLoader.class.getClassLoader());
    }

    public void setSource(String path) throws IOException {
        source = new File(path);
        // Each call adds another location to the search path; getClassNames lists only the last
        // one set.
        addURL(source.toURI().toURL());
    }

    /** The names of the classes the source holds (none where it is missing). */
    public String[] getClassNames() throws IOException {
        List<String> names = new ArrayList<>();
        // Any regular file is opened as a jar; a file that is not a zip makes this throw
        // IOException.
        if (source != null && source.isFile()) {
            try (JarFile jar = new JarFile(source)) {
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                    addClassName(names, entries.nextElement().getName());
                }
            }
        } else if (source != null && source.isDirectory()) {
            collect(names, source, "");
        }
        return names.toArray(new String[0]);
    }

    private static void collect(List<String> names, File directory, String prefix) {
        // listFiles gives null where the directory cannot be read; such a directory adds nothing.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Names are built with '/' like jar entries, so addClassName handles both sources
                // alike.
                collect(names, file, prefix + file.getName() + "/");
            } else {
                addClassName(names, prefix + file.getName());
            }
        }
    }

    private static void addClassName(List<String> names, String path) {
        // Classes with '$' in the name (nested ones) are skipped; "a/b/C.class" becomes "a.b.C".
        if (path.endsWith(".class") && !path.contains("$")) {
            names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }
}
