/*
 * Detail holds an ordered list of Reference children and an ordered list of Header children, reads
 * them from a DOM node and writes them back out as bytes. parse walks the node's direct children
 * and sends each element to Reference.parse or Header.parse by its local name. toBytes opens this
 * element's tag, appends every reference's bytes and then every header's bytes, and closes the
 * tag. When both lists are empty, toBytes writes nothing for this element. The tag name and the
 * two error-message fragments are computed once at class load through toXorChars and then
 * decodeString.
 */
package pl.com.galmelix.xml.item;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.Archive;
import pl.com.galmelix.xml.Element;
import pl.com.galmelix.xml.XmlException;

public class Detail extends Element {
    /**
     * Tag name that toBytes writes and that parse puts into its error message; Reference and
     * Header children are matched by their own classes' names, not by this one.
     */
    public static String elementName = decodeString(toXorChars(""));
	/**
	 * Raw list: because setReferences can install any ArrayList, the cast in getReferences fails
	 * with ArrayStoreException if that list holds something other than a Reference.
	 */
	private ArrayList references;
	private ArrayList<Header> objects;

    /**
     * Message fragments that parse places before and after elementName when it builds its
     * XmlException text.
     */
    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

	public Detail() {
		references = new ArrayList();
		objects = new ArrayList<Header>();
	}

	/**
	 * @return the references
	 */
	public Reference[] getReferences() {
		// The array is sized to the list, so toArray fills and returns this array instead of
		// allocating another.
		Reference[] reference = new Reference[references.size()];
		return (Reference[]) references.toArray(reference);
	}

	/**
	 * @param references
	 *            the references to set
	 */
	public void setReferences(ArrayList references) {
		// Keeps the caller's list object itself, so later addReference calls also add to the
		// caller's list.
		this.references = references;
	}

	/**
	 * @return the objects
	 */
	public Header[] getObjects() {
		Header[] headers = new Header[objects.size()];
		return objects.toArray(headers);
	}

	/**
	 * @param object
	 *            the object to add
	 */
	public void addObject(Header object) {
		objects.add(object);
	}

	/**
	 * @param reference
	 *            the reference to add
	 */
	public void addReference(Reference reference) {
		references.add(reference);
	}

    public byte[] toBytes(String s, String s2) {
        Archive out = new Archive(s, s2);
        // An empty Detail returns the bytes of the fresh Archive without opening a tag. Any
        // reference or header causes the same opening tag to be written by either branch.
        if (references.size() > 0) {
            out.openTag(elementName, attributes);
        } else {
            if (objects.size() <= 0) {
                return out.toByteArray();
            }
            out.openTag(elementName, attributes);
        }
        // getReferences builds a new array on every call, here twice per loop pass. References are
        // always written before headers, whatever their order in the parsed source.
        for (int i = 0; i < getReferences().length; i++)
            out.append(getReferences()[i].toBytes(String.valueOf(s), s2));
        Header[] headers = getObjects();
        for (int j = 0; j < headers.length; j++)
            out.append(headers[j].toBytes(String.valueOf(s), s2));
        out.endTag(elementName);
        return out.toByteArray();
    }

    public static Detail parse(Node node) throws XmlException {
        try {
            Detail detail = new Detail();
            detail.setNode(node);
            NodeList nodeList = node.getChildNodes();
            for (int i2 = 0; i2 < nodeList.getLength(); i2++) {
                // getLocalName is null for text, comment and other non-element children, so these
                // are skipped.
                String strItem = nodeList.item(i2).getLocalName();
                if (strItem == null)
                    continue;
                // Children that match neither name are dropped. Matched children keep their
                // document order within each list.
                if (strItem.equals(Reference.elementName))
                    detail.references.add(Reference.parse(nodeList.item(i2)));
                else if (nodeList.item(i2).getLocalName().equals(Header.tag))
                    detail.addObject(Header.parse(nodeList.item(i2)));
            }
            return detail;
        } catch (Exception e) {
            // Any failure while parsing children, including runtime exceptions, becomes an
            // XmlException that carries only this message and not the caught exception.
            throw new XmlException(new StringBuilder(strings[0]).append(elementName).append(strings[1]).toString());
        }
    }
    
    // First decoding step: single-character strings get their only char flipped.
    private static char[] toXorChars(String s) {
        // Only a one-character input is changed here. For example, 'A' (65) becomes 65^55=118, and
        // decodeString then gives 118^92=42, which is '*'. Longer inputs pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            if (chars.length == 0)
                return chars;
            chars[0] ^= 55;
        }
        return chars;
    }

    // Second decoding step: XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // The key is chosen by index mod 5 and cycles through 92, 41, 111, 120, 55. For example,
        // index 7 gives 7%5=2 and uses 111. The array is changed in place.
        for(int i=0;i<chars.length; i++)
            switch(i % 5) {
                case(0):
                    chars[i] ^= 92;
                    break;
                case(1):
                    chars[i] ^= 41;
                    break;
                case(2):
                    chars[i] ^= 111;
                    break;
                case(3):
                    chars[i] ^= 120;
                    break;
                default:
                    chars[i] ^= 55;
            }
        return new String(chars).intern();
    }
}
