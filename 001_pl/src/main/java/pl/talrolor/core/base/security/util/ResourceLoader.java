/*
 * Static helpers that look up resources and classes by trying several class loaders in turn and
 * stopping at the first success. Resource lookups try the thread context loader, this class's own
 * loader (or the system loader when it has none), the caller class's loader and then the caller
 * class itself, and repeat the search with a leading slash added when nothing was found.
 * openResourceStream builds on findResource, and loadClass2 also tries the context loader first.
 */
package pl.talrolor.core.base.security.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public final class ResourceLoader {
    private ResourceLoader() {
    }

    public static URL findResource(String resource, Class<?> whoAmI) {
        URL url = Thread.currentThread().getContextClassLoader().getResource(resource);
        // Class loaders take names without a leading slash, so a name such as /a/b.xml is retried
        // as a/b.xml.
        if (url == null && resource.startsWith("/")) {
            url = Thread.currentThread().getContextClassLoader().getResource(resource.substring(1));
        }

        // A null loader stands for the bootstrap loader; the system loader is used in its place.
        ClassLoader ownClassLoader = ResourceLoader.class.getClassLoader();
        if (ownClassLoader == null) {
            ownClassLoader = ClassLoader.getSystemClassLoader();
        }

        if (url == null) {
            url = ownClassLoader.getResource(resource);
        }

        if (url == null && resource.startsWith("/")) {
            url = ownClassLoader.getResource(resource.substring(1));
        }

        if (url == null) {
            ClassLoader cl = whoAmI.getClassLoader();
            if (cl != null) {
                url = cl.getResource(resource);
            }
        }

        if (url == null) {
            // Class.getResource resolves a name without a leading slash relative to the package of
            // whoAmI, so this step can find files next to that class.
            url = whoAmI.getResource(resource);
        }

        // The retry name starts with a slash, so this branch is not taken again and the recursion
        // stops after one level.
        if (url == null && resource != null && '/' != resource.charAt(0)) {
            return findResource('/' + resource, whoAmI);
        }

        return url;
    }

    public static List<URL> findResources(String resource, Class<?> whoAmI) {
        List<URL> urls = new ArrayList();
        Enumeration urlEnum = Collections.emptyEnumeration();
        // lookup failures are ignored, the next class loader is tried instead
        try {
            urlEnum = Thread.currentThread().getContextClassLoader().getResources(resource);
        } catch (IOException e) {
        }
        if (!urlEnum.hasMoreElements() && resource.startsWith("/")) {
            try {
                urlEnum = Thread.currentThread().getContextClassLoader().getResources(resource.substring(1));
            } catch (IOException e) {
            }
        }

        ClassLoader ownClassLoader = ResourceLoader.class.getClassLoader();
        if (ownClassLoader == null) {
            ownClassLoader = ClassLoader.getSystemClassLoader();
        }

        // Results come from the first loader that returns any URL; matches in later loaders are
        // not added.
        if (!urlEnum.hasMoreElements()) {
            try {
                urlEnum = ownClassLoader.getResources(resource);
            } catch (IOException e) {
            }
        }

        if (!urlEnum.hasMoreElements() && resource.startsWith("/")) {
            try {
                urlEnum = ownClassLoader.getResources(resource.substring(1));
            } catch (IOException e) {
            }
        }

        if (!urlEnum.hasMoreElements()) {
            ClassLoader cl = whoAmI.getClassLoader();
            if (cl != null) {
                try {
                    urlEnum = cl.getResources(resource);
                } catch (IOException e) {
                }
            }
        }

        // whoAmI.getResource yields at most one URL, added only when every loader returned
        // nothing.
        if (!urlEnum.hasMoreElements()) {
            URL url = whoAmI.getResource(resource);
            if (url != null) {
                urls.add(url);
            }
        }

        while (urlEnum.hasMoreElements()) {
            urls.add((URL)urlEnum.nextElement());
        }

        if (urls.isEmpty() && resource != null && '/' != resource.charAt(0)) {
            urls = findResources('/' + resource, whoAmI);
        }

        return urls;
    }

    /**
     * Returns null both when the resource is not found and when opening it fails; a returned
     * stream belongs to the caller, who must close it.
     */
    public static InputStream openResourceStream(String resource, Class<?> whoAmI) {
        URL url = findResource(resource, whoAmI);
        if (url == null) {
            return null;
        }
        try {
            return url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public static Class<?> loadClass2(String className, Class<?> whoAmI) throws ClassNotFoundException {
        Class clazz = null;

        try {
            ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
            if (contextClassLoader != null) {
                clazz = contextClassLoader.loadClass(className);
            }
        } catch (ClassNotFoundException e) {
            // falls back to the other class loaders below
        }

        // Also reached when the thread has no context class loader.
        if (clazz == null) {
            clazz = loadClassFallback(className, whoAmI);
        }

        return clazz;
    }

    /**
     * Class.forName uses the loader that defined ResourceLoader. whoAmI's loader is reached only
     * when ResourceLoader's own loader is non-null and also throws; otherwise the first
     * ClassNotFoundException is rethrown.
     */
    private static Class<?> loadClassFallback(String className, Class<?> whoAmI) throws ClassNotFoundException {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            try {
                if (ResourceLoader.class.getClassLoader() != null) {
                    return ResourceLoader.class.getClassLoader().loadClass(className);
                }
            } catch (ClassNotFoundException e) {
                if (whoAmI != null && whoAmI.getClassLoader() != null) {
                    return whoAmI.getClassLoader().loadClass(className);
                }
            }

            throw ex;
        }
    }
}
