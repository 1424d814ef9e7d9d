package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.XmlElement;

/**
 * The obfuscator's switch that this package's elements test when they read a node or write
 * their children (missing from the first commit, written from its callers): unset, the path every
 * caller takes ordinarily (a set array makes them stop after the first child).
 */
public class Registry {

    /**
     * Private and never assigned, so getElements and elements always return null.
     */
    private static XmlElement[] elements = null;

    /**
     * Null until setFlags is called; getFlags returns the last value set.
     */
    private static XmlElement[] flags = null;

    public static XmlElement[] getElements() {
        return elements;
    }

    public static XmlElement[] elements() {
        return elements;
    }

    public static XmlElement[] getFlags() {
        return flags;
    }

    public static void setFlags(XmlElement[] value) {
        flags = value;
    }
}
