/*
 * Models an element holding either a Request body or a Footer, converting between a DOM node and
 * bytes. parse scans child elements by local name and stops at the first body or footer it meets.
 * serialize writes a start tag, the chosen child's own bytes, then tagName. Both paths branch on
 * whether RegistryElement.getRegistry() returns a registry.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Packet extends NodeBase {

	private Request body = null;

	public Request getBody() {
		return body;
	}

	public void setBody(Request body) {
		this.body = body;
	}

	private Footer footer = null;

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	/**
	 * Assigned from labels[1] in the static initializer below.
	 */
	public static final String tagName;

	/**
	 * The body's bytes are written only when there is both a registry and a body. In every other
	 * case the footer is serialized, so footer must then be non-null.
	 */
	public byte[] serialize(String leadString,
									 String refString,
									 String crlfString) {
		NodeBase[] vector = RegistryElement.getRegistry();

		XmlWriter xw = new XmlWriter(refString, crlfString);

		if (vector != null) {
			// Serialization of start tag
			xw.writePrefixed(leadString + labels[2], valid);
		}
		// Either the body or the footer is written
		if (vector != null && body != null) {
			xw.writeRawBytes(body.serialize(leadString, refString + "", crlfString));
		} else {
			xw.writeRawBytes(footer.serialize(leadString, refString + "", crlfString));
		}
		// tagName closes the output that the labels[2] start began.
		xw.writeOpenTag(leadString + tagName);

		return xw.getOutput();
	}

	public static Packet parse(Node node, int nodeIndex) throws XmlEngineException {
		NodeBase[] vector = RegistryElement.getRegistry();

		Packet bean = new Packet();
		bean.setNode(node);
		bean.setIndex(nodeIndex);
		NodeList nl = node.getChildNodes();

		// With a registry the loop ends when the children run out or on the first match. Children
		// without a local name, such as text nodes, are skipped.
		for (int idx = 0; ; idx++) {
			if (idx >= nl.getLength() && vector != null) {
				return bean;
			}
			String ln = nl.item(idx).getLocalName();
			if (ln == null && vector != null) continue;
			boolean matches = ln.equals(labels[0]);
			if (vector != null) {
				// The first body or footer child ends parsing
				if (matches) {
					bean.setBody(Request.parse(nl.item(idx), nodeIndex));
					return bean;
				}
				// The body test on labels[0] runs before this footer test on labels[3]. A body
				// that appears before any footer therefore wins, and later children are not
				// examined.
				matches = nl.item(idx).getLocalName().equals(labels[3]);
			}
			if (matches) {
				bean.setFooter(Footer.read(nl.item(idx), nodeIndex));
				if (vector != null) return bean;
			}
		}
	}

	/**
	 * Holds four strings from two decodeLabels calls; the second call resumes at the count
	 * returned by the first.
	 */
	private static final String[] labels;
	static {
		String[] decoded = new String[4];
		int count = decodeLabels(decoded, 0, "", '\u0011', 107);
		decodeLabels(decoded, count, "", '\u0019', 52);
		labels = decoded;
		tagName = labels[1];
	}

	// Decodes consecutive segments; every segment after the first is preceded by its length
	private static int decodeLabels(String[] target, int count, String encoded, int length, int key) {
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 121;
						break;
					case 1:
						mask = 27;
						break;
					case 2:
						mask = 19;
						break;
					case 3:
						mask = 65;
						break;
					case 4:
						mask = 81;
						break;
					case 5:
						mask = 25;
						break;
					default:
						mask = 95;
						break;
				}
				// Each char is XORed with key ^ mask, with the mask chosen by position modulo 7.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			target[count++] = new String(chars).intern();
			if ((pos += length) >= encoded.length()) {
				return count;
			}
			length = encoded.charAt(pos);
		}
	}
}
