/*
 * Models one DOM element as an optional attribute value plus two optional child objects: parse
 * fills them from a Node and toBytes writes them back. parse stores the value of the attribute
 * named tags[1] in text and passes each child named tags[0] or tags[3] to TemplateRoot.parse or
 * ChoiceNode.parse, handing the same index down. toBytes writes the opening tag, the text under
 * attribute name tags[2], each child that is present, and then the closing tag. The static
 * initializer fills tags before any of this can run.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Element2 extends XmlNodeBase {
	private String text = null;
	private TemplateRoot shape = null;
	private ChoiceNode frame = null;

	public String getText() {
		return this.text;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public ChoiceNode getFrame() {
		return this.frame;
	}

	public void setFrame(final ChoiceNode frame) {
		this.frame = frame;
	}

	public TemplateRoot getShape() {
		return shape;
	}

	public void setShape(final TemplateRoot shape) {
		this.shape = shape;
	}

	public byte[] toBytes(final String indent, final String extraIndent,
			final String lineSeparator) {
		final XmlWriter writer = new XmlWriter(extraIndent, lineSeparator);
		writer.writeIndented(indent + tags[4]);
		// The attribute is written only when text is non-null, so an element parsed without the
		// attribute is written back without it.
		if (text != null) {
			writer.writeAttribute(tags[2], text);
		}
		writer.writeBlankLine(valid);
		// Shape is always written before frame, whatever order they had in the source, and a null
		// child is left out.
		if (shape != null) {
			writer.writeRawBytes(shape.toBytes(indent, extraIndent + "",
					lineSeparator));
		}
		if (frame != null) {
			writer.writeRawBytes(frame.toBytes(indent, extraIndent + "",
					lineSeparator));
		}
		writer.writeOpenTag(indent + tags[5]);
		return writer.getOutput();
	}

	public static Element2 parse(final Node node, final int index)
			throws XmlException {
		final Element2 element2 = new Element2();
		element2.setNode(node);
		element2.setIndex(index);
		final NamedNodeMap attributes = node.getAttributes();
		final Node namedItem = attributes.getNamedItem(tags[1]);
		if (namedItem != null) {
			element2.setText(attributes.getNamedItem(tags[1]).getNodeValue());
		}
		final NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); ++i) {
			final String localName = list.item(i).getLocalName();
			if (localName == null) {
				continue;
			}
			// A later match replaces an earlier one, so only the last child with each name is
			// kept. Both checks run on every child.
			if (localName.equals(tags[0])) {
				element2.setShape(TemplateRoot.parse(list.item(i), index));
			}
			if (list.item(i).getLocalName().equals(tags[3])) {
				element2.setFrame(ChoiceNode.parse(list.item(i), index));
			}
		}
		return element2;
	}

	public static final String CLOSE_TAG;

	static {
		// Cuts each block into chunks, the first being firstChunkLengths[block] chars long, and
		// XORs char j of a chunk with blockKeys[block] ^ mask[j % 7]. The results are interned in
		// order, so block 0's chunks take the low slots of the six-entry table.
		final String[] decoded = new String[6];
		int count = 0;
		// Each block is a run of chunks; every chunk after the first is preceded by its length.
		final String[] blocks = { "", "" };
		final char[] firstChunkLengths = { '\u001b', '\u0012' };
		final int[] blockKeys = { 72, 94 };
		final int[] mask = { 24, 122, 91, 27, 21, 65, 5 };
		for (int block = 0; block < blocks.length; block++) {
			final String source = blocks[block];
			final int length = source.length();
			int chunkLength = firstChunkLengths[block];
			int position = -1;
			while (true) {
				position++;
				final char[] chars = source.substring(position,
						position + chunkLength).toCharArray();
				int j = 0;
				do {
					chars[j] = (char) (chars[j] ^ (blockKeys[block] ^ mask[j % 7]));
					j++;
				} while (j < chars.length);
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position >= length) {
					break;
				}
				chunkLength = source.charAt(position);
			}
		}
		tags = decoded;
		// This must come after tags is assigned because it reads tags[5], the same string toBytes
		// writes as the closing tag.
		CLOSE_TAG = Element2.tags[5];
	}

	private static final String[] tags;

}
