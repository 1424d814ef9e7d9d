/*
 * Models an XML root element with an optional namespace prefix, encoding and content-type
 * attributes, an inner element and an optional trailer. parse reads these from a DOM node and
 * records, as the index, whether the node's namespace URI matches a table entry. It then passes
 * that index to RegionParser and ValueElement. serialize writes an opening with a namespace
 * declaration, then the inner and trailer bytes, then a closing tag, putting basePath before each
 * tag. Names come from a private string table built by the static block when the class loads.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ContainerElement extends AbstractXmlNode {

	public static final String suffix;

	/**
	 * parse sets the index to KIND_SPECIAL when the namespace URI matches and to KIND_NONE
	 * otherwise, which includes a null URI.
	 */
	public static final int KIND_NONE = 0;

	public static final int KIND_SPECIAL = 1;

	/**
	 * The default comes from the string table; parse replaces it with the node's prefix, or an
	 * empty string when there is none.
	 */
	private String basePath = strings[11];

	private String contentType = null;

	private String encoding = null;

	private RegionParser innerElement = null;

	private ValueElement trailer = null;

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public RegionParser getInnerElement() {
		return innerElement;
	}

	public void setInnerElement(RegionParser innerElement) {
		this.innerElement = innerElement;
	}

	public ValueElement getTrailer() {
		return trailer;
	}

	public void setTrailer(ValueElement trailer) {
		this.trailer = trailer;
	}

	public byte[] serialize(String indent, String nl) {

		XmlWriter xw = new XmlWriter(indent, nl);

		xw.writeIndented(basePath + strings[0]);
		String s = strings[3];

		// Namespace attribute name takes the prefix without its trailing separator
		if (basePath.length() > 0) {
			// For example, a basePath of "ns:" appends "ns", while an empty basePath leaves the
			// bare table entry as the name.
			s = s + "" + basePath.substring(0, basePath.length() - 1);
		}
		xw.writeAttribute(s, strings[8]);

		if (contentType != null) {
			xw.writeAttribute(strings[5], contentType);
		}
		if (encoding != null) {
			xw.writeAttribute(strings[6], encoding);
		}
		xw.writeEmpty(valid);
		// The inner element is serialized without a check and receives basePath, so its tags carry
		// the same prefix; the trailer follows only when set.
		xw.writeRawBytes(innerElement.serialize(basePath, indent + "", nl));

		if (trailer != null) {
			xw.writeRawBytes(trailer.serialize(basePath, indent + "", nl));
		}
		// The closing tag uses the same table entry that is exposed as suffix.
		xw.writeOpenTag(basePath + strings[10]);

		byte[] bytes = xw.getOutput();
		return bytes;
	}

	/**
	 * The static block fills this at class load, before any instance exists, so the basePath field
	 * initializer can already read it.
	 */
	private static final String[] strings;

	public static ContainerElement parse(Node node) throws XmlException {

		ContainerElement ce = new ContainerElement();
		ce.setNode(node);
		String namespaceUri = node.getNamespaceURI();
		// The comparison ignores case.
		if (namespaceUri != null && namespaceUri.equalsIgnoreCase(strings[2])) {
			ce.setIndex(KIND_SPECIAL);
		} else {
			ce.setIndex(KIND_NONE);
		}

		NamedNodeMap nnm = node.getAttributes();

		if (nnm.getNamedItem(strings[4]) != null) {
			ce.setEncoding(nnm.getNamedItem(strings[4]).getNodeValue());
		}
		if (nnm.getNamedItem(strings[7]) != null) {
			ce.setContentType(nnm.getNamedItem(strings[7]).getNodeValue());
		}
		String prefix = node.getPrefix();
		if (prefix == null) {
			ce.setBasePath("");
		} else {
			// The prefix is stored as it is, with nothing appended.
			ce.setBasePath(prefix + "");
		}
		NodeList nl = node.getChildNodes();

		// Nodes with a null local name are skipped. For a repeated child name the last match wins,
		// and both child parsers get the kind index computed above.
		for (int j = 0; j < nl.getLength(); j += 1) {
			String localName = nl.item(j).getLocalName();
			if (localName == null) {
				continue;
			}
			if (localName.equals(strings[9])) {
				ce.setInnerElement(RegionParser.parse(nl.item(j), ce.getIndex()));
			}
			if (nl.item(j).getLocalName().equals(strings[1])) {
				ce.setTrailer(ValueElement.parse(nl.item(j), ce.getIndex()));
			}
		}

		return ce;
	}
	
	// Decodes the class's string table from two encoded blocks
	static {

		String strs = "";
		int length = strs.length();
		// Twelve slots, filled in order with one segment each across both blocks.
		String decoded[] = new String[12];
		
		int i = 0;
		int len = 20;
		int key = 46;
		int pos = -1;
		boolean last = false;
		
		for (;;) {
			pos++;
			char[] chars = strs.substring(pos, pos + len).toCharArray();
			int k = 0;
			do {
				int value;
				switch (k % 7) {
				case 0: value = 123;
				break;
				case 1: value = 17;
				break;
				case 2: value = 47;
				break;
				case 3: value = 4;
				break;
				case 4: value = 1;
				break;
				case 5: value = 44;
				break;
				default: value = 17;
				}
				// Each character is XORed with the block key combined with a value picked by k mod
				// 7, so both the key and the character's position affect the result.
				chars[k] = (char) (chars[k] ^ (key ^ value));
				k++;
			} while (k < chars.length);
			decoded[i++] = new String(chars).intern();
			pos += len;
			if (pos < length) {
				// The length is read from the character after the segment; the pos++ at the top of
				// the loop then steps past it.
				len = strs.charAt(pos);
				continue;
			}
			if (last) {
				break;
			}
			// The second block starts with key 47 and a first segment of length 20; setting last
			// makes the loop end once this block is done.
			strs = "";
			length = strs.length();
			len = 20;
			key = 47;
			pos = -1;
			last = true;
		}
		strings = decoded;
		// suffix is entry 10, the same entry serialize appends to basePath for the closing tag.
		suffix = decoded[10];
	}
}
