/*
 * Serializes a signed message and its optional parts to XML bytes, and builds one back from a DOM
 * node by sending each child element to a parser chosen by its local name. Both directions share
 * the static names array, which supplies the tag names, the child names that are matched and the
 * exception message. toBytes writes a fixed sequence of parts. The value returned by
 * Strings.getSentinel decides whether most of those parts are written or matched at all. fromNode
 * fills only the inherited header, signature, timestamp, envelope and reference; the seven fields
 * declared here stay null until their setters are called.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.block.BlockParser;

public class Document4 extends SignedMessage {

	/**
	 * Assigned from names[1] in the static block, the same value toBytes passes to writeOpenTag as
	 * the last thing it writes.
	 */
	public static final String TAG_NAME;

	/**
	 * These seven parts are optional: toBytes writes each one only when it is non-null, and
	 * fromNode never sets any of them.
	 */
	private Envelope2 item;
	private Navigation style;
	private LayoutElement layout;
	private ListItem header2;
	private FooterElement footer;
	private BodyElement body;
	private ConfigText frame;

	public Envelope2 getItem() {
		return item;
	}

	public void setItem(Envelope2 item) {
		this.item = item;
	}

	public Navigation getStyle() {
		return style;
	}

	public void setStyle(Navigation style) {
		this.style = style;
	}

	public LayoutElement getLayout() {
		return layout;
	}

	public void setLayout(LayoutElement layout) {
		this.layout = layout;
	}

	public ListItem getHeader2() {
		return header2;
	}

	public FooterElement getFooter() {
		return footer;
	}

	public BodyElement getBody() {
		return body;
	}

	public void setBody(BodyElement value) {
		this.body = value;
	}

	public void setHeader2(ListItem value) {
		this.header2 = value;
	}

	public void setFooter(FooterElement footer) {
		this.footer = footer;
	}

	public ConfigText getFrame() {
		return frame;
	}

	public void setFrame(ConfigText frame) {
		this.frame = frame;
	}

	/**
	 * Writes, in order: the prefixed start from names[0]; header and signature; then body, style,
	 * header2, layout, footer, timestamp, item, frame, envelope and reference, each only if
	 * non-null; then extra if non-null; and finally names[1].
	 */
	@Override
	public byte[] toBytes(String sourceEncoding, String clientVersion) {
		XmlWriter writer = new XmlWriter(sourceEncoding, clientVersion);
		// Read once per call. Any non-null value skips every guarded part from body through
		// reference, so only header, signature, extra and the two tags are written.
		String sentinel = Strings.getSentinel();

		writer.writePrefixed(names[0], valid);

		{
			// Header and signature are encoded without a null check, so both must be set before
			// calling toBytes.
			writer.writeRawBytes(header
					.encode(String.valueOf(sourceEncoding), clientVersion));
			writer.writeRawBytes(signature
					.encode(String.valueOf(sourceEncoding), clientVersion));
		}

		if (sentinel == null) {
			if (body != null) {
				// Unlike the other parts, body's encode takes an extra leading argument ahead of
				// the encoding and version.
				writer.writeRawBytes(body.encode("", String.valueOf(sourceEncoding),
						clientVersion));
			}

		}

		if (sentinel == null) {
			if (style != null) {
				writer.writeRawBytes(style
						.serialize(String.valueOf(sourceEncoding), clientVersion));
			}

		}

		if (sentinel == null) {
			if (header2 != null) {
				writer.writeRawBytes(header2.serialize(String.valueOf(sourceEncoding),
						clientVersion));
			}

		}

		if (sentinel == null) {
			if (layout != null) {
				writer.writeRawBytes(layout.toBytes(String.valueOf(sourceEncoding),
						clientVersion));
			}

		}

		if (sentinel == null) {
			if (footer != null) {
				writer.writeRawBytes(footer.encrypt(String.valueOf(sourceEncoding),
						clientVersion));
			}

		}

		if (sentinel == null) {
			if (timestamp != null) {
				writer.writeRawBytes(timestamp.toBytes(String.valueOf(sourceEncoding),
						clientVersion));
			}

		}

		if (sentinel == null) {
			if (item != null) {
				writer.writeRawBytes(item.toBytes(String.valueOf(sourceEncoding),
						clientVersion));
			}

		}

		if (sentinel == null) {
			if (frame != null) {
				writer.writeRawBytes(frame.serialize(String.valueOf(sourceEncoding),
						clientVersion));
			}

		}

		if (sentinel == null) {
			if (envelope != null) {
				writer.writeRawBytes(envelope.encode(String.valueOf(sourceEncoding),
						clientVersion));
			}

		}

		if (sentinel == null) {
			if (reference != null) {
				writer.writeRawBytes(reference.toBytes(String.valueOf(sourceEncoding),
						clientVersion));
			}

		}

		{
			// Extra is not gated by the sentinel and is written just before the closing names[1]
			// tag.
			if (extra != null) {
				writer.writeRawBytes(extra
						.toBytes(String.valueOf(sourceEncoding), clientVersion));
			}

			writer.writeOpenTag(names[1]);
		}

		// The output is captured before the optional print, which leaves the returned array
		// unchanged.
		byte[] array = writer.getOutput();

		if (NodeBase.isUnlocked()) {
			Strings.print("");
		}

		return array;

	}

	/**
	 * Checks each child against names[5], names[7], names[4], names[3] and names[2], in that
	 * order. The first match sets the corresponding part and moves on to the next child; children
	 * that match nothing are ignored.
	 */
	public static Document4 fromNode(Node xmlNode) throws XmlEngineException, XmlException {
		String sentinel;
		{
			{
				sentinel = Strings.getSentinel();
			}
		}

		Document4 instance = new Document4();
		instance.setNode(xmlNode);

		NodeList childNodes = xmlNode.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {

			String localName = childNodes.item(i).getLocalName();

			// nodes without a local name (e.g. text) are skipped
			if (sentinel == null && localName == null) {
				continue;
			}

			if (sentinel == null && localName.equals(names[5])) {
				instance.setHeader(KeyValueElement.fromNode(childNodes.item(i)));
				continue;
			}

			if (sentinel == null && childNodes.item(i).getLocalName()
					.equals(names[7])) {
				instance.setSignature(ValueElement.parse(childNodes.item(i)));
				continue;
			}

			if (sentinel == null && childNodes.item(i).getLocalName()
					.equals(names[4])) {
				instance.setTimestamp(ElementReader.parse(childNodes.item(i)));
				continue;
			}

			if (sentinel == null && childNodes.item(i).getLocalName()
					.equals(names[3])) {
				instance.setEnvelope(Envelope3.fromNode(childNodes.item(i)));
				continue;
			}

			// This is the only match not guarded by the sentinel, so with a non-null sentinel a
			// reference is the only part that can be recognized.
			if (childNodes.item(i).getLocalName().equals(names[2])) {
				instance.setReference(
						BlockParser.parse(childNodes.item(i)));
				continue;
			}

		}

		if (sentinel == null) {

			// Throws, with names[6] as the message, only when the node has no children at all; a
			// node whose children all go unmatched still returns an instance.
			if (childNodes.getLength() == 0) {
				throw new XmlEngineException(names[6]);
			}

		}

		return instance;

	}

	private static final String[] names;

	// Decodes the element names used by this class.
	static {
		// Fills eight slots in two passes: the first uses key 117 and an initial chunk length of
		// 18, the second key 61 and 47. Each character of a chunk is XORed with the key and with
		// one of seven constants chosen by its position mod 7. The character that follows a chunk
		// gives the length of the next chunk.
		String[] decoded = new String[8];
		int i = 0;
		String data = "";
		int k = "".length();
		char dataKey = 18;
		int j = -1;
		int key = 117;
		boolean lastPart = false;
		while (true) {
			j++;
			char[] keyChars = data.substring(j, j + dataKey).toCharArray();
			int n = 0;
			do {
				char c1 = keyChars[n];
				char c2;
				switch (n % 7) {
				case 0:
					c2 = (char) (c1 ^ key ^ 82);
					break;
				case 1:
					c2 = (char) (c1 ^ key ^ 109);
					break;
				case 2:
					c2 = (char) (c1 ^ key ^ 72);
					break;
				case 3:
					c2 = (char) (c1 ^ key ^ 68);
					break;
				case 4:
					c2 = (char) (c1 ^ key ^ 125);
					break;
				case 5:
					c2 = (char) (c1 ^ key ^ 81);
					break;
				default:
					c2 = (char) (c1 ^ key ^ 32);
				}
				keyChars[n] = c2;
				n++;
			} while (n < keyChars.length);
			// Interned so that repeated lookups of the same name share one String instance.
			decoded[i++] = new String(keyChars).intern();
			if ((j += dataKey) < k) {
				dataKey = data.charAt(j);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			k = "".length();
			dataKey = 47;
			j = -1;
			key = 61;
			lastPart = true;
		}
		// Names must be assigned before TAG_NAME, because TAG_NAME reads names[1].
		names = decoded;
		TAG_NAME = names[1];
	}

}
