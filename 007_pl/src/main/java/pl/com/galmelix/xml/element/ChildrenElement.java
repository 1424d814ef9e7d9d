/*
 * Builds a container element from a DOM node and writes it back out as XML bytes. fromNode scans
 * the node's element children, parses each one whose local name matches one of four looked-up
 * names into its element type, and stores it both in a typed field and in the next slot of the
 * children array. encode writes an opening prefixed tag, then the encoded bytes of each non-null
 * slot in order, then a closing tag. The static initializer must fill lookupStrings before either
 * method runs.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ChildrenElement extends XmlNodeBase {
	/**
	 * Assigned in the static block from lookupStrings[5], the same string encode passes to
	 * writeOpenTag at the end of its output.
	 */
	public static final String tagName;

	private DataElement textBlock = null;

	private ValueElement3 indexBlock = null;

	private ValueElement2 refBlock = null;

	private TextElement3 dataBlock = null;

	/**
	 * Holds parsed children in the order they appear in the source, one slot per recognized child;
	 * encode reads only this array, not the four typed fields.
	 */
	private Object[] children = new Object[4];

	public ChildrenElement() {
	}

	public Object[] getChildren() {
		return children;
	}

	public ValueElement2 getRefBlock() {
		return refBlock;
	}

	/**
	 * Like the other setters, this assigns only the typed field and leaves children unchanged, so
	 * encode output is not affected.
	 */
	public void setRefBlock(ValueElement2 refBlock) {
		this.refBlock = refBlock;
	}

	public DataElement getTextBlock() {

		return textBlock;
	}

	public void setTextBlock(DataElement textBlock) {

		this.textBlock = textBlock;
	}

	public TextElement3 getDataBlock() {

		return dataBlock;
	}

	public void setDataBlock(TextElement3 dataBlock) {

		this.dataBlock = dataBlock;
	}

	public ValueElement3 getIndexBlock() {
		return indexBlock;
	}

	public void setIndexBlock(ValueElement3 indexBlock) {

		this.indexBlock = indexBlock;
	}

	public static ChildrenElement fromNode(Node node) throws XmlException {
		ChildrenElement element = new ChildrenElement();
		String[] d = Defaults.getFlags();
		element.setNode(node);
		NodeList list = node.getChildNodes();
		int idx = 0;
		// The loop runs only while the flags from Defaults.getFlags() are null.
		for (int i = 0; i < list.getLength() && d == null; i++) {
			String localName = list.item(i).getLocalName();
			// Text and comment nodes have a null local name and are skipped before the name
			// comparisons.
			if (localName == null && d == null)
				continue;

			localName = list.item(i).getLocalName();

			// A repeated child name overwrites the typed field, but each occurrence still takes
			// its own slot in children.
			if (localName.equals(lookupStrings[6])) {
				ValueElement2 elementObj = ValueElement2.fromNode(list.item(i));
				element.setRefBlock(elementObj);
				element.children[idx++] = elementObj;
			}

			else if (localName.equals(lookupStrings[3])) {
				TextElement3 textElement = TextElement3.parse(list.item(i));

				element.setDataBlock(textElement);
				element.children[idx++] = textElement;
			}

			else if (localName.equals(lookupStrings[0])) {
				ValueElement3 elementObj = ValueElement3.parse(list.item(i));

				element.setIndexBlock(elementObj);
				element.children[idx++] = elementObj;
			}

			else if (localName.equals(lookupStrings[4])) {
				DataElement dataElement = DataElement.parse(list.item(i));
				element.setTextBlock(dataElement);
				element.children[idx++] = dataElement;
			}
		}
		// Checked after the loop, so only a node with no child nodes at all throws; a node with
		// just whitespace text passes and returns an element with empty slots.
		if (list.getLength() == 0) {
			throw new XmlException(lookupStrings[2]);
		}
		return element;
	}

	public byte[] encode(String encoding, String tabs) {
		XmlWriter writer = new XmlWriter(encoding, tabs);
		String[] d = Defaults.getFlags();
		writer.writePrefixed(lookupStrings[1], valid);

		for (int i = 0; i < children.length && d == null; i++) {
			if (children[i] == null && d == null)
				continue;
			// Exact class-name comparison, so a subclass instance matches none of the four
			// branches and is not written.
			if (children[i].getClass().getName().equals(DataElement.class.getName())) {
				writer.writeRawBytes(((DataElement) children[i]).encode(encoding, tabs));
			}
			if (children[i].getClass().getName().equals(ValueElement3.class.getName())) {
				writer.writeRawBytes(((ValueElement3) children[i]).encode(encoding, tabs));
			}
			if (children[i].getClass().getName().equals(ValueElement2.class.getName())) {
				writer.writeRawBytes(((ValueElement2) children[i]).encode(encoding, tabs));
			}
			if (children[i].getClass().getName().equals(TextElement3.class.getName())) {
				writer.writeRawBytes(((TextElement3) children[i]).encode(encoding, tabs));
			}
		}

		// The closing tag is written only when the flags are null.
		if (d == null) {
			writer.writeOpenTag(lookupStrings[5]);
		}
		return writer.getOutput();
	}

	private static final String[] lookupStrings;

	// decodes the lookup strings from two length-prefixed parts
	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int length = "".length();
		char chunkLength = '\b';
		int key = 16;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				    case 0:  mask = 32;    break;
				    case 1:  mask = 71;    break;
				    case 2:  mask = 43;    break;
				    case 3:  mask = 37;    break;
				    case 4:  mask = 76;    break;
				    case 5:  mask = 48;    break;
				    default: mask = 15; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			// pos is advanced past the chunk just decoded; the character there gives the length of
			// the next chunk.
			if ((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			length = "".length();
			chunkLength = '\u0013';
			pos = -1;
			key = 116;
			lastPart = true;
		}
		lookupStrings = decoded;
		tagName = lookupStrings[5];
	}

	private static XmlException rethrow(XmlException exception) {
		return exception;
	}
}
