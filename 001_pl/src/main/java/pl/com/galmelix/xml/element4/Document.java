/*
 * Reads a document element from a DOM node into three optional children (a Certificate, a Footer3
 * and an AzList) and writes it back as bytes. parse walks the child nodes, matches each local name
 * against the keys built by the static initializer and stores each parsed child through the
 * setters; toBytes writes them back in the order cover, footer3, header. Both methods check
 * RegistryElement.getRegistry(), which decides how children are matched and whether footer3 is
 * written.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Document extends BaseElement {
	/**
	 * Each slot backs a base-class accessor pair under another name: cover for getLabel/setLabel,
	 * footer3 for getStyle/setStyle and header for getFooter/setFooter; each stays null until
	 * parse or a setter fills it.
	 */
	private Certificate cover = null;
	private Footer3 footer3 = null;
	private AzList header = null;
	/**
	 * Set to keys[2], the same name toBytes writes last.
	 */
	public static final String suffix;
	private static final String[] keys;

	@Override
	public Footer3 getStyle() {
		return this.footer3;
	}

	@Override
	public void setStyle(Footer3 footer3) {
		this.footer3 = footer3;
	}

	@Override
	public AzList getFooter() {
		return this.header;
	}

	@Override
	public void setFooter(AzList header) {
		this.header = header;
	}

	@Override
	public Certificate getLabel() {
		return this.cover;
	}

	@Override
	public void setLabel(Certificate cover) {
		this.cover = cover;
	}

	public byte[] toBytes(String xsdPrefix, String xsiPrefix, String encoding) {
		XmlWriter writer = new XmlWriter(xsiPrefix, encoding);
		writer.writePrefixed(xsdPrefix + keys[4], this.valid);
		// cover is serialized without a null check, so it must be set before toBytes is called.
		writer.writeRawBytes(this.cover.serialize(xsdPrefix, xsiPrefix + "", encoding));
		// footer3 is written only when a registry exists and footer3 is set, while header needs
		// only to be set.
		if(RegistryElement.getRegistry() != null) {
			if(this.footer3 != null) {
				writer.writeRawBytes(this.footer3.serialize(xsdPrefix, xsiPrefix + "", encoding));
			}
		}
		if(this.header != null) {
			writer.writeRawBytes(this.header.serialize(xsdPrefix, xsiPrefix + "", encoding));
		}
		writer.writeOpenTag(xsdPrefix + keys[2]);
		return writer.getOutput();
	}

	public static Document parse(Node currentElement, int baseIndex) throws XmlEngineException {
		NodeBase[] registry = RegistryElement.getRegistry();
		Document element = new Document();
		element.setNode(currentElement);
		element.setIndex(baseIndex);
		NodeList nodes = currentElement.getChildNodes();
		boolean condition = registry != null ? true : false;
		for(int dataOffset = 0; condition ? dataOffset < nodes.getLength() : true; dataOffset++) {
			String localName = nodes.item(dataOffset).getLocalName();
			if (!condition) {
				// without a registry only the first key is checked and a match is read as the footer
				if (localName.equals(keys[0])) {
					element.setFooter(AzList.parse(nodes.item(dataOffset), baseIndex));
				}
				continue;
			}
			// With a registry, text and comment nodes have a null local name and are skipped here.
			if (localName == null) {
				continue;
			}
			// Each name is tested against keys[0], keys[1] and keys[3] in turn, so a repeated
			// child replaces the earlier one; children named keys[0], then text, then keys[3] set
			// label, skip, then set footer.
			boolean loopElementEnd = localName.equals(keys[0]);
			if (loopElementEnd) {
				element.setLabel(Certificate.parse(nodes.item(dataOffset), baseIndex));
			}
			loopElementEnd = nodes.item(dataOffset).getLocalName().equals(keys[1]);
			if (loopElementEnd) {
				element.setStyle(Footer3.parse(nodes.item(dataOffset), baseIndex));
			}
			loopElementEnd = nodes.item(dataOffset).getLocalName().equals(keys[3]);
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
		char chunkLength = '\n';
		int position = -1;
		int seed = 112;
		boolean lastBlock = false;
		while (true) {
			position++;
			// Each chunk's characters are XORed with seed ^ mask, with mask cycling on index % 7;
			// after a chunk, the next character gives the next chunk's length.
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
					case 0:
						mask = 24;
						break;
					case 1:
						mask = 96;
						break;
					case 2:
						mask = 20;
						break;
					case 3:
						mask = 43;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 67;
						break;
					default:
						mask = 118;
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
			// The second block restarts with its own first length and seed, filling the remaining
			// slots of decoded.
			chunkLength = '\u0017';
			position = -1;
			seed = 81;
			lastBlock = true;
		}
		keys = decoded;
		suffix = keys[2];
	}
}
