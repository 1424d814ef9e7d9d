package pl.com.galmelix.xml.report;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.ResourceElement;

/**
 * Element holding either a header or a body.
 */
public class ReportBlock extends XmlNodeHolder {
	/** XML local name (without namespace prefix) of this element */
	public static final String tagName;
	
	private ReportHeader header = null;
	private ResourceElement body = null;
	
	/**
	 * Get ReportHeader field value
	 * @return value of ReportHeader attribute
	 */
	public ReportHeader getHeader() {
		return header;
	}
	
	/**
	 * Set value of {@link ReportHeader} field
	 * @param value new value of {@link ReportHeader} attribute
	 */
	public void setHeader(ReportHeader value) {
		header = value;
	}
	
	/**
	 * Get ResourceElement field value
	 * @return value of ResourceElement attribute
	 */
	public ResourceElement getBody() {
		return body;
	}
	
	/**
	 * Set value of {@link ResourceElement} field
	 * @param value new value of {@link ResourceElement} attribute
	 */
	public void setBody(ResourceElement value) {
		body = value;
	}

	/**
	 * Convert {@link ReportBlock} to XML
	 * 
	 * @param charset character set passed to the XML writer
	 * @param systemId identifier passed to the XML writer
	 * @return serialized bytes
	 */
	public byte[] serialize(String charset, String systemId) {
		XmlWriter xml = new XmlWriter(charset, systemId);
		xml.writePrefixed(tagName, active);
		// Either the header or the body is written
		if(header != null) {
			xml.writeRawBytes(header.serialize(charset + "", systemId));
		} else {
			xml.writeRawBytes(body.loadBytes(charset + "", systemId));
		}
		xml.writeOpenTag(tagName);
		return xml.getOutput();
	}

	/**
	 * Parse XML {@link ReportBlock} map
	 * @param node XML DOM node
	 * @return new instance of parsed {@link ReportBlock}
	 * @throws XmlException on parsing error
	 */
	public static ReportBlock fromNode(Node node) throws XmlException {
		ReportBlock result = new ReportBlock();
		result.setNode(node);
		NodeList nodes = node.getChildNodes();
		// Only the first recognised child element is read
		for(int i = 0; i < nodes.getLength(); i++){
			String scheme = nodes.item(i).getLocalName();
			if (scheme != null ? scheme.equals(lookupStrings[2]): false) {
				result.setBody(ResourceElement.parseResource( nodes.item(i)));
				break;
			}
			if (scheme != null ? scheme.equals(lookupStrings[0]): false) {
				result.setHeader(ReportHeader.fromNode( nodes.item(i)));
				break;
			}
		}
		if (nodes.getLength() == 0) {
			// An element without children is rejected
			throw new XmlException(lookupStrings[1]);
		}
		return result;
	}
	
	private static final String[] lookupStrings;
	static {
		tagName = decode("");
		lookupStrings = new String[] { decode(""), decode(""), decode("") };
	}
	
	/**
	 * Reverses the character scrambling applied to stored strings.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int p = 0; p < chars.length; p++) {
			int key;
			switch (p % 5) {
			case 0:
				key = 34;
				break;
			case 1:
				key = 73;
				break;
			case 2:
				key = 85;
				break;
			case 3:
				key = 37;
				break;
			default:
				key = 70;
				break;
			}
			chars[p] = (char) (chars[p] ^ key);
		}
		return new String(chars).intern();
	}
}
