/*
 * Models a section element holding one title child and one content child. parse matches children
 * by local name against the two lookup entries and hands each one to SectionTitle or
 * SectionContent. serialize writes the prefixed tag, the title bytes, the content bytes, and then
 * the closing writer call. Both children must be set before serialize, since it calls each one
 * without a null check.
 */
package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends XmlNodeHolder {
	public static final String tag = decode("");
	private static final String[] lookupStrings = new String[] {decode(""), decode("")};
	private SectionTitle title = null;
	private SectionContent content = null;

	// XOR-decodes an embedded string; the first character is always processed
	private static String decode(String encoded) {
		int[] key = {91, 39, 113, 116, 91};
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ key[index % 5]);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public SectionTitle getTitle() {
		return title;
	}

	public void setTitle(SectionTitle title) {
		this.title = title;
	}

	public SectionContent getContent() {
		return content;
	}

	public void setContent(SectionContent content) {
		this.content = content;
	}

	public byte[] serialize(String parentTag, String charSet) {
		XmlWriter xmlWriter = new XmlWriter(parentTag, charSet);
		xmlWriter.writePrefixed(Settings2.getPrefix()+tag, active);
		// The title always comes before the content in the output, whatever their order was in the
		// parsed document.
		xmlWriter.writeRawBytes(this.title.serialize(parentTag+"", charSet));
		xmlWriter.writeRawBytes(this.content.serialize(parentTag+"", charSet));
		xmlWriter.writeOpenTag(Settings2.getPrefix()+tag);
		return xmlWriter.getOutput();
	}

	public static Section2 parse(Node node) throws XmlException {
		Section2 section = new Section2();
		section.setNode(node);
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Nodes with no local name are skipped. A repeated title or content child replaces the
			// earlier one, and a missing one leaves its field null.
			String nodeName = nodes.item(i).getLocalName();
			if (nodeName != null) {
				if (nodes.item(i).getLocalName().equals(lookupStrings[0])) {
					SectionTitle e = null;
					e = SectionTitle.parse(nodes.item(i));

					section.setTitle(e);
				}
				if (nodes.item(i).getLocalName().equals(lookupStrings[1])) {
					SectionContent e = null;
					e = SectionContent.parse(nodes.item(i));

					section.setContent(e);
				}
			}
		}
		// Unlike Envelope.parse, nothing here checks that both children were found.
		return section;
	}
}
