/*
 * Keeps one process-wide mode in a static field. That mode decides how subclasses render element
 * bytes and how getNodeText handles a null node. getDefaultCode turns the mode into a switch: it
 * returns 76 while the mode is 0 and 0 otherwise. The static initializer runs while the mode is
 * still 0, so that call returns 76, setMode is skipped, and the mode stays 0 until someone calls
 * setMode.
 */
package pl.com.galmelix.xml.engine;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlCursor;
import pl.com.galmelix.xml.XmlWriter;

public abstract class AbstractXmlEngine extends XmlCursor {
    private static int mode;
    protected String keyName = null;
    boolean flagged = false;

    public String getKeyName() {
        return this.keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    /**
     * The element is always written through writePrefixed with the inherited dirty flag. Only in
     * mode 0 are the escaped key name (skipped when null) and the writeOpenTag call added.
     */
    protected byte[] encryptBytes(String elementName, String indent, String lineSeparator) {
        int currentMode = getMode();
        XmlWriter xmlWriter = new XmlWriter(indent, lineSeparator);
        xmlWriter.writePrefixed(elementName, this.dirty);
        if (currentMode == 0) {
            if (this.keyName != null) {
                xmlWriter.writeEscaped(this.keyName);
            }
            xmlWriter.writeOpenTag(elementName);
        }
        return xmlWriter.getOutput();
    }

    /**
     * This follows the same steps as encryptBytes, with the name made by joining the two parts;
     * for example, "a:" and "b" give "a:b".
     */
    protected byte[] encryptBytesWithPrefix(String prefix, String localName, String indent, String lineSeparator) {
        XmlWriter xmlWriter = new XmlWriter(indent, lineSeparator);
        int currentMode = getMode();
        xmlWriter.writePrefixed(prefix + localName, this.dirty);
        if (currentMode == 0) {
            if (this.keyName != null) {
                xmlWriter.writeEscaped(this.keyName);
            }
            xmlWriter.writeOpenTag(prefix + localName);
        }
        return xmlWriter.getOutput();
    }

    public static String getNodeText(Node node) {
        // In mode 0 a null node yields an empty string instead of a read value.
        if (getMode() == 0 && node == null) {
            return "";
        }
        return node.getNodeValue();
    }

    public static void setMode(int mode) {
        AbstractXmlEngine.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public static int getDefaultCode() {
        return getMode() == 0 ? 76 : 0;
    }

    static {
        if (getDefaultCode() == 0) {
            setMode(120);
        }
    }
}
