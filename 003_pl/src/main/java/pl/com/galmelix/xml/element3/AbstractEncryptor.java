/*
 * Builds XML fragments as byte arrays through XmlWriter and keeps one process-wide integer mode
 * that changes what gets written. checkMode turns that mode into a flag, which is nonzero only
 * while mode is 0, and both buildPayload overloads and the classes in this package branch on it.
 * The per-instance header text is written only when that flag is nonzero.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public abstract class AbstractEncryptor extends XmlNodeBase {
    
    public AbstractEncryptor() {
        
    }

    protected String header = null;
    boolean enabled2 = false;
    /**
     * Shared by every instance and by the subclasses' static factories, so a setMode call affects
     * every later build in the process.
     */
    private static int mode = 0;
    
    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Writes the prefixed name with the inherited valid value. When mode is 0 it then writes the
     * escaped header, skipped if null, and the tag for head; with any other mode only the prefixed
     * part is written.
     */
    protected byte[] buildPayload(String head, String encoding, String publicKey) {
        int flag = checkMode();
        
        XmlWriter writer = new XmlWriter(encoding, publicKey);

        writer.writePrefixed(head, valid);

        if (flag != 0) {
            if (header != null) {
                writer.writeEscaped(header);
            }

            writer.writeOpenTag(head);
        }

        return writer.getOutput();
    }
    
    protected byte[] buildPayload(String head, String tail, String encoding, String publicKey) {
        int flag = checkMode();
        
        XmlWriter writer = new XmlWriter(encoding, publicKey);

        // Uses head + tail as the element name, so head "a" and tail "b" give "ab".
        writer.writePrefixed(head + tail, valid);
        
        if (flag != 0) {
            if (header != null) {
                writer.writeEscaped(header);
            }

            writer.writeOpenTag(head + tail);
        }

        return writer.getOutput();
    }

    public static String readNodeValue(Node node) {
        if (getMode() == 0) {
            // A null node yields an empty string only while mode is 0.
            if (node == null) {
                return "";
            }
        }
        
        return node.getNodeValue();
    }

    public static void setMode(int i) {
        AbstractEncryptor.mode = i;
    }

    public static int getMode() {
        return AbstractEncryptor.mode;
    }

    /**
     * Returns 'w' (char code 119) when mode is 0 and 0 otherwise, so callers compare the result
     * with 0.
     */
    public static int checkMode() {
        if (getMode() == 0) {
            return 'w';
        } else {
            return 0;
        }
    }
    
    static {
        // The field initializer has already set mode to 0, so checkMode returns 119 here and the
        // block leaves mode at 0; 98 is stored only when the flag is 0.
        int flag = checkMode();
        
        if (flag == 0) {
            setMode(98);
        }
    }

}
