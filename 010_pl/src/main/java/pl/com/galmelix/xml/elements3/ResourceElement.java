package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ResourceElement extends XmlNodeBase
{
    public static final String      TAG_NAME;
    public static final String      ATTRIBUTE_NAME;
    private StringListElement       mode;
    private CompositeElement        range;
    private ItemListElement         extra;
    private Node                    node;
    private boolean                 enabled = false;
    private static final String[]   strings;
    
    @Override
    public Node getNode() {
        return this.node;
    }
    
    @Override
    public void setNode(final Node node) {
        this.node = node;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
    
    public StringListElement getMode() {
        return this.mode;
    }
    
    public void setMode(final StringListElement mode) {
        this.mode = mode;
    }
    
    public CompositeElement getRange() {
        return this.range;
    }
    
    public void setRange(final CompositeElement range) {
        this.range = range;
    }
    
    public ItemListElement getExtra() {
        return this.extra;
    }
    
    public void setExtra(final ItemListElement extra) {
        this.extra = extra;
    }
    
    public static ResourceElement parse(final Node node) throws Exception {
        final int[] guard = Guard.getFlags();
        if (node.getLocalName().equals(ResourceElement.strings[1])) {
            final ResourceElement element = new ResourceElement();
            element.setNode(node);
            final Node namedItem = node.getAttributes().getNamedItem(ResourceElement.strings[6]);
            Node node2 = namedItem;
            try {
                if (guard == null) {
                    if (namedItem != null) {
                        element.setEnabled(new Boolean(namedItem.getNodeValue()).booleanValue());
                    }
                    node2 = node;
                }
            }
            catch (Exception ex) {
                throw rethrow(ex);
            }
            final NodeList childNodes = node2.getChildNodes();
            int i = 0;
            while (i < childNodes.getLength()) {
                next: {
                    String localName = null;
                    try {
                        if (guard != null) {
                            return element;
                        }
                        localName = childNodes.item(i).getLocalName();
                        if (localName == null) {
                            break next;
                        }
                        localName = childNodes.item(i).getLocalName();
                    }
                    catch (Exception ex2) {
                        throw rethrow(ex2);
                    }
                    try {
                        if (localName.equals(ResourceElement.strings[4])) {
                            final StringListElement fromNode = StringListElement.fromNode(childNodes.item(i));
                            element.setMode(fromNode);
                            break next;
                        }
                        if (childNodes.item(i).getLocalName().equals(ResourceElement.strings[3])) {
                            final CompositeElement fromNode2 = CompositeElement.fromNode(childNodes.item(i));
                            element.setRange(fromNode2);
                            break next;
                        }
                    }
                    catch (Exception ex4) {
                        throw rethrow(ex4);
                    }
                    Node item = null;
                    try {
                        item = childNodes.item(i);
                        if (!item.getLocalName().equals(ResourceElement.strings[0])) {
                            break next;
                        }
                        item = childNodes.item(i);
                    }
                    catch (Exception ex5) {
                        throw rethrow(ex5);
                    }
                    final ItemListElement fromNode3 = ItemListElement.fromNode(item);
                    element.setExtra(fromNode3);
                }
                ++i;
                if (guard != null) {
                    break;
                }
            }
            element.setNode(node);
            return element;
        }
        throw new XmlException(ResourceElement.strings[5]);
    }
    
    private static Exception rethrow(final Exception ex) {
        return ex;
    }
    
    public byte[] encode(final String prefix, final String encoding) {
        final int[] guard = Guard.getFlags();
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        xmlWriter.writePrefixed(ResourceElement.strings[2], this.valid);
        if (guard == null) {
            if (this.mode != null) {
                xmlWriter.writeRawBytes(this.mode.toBytes(prefix, encoding));
            }
        }
        if (this.range != null) {}
        if (this.extra != null) {
            xmlWriter.writeRawBytes(this.extra.toBytes(prefix, encoding));
        }
        xmlWriter.writeOpenTag(ResourceElement.strings[1]);
        return xmlWriter.getOutput();
    }
    
    static {
        // Decodes the string table: two blobs of length-prefixed segments, each XOR-ed with the blob's key and a 7-entry salt.
        final String[] result = new String[8];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char segmentLength = '\u000e';
        int key = 61;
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
                        salt = 43;
                        break;
                    }
                    case 1: {
                        salt = 117;
                        break;
                    }
                    case 2: {
                        salt = 57;
                        break;
                    }
                    case 3: {
                        salt = 48;
                        break;
                    }
                    case 4: {
                        salt = 53;
                        break;
                    }
                    case 5: {
                        salt = 56;
                        break;
                    }
                    default: {
                        salt = 92;
                        break;
                    }
                }
                chars[k] = (char)(chars[k] ^ (key ^ salt));
                ++k;
            } while (k < chars.length);
            result[count++] = new String(chars).intern();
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
            segmentLength = '\b';
            key = 1;
            lastBlob = true;
            pos = -1;
        }
        strings = result;
        ATTRIBUTE_NAME = result[7];
        TAG_NAME = result[1];
    }
}
