/*
 * Models one XML element that holds a LoginRequest, a HeaderElement, a Session, a UriConfig, an
 * identifier attribute and a derived Result, and moves it to and from XML. parse reads a DOM
 * node's attributes and then its child elements, matching each child's local name and passing it
 * to that type's own parser. serialize writes the element and identifier, then the bytes of the
 * cipher, checksum, session and key info in that fixed order. Tag names, attribute names and error
 * text come from the string table built in the static initializer.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.archive.Status;
import pl.com.galmelix.crypto.library.container.UriConfig;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Result;

public class SecureMessage extends XmlNodeBase {

	/**
	 * Assigned at the end of the static initializer from the same table entry that serialize
	 * passes to its final writeOpenTag call.
	 */
	public static final String ROOT_TAG;
	private LoginRequest cipher = null;
	private HeaderElement checksum = null;
	private Session session = null;
	private UriConfig key = null;
	private String identifier = null;
	/**
	 * Cache filled by getKeyInfo; once set, a later setKey does not change what getKeyInfo returns
	 * while the serializer strings are available.
	 */
	private Result keyInfo = null;

	public String getIdentifier() {
		return this.identifier;
	}

	public void setIdentifier(String value) {
		this.identifier = value;
	}

	/**
	 * With serializer strings present, returns the cached Result; with no key, caches a Result
	 * carrying Status.NONE's code. Otherwise it builds and caches a Result from the key's mode
	 * description and code.
	 */
	public Result getKeyInfo() {
		String[] flags = AbstractSerializer.getStrings();
		if (flags != null) {
			if (this.keyInfo != null) {
				return this.keyInfo;
			}
		}
		if (flags != null) {
			if (this.key == null) {
				this.keyInfo = new Result(strings[6], Status.NONE.getCode());
				if (flags != null) {
					return this.keyInfo;
				}
			}
		}
		this.keyInfo = new Result(this.key.getMode().getDescription(), this.key.getMode().getCode());
		return this.keyInfo;
	}

	public void setKeyInfo(Result value) {
		this.keyInfo = value;
	}

	public void setKey(UriConfig value) {
		this.key = value;
	}

	public LoginRequest getCipher() {
		return this.cipher;
	}

	public void setCipher(LoginRequest cipher) {
		this.cipher = cipher;
	}

	public HeaderElement getChecksum() {
		return this.checksum;
	}

	public void setChecksum(HeaderElement checksum) {
		this.checksum = checksum;
	}

	public Session getSession() {
		return this.session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public static SecureMessage parse(Node node) throws XmlException {
		SecureMessage message = new SecureMessage();

		message.setNode(node);
		String[] flags = AbstractSerializer.getStrings();
		NamedNodeMap attributes = node.getAttributes();
		// When the attribute at strings[2] exists, the identifier is taken from the attribute at
		// strings[7].
		Node node2 = attributes.getNamedItem(strings[2]);
		if (flags == null) {
			node = node2;
		} else if (node2 != null) {
			message.setIdentifier(attributes.getNamedItem(strings[7]).getNodeValue());
		}
		NodeList list = node.getChildNodes();
		int length = 0;
		NodeList list1;
		// Scans every child; text and other nodes with a null local name are skipped, and a later
		// child with a matching name replaces the value set by an earlier one.
		for (;;) {
			if (length < list.getLength()) {
				if (flags == null) {
					list1 = list;
					break;
				}
				String str = list.item(length).getLocalName();
				if (str != null) {
					if (str.equals(strings[8])) {
						message.setChecksum(HeaderElement.parseFrom(list.item(length)));
					} else if (list.item(length).getLocalName().equals(strings[4])) {
						Node item = list.item(length);
						message.setCipher(LoginRequest.parseNode(item));
					} else if (list.item(length).getLocalName().equals(strings[1])) {
						message.setSession(Session.parse(list.item(length)));
					}
				}
				length++;
				if (flags != null) {
					continue;
				}
			}
			list1 = list;
			break;
		}
		// The test counts all child nodes, text included, so an element that holds only whitespace
		// still parses.
		if (list1.getLength() == 0) {
			throw new XmlException(strings[5]);
		}
		return message;
	}

	/**
	 * Expects cipher, checksum and session to be set, since each is dereferenced to produce its
	 * bytes.
	 */
	public byte[] serialize(String outputDir, String base64Bucket) {
		XmlWriter writer = new XmlWriter(outputDir, base64Bucket);
		writer.writeIndented(strings[0]);
		writer.writeAttribute(strings[7], this.identifier);
		writer.writeBlankLine(this.valid);
		writer.writeRawBytes(this.cipher.send(outputDir + "", base64Bucket));
		writer.writeRawBytes(this.checksum.toBytes(outputDir + "", base64Bucket));
		writer.writeRawBytes(this.session.encode(outputDir + "", base64Bucket));
		writer.writeRawBytes(this.getKeyInfo().encodeXML(outputDir + "", base64Bucket));
		writer.writeOpenTag(strings[3]);
		byte[] bytes = writer.getOutput();
		// Replaces AbstractEnvelope's decoded strings with a new five-slot array whenever a
		// context is present.
		if (XmlNodeBase.getContext() != null) {
			AbstractEnvelope.setDecodedStrings(new String[5]);
		}
		return bytes;
	}

	private static final String[] strings;

	// Decodes the class's string table.
	static {
		// Nine slots; each decoded part takes the next one, so the parts across both passes must
		// not exceed nine.
		String[] decoded = new String[9];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int partLength = 17;
		int pos = -1;
		int key = 60;
		boolean secondPart = false;
		for (;;) {
			// Part lengths after the first come from the character that follows the previous part,
			// hence the pre-increment of pos.
			char[] chars = encoded.substring(++pos, pos + partLength).toCharArray();
			int len = chars.length;
			int index = 0;
			do {
				int mask;
				// The mask cycles every seven characters; for example index 8 gives 8 % 7 = 1,
				// mask 7, and each char is XORed with 60 ^ 7 = 59.
				switch (index % 7) {
					case 0:
						mask = 15;
						break;
					case 1:
						mask = 7;
						break;
					case 2:
						mask = 115;
						break;
					case 3:
						mask = 8;
						break;
					case 4:
						mask = 29;
						break;
					case 5:
						mask = 49;
						break;
					default:
						mask = 73;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < len);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < encodedLength) {
				partLength = encoded.charAt(pos);
			} else if (!secondPart) {
				secondPart = true;
				encoded = "";
				encodedLength = "".length();
				partLength = 2;
				pos = -1;
				key = 119;
			} else {
				break;
			}
		}
		strings = decoded;
		ROOT_TAG = strings[3];
	}

}
