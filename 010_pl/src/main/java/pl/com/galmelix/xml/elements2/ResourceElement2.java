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

public class ResourceElement2 extends BaseResource {
    public static final String TAG_NAME;

    private static final String[] LOOKUP_KEYS;

    public byte[] toBytes(String encoding, String spec) {
        String[] strings = Resources.controlFlags();
        XmlWriter writer = new XmlWriter(encoding,spec);
        writer.writeIndented(LOOKUP_KEYS[1]);
        if (strings != null) {
            if (uri != null) {
                writer.writeAttribute(LOOKUP_KEYS[0], uri.toASCIIString());
            }
            writer.writeRawBytes(text);
            writer.writeRawBytes(keyReference.toBytes(encoding+"", spec));
            writer.writeRawBytes(hasher.toBytes(encoding+"", spec));
            writer.writeOpenTag(LOOKUP_KEYS[5]);
        }
        return writer.getOutput();
    }

	public static ResourceElement2 parse(Node node) throws XmlException {
		ResourceElement2 builder = new ResourceElement2();
		builder.initialize(node);
        final String[] strings = Resources.controlFlags();
		NamedNodeMap attributes = node.getAttributes();
		try {
		    Node namedItem = attributes.getNamedItem(LOOKUP_KEYS[6]);
            if (namedItem != null) {
            	builder.setUri(new URI(attributes.getNamedItem(LOOKUP_KEYS[6]).getNodeValue()));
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
            if (nodeName == null) {
                continue;
            }
            if (nodeName.equals(LOOKUP_KEYS[4])) {
					builder.setChildElement(XmlChildElement.parse(nodeList.item(i)));
			}
			else if(nodeList.item(i).getLocalName().equals(LOOKUP_KEYS[2]))
              builder.setGroupElement(GroupElement.parse(nodeList.item(i)));
		}
        if (nodeList.getLength() == 0) {
            throw new XmlException(LOOKUP_KEYS[3]);
        }
        return builder;
    }

    // Decodes the lookup keys chunk by chunk with a position-dependent XOR mask.
    static {
        String[] decoded = new String[7];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        outer: while (true) {
            int key = 115;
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
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    LOOKUP_KEYS = decoded;
                                    TAG_NAME = LOOKUP_KEYS[5];
                                    break outer;
                                default:
                                    decoded[index++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\u0010';
                                    position = -1;
                                    break;
                            }
                            key = 105;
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
                        switch (charIndex % 7) {
                            case 0:
                                mask = 5;
                                break;
                            case 1:
                                mask = 65;
                                break;
                            case 2:
                                mask = 89;
                                break;
                            case 3:
                                mask = 111;
                                break;
                            case 4:
                                mask = 67;
                                break;
                            case 5:
                                mask = 84;
                                break;
                            default:
                                mask = 23;
                                break;
                        }
                        chars[target] = (char) (chars[target] ^ (key ^ mask));
                        charIndex++;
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
