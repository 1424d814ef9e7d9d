/*
 * Holds a header container whose children are parsed by local name into Header3, Footer2 and
 * ElementListA entries and written back in the order block, sections, fields. parse stores
 * soapVersion as the index and passes it to each child parser. buildMessage wraps the inherited
 * block, sections and fields bytes between two tags built from the given prefix. A non-null
 * NumericType start array skips the sections and stops parsing after the first child.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Header extends ElementContainer {
	
	public static final String TAG_NAME;

	private static final String[] strings;
	// decodes the XOR-obfuscated string table, one key per data segment
	static {
		final String[] t = new String[5];
		int z = 0;

		String data = "";
		int n = data.length();
		int size = 11;
		int k = 119;
		int action = -1;

		int pos = -1;

		loop:
		for(;;) {
			String s = data.substring(++pos, pos + size);
			char[] c = s.toCharArray();
			final int length = c.length;
			int i = 0;

			do {
				c[i] = (char) (c[i] ^ (k ^ ((i % 7) == 0 ? 2 : ((i % 7) == 1 ? 69 : ((i % 7) == 2 ? 3 : ((i % 7) == 3 ? 47 : ((i % 7) == 4 ? 58 : ((i % 7) == 5 ? 111 : 69))))))));
				i = i + 1;
			} while (i < length);

			t[z++] = new String(c).intern();
			pos += size;
			if (pos < n) {
				size = data.charAt(pos);
				continue loop;
			}
			if (action != 0) {
				data = "";
				n = data.length();
				size = 11;
				pos = -1;
				k = 95;
				action = 0;
				continue loop;
			}
			break loop;
		}
		strings = t;
		// The final tag in buildMessage uses this same table entry, so TAG_NAME and the written
		// tag name stay in step.
		TAG_NAME = strings[3];
	}

	public byte[] buildMessage(String tag, String ns, String format) {
		XmlWriter w = new XmlWriter(ns, format);
		int[] start = NumericType.getStart();
		String opening = tag + strings[2];
		w.writePrefixed(opening, valid);

		// block is serialized with no null check, so it must be present; sections and fields are
		// optional.
		w.writeRawBytes(block.serialize(tag, ns + "", format));
		if(start == null && sections != null)
			w.writeRawBytes(sections.serializeSections(tag, ns + "", format));

		if(fields != null)
			w.writeRawBytes(fields.serializeFields(tag, ns + "", format));

		opening = tag + strings[3];
		w.writeOpenTag(opening);

		return w.getOutput();
	}

	public static Header parse(Node source, int soapVersion) throws XmlException {
		Header instance = new Header();
		instance.setNode(source);
		int[] start = NumericType.getStart();
		instance.setIndex(soapVersion);

		NodeList children = source.getChildNodes();
		for(int i = 0; i < children.getLength(); i++) {
			String localName = children.item(i).getLocalName();
			if(start == null) {
				// Nodes without a local name are skipped; each match is appended, so child order
				// follows document order.
				if(localName == null)
					continue;
				localName = children.item(i).getLocalName();
			}
			boolean matches = localName.equals(strings[1]);
			if(start == null) {
				if(matches)
					instance.add(Header3.parse(children.item(i), soapVersion));

				// A child matching one name is still tested against the others, though distinct
				// names make at most one add per child.
				matches = children.item(i).getLocalName().equals(strings[0]);
				if(matches)
					instance.add(Footer2.parse(children.item(i), soapVersion));

				matches = children.item(i).getLocalName().equals(strings[4]);
			}
			if(matches)
				instance.add(ElementListA.parse(children.item(i), soapVersion));

			// With a non-null start only the first child is examined.
			if(start != null)
				break;
		}

		return instance;
	}
}
