/*
 * Converts a text element between a DOM node and a record holding a ContentElement header and a
 * Footer. parse stores the node and index and routes matching children to ContentElement.parse or
 * Footer.parse. serialize writes the element through an XmlWriter, embedding the children's
 * serialized bytes. Names come from tagNames, decoded by the static block at class load, and
 * Flags.isDisabled() decides in both methods whether the header is handled.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TextRecord extends XmlBase {

	protected ContentElement header = null;
	protected Footer footer = null;
	private static final String[] tagNames;
	public static final String nodeKey;
	static {
		// Tag names are stored encoded; each segment is XOR-decoded once at class load.
		final String[] tArray = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\f';
		int offset = -1;
		int key = 80;
		boolean lastBatch = false;
		while (true) {
			offset++;
			final char[] cArray = packed.substring(offset, offset + segmentLength).toCharArray();
			int k = 0;
			do {
				int c3;
				switch (k % 7) {
				case 0:
					c3 = 46;
					break;
				case 1:
					c3 = 100;
					break;
				case 2:
					c3 = 84;
					break;
				case 3:
					c3 = 75;
					break;
				case 4:
					c3 = 58;
					break;
				case 5:
					c3 = 4;
					break;
				default:
					c3 = 83;
					break;
				}
				cArray[k] = (char) (cArray[k] ^ (key ^ c3));
				k++;
			} while (k < cArray.length);
			tArray[count++] = new String(cArray).intern();
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			if (lastBatch) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = '\t';
			offset = -1;
			key = 57;
			lastBatch = true;
		}
		tagNames = tArray;

		// nodeKey is tagNames[3], the same name serialize passes to writeOpenTag at the end.
		nodeKey = tagNames[3];
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public ContentElement getHeader() {
		return header;
	}

	public void setHeader(ContentElement header) {
		this.header = header;
	}

	public byte[] serialize(String emptyLine, String cr, String ns) {
		boolean b = Flags.isDisabled();
		XmlWriter xmlWriter = new XmlWriter(cr, ns);
		xmlWriter.writePrefixed(emptyLine + tagNames[1], dirty);
		// When Flags.isDisabled() is true the header is left out even if set; the footer is
		// written either way.
		if(!b) {
			if (header != null) {
				xmlWriter.writeRawBytes(header.serialize(emptyLine, cr + "", ns));
			}
		}
		if (footer != null) {
			// Footer.serialize takes no emptyLine argument, only cr and ns.
			xmlWriter.writeRawBytes(footer.serialize(cr + "", ns));
		}
		xmlWriter.writeOpenTag(emptyLine + tagNames[3]);
		return xmlWriter.getOutput();
	}

	public static TextRecord parse(Node n, int index) throws XmlException {
		TextRecord textRecord = new TextRecord();
		boolean booleanFlag = Flags.isDisabled();
		textRecord.setNode(n);
		textRecord.setIndex(index);
		NodeList nodeList = n.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			String name = nodeList.item(i).getLocalName();
			// With the flag set, only the first child is examined: it becomes the footer if it
			// matches tagNames[2], and the loop then stops.
			if (booleanFlag) {
				if (name.equals(tagNames[2])) {
					textRecord.setFooter(Footer.parse(nodeList.item(i)));
				}
				break;
			}
			if (name == null) {
				continue;
			}
			// Here a child matching tagNames[2] is the header and one matching tagNames[0] is the
			// footer; a later match replaces an earlier one.
			if (name.equals(tagNames[2])) {
				ContentElement parse = ContentElement.parse(nodeList.item(i), index);
				textRecord.setHeader(parse);
			}
			if (nodeList.item(i).getLocalName().equals(tagNames[0])) {
				Footer a = Footer.parse(nodeList.item(i));
				textRecord.setFooter(a);
			}
		}
		return textRecord;
	}
}
