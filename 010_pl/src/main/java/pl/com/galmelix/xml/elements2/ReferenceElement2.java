/*
 * Parses a DOM element into a ReferenceElement2 and writes it back out as bytes through XmlWriter,
 * using the tag and attribute names held in LOOKUP_KEYS. The static initializer fills LOOKUP_KEYS
 * and TAG_NAME when the class loads, so both methods can index the array. parse reads an optional
 * URI attribute and then scans the child elements, while toBytes emits the URI, the inherited
 * text, keyReference and hasher output, and a closing tag name. Both methods do their main work
 * only when Resources.controlFlags() returns non-null.
 */
package pl.com.galmelix.xml.elements2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.BaseResource;
import pl.com.galmelix.xml.elements.GroupElement;
import pl.com.galmelix.xml.elements.XmlChildElement;
import pl.com.galmelix.xml.XmlWriter;

public class ReferenceElement2 extends BaseResource {
    /**
     * Assigned LOOKUP_KEYS[0] in the static block, the same name toBytes passes to writeOpenTag.
     */
    public static final String TAG_NAME;
    
    /**
     * Seven names indexed by role: parse reads the URI from [2], matches children against [1] and
     * [5], and uses [3] as its error message, while toBytes writes [4], [6] and [0].
     */
    private static final String[] LOOKUP_KEYS;
    
	public static ReferenceElement2 parse(Node node) throws XmlException {
        // A null result makes the child loop stop before reading any child, so only the URI
        // attribute is taken.
        final String[] strings = Resources.controlFlags();
		ReferenceElement2 builder = new ReferenceElement2();
		builder.initialize(node);
		NamedNodeMap attributes = node.getAttributes();
		try {
		    Node namedItem = attributes.getNamedItem(LOOKUP_KEYS[2]);
            if (namedItem != null) {
            	// A malformed value raises URISyntaxException, which is rethrown below as
            	// XmlException keeping the cause.
            	builder.setUri(new URI(attributes.getNamedItem(LOOKUP_KEYS[2]).getNodeValue()));
            }
	    } catch (URISyntaxException e) {
		throw new XmlException(e.getMessage(), e);
	    }
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (strings == null) {
				break;
			}
			String nodeName = nodeList.item(i).getLocalName();
            // Nodes without a local name, such as text or comments, are skipped rather than
            // compared.
            if (nodeName == null) {
                continue;
            }
            if (nodeName.equals(LOOKUP_KEYS[1])) {
					builder.setChildElement(XmlChildElement.parse(nodeList.item(i)));
			}
			else if(nodeList.item(i).getLocalName().equals(LOOKUP_KEYS[5]))
              builder.setGroupElement(GroupElement.parse(nodeList.item(i)));
		}
        // Only a node with no child nodes at all fails here; whitespace text alone is enough to
        // pass.
        if (nodeList.getLength() == 0) {
            throw new XmlException(LOOKUP_KEYS[3]);
        }
        return builder;
    }

	public byte[] toBytes(String encoding, String spec) {
        final String[] strings = Resources.controlFlags();
        XmlWriter writer = new XmlWriter(encoding,spec);
        writer.writeIndented(LOOKUP_KEYS[4]);
        // With null flags the output holds only the indented name written above.
        if (strings != null) {
            if (uri != null) {
                // toASCIIString percent-encodes non-ASCII characters so the attribute stays ASCII.
                writer.writeAttribute(LOOKUP_KEYS[6], uri.toASCIIString());
            }
            writer.writeRawBytes(text);
            writer.writeRawBytes(keyReference.toBytes(encoding+"", spec));
            writer.writeRawBytes(hasher.toBytes(encoding+"", spec));
            writer.writeOpenTag(LOOKUP_KEYS[0]);
        }
        return writer.getOutput();
    }

    // Decodes the lookup keys chunk by chunk with a position-dependent XOR mask.
    static {
        // Seven slots matching LOOKUP_KEYS; index advances once per decoded chunk across both
        // passes.
        String[] decoded = new String[7];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk; each later length is the character just before its chunk.
        char chunkLength = '\t';
        int position = -1;
        outer: while (true) {
            int key = 120;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                boolean checkDone = charCount > 1;
                while (true) {
                    if (checkDone) {
                        if (charCount <= charIndex) {
                            String value = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    decoded[index++] = value;
                                    // Steps past the finished chunk; the character found there
                                    // gives the next chunk's length.
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    // Published only after the second pass ends, so TAG_NAME and
                                    // LOOKUP_KEYS are set together.
                                    LOOKUP_KEYS = decoded;
                                    TAG_NAME = LOOKUP_KEYS[0];
                                    break outer;
                                default:
                                    decoded[index++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    // First pass exhausted: reset position and chunk length for
                                    // the second pass, which uses mode 0.
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\u0017';
                                    position = -1;
                                    break;
                            }
                            // The second pass XORs with key 78 instead of 120.
                            key = 78;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkDone = false;
                        continue;
                    }
                    int target = charIndex;
                    while (true) {
                        int mask;
                        // The mask cycles every seven characters, so charIndex 8 takes case 1.
                        switch (charIndex % 7) {
                            case 0:
                                mask = 17;
                                break;
                            case 1:
                                mask = 127;
                                break;
                            case 2:
                                mask = 9;
                                break;
                            case 3:
                                mask = 47;
                                break;
                            case 4:
                                mask = 74;
                                break;
                            case 5:
                                mask = 70;
                                break;
                            default:
                                mask = 101;
                                break;
                        }
                        // For example, with key 120 and charIndex 8, the mask is 127 and the
                        // character is XORed with 120^127 = 7.
                        chars[target] = (char) (chars[target] ^ (key ^ mask));
                        charIndex++;
                        // key is never zero in this block, so each pass of this loop changes
                        // exactly one character and returns to the end-of-chunk check.
                        if (key != 0) {
                            checkDone = true;
                            break;
                        }
                        target = key;
                    }
                }
            }
        }
    }
}
