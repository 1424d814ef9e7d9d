/*
 * Turns an XML element into an option with a text value and one of three modes, and can serialise
 * itself through the inherited buildEnvelope. A static initializer fills a shared LOOKUP table
 * that supplies the element name, the two recognised values, the error message and the
 * buildEnvelope argument. parse checks the node's local name and reads the first child's text only
 * when SignerBase.getSessionKey() returns null. It then picks the mode from that text, which
 * callers read through getEncodingMode.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class EncodingOption extends AbstractEnvelopeSealer {

	public static final String NAME;
    public static final int MODE_NONE = 0;
    public static final int MODE_SIMPLE = 1;
    public static final int MODE_FULL = 2;

    /**
     * Stays MODE_NONE until parse assigns one of the three MODE_ constants, so an instance built
     * directly reports MODE_NONE.
     */
    private int mode = MODE_NONE;

	private static final String[] LOOKUP;

	// Decodes the string table from two packed, length-prefixed parts
	static {
        String[] strings = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = 4;
        // Starting at -1 lets the increment at the top of each pass land on index 0 first, and
        // later step over the length character that follows each segment.
        int position = -1;
        int key = 13;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven positions, so index 8 uses the same mask as index
                // 1. Each char is XORed with key ^ mask.
                switch (index % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 38;
                        break;
                    default:
                        mask = 21;
                        break;
                }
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
            segmentLength = 10;
            position = -1;
            key = 94;
            lastPart = true;
        }
        LOOKUP = strings;
        NAME = LOOKUP[3];
    }

	public int getEncodingMode() {
		return mode;
	}
	
    public byte[] encode(String id, String pbKey) {
        return buildEnvelope(LOOKUP[4], id, pbKey);
    }
	
    public static EncodingOption parse(Node node) throws XmlEngineException {
		String id = SignerBase.getSessionKey();
        String localName = node.getLocalName();
        if(localName.equals(LOOKUP[3])) {
            EncodingOption encoption = new EncodingOption();
            encoption.setNode(node);
            Node node1 = node.getChildNodes().item(0);

            // Text is read only when there is no session key and a first child exists. Otherwise
            // the value becomes empty, which without a session key later gives MODE_NONE.
            if(id == null && node1 != null) {
				try {
		            encoption.setValue(XmlSerializer.passThrough(node1.getNodeValue()));
				} catch (XmlEngineException e) {
					throw toThrow(e);
				}
            } else {
			    encoption.setValue("");
            }
            // Matching ignores case. With no session key, text equal to LOOKUP[0] gives
            // MODE_SIMPLE, while text equal to LOOKUP[1] or empty text gives MODE_NONE. Any other
            // text falls through to MODE_FULL.
            boolean simple = encoption.getValue().equalsIgnoreCase(LOOKUP[0]);
            if(id == null) {
                if(simple) {
                    encoption.mode = MODE_SIMPLE;
                    return encoption;
                }
                if(encoption.getValue().equalsIgnoreCase(LOOKUP[1]) || encoption.getValue().length() == 0) {
                    encoption.mode = MODE_NONE;
                    return encoption;
                }
            }
            // Also reached whenever a session key is present, whatever the element's text.
            encoption.mode = MODE_FULL;
            return encoption;
        }else{
            throw new XmlEngineException(LOOKUP[2]);
        }
    }

    /**
     * Returns the exception unchanged, so parse rethrows the original XmlEngineException.
     */
    private static XmlEngineException toThrow(XmlEngineException e) {
		return e;
	}
}
