package pl.com.galmelix.xml.report;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.SignerBase;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.tasks.binary.Base64Content;

/**
 * Section element holding detail content.
 */
public class ReportSection extends SignerBase {
	/** XML local name (without namespace prefix) of this element */
	public static final String tagName;
	
	private Base64Content detail = null;
	
	/**
	 * Get DetailContent field value
	 * @return value of DetailContent attribute
	 */
	public Base64Content getDetail() {
		return detail;
	}
	
	/**
	 * Set value of {@link DetailContent} field
	 * @param value new value of {@link DetailContent} attribute
	 */
	public void setDetail(Base64Content value) {
		detail = value;
	}

	/**
	 * Convert {@link ReportSection} to XML
	 * 
	 * @param charset character set passed to the XML writer
	 * @param systemId identifier passed to the XML writer
	 * @return serialized bytes
	 */
	public byte[] serialize(String charset, String systemId) {
		XmlWriter xml = new XmlWriter(charset, systemId);
		xml.writePrefixed(tagName, valid);
		// Either the block content or the detail value is written
		if (encryptor != null) xml.writeRawBytes(encryptor.loadBytes(charset + "", systemId));
		else xml.writeRawBytes(signer.serialize(charset + "", systemId));
		xml.writeRawBytes(detail.encodeValue(charset + "", systemId));
		xml.writeOpenTag(tagName);
		byte[] out = xml.getOutput();
		if (XmlNodeHolder.guard != 0) Report.serialCount++;
		return out;
	}

	/**
	 * Parse XML {@link ReportSection} map
	 * @param node XML DOM node
	 * @return new instance of parsed {@link ReportSection}
	 * @throws XmlException on parsing error
	 */
	public static ReportSection fromNode(Node node) throws XmlException {
		ReportSection result = new ReportSection();
		result.setNode(node);
		NodeList nodes = node.getChildNodes();
		// Match child elements by local name
		for(int i = 0; i < nodes.getLength(); i++){
			String scheme = nodes.item(i).getLocalName();
			if (scheme != null ? scheme.equals(lookupStrings[2]): false) result.setEncryptor(ResourceElement.parseResource( nodes.item(i)));
			else if (scheme != null ? scheme.equals(lookupStrings[3]): false) result.setSigner(BinaryResource.fromNode( nodes.item(i)));
			else if (scheme != null ? scheme.equals(lookupStrings[1]): false) result.setDetail(Base64Content.parse( nodes.item(i)));
		}
		if (nodes.getLength() == 0) {
			// An element without children is rejected
			throw new XmlException(lookupStrings[0]);
		}
		return result;
	}
	
	private static final String[] lookupStrings;
	static {
		tagName = decode("");
		lookupStrings = new String[] { decode(""), decode(""), decode(""), decode("") };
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
				key = 125;
				break;
			case 1:
				key = 65;
				break;
			case 2:
				key = 96;
				break;
			case 3:
				key = 121;
				break;
			default:
				key = 87;
				break;
			}
			chars[p] = (char) (chars[p] ^ key);
		}
		return new String(chars).intern();
	}
}
