/*
 * Holds a bundle element's ordered lists of headers and sections. parse builds one from a DOM node
 * by sending each child, by its local name, to Header.parse or Section.parse. encode writes it
 * back as bytes through an XmlWriter: a namespace-substituted preamble, a prefixed element, every
 * header, then every section, and finally a tag named by the same table entry as TYPE_NAME. All
 * element names and error messages come from the string table built in the static initializer.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Bundle extends XmlNodeBase {
	public final static String TYPE_NAME;
	
	/**
	 * These lists are untyped, and the array getters assume headers holds only Header objects and
	 * sections only Section objects; any other element type makes toArray throw
	 * ArrayStoreException.
	 */
	private ArrayList headers;
	private ArrayList sections;
	
	private static final String[] strings;
	
	static {
		// Decodes the string table: two encoded buffers, each split into chunks whose
		// length is given by the character preceding them
		String[] result = new String[8];
		int count = 0;
		String buffer = "";
		int startMax = buffer.length();
		int stop = 'c';
		int key = 62;
		boolean lastBuffer = false;
		int i = -1;
		for (;;) {
			i++;
			String block = buffer.substring(i, i + stop);
			char[] c = block.toCharArray();
			int j = 0;
			do {
				switch (j % 7) {
					case 0:
						c[j] = (char) (c[j] ^ key ^ 0x72);
						break;
					case 1:
						c[j] = (char) (c[j] ^ key ^ 0x6F);
						break;
					case 2:
						c[j] = (char) (c[j] ^ key ^ 0x77);
						break;
					case 3:
						c[j] = (char) (c[j] ^ key ^ 0x09);
						break;
					case 4:
						c[j] = (char) (c[j] ^ key ^ 0x0E);
						break;
					case 5:
						c[j] = (char) (c[j] ^ key ^ 0x55);
						break;
					default:
						c[j] = (char) (c[j] ^ key ^ 0x75);
						break;
				}
				j++;
			} while (j < c.length);
			result[count++] = new String(c).intern();
			if ((i += stop) < startMax) {
				stop = buffer.charAt(i);
				continue;
			}
			if (lastBuffer) {
				break;
			}
			buffer = "";
			startMax = buffer.length();
			stop = '0';
			key = 3;
			lastBuffer = true;
			i = -1;
		}
		strings = result;
		TYPE_NAME = Bundle.strings[7];
	}

	public Bundle() {
		headers = new ArrayList();
		sections = new ArrayList();
	}
	
	/**
	 * Returns the live list rather than a copy, so anything a caller adds is written by encode.
	 */
	public ArrayList getHeaders() {
		return headers;
	}
	
	public ArrayList getSections() {
		return sections;
	}
	
	public Header[] getHeaderArray() {
		Header[] array = new Header[headers.size()];
		return (Header[]) headers.toArray(array);
	}
	
	public Section[] getSectionArray() {
		Section[] array = new Section[sections.size()];
		return (Section[]) sections.toArray(array);
	}
	
	public byte[] encode(String xhtml_prefix, String xhtml_namespace_uri) {
		XmlWriter writer = new XmlWriter(xhtml_prefix, xhtml_namespace_uri);
		// Writes the preamble with each occurrence of one table string replaced by the namespace
		// URI, before any element is written.
		writer.writeText(StringUtil.replace(
			Bundle.strings[6],
			Bundle.strings[4],
			xhtml_namespace_uri
		), true);
		writer.writePrefixed(Bundle.strings[2], valid);
		Header[] headers = getHeaderArray();
		for (int i = 0; i < headers.length; i++) {
			// All headers are written before any section, so a source that interleaved them comes
			// back regrouped.
			writer.writeRawBytes(headers[i].toBytes(xhtml_prefix + "", xhtml_namespace_uri));
		}
		Section[] sections = getSectionArray();
		for (int i = 0; i < sections.length; i++) {
			writer.writeRawBytes(sections[i].serialize(xhtml_prefix + "", xhtml_namespace_uri));
		}
		writer.writeOpenTag(Bundle.strings[7]);
		return writer.getOutput();
	}
	
	public static Bundle parse(Node node) throws XmlException {
		Bundle result = new Bundle();
		result.setNode(node);
		NodeList children = node.getChildNodes();
		for (int i = 0, l = children.getLength(); i < l; i++) {
			// Text, comment and other non-element children have a null local name and match
			// neither branch.
			String local_name = children.item(i).getLocalName();
			if (local_name != null && local_name.equals(Bundle.strings[3])) {
				Header header = Header.parse(children.item(i));
				result.headers.add(header);
			} else if (local_name != null && children.item(i).getLocalName().equals(Bundle.strings[1])) {
				Section section = Section.parse(children.item(i));
				result.sections.add(section);
			}
		}
		// A node with no children fails here. A node with children but no match, such as a lone
		// whitespace text node (length 1, zero headers, zero sections), fails with the second
		// message.
		if (children.getLength() == 0) {
			throw new XmlException(Bundle.strings[5]);
		} else if (result.getSectionArray().length == 0 && result.getHeaderArray().length == 0) {
			throw new XmlException(Bundle.strings[0]);
		}
		return result;
	}
}
