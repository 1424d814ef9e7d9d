/*
 * Wraps a signature identifier element, decoding it from a DOM node and encoding it with a name
 * from a three-entry table that the static initializer fills at class load. Entry 0 names the
 * encoded element, entry 1 is the decode error message, and entry 2 is the accepted local name,
 * also exposed as elementName.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class SignatureID extends XmlElementBase {

	private static final String names[];

	public static final String elementName;

	public SignatureID() {
		super();
	}

	/**
	 * Sets the inherited value field directly instead of going through setValue.
	 */
	public SignatureID(String transactionID) {
		super();
		value = transactionID;
	}

	public byte[] encodeXML(String namespace, String prefix) {
		return buildSignedElement(names[0], namespace, prefix);
	}

	/**
	 * The child text is copied only when probeFlag() is nonzero, the opposite test from
	 * SignatureFormat.decode. A zero flag or a childless node gives the empty string. A node with
	 * any other local name raises a plain Exception carrying entry 1.
	 */
	public static SignatureID decode(Node node) throws Exception {
		int flag = DataObject.probeFlag();
		if (node.getLocalName().equals(names[2])) {
			SignatureID signatureID = new SignatureID();
			signatureID.setNode(node);
			Node valueNode = node.getChildNodes().item(0);
			if (flag != 0 && valueNode != null) {
				try {
					signatureID.setValue(DomSerializer.identity(valueNode
							.getNodeValue()));
				} catch (Exception exception) {
					throw passThrough(exception);
				}
			} else {
				try {
					signatureID.setValue("");
				} catch (Exception exception) {
					throw passThrough(exception);
				}
			}
			return signatureID;
		}
		throw new Exception(names[1]);
	}

	private static Exception passThrough(Exception thrown) {
		return thrown;
	}

	// Decodes the string table (key 119).
	static {
		// One part only. The first chunk is 11 characters long, and later chunk lengths and the
		// seven-step mask follow the same layout as in SignatureFormat.
		String strings[] = new String[3];
		int index = 0;
		String encrypted = "";
		int length = encrypted.length();
		char chunkLength = '\013';
		int pos = -1;
		while (true) {
			pos++;
			char cypher[] = encrypted.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 103;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 5;
					break;
				case 4:
					mask = 11;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 95;
					break;
				}
				cypher[i] = (char) (cypher[i] ^ (119 ^ mask));
				i++;
			} while (i < cypher.length);
			strings[index++] = new String(cypher).intern();
			if ((pos += chunkLength) < length) {
				chunkLength = encrypted.charAt(pos);
				continue;
			}
			break;
		}
		names = strings;
		elementName = names[2];
	}
}
