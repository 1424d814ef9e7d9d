/*
 * Represents an envelope element holding a list of item children, a section and a link detail, and
 * converts it to and from XML. parse walks the DOM children, passes each one to the matching child
 * parse method by local name, and fills the three fields. serialize writes the prefixed tag, then
 * the bytes of the child content, then the writer call with the same prefixed tag. The prefix is
 * read from Settings2 at serialize time, so changing it there changes every later output.
 */
package pl.com.galmelix.xml.document;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlNodeHolder {
	public static final String tag = decode("");
	private static final String[] lookupStrings = new String[] {decode(""), decode(""), decode(""), decode("")};
	/**
	 * Starts empty rather than null, so parse and addItem can append without a check; serialize
	 * also accepts null here.
	 */
	private ArrayList<EnvelopeItem> items = new ArrayList<EnvelopeItem>();
	private Section2 section = null;
	private Link detail = null;

	// XOR-decodes an embedded string; the first character is always processed
	private static String decode(String encoded) {
		int[] key = {46, 122, 41, 10, 5};
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ key[index % 5]);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public Link getDetail() {
		return detail;
	}

	public void setDetail(Link detail) {
		this.detail = detail;
	}

	public Section2 getSection() {
		return section;
	}

	public void setSection(Section2 section) {
		this.section = section;
	}
	
	public ArrayList<EnvelopeItem> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<EnvelopeItem> items) {
		this.items = items;
	}
	
	public void addItem(EnvelopeItem item) {
		this.items.add(item);
	}

	public byte[] serialize(String parentTag, String charSet) {
		XmlWriter xmlWriter = new XmlWriter(parentTag, charSet);
		xmlWriter.writePrefixed(Settings2.getPrefix()+tag, active);
		// only the first present kind of child content is written
		if (this.items != null && this.items.size() > 0) {
			// Each item gets the same parentTag and charset, and its bytes are appended in list
			// order.
			for (EnvelopeItem item:this.items) {
				xmlWriter.writeRawBytes(item.serialize(parentTag+"", charSet));
			}
		} else if (this.section != null) {
			xmlWriter.writeRawBytes(this.section.serialize(parentTag+"", charSet));
		} else if (this.detail != null) {
			xmlWriter.writeRawBytes(this.detail.serialize(parentTag+"", charSet));
		}

		xmlWriter.writeOpenTag(Settings2.getPrefix()+tag);
		return xmlWriter.getOutput();
	}

	public static Envelope parse(Node node) throws XmlException {
		Envelope envelope = new Envelope();
		envelope.setNode(node);
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String nodeName = nodes.item(i).getLocalName();
			// Text, comment and other nodes without a local name are skipped. Item children build
			// up in document order, while a second section or link child replaces the first.
			if (nodeName != null) {
				if (nodes.item(i).getLocalName().equals(lookupStrings[1])) {
					EnvelopeItem e = null;
					e = EnvelopeItem.parse(nodes.item(i));

					envelope.getItems().add(e);
				}
				if (nodes.item(i).getLocalName().equals(lookupStrings[3])) {
					Section2 e = null;
					e = Section2.parse(nodes.item(i));

					envelope.setSection(e);
				}
				
				if (nodes.item(i).getLocalName().equals(lookupStrings[2])) {
					Link e = null;
					e = Link.parse(nodes.item(i));

					envelope.setDetail(e);
				}
			}
		}
		// This check runs after the loop and counts every child node, so an element holding only
		// whitespace text passes. An element with no children at all fails, with the first lookup
		// string as the message.
		if (nodes.getLength() == 0) throw new XmlException(lookupStrings[0]);
		return envelope;
	}
}
