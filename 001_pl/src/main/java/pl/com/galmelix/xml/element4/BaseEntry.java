/*
 * Holds an entry's name and a second text value next to the inherited value, node and index, and
 * moves them between a DOM element and bytes. read fills an entry from the element's Id and
 * Encoding attributes and its trimmed text. buildEnvelope writes the entry back as tag text,
 * attributes, the escaped value and a closing writeOpenTag call. Which attributes it writes
 * depends on whether RegistryElement.getRegistry() returns a registry.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public abstract class BaseEntry extends AbstractEnvelopeSealer {

    private String name;

    private String value3;

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public byte[] buildEnvelope(String p, String lt, String ref, String crlf) {
		XmlWriter xw = new XmlWriter(ref, crlf);
		NodeBase[] registry = RegistryElement.getRegistry();

		xw.writeIndented(p + lt);
		
		// tmp decides whether labels[0] is written. Without a registry tmp stays name, so value3
		// is written only when name is set. With a registry tmp becomes crlf, so name null and
		// crlf "\n" writes labels[0] but not labels[1].
		String tmp = name;
		if (registry != null) {
			if(name != null) {
				xw.writeAttribute(labels[1], name);
			}
		
			tmp = crlf;
		}
		if (tmp != null) {
			xw.writeAttribute(labels[0], value3);
		}
		
		// The inherited dirty and value fields follow the attributes.
		xw.writeBlankLine(dirty);
		xw.writeEscaped(value);
		
		xw.writeOpenTag(p + lt);

		return xw.getOutput();
	}

    /** Reads an encapsulated PKI data element (EncapsulatedPKIDataType) into {@code entry}: Id, Encoding and its Base64 text. */
    static <T extends BaseEntry> T read(T entry, Node node, int index) {
        entry.setNode(node);
        entry.setIndex(index);
        Node id = node.getAttributes().getNamedItem("Id");
        if (id != null) {
            entry.setName(id.getNodeValue());
        }
        Node encoding = node.getAttributes().getNamedItem("Encoding");
        if (encoding != null) {
            entry.setValue3(encoding.getNodeValue());
        }
        entry.setValue(node.getTextContent().trim());
        return entry;
    }

    /**
     * Filled once at class load; index 1 names the name attribute and index 0 the value3
     * attribute.
     */
    private static final String[] labels;
	static {
		String[] decoded = new String[2];
		decodeLabels(decoded, 0, "", '\b', 34);
		labels = decoded;
	}

	// Decodes consecutive segments; every segment after the first is preceded by its length
	private static int decodeLabels(String[] target, int count, String encoded, int length, int key) {
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			int n = 0;
			// Each char is XORed with key ^ mask, where the mask cycles through seven constants by
			// position, so position 7 reuses the mask of position 0.
			do {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 4;
						break;
					case 1:
						mask = 102;
						break;
					case 2:
						mask = 13;
						break;
					case 3:
						mask = 92;
						break;
					case 4:
						mask = 66;
						break;
					case 5:
						mask = 16;
						break;
					default:
						mask = 37;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			target[count++] = new String(chars).intern();
			if ((pos += length) >= encoded.length()) {
				return count;
			}
			// The char after a segment gives the next segment's length, and pos++ at the loop top
			// skips past it.
			length = encoded.charAt(pos);
		}
	}
}
