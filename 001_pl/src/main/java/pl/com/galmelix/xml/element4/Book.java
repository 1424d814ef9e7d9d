package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Book extends BaseElement {
	public static final String suffix;
	private static final String[] keys;

	public byte[] toBytes(String xsdPrefix, String xsiPrefix, String encoding) {
		XmlWriter writer = new XmlWriter(xsiPrefix, encoding);
		writer.writePrefixed(xsdPrefix + keys[0], this.valid);
		NodeBase[] registry = RegistryElement.getRegistry();
		writer.writeRawBytes(this.label.serialize(xsdPrefix, xsiPrefix + "", encoding));
		if(registry != null) {
			if(this.style != null) {
				writer.writeRawBytes(this.style.serialize(xsdPrefix, xsiPrefix + "", encoding));
			}
		}
		if(this.footer != null) {
			writer.writeRawBytes(this.footer.serialize(xsdPrefix, xsiPrefix + "", encoding));
		}
		writer.writeOpenTag(xsdPrefix + keys[1]);
		return writer.getOutput();
	}

	public static Book parse(Node currentElement, int baseIndex) throws XmlEngineException {
		Book element = new Book();
		element.setNode(currentElement);
		NodeBase[] registry = RegistryElement.getRegistry();
		element.setIndex(baseIndex);
		NodeList nodes = currentElement.getChildNodes();
		boolean condition = registry != null ? true : false;
		for(int dataOffset = 0; condition ? dataOffset < nodes.getLength() : true; dataOffset++) {
			String localName = nodes.item(dataOffset).getLocalName();
			if (!condition) {
				// without a registry only the first key is checked and a match is read as the footer
				if (localName.equals(keys[2])) {
					element.setFooter(AzList.parse(nodes.item(dataOffset), baseIndex));
				}
				continue;
			}
			if (localName == null) {
				continue;
			}
			boolean loopElementEnd = localName.equals(keys[2]);
			if (loopElementEnd) {
				element.setLabel(Certificate.parse(nodes.item(dataOffset), baseIndex));
			}
			loopElementEnd = nodes.item(dataOffset).getLocalName().equals(keys[3]);
			if (loopElementEnd) {
				element.setStyle(Footer3.parse(nodes.item(dataOffset), baseIndex));
			}
			loopElementEnd = nodes.item(dataOffset).getLocalName().equals(keys[4]);
			if (loopElementEnd) {
				element.setFooter(AzList.parse(nodes.item(dataOffset), baseIndex));
			}
		}
		return element;
	}

	// decodes the packed key strings, a second packed block follows with another seed
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000b';
		int position = -1;
		int seed = 83;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
					case 0:
						mask = 55;
						break;
					case 1:
						mask = 55;
						break;
					case 2:
						mask = 16;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 116;
						break;
					case 5:
						mask = 126;
						break;
					default:
						mask = 127;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
			} while (++index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u000b';
			position = -1;
			seed = 86;
			lastBlock = true;
		}
		keys = decoded;
		suffix = keys[1];
	}
}
