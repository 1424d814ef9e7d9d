/*
 * Holds a request with an optional name, URI, Signature2 header and Header element, and converts
 * it between DOM nodes and encoded bytes. Both parse and encodeRequest read Signer.isEnabled().
 * When it is off, the name and URI attributes and the signature part are skipped, and
 * encodeRequest also replaces the XmlNodeBase table with a new four-int array. encode forwards to
 * encodeRequest with strings[2] as the tag suffix. The static initializer fills the string table
 * at class load, before these methods run.
 */
package pl.com.galmelix.xml.parse.signing;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.node.Header;
import pl.com.galmelix.xml.node.Signature2;

public class ServiceRequest extends XmlNodeBase {
	public final static String textConstant;
	/**
	 * Unlike textConstant this field is not final; it is assigned strings[9] at class load and can
	 * be changed later.
	 */
	public static String textConstantAlt;

	/**
	 * The field named element holds a Header, and the field named header holds a Signature2.
	 */
	private Header element = null;
	private Signature2 header = null;
	private URI uri = null;
	private String name = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public Signature2 getHeader() {
		return header;
	}

	public void setHeader(Signature2 header) {
		this.header = header;
	}

	public Header getElement() {
		return element;
	}

	public void setElement(Header element) {
		this.element = element;
	}

	private static final String[] strings;

	public byte[] encode(String prefix, String nameSpace, String charset) {
		return encodeRequest(prefix, strings[2], nameSpace, charset);
	}

	/**
	 * Opens with strings[6] + suffix and passes the same name to writeOpenTag at the end; the
	 * Header element bytes are written whether or not the flag is on.
	 */
	public byte[] encodeRequest(String prefix, String suffix, String nameSpace, String charset) {
		boolean dynamic = Signer.isEnabled();
		XmlWriter xmlWriter = new XmlWriter(nameSpace, charset);
		xmlWriter.writeIndented(strings[6] + suffix);
		// The attribute name is strings[12] followed by strings[6] without its last char, and its
		// value is strings[5].
		xmlWriter.writeAttribute(strings[12] + "" + strings[6].substring(0, strings[6].length() - 1), strings[5]);
		if (dynamic && getName() != null)
			xmlWriter.writeAttribute(strings[3], getName());
		if (dynamic && getUri() != null)
			xmlWriter.writeAttribute(strings[11], getUri().toASCIIString());
		if (dynamic)
			xmlWriter.writeBlankLine(true);
		if (dynamic && header != null)
			xmlWriter.writeRawBytes(header.encode(prefix, nameSpace + "", charset));
		if (element != null)
			xmlWriter.writeRawBytes(element.serialize(prefix, nameSpace + "", charset));
		xmlWriter.writeOpenTag(strings[6] + suffix);
		byte[] result = xmlWriter.getOutput();
		// The table is reset only when the flag is off, after the output bytes have been taken.
		if (dynamic == false)
			XmlNodeBase.setTable(new int[4]);
		return result;
	}

	public static ServiceRequest parse(Node node, int index) throws XmlException {
		ServiceRequest xml = new ServiceRequest();
		xml.setNode(node);
		xml.setIndex(index);
		NamedNodeMap parentAttributes = node.getAttributes();
		boolean dynamic = Signer.isEnabled();
		// Under the flag attr is reused for the strings[1] lookup and then set to node itself, so
		// the children come from the element.
		Node attr = parentAttributes.getNamedItem(strings[7]);
		if (dynamic) {
			try {
				if (attr != null)
					xml.setName(parentAttributes.getNamedItem(strings[7]).getNodeValue());
				attr = parentAttributes.getNamedItem(strings[1]);
				if (attr != null)
					xml.setUri(new URI(parentAttributes.getNamedItem(strings[1]).getNodeValue()));
			} catch (URISyntaxException syntax) {
				// The URI parse error is wrapped with the same message and the original exception
				// as cause.
				throw new XmlException(syntax.getMessage(), syntax);
			}
			attr = node;
		}
		// Without the flag the children are taken from the attribute node and none is examined.
		NodeList children = attr.getChildNodes();
		// Because dynamic is part of the loop condition, no child is visited when the flag is off.
		for (int i = 0; i < children.getLength() && dynamic; i++) {
			String name = children.item(i).getLocalName();
			if (name != null) {
				// A later matching child overwrites an earlier one through the setter.
				if (name.equals(strings[8]))
					xml.setElement(Header.parse(children.item(i), index));
				else if (children.item(i).getLocalName().equals(strings[4]))
					xml.setHeader(Signature2.parse(children.item(i), index));
			}
		}
		// An empty child list raises XmlException with strings[10], even when the flag is off.
		if (children.getLength() == 0)
			throw new XmlException(strings[10]);
		return xml;
	}

	static {
		// Unpacks the string constants from two packed blocks of length-prefixed chunks.
		String[] strs = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\027';
		int offset = -1;
		int key = 76;
		boolean lastBlock = false;
		for (;;) {
			offset++;
			char[] cs = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 19;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 42;
					break;
				default:
					mask = 19;
					break;
				}
				// Worked example: key 76 at pos 2 uses mask 120, so the char is XORed with 76 ^
				// 120 = 52.
				cs[pos] = (char) (cs[pos] ^ (key ^ mask));
				pos++;
			} while (pos < cs.length);
			strs[count++] = new String(cs).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = "".length();
			// The second block uses key 19 and a first chunk length of 3.
			chunkLength = '\003';
			offset = -1;
			key = 19;
			lastBlock = true;
		}
		strings = strs;
		// Both public constants are read only after the table has been filled.
		textConstant = strings[0];
		textConstantAlt = strings[9];
	}
}
