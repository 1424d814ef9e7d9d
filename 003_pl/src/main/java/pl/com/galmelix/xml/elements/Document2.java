/*
 * Reads and writes an XML element that holds up to four child elements of four kinds: a byte
 * element, a body, an item and a signature. parse walks the DOM children once, puts each
 * recognised child in its typed field and in the children array in document order, and uses the
 * names table as the element names. encode reads only the children array, not the typed fields. It
 * writes each stored child's bytes in array order between a prefixed start and a final tag. Both
 * methods read a flag from AbstractRequest that can cut the work short.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Document2 extends XmlNodeHolder
{
    public static final String label;
    private ElementBytes header = null;
    private Body body = null;
    private Item4 item = null;
    private ElementSignature footer = null;
    /**
     * Four slots filled by parse in the order the children appear; setters do not touch this
     * array, so a value given only through a setter is not written by encode.
     */
    private Object[] children = new Object[4];
    private static final String[] names;

    // Decodes the string table: each blob holds length-prefixed segments,
    // XOR-masked with a per-blob key and a rotating mask.
    static {
        // Seven entries, matching indexes 0 to 6 used below; count moves one per decoded segment,
        // so the segments of both blobs together fill the array.
        final String[] parts = new String[7];
        int count = 0;
        final String[] blobs = { "", "" };
        final int[] keys = { 11, 5 };
        final int[] firstLengths = { 19, 10 };
        final int[] masks = { 82, 49, 52, 113, 46, 87, 111 };
        for (int pass = 0; pass < blobs.length; pass++) {
            final String blob = blobs[pass];
            int ofs = 0;
            int len = firstLengths[pass];
            while (true) {
                // The first segment's length comes from firstLengths; each later one comes from
                // the char read just before it.
                final char[] chars = blob.substring(ofs, ofs + len).toCharArray();
                int i = 0;
                do {
                    // The mask index wraps every seven chars, so char 7 reuses masks[0]; with key
                    // 11 the first char is XORed with 11 ^ 82 = 89.
                    chars[i] ^= (char) (keys[pass] ^ masks[i % 7]);
                    i++;
                } while (i < chars.length);
                parts[count++] = new String(chars).intern();
                ofs += len;
                if (ofs >= blob.length()) {
                    break;
                }
                // The char after a segment is the next segment's length, and ofs++ steps past it
                // so it is not decoded as text.
                len = blob.charAt(ofs);
                ofs++;
            }
        }
        names = parts;
        // The same name is written as the final tag by encode.
        label = Document2.names[2];
    }
    
    public Object[] getChildren() {
        return this.children;
    }
    
    public Item4 getItem() {
        return this.item;
    }
    
    public void setItem(final Item4 item) {
        this.item = item;
    }
    
    public ElementBytes getHeader() {
        return this.header;
    }
    
    public void setHeader(final ElementBytes header) {
        this.header = header;
    }
    
    public ElementSignature getFooter() {
        return this.footer;
    }
    
    public void setFooter(final ElementSignature footer) {
        this.footer = footer;
    }
    
    public Body getBody() {
        return this.body;
    }
    
    public void setBody(final Body body) {
        this.body = body;
    }
    
	public byte[] encode(final String level, final String cons) {
        // Read once, before any output is written.
        final int position = AbstractRequest.checkFlag();
        final XmlWriter writer = new XmlWriter(level, cons);
        writer.writePrefixed(Document2.names[0], active);
        for (int i = 0; i < this.children.length; i++) {
            // When the flag is set, the output ends after the start tag.
            if (position != 0) {
                return writer.getOutput();
            }
            final Object instance = this.children[i];
            // Empty slots are skipped, so a document with fewer than four children writes only
            // those present.
            if (instance == null) {
                continue;
            }
            // Children are matched by their exact class name.
            final String className = instance.getClass().getName();
            // A subclass of these types has a different name, matches no branch and is left out of
            // the output.
            if (className.equals(ElementBytes.class.getName())) {
                // The byte and signature children supply their output through decodeBytes, while
                // the body and item use encode.
                writer.writeRawBytes(((ElementBytes) this.children[i]).decodeBytes(level, cons));
            }
            else if (className.equals(Body.class.getName())) {
                writer.writeRawBytes(((Body) this.children[i]).encode(level, cons));
            }
            else if (className.equals(Item4.class.getName())) {
                writer.writeRawBytes(((Item4) this.children[i]).encode(level, cons));
            }
            else if (className.equals(ElementSignature.class.getName())) {
                writer.writeRawBytes(((ElementSignature) this.children[i]).decodeBytes(level, cons));
            }
        }
        // Written after all children, using the same name as label.
        writer.writeOpenTag(Document2.names[2]);
        return writer.getOutput();
    }
    
    public static Document2 parse(final Node xmlNode) throws XmlException {
        final int action = AbstractRequest.checkFlag();
        final Document2 resp = new Document2();
        resp.setNode(xmlNode);
        final NodeList children = xmlNode.getChildNodes();
        // Next free slot in children; a repeated element name overwrites the typed field but takes
        // another slot, and a fifth recognised child makes the store throw
        // ArrayIndexOutOfBoundsException.
        int itemCnt = 0;
        // Child elements are only read while the flag is clear.
        for (int i = 0; action == 0 && i < children.getLength(); i++) {
            // Text and other non-element nodes give a null local name and are skipped.
            final String name = children.item(i).getLocalName();
            if (name == null) {
                continue;
            }
            if (name.equals(Document2.names[6])) {
                final Item4 child = Item4.fromNode(children.item(i));
                resp.setItem(child);
                resp.children[itemCnt++] = child;
            }
            else if (name.equals(Document2.names[3])) {
                final ElementSignature child2 = ElementSignature.fromNode(children.item(i));
                resp.setFooter(child2);
                resp.children[itemCnt++] = child2;
            }
            else if (name.equals(Document2.names[1])) {
                final Body child4 = Body.fromNode(children.item(i));
                resp.setBody(child4);
                resp.children[itemCnt++] = child4;
            }
            else if (name.equals(Document2.names[5])) {
                final ElementBytes child3 = ElementBytes.fromNode(children.item(i));
                resp.setHeader(child3);
                resp.children[itemCnt++] = child3;
            }
        }
        // Checked after the loop and against all child nodes, text included, so only a node with
        // no children throws; if the flag stopped the loop, a non-empty node yields a document
        // with every field null.
        if (children.getLength() == 0) {
            throw new XmlException(Document2.names[4]);
        }
        return resp;
    }
}
