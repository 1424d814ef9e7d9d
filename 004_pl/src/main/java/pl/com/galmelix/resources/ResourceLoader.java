/*
 * Loads classpath resources relative to this class, as a URL or as a byte array, behind one
 * process-wide static lock flag. getResourceBytes reads the flag once on entry and copies the
 * stream only while it is unlocked. setLocked, getLocked and isUnlocked all read or write that
 * same shared flag.
 */
package pl.com.galmelix.resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ResourceLoader {

    private static boolean locked = false;

    static {
        if (!isUnlocked()) {
            setLocked(true);
        }
    }

    public ResourceLoader() {
    }

    public static URL getResourceUrl(String fileName) throws URISyntaxException, MalformedURLException {
        return ResourceLoader.class.getResource(fileName);
    }

    public static byte[] getResourceBytes(String res) {

        // The lock state is read once here, so a setLocked call made while the copy runs does not
        // change this read.
        boolean unlocked = isUnlocked();
        byte[] bytes = null;
        try {
            // A missing resource gives a null stream, so the first read throws and the catch
            // returns an empty array instead of null.
            InputStream inputStream = ResourceLoader.class.getResourceAsStream(res);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int byte_ = 0;

            // when locked, nothing is copied and an empty array is returned
            while ((byte_ = inputStream.read()) != -1) {
                if (!unlocked) {
                    break;
                }
                out.write(byte_);
            }
            bytes = out.toByteArray();

        } catch (Exception ex) {
            ex.printStackTrace();
            // Callers never get null: every failure ends in a zero-length array.
            bytes = new byte[0];

        }
        return bytes;
    }

    public static void setLocked(boolean locked) {
        ResourceLoader.locked = locked;
    }

    public static boolean getLocked() {
        return locked;
    }

    public static boolean isUnlocked() {
        if (!getLocked()) {
            return true;
        }
        return false;
    }

    private static Exception unwrap(Exception ex) {
        return ex;
    }

    
}
