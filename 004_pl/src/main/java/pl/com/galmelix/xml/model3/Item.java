/*
 * Maps one XML element to an object holding an optional attribute string and two optional child
 * objects, a SubElement and an ImageList. The static parse reads a DOM node into a new Item, and
 * serialize turns the Item back into bytes through an XmlWriter, with each child serializing
 * itself. All element and attribute names come from the names array, which the static initializer
 * fills when the class loads, so parse and serialize depend on it having run.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Item extends NodeHolder {
    
    /**
     * Name of tag
     */
    public static final String TAG_NAME;
    
    /**
     * Decoded string constants
     */
    private static final String[] names;
    
    /**
     * Null means the attribute was absent in the parsed node, and serialize then leaves the
     * attribute out.
     */
    private String label = null;    
    
    private SubElement options = null;
    
    private ImageList value = null;
    
    /**
     * 
     * @return {@link #value}
     */
    public ImageList getValue() {
        return value;
    }
    
    /**
     * 
     * @param v {@link #value}
     */
    public void setValue(ImageList v) {
        this.value = v;
    }
    
    /**
     * 
     * @return {@link #options}
     */
    public SubElement getOptions() {
        return options;
    }
    
    /**
     * 
     * @param v {@link #options}
     */
    public void setOptions(SubElement v) {
        this.options = v;
    }
    
    /**
     * getter method for {@link #label}
     * @return {@link #label}
     */
    public String getLabel() {
        return label;
    }
    
    /**
     * setter method for {@link #label}
     * @param label
     */
    public void setLabel(String label) {
        this.label = label;
    }
    
    /**
     * Function used to build XML node
     * @param prefix
     * @param device 
     * @param node
     * @return byte[]
     */
    public byte[] serialize(String prefix, String device, String node) {
        final XmlWriter ret = new XmlWriter(device, node);
        // Output order is fixed: the start of element names[0], the optional attribute, options,
        // then value, then names[4]. This order holds whatever order the children had in the
        // parsed document.
        ret.writeIndented(prefix + names[0]);
        if(label != null) {
            ret.writeAttribute(names[3], label);
        }
        // Passes the inherited modified value to the writer after the attributes and before any
        // child bytes.
        ret.writeBlankLine(modified);
        if(options != null) {
            // The same prefix, device and node arguments go down to each child, so nested output
            // is built with the same writer settings.
            ret.writeRawBytes(options.serialize(prefix, device + "", node));
        }
        if(value != null) {
            ret.writeRawBytes(value.serialize(prefix, device + "", node));
        }
        ret.writeOpenTag(prefix + names[4]);
        return ret.getOutput();
    }
    
    /**
     * Function used to build XML Node
     * @param node
     * @param idx
     * @return {@link Item}
     */
    public static Item parse(Node node, int idx) throws XmlException {
        final Item item = new Item();
        item.setNode(node);
        item.setIndex(idx);
        NamedNodeMap atrs = node.getAttributes();
        // The attribute is looked up a second time when read, so dpi serves only as the presence
        // check.
        Node dpi = atrs.getNamedItem(names[1]);
        if(dpi != null) {
            item.setLabel(atrs.getNamedItem(names[1]).getNodeValue());
        }
        NodeList nl = node.getChildNodes();
        for(int i=0; i<nl.getLength(); i++) {
            // Nodes with no local name are skipped before any comparison is made.
            String name = nl.item(i).getLocalName();
            if(name == null) {
                continue;
            }
            // The setters overwrite, so when several children share a matching name, the last one
            // parsed is kept.
            if(nl.item(i).getLocalName().equals(names[5])) {
                item.setOptions(SubElement.parse(nl.item(i), idx));
            }
            if(nl.item(i).getLocalName().equals(names[2])) {
                item.setValue(ImageList.parse(nl.item(i), idx));
            }
        }
        
        return item;
    }
    
    static {
        // Fills the six-entry names array chunk by chunk. Each character is XORed with key and
        // with one value from a seven-step cycle picked by its position. After the first source is
        // used up, a second pass runs with its own key and starting chunk size, and then the loop
        // ends.
        int counter = 0;
        int iteration = -1;
        String src = "";
        int src_size = src.length();
        char size = 16;
        int key = 0x61;
        int level = -1;
        String result[] = new java.lang.String[6];
        while (true) {
            iteration++;
            char src_ch[] = src.substring(iteration, iteration + size).toCharArray();
            int i = 0;
            // at least one character is always decoded
            do {
                char ch = src_ch[i];
                ch ^= key;
                switch (i % 7) {
                    case 0: ch ^= 0xf; break;
                    case 1: ch ^= 0x7f; break;
                    case 2: ch ^= 0xe; break;
                    case 3: ch ^= 0x31; break;
                    case 4: ch ^= 0x5a; break;
                    case 5: ch ^= 0x32; break;
                    default: ch ^= 0x6f; break;
                }
                src_ch[i] = ch;
                i++;
            } while (i < src_ch.length);
            result[counter++] = new String(src_ch).intern();
            iteration += size;
            if (iteration < src_size) {
                // length of the next chunk precedes it
                size = src.charAt(iteration);
                continue;
            }
            if (level == 0) {
                break;
            }
            // second encoded block
            src = "";
            src_size = src.length();
            size = 16;
            iteration = -1;
            key = 0x49;
            level = 0;
        }
        names = result;
        // TAG_NAME is the same interned string that serialize writes last, as names[4].
        TAG_NAME = result[4];
    }
}
