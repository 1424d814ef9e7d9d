/*
 * Maps one XML element to an object with an optional URI attribute, a PageSection child and a
 * Settings2 child, and turns it back into bytes. parse reads a DOM node and fills the fields
 * through the setters. serialize builds its output with an XmlWriter, placing the children's own
 * serialized bytes between the opening line and the closing tag. Tag and attribute names come from
 * the strings table, which the static initializer fills once when the class is loaded, before
 * either method can run.
 */
package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class LinkElement2 extends XmlNodeHolder {

	private URI uri = null;
	private PageSection content = null;
	private Settings2 settings = null;
	

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public Settings2 getSettings() {
		return settings;
	}

	public void setSettings(Settings2 settings) {
		this.settings = settings;
	}

	public PageSection getContent() {
		return content;
	}

	public void setContent(PageSection content) {
		this.content = content;
	}

	/**
	 * content and settings are dereferenced without checks, so both must be set first; parse
	 * leaves either one null when no matching child exists. The URI is optional, and both children
	 * get the same indent and increment as this element.
	 */
	public byte[] serialize(String indent, String indentIncrement, String newLine) {

		XmlWriter writer = new XmlWriter(indentIncrement, newLine);
		
		writer.writeIndented(indent + strings[5]);
		
		if (uri != null)
			writer.writeAttribute(strings[0], uri.toASCIIString());
		writer.writeBlankLine(active);

		writer.writeRawBytes(content.serialize(indent, indentIncrement + "", newLine));
		writer.writeRawBytes(settings.serialize(indent, indentIncrement + "", newLine));
		
		writer.writeOpenTag(indent + closeTag);
		

		return writer.getOutput();
	}

	public static LinkElement2 parse(Node node, int index) throws XmlException {

		LinkElement2 element = new LinkElement2();
		element.setNode(node);
		element.setIndex(index);

		NamedNodeMap attributes = node.getAttributes();
		Node attrValue;
		// The attribute text becomes a URI. Malformed text is rethrown as an XmlException that
		// wraps the URISyntaxException, so one bad link fails the whole parse.
		if ((attrValue = attributes.getNamedItem(strings[1])) != null) {
			try {
				element.setUri(new URI(attributes.getNamedItem(strings[1]).getNodeValue()));
			} catch (URISyntaxException e) {
				throw new XmlException(e.getMessage(), e);
			}
		}

		NodeList childNodes = node.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {
			String name = childNodes.item(i).getLocalName();

			// Children with a null local name, such as text and comment nodes, are skipped. Each
			// match overwrites the field, so if several children share a name the last one wins.
			if (name != null) {
				if (name.equals(strings[2]))
					element.setContent(PageSection.parse(childNodes.item(i), index));
				if (childNodes.item(i).getLocalName().equals(strings[3]))
					element.setSettings(Settings2.parse(childNodes.item(i), index));
			}
		}

		return element;
	}

	private static final String[] strings;
	public static final String closeTag;
	// The texts are stored encoded: each block is a run of length-prefixed chunks,
	// every chunk XOR-ed with the block key and a seven-step table.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String[] blocks = { "", "" };
		char[] firstLengths = { 3, 14 };
		int[] keys = { 48, 65 };
		// The first chunk's length comes from firstLengths. After each chunk, the next char gives
		// the length of the following chunk, until the block ends. count runs across both blocks,
		// so the second block's strings follow the first block's in the table.
		for (int block = 0; block < blocks.length; block++) {
			String s = blocks[block];
			char x = firstLengths[block];
			int xor = keys[block];
			int i = 0;
			while (true) {
				char[] ss = s.substring(i, i + x).toCharArray();
				int k = 0;
				do {
					// The mask is the table entry for k mod 7 XOR-ed with the block key. For
					// example, in block 0 at k = 1 the mask is 48 ^ 48 = 0, so that char is left
					// unchanged.
					ss[k] ^= (k % 7 == 0 ? 99 : k % 7 == 1 ? 48 : k % 7 == 2 ? 107 : k % 7 == 3 ? 33 : k % 7 == 4 ? 66 : k % 7 == 5 ? 26 : 119) ^ xor;
					k++;
				} while (k < ss.length);
				decoded[count++] = new String(ss).intern();
				i += x;
				if (i >= s.length())
					break;
				x = s.charAt(i);
				i++;
			}
		}
		strings = decoded;
		closeTag = strings[4];
	}

}
