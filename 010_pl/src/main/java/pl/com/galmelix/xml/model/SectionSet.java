/*
 * Keeps ElementParser items and maps them to and from XML. parse adds each child element named
 * NAMES[2] to the list, and serialize emits a NAMES[0] line, then the items, then NAMES[1].
 * Registry.elements() is read at the start of both methods, and a non-null result stops their
 * loops early.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SectionSet extends ElementList<ElementParser> {
	
	public static final String TAG_NAME;

	public SectionSet() {
		super(new ElementParser());
	}
	
	public ElementParser[] getItemArray() {
		ElementParser[] array = new ElementParser[items.size()];
		return items.toArray(array);
	}
	
	public byte[] serialize(final String offset, final String encoding, final String newline) {
		final XmlWriter writer = new XmlWriter(encoding, newline);
		XmlElement[] elements = Registry.elements();

		writer.writePrefixed(offset + NAMES[0], valid);
		for (int i = 0; i < items.size(); i++) {
			byte[] serializedArray = items.get(i).serialize(offset, encoding + "", newline);
			writer.writeRawBytes(serializedArray);
			if (elements != null) {
				return writer.getOutput();
			}
		}
		writer.writeOpenTag(offset + NAMES[1]);
		return writer.getOutput();
	}
	
	public static SectionSet parse(final Node node, final int processingDepth) throws XmlException {
		XmlElement[] elements = Registry.elements();

		final SectionSet root = new SectionSet();
		root.setNode(node);
		// The depth passed in is stored on the set and also handed unchanged to each child parse.
		root.setIndex(processingDepth);
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (elements != null) {
				break;
			}
			String name = nodeList.item(i).getLocalName();
			if (name == null && elements == null) {
				continue;
			}
			if (name.equals(NAMES[2])) {
				final ElementParser entry = ElementParser.parse(nodeList.item(i), processingDepth);
				root.items.add(entry);
			}
		}
		// Thrown with NAMES[3] as its message only when the node has no child nodes at all.
		// Children that are present but do not match still give an empty set.
		if (nodeList.getLength() == 0) throw new XmlException(NAMES[3]);
		return root;
	}
	private static final String[] NAMES;
	// Decodes two packed blocks of length-prefixed chunks, each chunk xor-masked with the block's key
	static {
		String[] names = new String[4];
		int count = 0;
		final int[] mask = {83, 46, 61, 40, 33, 59, 17};
		String packed = "";
		int chunkLength = 18;
		int key = 122;
		boolean lastBlock = false;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
				j++;
			} while (j < chars.length);
			// Chunks are stored in the order they are read, so NAMES[0] to NAMES[3] follow their
			// position across both blocks. Interning makes equal strings share one instance.
			names[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packed.length()) {
				chunkLength = packed.charAt(pos);
				pos++;
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			chunkLength = 4;
			key = 28;
			pos = 0;
			lastBlock = true;
		}
		NAMES = names;
		TAG_NAME = NAMES[1];
	}
}
