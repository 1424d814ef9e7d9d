/*
 * Serializes signature elements into XML byte arrays through an XmlWriter, writing the prefixed
 * element name and, when test mode is on, the escaped identifier and an open tag. A static
 * test-mode flag, switched on during class initialization, controls that extra output and whether
 * getNodeText tolerates a null node. isProduction is its inverse, so changing the flag with
 * setTestMode changes the output of every subclass.
 */
package pl.com.galmelix.xml.signing2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlCursor;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Base class for signature elements that serialize themselves to XML.
 */
public abstract class SignatureBase extends XmlCursor {

    /**
     * Written before the open tag only outside production; null means nothing is written.
     */
    protected String identifier = null;

    boolean active = false;

    private static boolean testMode = false;

    static {
        // testMode starts false, so at class load this always turns test mode on.
        if (isProduction()) {
            setTestMode(true);
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    protected byte[] signBytes(String currentLayer, String namespace, String ns) {

        boolean noserialize = isProduction();

        XmlWriter wr = new XmlWriter(namespace, ns);
        wr.writePrefixed(currentLayer, dirty);

        if (!noserialize) {
            if (identifier != null) wr.writeEscaped(identifier);
            wr.writeOpenTag(currentLayer);
        }

        return wr.getOutput();
    }

    protected byte[] signBytesWithPrefix(String prefix, String nodeName, String ns, String nspref) {
        XmlWriter wr = new XmlWriter(ns, nspref);
        boolean noserialize = isTestMode();
        wr.writePrefixed(prefix + nodeName, dirty);

        if (noserialize) {
            if (identifier != null) wr.writeEscaped(identifier);
            wr.writeOpenTag(prefix + nodeName);
        }
        return wr.getOutput();
    }

    public static String getNodeText(Node node) {
        boolean noserialize = isTestMode();
        if (noserialize) {
            if (node == null) return "";
        }
        return node.getNodeValue();
    }

    public static void setTestMode(boolean testMode) {
        SignatureBase.testMode = testMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isProduction() {
        return !(isTestMode());
    }

}
