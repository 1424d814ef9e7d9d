/*
 * Wraps one of four child payloads, chosen by a kind code, and converts between it and XML.
 * fromNode reads a DOM node's children, keeps the first whose local name matches a known entry,
 * and records both that child and its kind. encode writes a prefixed start carrying the inherited
 * active flag, then the bytes of the child selected by the current kind, then a tag from the
 * string table. The setters change kind as a side effect, so the last setter or setKind call
 * decides which child encode writes.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class CompositeSource extends XmlNodeHolder {
    /**
     * Kind codes; encode's switch uses these same numbers as literal case labels, so changing a
     * value here requires changing the switch too.
     */
    public final static int KIND_FILE = 0;
    public final static int KIND_TEXT = 1;
    public final static int KIND_URL = 2;
    public final static int KIND_BINARY = 3;

    private final static String[] strings;

    private Body fileRef = null;
    private ElementBytes textRef = null;
    private ElementSignature xmlRef = null;
    private Item4 binRef = null;

    /**
     * Starts as KIND_FILE, so a new object on which no setter has been called is treated as a file
     * payload.
     */
    private int kind = KIND_FILE;

    public ElementBytes getTextRef() {
        return textRef;
    }

    public void setTextRef(ElementBytes textRef) {
        this.textRef = textRef;
        // Unlike setFileRef and setXmlRef, this sets the kind even when textRef is null, as
        // setBinRef also does.
        kind = KIND_TEXT;
    }

    public ElementSignature getXmlRef() {
        return xmlRef;
    }

    public void setXmlRef(ElementSignature eSignature) {
        this.xmlRef = eSignature;
        // A null argument leaves kind unchanged: with kind KIND_TEXT, setXmlRef(null) clears
        // xmlRef but kind stays KIND_TEXT.
        kind = eSignature != null ? KIND_URL : kind;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public Body getFileRef() {
        return fileRef;
    }

    public void setFileRef(Body fileRef) {
        this.fileRef = fileRef;
        kind = fileRef != null ? KIND_FILE : kind;
    }

    public byte[] encode(String prefix, String encoding) {
        XmlWriter writer = new XmlWriter(prefix, encoding);
        writer.writePrefixed(strings[6], this.active);
        // Only the child matching the kind is written; the other refs are ignored even if set, and
        // a kind outside 0 to 3 writes no child at all.
        switch(getKind()) {
            case 0:
                // prefix + "" equals prefix, so each child gets the same prefix as this element.
                writer.writeRawBytes(this.fileRef.encode(prefix + "", encoding));
                break;
            case 1:
                writer.writeRawBytes(this.textRef.decodeBytes(prefix + "", encoding));
                break;
            case 2:
                writer.writeRawBytes(this.xmlRef.decodeBytes(prefix + "", encoding));
                break;
            case 3:
                writer.writeRawBytes(this.binRef.encode(prefix + "", encoding));
                break;
        }
        // Entry 0 is the same value as ROOT_TAG.
        writer.writeOpenTag(strings[0]);
        return writer.getOutput();
    }

    public static CompositeSource fromNode(Node node) throws XmlException {
        CompositeSource obj = new CompositeSource();
        obj.setNode(node);
        NodeList l = node.getChildNodes();
        // only the first recognised child element is read
        for (int i = 0; i < l.getLength(); i++) {
            // Children whose DOM local name is null, such as text nodes, are skipped.
            if (l.item(i).getLocalName() != null) {
                String name = l.item(i).getLocalName();
                if (name.equals(strings[3])) {
                    ElementBytes ref = ElementBytes.fromNode(l.item(i));
                    obj.setTextRef(ref);
                    obj.setKind(KIND_TEXT);
                    break;
                } else if (l.item(i).getLocalName().equals(strings[5])) {
                    Body ref = Body.fromNode(l.item(i));
                    obj.setFileRef(ref);
                    obj.setKind(KIND_FILE);
                    break;
                } else if (l.item(i).getLocalName().equals(strings[4])) {
                    ElementSignature ref = ElementSignature.fromNode(l.item(i));
                    obj.setXmlRef(ref);
                    obj.setKind(KIND_URL);
                    break;
                } else if (l.item(i).getLocalName().equals(strings[1])) {
                    Item4 ref = Item4.fromNode(l.item(i));
                    obj.setBinRef(ref);
                    obj.setKind(KIND_BINARY);
                    break;
                }
            }
        }
        // Only the raw child count is checked: a node whose children are all text or unrecognised
        // names passes and yields an object with kind KIND_FILE and all refs null.
        if (l.getLength() == 0) {
            throw new XmlException(strings[2]);
        }
        return obj;
    }

    public Item4 getBinRef() {
        return binRef;
    }

    public void setBinRef(Item4 ref) {
        this.binRef = ref;
        kind = KIND_BINARY;
    }

    public static final String ROOT_TAG;

    // decodes the string table from two length-prefixed blobs, each with its own key
    static {
        String[] obfStrings = new String[7];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\n';
        int pos = -1;
        // key is combined with the seven position values, so the two blobs are decoded with
        // different masks.
        int key = 28;
        boolean lastBlob = false;
        while (true) {
            pos++;
            char[] buf = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                buf[i] = (char) (buf[i] ^ (key ^ (i % 7 == 0 ? (char) 89 : (i % 7 == 1 ? (char) 38 : (i % 7 == 2 ? (char) 61 : (i % 7 == 3 ? (char) 111 : (i % 7 == 4 ? (char) 78 : (i % 7 == 5 ? (char) 25 : (char) 17))))))));
                i++;
            } while (i < buf.length);
            String s1 = new String(buf).intern();
            obfStrings[count++] = s1;
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            // After the first blob ends, the blob, length, position and key are reset for the
            // second; count is not reset, so its strings follow the first blob's in the same
            // seven-entry array.
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = '\b';
            pos = -1;
            key = 50;
            lastBlob = true;
        }
        strings = obfStrings;
        ROOT_TAG = strings[0];
    }

}
