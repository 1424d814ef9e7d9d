/*
 * Reads and writes an XML list element whose children become Record objects stored in the
 * ElementList items. parse walks the DOM children, passes each one named TAGS[0] to Record.parse
 * and keeps the results in document order. serialize reverses this: an opening tag, each Record's
 * bytes, then CLOSE_TAG. Both methods index into TAGS, so the static block must complete before
 * either one is used.
 */
package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class RecordList2 extends ElementList<Record> {    
    public static final String  CLOSE_TAG;
    private static final String[] TAGS;

    // The tag strings are stored encoded and decoded when the class is loaded.
    static {
        // The layout of the two literals fixes how many of these four entries get filled.
        // CLOSE_TAG is read from index 3 afterwards.
        String[] tags = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        int partLength = 26;
        int pos = -1;
        int key = 40;
        boolean lastLiteral = false;
        while (true) {
            pos++;
            tags[count++] = decode(encoded.substring(pos, pos + partLength), key);
            pos += partLength;
            if (pos < encodedLength) {
                partLength = encoded.charAt(pos);
                continue;
            }
            if (lastLiteral) {
                break;
            }
            encoded = "";
            encodedLength = ""
                    .length();
            // These are the first part length and the key for the second literal. The key changes
            // the decoding: with key 5 at index 0 the mask 95 gives 5 ^ 95 = 90.
            partLength = 28;
            pos = -1;
            key = 5;
            lastLiteral = true;
        }
        TAGS = tags;
        CLOSE_TAG = TAGS[3];
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 53;
                    break;
                case 5:
                    mask = 76;
                    break;
                default:
                    mask = 13;
                    break;
            }
            // With the first key, 40, position 0 takes mask 95, so that char is XORed with 40 ^ 95
            // = 119. Because the mask repeats every seven chars, position 7 uses the same value.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public RecordList2() {
    	super(new Record());        
    }      
    
    public byte[] serialize(String prefix, String nsPrefix, String name) {
        NodeTools.getFlags();
        XmlWriter writer = new XmlWriter(nsPrefix, name);         
        writer.writePrefixed(prefix + TAGS[2], valid);
        for(int kk=0; kk<items.size(); kk++) {
            // Each Record serializes itself with the same prefix and namespace, and its bytes are
            // copied into the writer unchanged.
            writer.writeRawBytes(items.get(kk).serialize(prefix, nsPrefix + "", name));
        }
        writer.writeOpenTag(prefix + TAGS[3]);
        return writer.getOutput();
    }    	
    
    public static RecordList2 parse(Node node, int index) throws XmlException {
        RecordList2 ovject = new RecordList2();
        NodeTools.getFlags();
        ovject.setNode(node);
        ovject.setIndex(index);          
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            // Only element children with a non-null local name equal to TAGS[0] are turned into
            // Records. Every matching child receives the same index as this list.
            if(localName != null && localName.equals(RecordList2.TAGS[0])) {
                Record ov = Record.parse(children.item(i), index);
                ovject.items.add(ov);
            }
        }
        // The exception is thrown only when the node has no child nodes at all. A list whose
        // children are all whitespace still parses to an empty RecordList2.
        if(children.getLength() == 0) {
            throw new XmlException(RecordList2.TAGS[1]);
        }
        return ovject;
    }
}
