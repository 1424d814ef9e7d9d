package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element holding the encryption, signature and digest parts of a message.
 */
public class SignedMessageBuilder extends NodeBase {
    private static final String strings[];
    public static final String ELEMENT_NAME;
    static {
        // decode the obfuscated string table
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u000f';
        int pos = -1;
        int key = 42;
        boolean lastPart = false;
        while (true) {
            char[] chars = data.substring(++pos, pos + partLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u0003';
            pos = -1;
            key = 66;
            lastPart = true;
        }
        strings = decoded;
        ELEMENT_NAME = strings[3];
    }

	private SignatureInfo2 signature;
	private DigestInfo digest;
	private NameElement encryption;

	public NameElement getEncryption() {
		return encryption;
	}

	public void setEncryption(NameElement encryption) {
		this.encryption = encryption;
	}

	public SignatureInfo2 getSignature() {
		return signature;
	}

	public DigestInfo getDigest() {
		return digest;
	}

	public void setSignature(SignatureInfo2 signature) {
		this.signature = signature;
	}
	
	public void setDigest(DigestInfo digest) {
		this.digest = digest;
	}

	public byte[] buildMessage(String password, String pin) {
		XmlWriter w = new XmlWriter(password, pin);
		w.writePrefixed(strings[4], valid);

		// encryption and signature are written only without a session key
		String sessionKey = SignerBase.getSessionKey();
		if (sessionKey == null) {
			if (this.encryption != null) {
				w.writeRawBytes(this.encryption.encode(password + "", pin));
			}
		}
		if (sessionKey == null) {
			if (this.signature != null) {
				// sign
				w.writeRawBytes(this.signature.encode(password + "", pin));
			}
		}
		if (this.digest != null) {
			// digest
			w.writeRawBytes(this.digest.encode(password + "", pin));
		}

		w.writeOpenTag(strings[3]);
		return w.getOutput();
	}

	public static SignedMessageBuilder parse(Node node) throws XmlEngineException {
		SignedMessageBuilder n = new SignedMessageBuilder();
		boolean isSession = SignerBase.getSessionKey() != null;
		n.setNode(node);
		NodeList nl = node.getChildNodes();
		int j = 0;
		// with a session key set, the first child is read before any bounds check
		boolean checkBounds = !isSession;
		while (true) {
			if (checkBounds && j >= nl.getLength()) {
				if (!isSession) {
					break;
				}
				if (nl.getLength() != 0) {
					n.setEncryption(NameElement.parse(nl.item(j)));
				}
				j++;
				continue;
			}
			checkBounds = true;
			String localName = nl.item(j).getLocalName();
			if (isSession) {
				if (localName.equals(strings[0])) {
					n.setEncryption(NameElement.parse(nl.item(j)));
				}
			} else if (localName != null) {
				// only the first recognised child is read
				if (localName.equals(strings[0])) {
					n.setSignature(SignatureInfo2.parse(nl.item(j)));
					break;
				}
				if (nl.item(j).getLocalName().equals(strings[2])) {
					n.setDigest(DigestInfo.parse(nl.item(j)));
					break;
				}
				if (nl.item(j).getLocalName().equals(strings[1])) {
					n.setEncryption(NameElement.parse(nl.item(j)));
					break;
				}
			}
			j++;
		}
		if (nl.getLength() == 0) {
			throw new XmlEngineException(strings[5]);
		}
		return n;

	}
}
