/*
 * Parses a DOM element holding up to two parts, a header and a body, each built by its own type's
 * parser, and serializes the object back to bytes. sign writes the header before the body whatever
 * their order in the source, delegating to each part's own sign. Names and the error message come
 * from a table filled by the static initializer.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class MessageEnvelope extends XmlNodeBase {
	private XmlGroup header;
	public XmlGroup getHeader() {
	return this.header;
	}
	public void setHeader(XmlGroup param) {
	this.header = param;
	}
	private Image2 body;
	public Image2 getBody() {
	return this.body;
	}
	public void setBody(Image2 param) {
	this.body = param;
	}
	public static final String DEFAULT_NAMESPACE;
	private static final String[] lookupStrings;
	public static MessageEnvelope parse(Node root) throws XmlException {
	MessageEnvelope c = new MessageEnvelope();
	int idx = 0;
	c.setNode(root);
	NodeList sources = root.getChildNodes();
	// Nodes without a local name and elements matching neither name are skipped. If a name
	// repeats, the last such element replaces the earlier one.
	while (idx < sources.getLength()) {
	String thisNodeName = sources.item(idx).getLocalName();
	if (thisNodeName == null) {
	idx++;
	continue;
	}
	if (thisNodeName.equals(lookupStrings[1])) {
	XmlGroup employee = XmlGroup.parse(sources.item(idx));
	c.setHeader(employee);
	} else if (thisNodeName.equals(lookupStrings[3])) {
	Image2 bar = Image2.parse(sources.item(idx));
	c.setBody(bar);
	}
	idx++;
	}
	// Only a root with no child nodes at all fails; one holding just text returns an object with a
	// null header and body.
	if (sources.getLength() == 0)
	throw new XmlException(lookupStrings[0]);
	return c;
	}
	public byte[] sign(String namespace, String separator) {
	    XmlWriter writer = new XmlWriter(namespace, separator);
	    // Parts left null, whether by parse or through the setters, are left out of the output.
	    writer.writePrefixed(lookupStrings[4], valid);
	    if (this.header != null)
	      writer.writeRawBytes(this.header.sign(namespace + "", separator));
	    if (this.body != null)
	      writer.writeRawBytes(this.body.sign(namespace + "", separator));
	    // Ends with table entry 2, the same value as DEFAULT_NAMESPACE.
	    writer.writeOpenTag(lookupStrings[2]);
	    return writer.getOutput();
	  }
	// decodes the table of element names and messages, packed in two blocks under different keys
	static {
		String[] decoded = new String[5];
		int stringIdx = 0;
		String lookupString = "";
		int stringLength = lookupString.length();
		int charIdx = -1;
		int stringBase = 42;
		int xorKey = 122;
		boolean secondBlock = false;
		
		// Same scheme as in MessageBody. Here the first block starts with length 42 and key 122,
		// and the second with length 6 and key 127, filling a five-slot table.
		while (true) {
			charIdx++;
			char[] key = lookupString.substring(charIdx, charIdx + stringBase).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
					mask = 28;
					break;
					case 1:
					mask = 41;
					break;
					case 2:
					mask = 100;
					break;
					case 3:
					mask = 21;
					break;
					case 4:
					mask = 77;
					break;
					case 5:
					mask = 110;
					break;
					default:
					mask = 92;
					break;
				}
				key[pos] = (char) (key[pos] ^ (xorKey ^ mask));
				pos++;
			} while (pos < key.length);
			decoded[stringIdx++] = new String(key).intern();
			charIdx += stringBase;
			if (charIdx < stringLength) {
				stringBase = lookupString.charAt(charIdx);
				continue;
			}
			if (secondBlock)
				break;
			lookupString = "";
			stringLength = lookupString.length();
			stringBase = 6;
			charIdx = -1;
			xorKey = 127;
			secondBlock = true;
		}
		lookupStrings = decoded;
		DEFAULT_NAMESPACE = lookupStrings[2];
	}
}
