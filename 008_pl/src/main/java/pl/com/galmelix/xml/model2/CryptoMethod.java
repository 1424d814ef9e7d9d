/*
 * Models an XML element naming a crypto method, keeping the method name in keyName and an
 * algorithm URI. createMethod picks the concrete subclass by comparing the name against a string
 * table built once at class load. fromNode reads the name from an attribute of the node and builds
 * the factory result. If a child element matches one of three name and namespace pairs, that
 * result is replaced by a subclass parsed from the first such child, given the same name and
 * parent node. Subclasses turn the method into bytes through signWith and writeAttribute.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public abstract class CryptoMethod extends AbstractXmlNode {
	public static final String TYPE_NAME;

	protected String algorithmUri = null;

	protected String keyName = null;

	/**
	 * Filled only by the static initializer; createMethod and fromNode read fixed indexes from it,
	 * so the order of decoded entries must not change.
	 */
	private static final String[] strings;

	public CryptoMethod() {
		super();
	}

	public String getKeyName() {
		return keyName;
	}

	public void write(String aMethod) {
		keyName = aMethod;
	}

	/**
	 * Comparisons ignore case and run in order, so the first match wins; the result is null when
	 * no branch matches or when a constructor throws, since the exception is only printed.
	 */
	public static CryptoMethod createMethod(String aMethod) {
		CryptoMethod result = null;

		if (aMethod.equalsIgnoreCase(strings[9])) {
			try {
				result = new XPathSelector(strings[8]);
				result.write(aMethod);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (aMethod.equalsIgnoreCase(strings[1])) {
			try {
				result = new XPathSelector(null);
				result.write(aMethod);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (aMethod.equalsIgnoreCase(strings[4])) {
			try {
				result = new XmlEncryptedValue(null);
				result.write(aMethod);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (aMethod.equalsIgnoreCase(strings[7])) {
			try {
				result = new XmlEncryptedBlob(null);
				result.write(aMethod);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// check for DigestMethod
		} else if (CanonicalizationMethods.isSupported(aMethod)) {
			result = new DigestMethod();
			result.write(aMethod);

		} else if (aMethod.equalsIgnoreCase(strings[3])) {
			result = new RawMethod();
			result.write(aMethod);
		}

		return result;
	}

	public abstract byte[] signWith(String aNodeName, String aMethod, String aKeyName);

	public abstract byte[] writeAttribute(String aNodeName, String aKeyName);

	/**
	 * The node must carry the attribute named by strings[0], and its value must be one
	 * createMethod accepts, or the calls below fail on null.
	 */
	public static CryptoMethod fromNode(Node aNode) throws XmlException {
		NamedNodeMap attrs = aNode.getAttributes();
		String method = attrs.getNamedItem(strings[0]).getNodeValue();
		CryptoMethod result = createMethod(method);
		result.setNode(aNode);

		NodeList children = aNode.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			// getLocalName is null for text and comment nodes, so only elements are examined.
			if (children.item(i).getLocalName() != null) {
				// test for XPath Selector
				if (children.item(i).getLocalName().equals(XPathSelector.getSeparator())
						&& !children.item(i).getNamespaceURI().equalsIgnoreCase(strings[2])) {
					// A separator-named child outside namespace strings[2] becomes an
					// XPathSelector; the same name inside that namespace goes to the encrypted
					// value branch instead.
					result = XPathSelector.fromNode3(children.item(i));
					result.write(method);
					// The parent node, not the child, is attached, so the result maps to the
					// method element itself.
					result.setNode(aNode);
					return result;

					// test for Encrypted Value
				} else if (children.item(i).getLocalName().equals(XPathSelector.getSeparator())
						&& children.item(i).getNamespaceURI().equalsIgnoreCase(strings[2])) {
					result = XmlEncryptedValue.fromNode(children.item(i));
					result.write(method);
					result.setNode(aNode);
					return result;

					// test for Encrypted Blob
				} else if (children.item(i).getLocalName().equals(XmlEncryptedBlob.getTagName())
						&& children.item(i).getNamespaceURI().equalsIgnoreCase(strings[5])) {
					result = XmlEncryptedBlob.fromNode(children.item(i));
					result.write(method);
					result.setNode(aNode);
					return result;
				}
			}
		}

		// With no matching child, the factory result from createMethod is kept.
		return result;
	}

	public String getAlgorithmUri() {
		return algorithmUri;
	}

	/**
	 * Stores the algorithm URI read back by getAlgorithmUri.
	 */
	public void writePrefixed(String aUri) {
		algorithmUri = aUri;
	}

	static {
		// Builds the table from two character sources in turn. Each chunk's length comes from the
		// character just before it, and the first chunk lengths are 9 and 35. Every character is
		// XORed with key ^ mask. Results are interned and stored in order, with TYPE_NAME taken
		// once both sources are used up.
		String[] decoded = new String[10];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		outer: while (true) {
			int key = 127;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				// each character is masked with the key and a value cycling over seven positions
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 37;
							break;
						case 1:
							mask = 6;
							break;
						case 2:
							mask = 115;
							break;
						case 3:
							mask = 88;
							break;
						case 4:
							mask = 58;
							break;
						case 5:
							mask = 75;
							break;
						default:
							mask = 10;
							break;
					}
					// XOR is its own inverse; at index 0 of the first source the applied value is
					// 127 ^ 37 = 90.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position < dataLength) {
					// The character after a chunk gives the next chunk's length; the following
					// position++ skips over it.
					chunkLength = data.charAt(position);
					if (phase != 0) {
						continue outer;
					}
				} else if (phase == 0) {
					strings = decoded;
					TYPE_NAME = strings[6];
					break outer;
				} else {
					// End of the first source: switch to the second, whose chunks use key 2 in
					// place of 127.
					data = "";
					dataLength = "".length();
					chunkLength = '#';
					position = -1;
				}
				key = 2;
				position++;
				chunk = data.substring(position, position + chunkLength);
				phase = 0;
			}
		}
	}
}
