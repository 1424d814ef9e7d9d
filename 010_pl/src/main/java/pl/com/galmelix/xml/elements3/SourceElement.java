/*
 * Maps one DOM element onto a SourceElement and writes it back out as bytes. parse checks the
 * element's local name against the table entry also exposed as TAG_NAME, copies one attribute into
 * label, then walks the direct children. It hands recognised children to ItemList2.parse and
 * Listing.parse or reads a title from them, and ignores the rest. encode builds output through an
 * XmlWriter in a fixed order. Every tag and attribute name comes from the strings table filled
 * once by the static initializer, which class loading runs before either method.
 */
package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.parse.ItemList2;

public class SourceElement extends XmlNodeBase
{
    /**
     * Same string as strings[4], the name parse requires and encode writes; it is assigned at the
     * end of the static initializer.
     */
    public static final String TAG_NAME;
    private ItemList2          options;
    private Listing            metadata;
    /**
     * Defaults to an empty string, so a parsed element without the label attribute reports an
     * empty label rather than null, while title stays null until a matching child is seen.
     */
    private String             label = "";
    private String             title;
    private static final String[] strings;
    
    public String getTitle() {
        return this.title;
    }
    
    public void setTitle(final String title) {
        this.title = title;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public void setLabel(final String label) {
        this.label = label;
    }
    
    public ItemList2 getOptions() {
        return this.options;
    }
    
    public void setOptions(final ItemList2 options) {
        this.options = options;
    }
    
    public Listing getMetadata() {
        return this.metadata;
    }
    
    public void setMetadata(final Listing metadata) {
        this.metadata = metadata;
    }
    
    /**
     * Throws XmlException carrying strings[0] when the node's local name differs; a null local
     * name, as from a node built without namespace support, throws NullPointerException on the
     * equals call instead.
     */
    public static SourceElement parse(final Node node) throws Exception {
        final int[] guard = Guard.getFlags();
        if (node.getLocalName().equals(SourceElement.strings[4])) {
            final SourceElement element = new SourceElement();
            element.setNode(node);
            // NamedNodeMap.getNamedItem returns null when the attribute is absent, which leaves
            // label at its default.
            final Node namedItem = node.getAttributes().getNamedItem(SourceElement.strings[6]);
            Node node2 = namedItem;
            try {
                if (guard == null) {
                    if (namedItem != null) {
                        element.setLabel(namedItem.getNodeValue());
                    }
                    node2 = node;
                }
            }
            catch (Exception ex) {
                throw rethrow(ex);
            }
            // Only direct children are examined; anything nested deeper is left to the child
            // parsers.
            final NodeList childNodes = node2.getChildNodes();
            int i = 0;
            while (i < childNodes.getLength()) {
                next: {
                    String localName;
                    try {
                        // Text, comment and whitespace nodes have a null local name and are
                        // skipped by leaving the labelled block, which still advances i.
                        localName = childNodes.item(i).getLocalName();
                        if (guard == null) {
                            if (localName == null) {
                                break next;
                            }
                            localName = childNodes.item(i).getLocalName();
                        }
                    }
                    catch (Exception ex2) {
                        throw rethrow(ex2);
                    }
                    boolean matches;
                    try {
                        if (guard == null) {
                            // Each recognised child overwrites the field it fills, so when a name
                            // repeats the last occurrence wins; two options children leave options
                            // holding the second one's result.
                            if (localName.equals(SourceElement.strings[1])) {
                                final ItemList2 parse = ItemList2.parse(childNodes.item(i));
                                element.setOptions(parse);
                                break next;
                            }
                            if (childNodes.item(i).getLocalName().equals(SourceElement.strings[2])) {
                                final Listing parse2 = Listing.parse(childNodes.item(i));
                                element.setMetadata(parse2);
                                break next;
                            }
                            matches = childNodes.item(i).getLocalName().equals(SourceElement.strings[3]);
                        }
                        else {
                            matches = localName.equals(SourceElement.strings[1]);
                        }
                    }
                    catch (Exception ex4) {
                        throw rethrow(ex4);
                    }
                    if (!matches) {
                        break next;
                    }
                    // The title is the matching child's own node value, not the text of its
                    // children.
                    final String title = childNodes.item(i).getNodeValue();
                    element.setTitle(title);
                }
                ++i;
                // When Guard.getFlags() returned non-null, the walk ends after the first child.
                if (guard != null) {
                    break;
                }
            }
            return element;
        }
        throw new XmlException(SourceElement.strings[0]);
    }
    
    /**
     * Returns its argument unchanged so each catch can write throw rethrow(ex) and rethrow the
     * same exception object with its original stack trace.
     */
    private static Exception rethrow(final Exception ex) {
        return ex;
    }
    
    /**
     * Writes the prefixed entry strings[5] with the inherited valid value, then the raw bytes from
     * options when it is set, then the open tag for strings[4]; getOutput returns everything
     * written.
     */
    public byte[] encode(final String prefix, final String encoding) {
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        final int[] guard = Guard.getFlags();
        xmlWriter.writePrefixed(SourceElement.strings[5], this.valid);
        if (guard == null) {
            if (this.options != null) {
                xmlWriter.writeRawBytes(this.options.serialize(prefix, encoding));
            }
        }
        if (this.metadata != null) {}
        xmlWriter.writeOpenTag(SourceElement.strings[4]);
        return xmlWriter.getOutput();
    }
    
    static {
        // Decodes the string table: two blobs of length-prefixed segments, each XOR-ed with the blob's key and a 7-entry salt.
        final String[] result = new String[7];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // First segment length and XOR key for the first blob.
        char segmentLength = ')';
        int key = 51;
        boolean lastBlob = false;
        int pos = -1;
        while (true) {
            ++pos;
            final char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                int salt;
                switch (k % 7) {
                    case 0: {
                        salt = 24;
                        break;
                    }
                    case 1: {
                        salt = 59;
                        break;
                    }
                    case 2: {
                        salt = 24;
                        break;
                    }
                    case 3: {
                        salt = 94;
                        break;
                    }
                    case 4: {
                        salt = 19;
                        break;
                    }
                    case 5: {
                        salt = 82;
                        break;
                    }
                    default: {
                        salt = 64;
                        break;
                    }
                }
                // Each char is XOR-ed with key ^ salt, and the salt cycles every seven chars; in
                // the first blob char 0 uses 51 ^ 24 = 43, and char 7 reuses it.
                chars[k] = (char)(chars[k] ^ (key ^ salt));
                ++k;
            } while (k < chars.length);
            result[count++] = new String(chars).intern();
            // pos now sits on the length char of the next segment; once it reaches the blob's end
            // the second blob is loaded with length 12 and key 93, and after that blob the loop
            // stops.
            pos += segmentLength;
            if (pos < blobLength) {
                segmentLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            segmentLength = '\f';
            key = 93;
            lastBlob = true;
            pos = -1;
        }
        strings = result;
        TAG_NAME = result[4];
    }
}
