/*
 * Holds a signed envelope made of a header, a body, a signature and an optional timestamp and
 * extra part, and converts it to and from XML. The static block fills a private table of names
 * once, at class load. encode writes the table's first name, appends each child's own encoded
 * bytes in a fixed order, then ends with the root name. parse goes the other way: it matches each
 * child element's local name against the table and hands that node to the matching child type's
 * parse method.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlElement {
	/**
	 * Set from strings[7] in the static block; encode ends its output with this same name.
	 */
	public final static String rootName;
	private Document2 header = null;
	private TextElement body = null;
	private Signature2 signature = null;
	private Timestamp timestamp = null;
	private Extra extra = null;
	
	/**
	 * Eight interned names filled by the static block. Indexes 5, 2, 4, 1 and 6 match child local
	 * names in parse. Indexes 0 and 7 frame the output of encode. Index 3 is the message used when
	 * a node is empty.
	 */
	private final static String[] strings;
	
	// Decodes the names used when reading and writing this element.
	static {
		String[] decoded = new String[8];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 27;
		int position = -1;
		int key = 91;
		boolean lastPart = false;
		while (true) {
			position++;
			// Each step takes chunkLength chars after position; the char just after a chunk holds
			// the next chunk's length.
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 67;
						break;
					case 1:
						mask = 54;
						break;
					case 2:
						mask = 16;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 52;
						break;
					case 5:
						mask = 39;
						break;
					default:
						mask = 108;
				}
				// Each char is XORed with key ^ mask, and the mask cycles through seven values by
				// index; for example, index 8 gets mask 54, which with key 91 gives 109.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			// When the first string runs out, one more pass runs with a new key and first length,
			// and then the loop ends.
			if (lastPart) {
				break;
			}
			lastPart = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = 10;
			position = -1;
			key = 33;
		}
		strings = decoded;
		rootName = strings[7];
	}

	public Extra getExtra() {
		return extra;
	}
	public void setExtra(Extra extra) {
		this.extra = extra;
	}
	
	public Signature2 getSignature() {
		return signature;
	}
	public void setSignature(Signature2 signature) {
		this.signature = signature;
	}
	
	public Document2 getHeader() {
		return header;
	}
	public void setHeader(Document2 header) {
		this.header = header;
	}
	
	public TextElement getBody() {
		return body;
	}
	public void setBody(TextElement body) {
		this.body = body;
	}
	
	public Timestamp getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Header, body and signature must be set before this call, because their encode is called
	 * without a null check; timestamp and extra are added only when present.
	 */
	public byte[] encode(String prefix, String ns) {
		XmlWriter writer = new XmlWriter(prefix, ns);
		writer.writePrefixed(strings[0], dirty);
		
		writer.writeRawBytes(header.encode(prefix + "", ns));
		writer.writeRawBytes(body.encode(prefix + "", ns));
		writer.writeRawBytes(signature.encode(prefix + "", ns));
		if (timestamp != null) {
			writer.writeRawBytes(timestamp.encode(prefix + "", ns));
		}
		if (extra != null) {
			writer.writeRawBytes(extra.encode(prefix + "", ns));
		}
		
		writer.writeOpenTag(strings[7]);
		return writer.getOutput();
	}
	
	public static Envelope parse(Node element) throws XmlException {
		Envelope request = new Envelope();
		request.setNode(element);
		NodeList childs = element.getChildNodes();
		// A repeated child name overwrites the earlier value, and unknown names are ignored; nodes
		// with a null local name, such as text or comment nodes, are skipped.
		for (int i = 0; i < childs.getLength(); i++) {
			if (childs.item(i).getLocalName() != null) {
				if (childs.item(i).getLocalName().equals(strings[5])) {
					request.setHeader(Document2.parse(childs.item(i)));
				} else if (childs.item(i).getLocalName().equals(strings[2])) {
					request.setBody(TextElement.parse(childs.item(i)));
				} else if (childs.item(i).getLocalName().equals(strings[4])) {
					request.setSignature(Signature2.parse(childs.item(i)));
				} else if (childs.item(i).getLocalName().equals(strings[1])) {
					request.setTimestamp(Timestamp.parse(childs.item(i)));
				} else if (childs.item(i).getLocalName().equals(strings[6])) {
					request.setExtra(Extra.parse(childs.item(i)));
				}
			}
		}
		// This runs after the loop, so only a node with no children at all fails; a node holding
		// only whitespace text still returns an envelope whose fields are null.
		if (childs.getLength() == 0) {
			throw new XmlException(strings[3]);
		}
		return request;
	}

	// The obfuscator's switch that 024's xml.elements.Item tests (024's copy of this class holds it):
	// unset, the ordinary path.
	private static int flag = 0;

	public static int getFlag() {
		return flag;
	}

	/**
	 * Returns 19 while flag is 0, and 0 otherwise; this class never reassigns flag after it is
	 * initialised.
	 */
	public static int checkFlag() {
		return getFlag() == 0 ? 19 : 0;
	}
}
