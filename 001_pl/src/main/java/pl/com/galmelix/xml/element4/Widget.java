/*
 * Represents a named element made of a Page body and an optional Layout section, parsed from a DOM
 * node and written back as XML bytes. parse reads the name attribute, then hands the children
 * whose local names match the body and section tags to Page.parse and Layout.parse. serialize
 * writes the opening text and name, the body's bytes, the section's bytes and the closing text in
 * that order. Tag and attribute names come from the strings table built in the static initializer.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Widget extends NodeBase {

	/**
	 * Set to strings[6], the entry serialize writes last.
	 */
	public static final String ROOT_TAG;

	private String name = null;
	private Page body = null;
	private Layout section = null;
	private static final String[] strings;

	public String  getName() {
		return this.name;
	}

	public void  setName(String name) {
		this.name=name;
	}

	public Layout  getSection() {
		return this.section;
	}

	public void  setSection(Layout section) {
		this.section=section;
	}

	public Page  getBody() {
		return this.body;
	}

	public void  setBody(Page body) {
		this.body=body;
	}

	/**
	 * Output order is opening text, name attribute, body, section, closing text; with a null
	 * registry only the section and closing text follow the opening text.
	 */
	public byte[] serialize( String indent, String cr, String nsPrefix) {
		NodeBase[] registry = RegistryElement.getRegistry();
		XmlWriter xml = new XmlWriter(cr, nsPrefix);

		//open node code
		xml.writeIndented(indent + strings[5]);
		if( registry != null ) {
			//attribute primitive element
			if (this.name != null) {
				xml.writeAttribute(strings[0], this.name);
			}

			//mandatory structure
			xml.writeBlankLine(valid);
			//call for inline
			xml.writeRawBytes(this.body.serialize( indent, String.valueOf(cr), nsPrefix));
			if( registry == null ) {
				return xml.getOutput();
			}
		}

		if (this.section != null) {
			//call for inline
			xml.writeRawBytes(this.section.serialize( indent, String.valueOf(cr), nsPrefix));
		}

		//close node code
		xml.writeOpenTag(indent + strings[6]);
		return xml.getOutput();
	}

	public static Widget parse(final Node payload, int index ) throws XmlEngineException {

		final NodeBase[] registry = RegistryElement.getRegistry();
		Widget imp = new Widget();

		imp.setNode(payload);
		imp.setIndex(index);

		NamedNodeMap attributes = payload.getAttributes();
		// Presence is tested on the strings[3] attribute while the value set is read from
		// strings[0].
		Node node = attributes.getNamedItem(strings[3]);

		if( registry != null && node != null ) {
			imp.setName( attributes.getNamedItem(strings[0]).getNodeValue());
		}

		final NodeList listNodes = payload.getChildNodes();

		for (int i = 0; i < listNodes.getLength(); i++) {
			final String localName = listNodes.item(i).getLocalName();
			if (localName == null) {
				continue;
			}
			// Both tests run for every child, and a later match replaces an earlier one through
			// the setter, so with two body children the last is kept.
			if( registry != null && localName.equals( strings[4])) {
				final Page theBody= Page.parse(listNodes.item(i), index );
				imp.setBody( theBody);
			}
			if( registry != null && listNodes.item(i).getLocalName().equals(strings[2])) {
				final Layout theSection = Layout.parse(listNodes.item(i), index );
				imp.setSection( theSection );
			}
		}

		// A node with no children at all, text included, is rejected while the registry is
		// available.
		if( registry != null && listNodes.getLength() == 0 ) {
			throw new XmlEngineException(strings[1]);
		}
		return imp;
	}

	static {
		// Fills seven entries the same way as the other element's table: blocks of data, each
		// character XOR-ed with key ^ mask, the mask picked by k % 7; for k = 7, 7 % 7 = 0 picks
		// 90, giving 79 ^ 90 = 21 in the first pass.
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = 2;
		int pos = -1;
		int key = 79;
		boolean lastBlock = false;
		for (;;) {
			char[] chars = data.substring(++pos, pos + partLength).toCharArray();
			int k = 0;
			// each character is xored with the block key and a 7-step pattern
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 90;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 39;
					break;
				case 4:
					mask = 82;
					break;
				case 5:
					mask = 6;
					break;
				default:
					mask = 58;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = 16;
			pos = -1;
			key = 92;
			lastBlock = true;
		}
		strings = decoded;
		ROOT_TAG = strings[6];
	}

}
