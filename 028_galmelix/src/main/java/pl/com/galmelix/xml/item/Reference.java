/*
 * Reference models an element with an optional URI attribute, a Credentials child held as
 * transforms and a Settings2 child held as digest. parse reads the attribute and dispatches child
 * elements by local name to the matching parse method and setter. toBytes writes the start tag,
 * the URI and other attributes, both children and the end tag. It writes this body only while the
 * static Settings2.invocationCount is zero, so its output depends on how many Settings2
 * serialisations came before it.
 */
package pl.com.galmelix.xml.item;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.Archive;
import pl.com.galmelix.xml.Element;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.parts.Credentials;

public class Reference extends Element {
    public static String elementName = decodeString(toXorChars(""));

	private Credentials transforms;
	private Settings2 digest;

	private URI uri;

    /**
     * Index 0 is the URI attribute name and index 1 is the local name of the transforms child.
     * Indices 3 and 2 go before and after elementName in the parse error message.
     */
    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

	public Reference() {
		this.transforms = null;
		this.digest = null;
		this.uri = null;
	}

	/**
	 * @return the transforms
	 */
	public Credentials getTransforms() {
		return transforms;
	}

	/**
	 * @param transforms
	 *            the transforms to set
	 */
	public void setTransforms(Credentials transforms) {
		this.transforms = transforms;
	}

	/**
	 * @return the digest
	 */
	public Settings2 getDigest() {
		return digest;
	}

	/**
	 * @param digest
	 *            the digest to set
	 */
	public void setDigest(Settings2 digest) {
		this.digest = digest;
	}

	/**
	 * @return the uri
	 */
	public URI getUri() {
		return uri;
	}

	/**
	 * @param uri
	 *            the uri to set
	 */
	public void setUri(URI uri) {
		this.uri = uri;
	}

    public byte[] toBytes(String s, String s2) {
        Archive out = new Archive(s, s2);
        out.startTag(elementName);
        // When the counter is non-zero, only what startTag wrote is returned: no attributes,
        // children or end tag.
        if (Settings2.invocationCount == 0) {
            if (uri != null) 
                out.addAttribute(strings[0], uri.toASCIIString());
            out.writeAttributes(attributes);
            // Both transforms and digest must be set at this point, or these calls throw
            // NullPointerException.
            out.append(transforms.toBytes(String.valueOf(s), s2));
            // Settings2.toBytes can increment invocationCount when Element.flag is set, so a later
            // Reference serialisation takes the empty branch.
            out.append(digest.toBytes(String.valueOf(s), s2));
            out.endTag(elementName);
        }
        return out.toByteArray();
    }
    
    public static Reference parse(Node node) throws XmlException {
        try {
            Reference reference = new Reference();
            reference.setNode(node);
            NamedNodeMap namedNodeMap = node.getAttributes();
            // The attribute is optional. A value that is not a valid URI raises
            // URISyntaxException, which the catch turns into XmlException.
            if (namedNodeMap.getNamedItem(strings[0]) != null) {
                reference.setUri(new URI(
                        namedNodeMap.getNamedItem(strings[0]).getNodeValue()));
            }
            NodeList nodeList = node.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                String localName = nodeList.item(i).getLocalName();
                if (localName == null)
                    continue;
                // A repeated child overwrites the earlier one through its setter. A missing child
                // leaves its field null, which toBytes cannot handle.
                if (localName.equals(strings[1]))
                    reference.setTransforms(Credentials.parse(nodeList.item(i)));
                else if (nodeList.item(i).getLocalName().equals(Settings2.elementName))
                    reference.setDigest(Settings2.parse(nodeList.item(i)));
            }
            return reference;
        } catch (Exception e) {
            // The message is built as strings[3], then elementName, then strings[2].
            throw new XmlException(new StringBuilder().append(strings[3]).append(elementName).append(strings[2]).toString());
        }
    }

    // First decoding step: single-character strings get their only char flipped.
    private static char[] toXorChars(String s) {
        // A one-character input is first XORed with 13 and is then XORed again with 111 at index 0
        // by decodeString.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            if (chars.length == 0)
                return chars;
            chars[0] ^= 13;
        }
        return chars;
    }

    // Second decoding step: XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // The key cycles through 111, 48, 49, 71, 13 by index mod 5. For example, index 4 uses 13.
        for(int i=0;i<chars.length; i++)
            switch(i % 5) {
                case(0):
                    chars[i] ^= 111;
                    break;
                case(1):
                    chars[i] ^= 48;
                    break;
                case(2):
                    chars[i] ^= 49;
                    break;
                case(3):
                    chars[i] ^= 71;
                    break;
                default:
                    chars[i] ^= 13;
            }
        return new String(chars).intern();
    }
}
