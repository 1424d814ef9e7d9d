/*
 * Turns an XML element into an option holding its text and a boolean flag, and can serialise
 * itself through the inherited buildEnvelope. A static initializer builds a shared LOOKUP table
 * with the element name, the default value, the error message, the buildEnvelope argument and the
 * text that enables the flag. parse validates the local name. With no session key from SignerBase,
 * it copies the first child's text and sets the flag from it, and isEnabled reports the result.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class FlagOption extends AbstractEnvelopeSealer {

	public static final String NAME;

	/**
	 * Only parse can set this to true. It stays false when a session key is present or the element
	 * has no child.
	 */
	private boolean enabled = false;

	private static final String[] LOOKUP;

	// Decodes the string table from two packed, length-prefixed parts
	static {
        String[] strings = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first segment. Later lengths come from the packed text, and the second
        // part starts at length 14 with key 42.
        char segmentLength = 5;
        int position = -1;
        int key = 122;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                // With key 122, index 0 uses mask 29, so that char is XORed with 122 ^ 29 = 103.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = 14;
            position = -1;
            key = 42;
            lastPart = true;
        }
        LOOKUP = strings;
        NAME = LOOKUP[1];
    }

    public boolean isEnabled() {
        return enabled;
    }

    public byte[] encode(String id, String pbKey) {
        return buildEnvelope(LOOKUP[3], id, pbKey);
    }
    
    public static FlagOption parse(Node node) throws XmlEngineException {
        String sessionKey = SignerBase.getSessionKey();
		String text = node.getLocalName();
        if(text.equals(LOOKUP[1])) {
            FlagOption flagoption = new FlagOption();
            flagoption.setNode(node);
            Node node1 = node.getChildNodes().item(0);
            // With no session key and no child node, the value falls back to LOOKUP[0] and the
            // flag stays false.
            if(sessionKey == null && node1 == null) {
                flagoption.setValue(LOOKUP[0]);
                return flagoption;
            }
			// The child's text is read before the session-key check. When a key is present, the
			// value is then replaced by LOOKUP[0] below.
			text = XmlSerializer.passThrough(node1.getNodeValue());
            flagoption.setValue(text);
            if(sessionKey == null) {
                // Text equal to LOOKUP[4] in any letter case enables the flag, and anything else
                // leaves it false.
                flagoption.enabled = text.equalsIgnoreCase(LOOKUP[4]);
                return flagoption;
            }
            flagoption.setValue(LOOKUP[0]);
            return flagoption;
        } else {
            throw new XmlEngineException(LOOKUP[2]);
        }
    }

    private static XmlEngineException toThrow(XmlEngineException
			xmlenginexception) {
		return xmlenginexception;
	}
}
