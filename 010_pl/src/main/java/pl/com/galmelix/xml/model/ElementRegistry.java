package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.XmlElement;

/**
 * The obfuscator's switch that this package's lists and links test (missing from the first
 * commit, written from its callers): unset, the path every caller takes ordinarily (a set array
 * makes them stop after the first child).
 */
public class ElementRegistry {

    /**
     * Private and never assigned, so both accessors always return null.
     */
    private static XmlElement[] elements = null;

    public static XmlElement[] current() {
        return elements;
    }

    public static XmlElement[] getElements() {
        return elements;
    }
}
