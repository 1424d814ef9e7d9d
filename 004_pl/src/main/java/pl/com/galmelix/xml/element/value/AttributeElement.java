/*
 * Parses one DOM element into an AttributeElement that holds a text value and, optionally, an
 * Attribute built from one of its attributes. A private string table supplies the expected local
 * name, the attribute names and the error message, and the static block fills it once. Parsing
 * depends on the shared flag array in ValueElement2. When the array is non-null, the attribute and
 * the first child's text are read. When it is null, the value stays empty and NodeHolder's shared
 * instances are replaced with a fresh five-slot array.
 */
package pl.com.galmelix.xml.element.value;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class AttributeElement extends TransformBase {
    public static final String TAG_NAME;
    public static final String ATTRIBUTE_NAME;
    protected Attribute attribute;
    /**
     * Holds five entries, filled in order by two tables: the first table fills the lower indices
     * and the second continues from the index where the first stopped.
     */
    private static final String[] texts;
    static {
        String[] strings = new String[5];
        int index = 0;
        String s = "";
        int length = "".length();
        char step = '\f';
        int pos = -1;
        int seed = 63;
        boolean secondTable = false;
        // decodes two string tables, each with its own seed
        decode: while (true) {
            // A length character comes before each word after the first. With step 12 and pos
            // starting at -1, the first word covers characters 0 to 11, the character at 12 gives
            // the next length L, and the next word covers 13 to 12 + L.
            pos++;
            String word = s.substring(pos, pos + step);
            char[] chars = word.toCharArray();
            for(int i=0;i<chars.length;i++) {
              // Each character is XORed with the seed and with one of seven constants chosen by
              // its position modulo 7; for example, character 8 uses 8 % 7 = 1 and is XORed with
              // 63 ^ 0x39.
              chars[i] ^= seed ^ (i%7==0?0x36:i%7==1?0x39:i%7==2?0x4a:i%7==3?0x55:i%7==4?0x30:i%7==5?0x30:0x3e);
            }
            word = new String(chars).intern();
            strings[index++] = word;
            if ((pos += step) < length) {
                step = s.charAt(pos);
                continue;
            }
            // The end of the first table switches to the second, which has its own starting length
            // of 37 and seed of 90; the end of the second table leaves the loop.
            if (secondTable) break decode;
            secondTable = true;
            s = "";
            length = "".length();
            step = '%';
            pos = -1;
            seed = 90;
        }
        texts = strings;
        // ATTRIBUTE_NAME is the same entry that parse uses to read the value passed to
        // Attribute.fromValue.
        ATTRIBUTE_NAME = AttributeElement.texts[2];
        TAG_NAME = AttributeElement.texts[1];
    }

    public static AttributeElement parse(Node rootNode, int rootLevel) throws XmlException {
        AttributeElement root;
        // Reading the flags triggers ValueElement2's static initialization, which installs a
        // one-element array, so the array is null here only if setFlags(null) has been called.
        int[] uf = ValueElement2.getFlags();
        if (rootNode.getLocalName().equals(texts[4])) {
            root = new AttributeElement();
            root.setNode(rootNode);
            root.setIndex(rootLevel);
            NamedNodeMap attributeMap = rootNode.getAttributes();
            Node attributeNode = attributeMap.getNamedItem(texts[0]);
            Node sourceNode = attributeNode;
            // With flags, the Attribute is set only when the texts[0] attribute is present, but
            // its value comes from the texts[2] attribute; the value text is then read from the
            // element itself rather than from that attribute.
            if (uf != null) {
                if (attributeNode != null) {
                    root.setAttribute(Attribute.fromValue(attributeMap.getNamedItem(texts[2]).getNodeValue()));
                }
                sourceNode = rootNode;
            }
            Node valueNode = sourceNode.getChildNodes().item(0);
            try {
                if (uf != null) {
                    if (valueNode != null) {
                        // The first child's node value goes through XmlSerializer.passThrough and
                        // the method returns at once, which skips the empty default below.
                        root.setValue(XmlSerializer.passThrough(valueNode.getNodeValue()));
                        return root;
                    }
                } else {
                	// Without flags no value is read, and the shared NodeHolder instances are
                	// replaced by a new five-slot array; ValueElement2.parse later checks whether
                	// those instances are null.
                	NodeHolder.setInstances(new NodeHolder[5]);
                }
            }
            catch (XmlException ex) {
                // passThrough returns the same exception, so this rethrows it unchanged.
                throw AttributeElement.passThrough(ex);
            }
            // Reached when flags exist but the element has no child, or when flags are null; in
            // both cases the value becomes the empty string.
            root.setValue("");
            return root;
        }
        throw new XmlException(texts[3]);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    private static XmlException passThrough(XmlException ex) {
        return ex;
    }

}
