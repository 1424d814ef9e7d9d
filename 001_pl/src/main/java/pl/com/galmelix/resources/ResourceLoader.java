/*
 * Static helpers that read classpath resources relative to this class and hold a shared static
 * string array, which is created with four null slots when the class loads.
 */
package pl.com.galmelix.resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ResourceLoader {
    private static String[] strings;

    public static URL getResourceUrl(String name)
            throws URISyntaxException, MalformedURLException {
        // Class.getResource resolves a name without a leading slash against this class's package
        // and returns null when nothing is found.
        URL resource = ResourceLoader.class.getResource(name);
        return resource;
    }

    public static byte[] readResource(String resource) {
        byte[] bytes;

        try {
            // A missing resource yields a null stream, so the read below throws
            // NullPointerException and lands in the catch.
            InputStream inputStream = ResourceLoader.class.getResourceAsStream(resource);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int b;
            while ((b = inputStream.read()) != -1) {
                outputStream.write(b);
            }
            bytes = outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, missing or unreadable, prints the stack trace and returns an empty
            // array, so callers cannot tell a failure from an empty resource.
            return new byte[0];
        }

        return bytes;
    }

    public static void setStrings(String[] strings) {
        ResourceLoader.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }

    static {
        if (getStrings() == null) {
            setStrings(new String[4]);
        }
    }
}
