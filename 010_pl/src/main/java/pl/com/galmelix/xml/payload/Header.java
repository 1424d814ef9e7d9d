/*
 * Holds a text-valued XML element and its tag strings, and keeps a static pending XmlElement array
 * shared by the whole program. Envelope reads that array through getPending. Here, while it is
 * set, parse keeps the tag check but stores an empty value instead of the element's text.
 */
package pl.com.galmelix.xml.payload;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;
import pl.com.galmelix.xml.DomSerializer;

public class Header extends TransformBase {
    public static final String TAG;

    /**
     * Static, so one setPending call changes parsing and serializing for every Envelope and
     * Header.
     */
    private static XmlElement[] pending;
    private static final String[] lookup;

    // Decodes the packed, length-prefixed string table.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\t';
        // Clears the shared pending array during class setup, before any parse can read it.
        setPending((XmlElement[]) null);
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 74; break;
                    case 1: mask = 82; break;
                    case 2: mask = 122; break;
                    case 3: mask = 41; break;
                    case 4: mask = 43; break;
                    case 5: mask = 119; break;
                    default: mask = 24; break;
                }
                chars[index] = (char) (chars[index] ^ (35 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // Unlike Envelope's table, this one has a single part and stops when its data runs
            // out.
            if (position >= packedLength) break;
            chunkLength = packed.charAt(position);
        }
        lookup = decoded;
        TAG = lookup[0];
    }

    public byte[] toBytes(String indent, String lineBreak) {
        // Delegates to the inherited build with string entry 1.
        return build(lookup[1], indent, lineBreak);
    }

    public Header(String value){
        this.value = value;
    }
    public Header(){

    }

    public static Header parse(Node dom) throws XmlException{
        XmlElement[] xt = getPending();
        // Only a node whose local name equals TAG is accepted; any other name throws with entry 2.
        if (dom.getLocalName().equals(lookup[0])) {
            Header result = new Header();
            result.setNode(dom);

            // dom is reassigned to the first child before pending is checked, so the old node is
            // no longer reachable by that name.
            if ((dom = dom.getChildNodes().item(0))!=null && xt==null) {
                // The first child's node value, passed through DomSerializer.identity, becomes the
                // value; later children are ignored.
                result.setValue(DomSerializer.identity(dom.getNodeValue()));
                return result;
            }
            result.setValue("");
            return result;
        } else throw new XmlException(lookup[2]);
    }

    public static void setPending(XmlElement[] p) {pending = p;};
    public static XmlElement[] getPending() {return pending;};
    }
