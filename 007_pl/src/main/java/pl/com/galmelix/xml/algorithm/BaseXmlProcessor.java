/*
 * Builds small XML fragments for a named element through XmlWriter: a prefixed write of the
 * element with the inherited active value, then, optionally, the escaped key name and a tag call
 * on the same name. A process-wide defaults array decides which parts are written, and subclasses
 * read it too. Those optional parts are written only while it is null.
 */
package pl.com.galmelix.xml.algorithm;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase2;
import pl.com.galmelix.xml.XmlWriter;

public abstract class BaseXmlProcessor
extends XmlNodeBase2 {

    /**
     * Static, so one value is shared by every instance and subclass. The build methods here and
     * the subclasses' apply and fromNode methods branch on whether it is null.
     */
    private static String[] defaults;
    protected String keyName = null;
    boolean enabled = false;

    public String getKeyName() {
        return this.keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    /**
     * Example: with defaults null and keyName "k", the output is the prefixed write of name, then
     * escaped "k", then the tag call on name. If keyName is null, only the tag call follows. If
     * defaults is non-null, only the first write happens.
     */
    protected byte[] buildSignature(String name, String prefix, String contextId) {
        String[] dd = BaseXmlProcessor.getDefaults();
        XmlWriter xw = new XmlWriter(prefix, contextId);
        xw.writePrefixed(name, this.active);
        if (dd == null) {
            if (this.keyName != null) {
                xw.writeEscaped(this.keyName);
            }
            xw.writeOpenTag(name);
        }
        return xw.getOutput();
    }

    /**
     * Works like buildSignature, except that prefix2 is joined onto name for both the prefixed
     * write and the final tag call.
     */
    protected byte[] buildSignatureWithPrefix(String prefix2, String name, String prefix, String contextId) {
        XmlWriter xw = new XmlWriter(prefix, contextId);
        String[] dd = BaseXmlProcessor.getDefaults();
        xw.writePrefixed(prefix2 + name, this.active);
        if (dd == null) {
            if (this.keyName != null) {
                xw.writeEscaped(this.keyName);
            }
            xw.writeOpenTag(prefix2 + name);
        }
        return xw.getOutput();
    }

    public static String nodeValueOrEmpty(Node node) {
        String[] dd = BaseXmlProcessor.getDefaults();
        if (dd == null && node == null) {
            return "";
        }
        return node.getNodeValue();
    }

    public static void setDefaults(String[] defaults) {
        BaseXmlProcessor.defaults = defaults;
    }

    public static String[] getDefaults() {
        return defaults;
    }

    static {
        if (BaseXmlProcessor.getDefaults() != null) {
            BaseXmlProcessor.setDefaults(new String[1]);
        }
    }
}
