/*
 * Finds class-path resources relative to this class's package. getResource returns the URL from
 * Class.getResource, which is null when nothing matches, and readResourceBytes copies a resource
 * into memory one byte at a time.
 */
package pl.com.galmelix.resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ResourceLoader {
    public static boolean enabled;
    public static URL getResource(String name) throws URISyntaxException, MalformedURLException {
        Class cls = ResourceLoader.class;
        URL myUrl = cls.getResource(name);
        return myUrl;
    }
    public static byte[] readResourceBytes(String path) {

        try {
            byte[] byteArray;
            InputStream is = ResourceLoader.class.getResourceAsStream(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int b = 0;
            while ((b = is.read()) != -1) {
                baos.write(b);
            }
            byteArray = baos.toByteArray();
            return byteArray;
        } catch (Exception ie) {
            ie.printStackTrace();
            // A missing resource makes getResourceAsStream return null and the read then throws,
            // so that case also ends here: callers get an empty array, never null.
            return new byte[0];
        }
    }
}
