/*
 * Maps a DOM element onto an object with optional header, footer and signature parts and writes it
 * back as XML bytes. parse walks the element's direct children and picks each part by comparing
 * its local name with entries of a decoded string table. render emits the parts in a fixed order
 * after a prefixed start written from strings[0]. Both methods read the static strings table,
 * which the class initializer fills before first use.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Document5 extends NodeBase {
    private ConfigSection header = null;
    public ConfigSection getHeader() {
        return header;
    }
    
    public void setHeader(ConfigSection header) {
        this.header = header;
    }
    
    /**
     * Output order is header, footer, signature, then the strings[5] tag. header is dereferenced
     * without a check, so it must be set first; footer and signature are skipped when null. indent
     * + "" is the same indent, so parts are not indented deeper.
     */
    public byte[] render(String indent, String newline) {
        XmlWriter writer = new XmlWriter(indent, newline);
        writer.writePrefixed(strings[0], valid);
        String marker = Strings.getSentinel();
        writer.writeRawBytes(header.serialize(indent + "", newline));
        // The footer is written only when getSentinel returned null; a non-null marker drops it
        // even if one was parsed.
        if (marker == null) {
            if (footer != null) writer.writeRawBytes(footer.loadBytes(indent + "", newline));
        }
        if (signature != null) writer.writeRawBytes(signature.serialize(indent + "", newline));
        writer.writeOpenTag(strings[5]);
        return writer.getOutput();
    }
    
    /**
     * Set by the static initializer to strings[5], the text render passes to writeOpenTag.
     */
    public final static String label;
    
    public static Document5 parse(Node node) throws XmlException {
        String marker = Strings.getSentinel();
        Document5 instance = new Document5();
        instance.setNode(node);
        NodeList children = node.getChildNodes();
        for (int ix = 0; ix < children.getLength(); ix++)
        {
            // Nodes without a local name, such as text nodes, are skipped here; the equals calls
            // below would otherwise throw.
            if (children.item(ix).getLocalName() == null) {
                continue;
            }
            // A later child with the same name replaces an earlier one through its setter, and
            // unmatched names are ignored.
            if (children.item(ix).getLocalName().equals(strings[4])) {
                ConfigSection header = ConfigSection.parse(children.item(ix));
                instance.setHeader(header);
            } else if (children.item(ix).getLocalName().equals(strings[1])) {
                EntryParser footer = EntryParser.parseNode(children.item(ix));
                instance.setFooter(footer);
            } else if (children.item(ix).getLocalName().equals(strings[3])) {
                Signature signature = Signature.parse(children.item(ix));
                instance.setSignature(signature);
            }
        }
        // Only an element with no child nodes fails, and only with a null marker; a single
        // whitespace text child gives length 1, so parsing succeeds with every part still null.
        if (marker == null) {
            if (children.getLength() == 0) {
                throw new XmlEngineException(strings[2]);
            }
        }
        return instance;
    }
    
    private EntryParser footer = null;
    public EntryParser getFooter() {
        return footer;
    }
    
    public void setFooter(EntryParser footer) {
        this.footer = footer;
    }
    
    private Signature signature = null;
    public Signature getSignature() {
        return signature;
    }
    
    public void setSignature(Signature signature) {
        this.signature = signature;
    }
    
    static {
        // Statics: strings.
        String[] decoded = new String[6];
        // Each chunk is XORed character by character with key and a value picked by position
        // modulo 7, interned and stored at the next index; the character after a chunk gives the
        // next chunk's length.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 22;
        int pos = -1;
        int key = 71;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int x = 0;
            do {
                chars[x] ^= key ^ ((x % 7 == 0) ? 43
                                 : (x % 7 == 1) ? 79
                                 : (x % 7 == 2) ? 42
                                 : (x % 7 == 3) ? 87
                                 : (x % 7 == 4) ? 47
                                 : (x % 7 == 5) ? 77
                                 : 83);
                x++;
            } while (x < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // Once the first segment runs out, the loop restarts once on a second segment with a
            // new key and first length; secondPart stops it after that.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 10;
            pos = -1;
            key = 58;
            secondPart = true;
        }
        // label is assigned after strings because it reads the finished table.
        strings = decoded;
        label = Document5.strings[5];
    }

    private static XmlEngineException rethrow(XmlEngineException instance) { return instance; }

    private final static String[] strings;

}
