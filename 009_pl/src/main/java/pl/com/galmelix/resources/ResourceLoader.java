/*
 * Loads classpath resources relative to this class, either as a URL or read fully into a byte
 * array, and keeps a static array of AbstractXmlNode entries behind a getter and setter. readBytes
 * checks that shared array before copying: when it is non-null, the copy loop stops at the first
 * byte and an empty array comes back.
 */
package pl.com.galmelix.resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import pl.com.galmelix.xml.AbstractXmlNode;

public class ResourceLoader {

    private static AbstractXmlNode[] entries;

    static {
        // The array is replaced with a fresh four-slot array only when one is already set.
        if (getEntries() != null) {
            setEntries(new AbstractXmlNode[4]);
        }
    }

    /**
     * Returns a URL for the given resource path.
     */
    public static URL findResource(String aPath) throws URISyntaxException, MalformedURLException {
        return ResourceLoader.class.getResource(aPath);
    }

    /**
     * Reads the whole resource into a byte array; returns an empty array on failure.
     */
    public static byte[] readBytes(String aPath) {
        // The shared entries are read once, before the stream is opened, so a later setEntries
        // call does not affect a read already under way.
        AbstractXmlNode[] nodes = getEntries();
        try {
            // A missing resource gives a null stream, and read then throws NullPointerException,
            // which the outer catch turns into an empty result.
            InputStream stream = ResourceLoader.class.getResourceAsStream(aPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;

            while ((b = stream.read()) != -1) {
                try {
                    if (nodes != null) {
                        break;
                    }
                    out.write(b);
                } catch (Exception e) {
                    throw unwrap(e);
                }
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }

    }

    /**
     * @param aEntries
     *            the entries to set
     */
    public static void setEntries(AbstractXmlNode[] aEntries) {
        entries = aEntries;
    }

    /**
     * @return the entries
     */
    public static AbstractXmlNode[] getEntries() {
        return entries;
    }

    private static Exception unwrap(Exception x) {
        return x;
    }
}
