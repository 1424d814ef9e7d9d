/*
 * Converts a document body element between a DOM node and serialized bytes, holding an id, an
 * optional section, a table and the inherited handler. parseBody passes each named child to its
 * parser, and readBytes writes the parts back through an XmlWriter in a fixed order. Both check
 * the static registry from getRegistry and handle children only when it is non-null.
 */
package pl.com.galmelix.xml.model.document;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.binding.Handler2;
import pl.com.galmelix.xml.envelope.Section;
import pl.com.galmelix.xml.envelope.Table;
import pl.com.galmelix.xml.envelope.XmlContext;

public class Body extends XmlContext {

	public final static String ROOT_TAG;
	
	private String id = null;
	private Section section = null;
	private Table table = null;

	/**
	 * Six names are decoded when the class loads; index 1 becomes the root tag.
	 */
	private static final String[] strings;

	// decodes the encoded string constants of this class
	static {
		int index = 0;
		String[] temp = new String[6];
		String source = "";
		int length = source.length();
		char chunkLength = '\u0012';
		int start = -1;
		int key = 121;
		boolean lastPart = false;

		while (true) {
			start++;
			// The pre-increment skips the length character, so each chunk is the chunkLength
			// characters that follow it, and the character right after a chunk gives the next
			// chunk's length.
			char[] data = source.substring(start, start + chunkLength).toCharArray();
			int offset = 0;
			do {
				// The masks repeat every seven characters; for example offset 9 gives pos 2, so
				// that character is XORed with key and 74.
				int pos = offset % 7;
				data[offset] ^= key ^ (pos == 0 ? 81
					: pos == 1 ? 54
					: pos == 2 ? 74
					: pos == 3 ? 59
					: pos == 4 ? 57
					: pos == 5 ? 92 : 17);
				offset++;
			} while (offset < data.length);

			temp[index++] = new String(data).intern();

			start += chunkLength;
			if (start < length) {
				chunkLength = source.charAt(start);
				continue;
			}
			// The loop switches to the second source only once, and lastPart ends the loop when
			// that source runs out.
			if (lastPart)
				break;

			// second encoded part, decoded with another key
			source = "";
			length = source.length();
			chunkLength = '1';
			start = -1;
			key = 55;
			lastPart = true;
		}

		strings = temp;
		ROOT_TAG = strings[1];
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Section getSection() {
		return section;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}


	public byte[] readBytes(String prefix, String postfix) {
		
		XmlWriter writer = new XmlWriter(prefix, postfix);
		
		AbstractXmlNode[] reg = getRegistry();
		writer.writeIndented(strings[3]);
		writer.writeAttribute(strings[5], id);
		writer.writeBlankLine(dirty);
		if (reg != null) {
			if (section != null)
				writer.writeRawBytes(section.readBytes(prefix + "", postfix));
			writer.writeRawBytes(table.readBytes(prefix + "", postfix));
		}
		if (handler != null)
			writer.writeRawBytes(handler.readBytes(prefix + "", postfix));
		writer.writeOpenTag(strings[1]);

		byte[] result = writer.getOutput();
		
		// Writing has a side effect: when no base URI is set, a new three-slot registry replaces
		// the shared one, so later calls see a non-null registry.
		if (AbstractXmlNode.getBaseUri() == null) {
			reg = new AbstractXmlNode[3];
			setRegistry(reg);
		}
		return result;
	}
	public static Body parseBody(Node node) throws XmlException{
		AbstractXmlNode[] reg = getRegistry();
				
		Body body = new Body();		
		body.setNode(node);
		
		NamedNodeMap nm = node.getAttributes();
		Node id = nm.getNamedItem(strings[2]);
		// without a registry the children of the id attribute are used and not parsed
		Node parent = id;
		if (reg != null) {
			if (id != null)
				body.setId(nm.getNamedItem(strings[2]).getNodeValue());
			parent = node;
		}
		NodeList chl = parent.getChildNodes();
		if (reg != null) {
			// Nodes with no local name, such as text, are skipped, and if a tag repeats, the last
			// one parsed replaces the earlier value.
			for (int i = 0; i < chl.getLength(); i++) {	
				String element = chl.item(i).getLocalName();
				if (element == null)
					continue;
				element = chl.item(i).getLocalName();
				if (element.equals(Section.sectionTag))
					body.setSection(Section.parseSection(chl.item(i)));
				else
					if (chl.item(i).getLocalName().equals(Table.tableTag))
					body.setTable(Table.parseTable(chl.item(i)));
				else
					if (chl.item(i).getLocalName().equals(strings[0]))
					body.setHandler(Handler2.parse(chl.item(i)));
			}
		}
		
		// This check runs even without a registry, so a parent with no children makes parsing
		// fail.
		if ( chl.getLength()== 0)
			throw new XmlException(strings[4]);

		return body;
	}
}
