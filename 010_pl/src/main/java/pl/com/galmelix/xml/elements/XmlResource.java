/*
 * Models an element with an optional link URI attribute, a ChildElement header and a
 * CompositeElement body. parse reads attributes, then scans direct element children, passing those
 * named labels[1] to ChildElement.parse and those whose local name equals CompositeElement.text to
 * CompositeElement.parse. serialize writes the start, the link when set, attributeText, then
 * header and body bytes, and ends with elementName. elementName and labels are set by the static
 * initializer at the end of the class.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.ChildElement;

public class XmlResource extends XmlNodeBase {
	/**
	 * Set by parse from the last matching child, or by the setters; a child that never appears
	 * leaves its field null.
	 */
	private ChildElement header = null;
	private CompositeElement body = null;
	private URI link = null;

	public ChildElement getHeader() {
		return header;
	}

	public void setHeader(ChildElement header) {
		this.header = header;
	}

	public CompositeElement getBody() {
		return body;
	}

	public void setBody(CompositeElement body) {
		this.body = body;
	}

	public URI getLink() {
   	return link;
   }

	public void setLink(URI link) {
   	this.link = link;
   }

	public byte[] serialize(String tabs, String endl) {
		XmlWriter w = new XmlWriter(tabs,endl);

		w.writeIndented(elementName);

		if (link!=null) {
			// toASCIIString percent-encodes non-ASCII characters, so a path segment "é" is written
			// as "%C3%A9".
			w.writeAttribute(labels[3], link.toASCIIString());
		}

		w.writeEscaped(attributeText);

		// Header bytes always precede body bytes in the output, whatever order parse met them in.
		w.writeRawBytes(header.serialize(tabs+"", endl));

		w.writeRawBytes(body.serialize(tabs+"", endl));

		w.writeOpenTag(elementName);

		return w.getOutput();
	}

	public static XmlResource parse(Node elem) throws XmlException {
		try {
			XmlResource result = new XmlResource();
			result.readAttributes(elem);

			// read attributes
			if (elem.getAttributes().getNamedItem(labels[5])!=null)
			result.setLink(new URI(elem.getAttributes().getNamedItem(labels[3]).getNodeValue()));

			// iterate child elements
			NodeList childNodes = elem.getChildNodes();

			for(int i=0;i<childNodes.getLength();i++) {
				// Nodes without a local name, such as text and comments, are skipped before the
				// name checks.
				if (childNodes.item(i).getLocalName() == null) {
					continue;
				}
				if (childNodes.item(i).getLocalName().equals(labels[1])) {
					ChildElement temp = ChildElement.parse(childNodes.item(i));
					result.setHeader(temp);
				} else if (childNodes.item(i).getLocalName().equals(CompositeElement.text)) {
					CompositeElement body = CompositeElement.parse(childNodes.item(i));
					result.setBody(body);
				}
			}
			return result;
		} catch (Exception ex) {
			// A malformed link makes new URI throw URISyntaxException, which lands here with every
			// other failure and becomes an XmlException from labels[0], elementName and labels[2],
			// without the cause.
			throw new XmlException(labels[0] + elementName + labels[2]);
		}
	}

	/**
	 * Assigned from labels[4] at class initialization; public and non-final, so a reassignment
	 * affects every later serialize and error message.
	 */
	public static String elementName;

	private static final String[] labels;
	static {
		// labels are read from length-prefixed parts of two XOR-encoded strings, each with its own seed
		String[] decoded = new String[6];
		int offsetP = 0;
		String code = "";
		int codeLength = "".length();
		int partLength = 24;
		int seed = 71;
		int offsetEnc = -1;
		boolean secondCode = false;
		// Same part-by-part loop as the other element classes, starting with length 24 and seed
		// 71, then length 9 and seed 102 for the second string.
		while (true) {
			offsetEnc++;
			char[] str = code.substring(offsetEnc, offsetEnc + partLength).toCharArray();
			int k = 0;
			do {
				int m;
				// Position k uses mask seed ^ m, where m repeats every seven positions.
				switch (k % 7) {
					case 0:
						m = 119;
						break;
					case 1:
						m = 33;
						break;
					case 2:
						m = 1;
						break;
					case 3:
						m = 59;
						break;
					case 4:
						m = 91;
						break;
					case 5:
						m = 112;
						break;
					default:
						m = 104;
						break;
				}
				str[k] = (char) (str[k] ^ (seed ^ m));
				k++;
			} while (k < str.length);
			String tmp = (new String(str)).intern();
			decoded[offsetP++] = tmp;
			offsetEnc += partLength;
			if (offsetEnc < codeLength) {
				partLength = code.charAt(offsetEnc);
			} else if (!secondCode) {
				secondCode = true;
				code = "";
				codeLength = "".length();
				partLength = 9;
				seed = 102;
				offsetEnc = -1;
			} else {
				break;
			}
		}
		labels = decoded;
		elementName = labels[4];
	}
}
