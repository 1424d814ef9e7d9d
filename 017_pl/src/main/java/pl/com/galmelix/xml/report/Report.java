package pl.com.galmelix.xml.report;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.SigningResult;

/**
 * Report element with an optional label attribute.
 */
public class Report extends AbstractSigningItem  {
	/** XML local name (without namespace prefix) of this element */
	public static final String tag;
	
	private String label = null;
	private ReportBlock child = null;
	private ReportSection section = null;
	private SignedData block = null;
	
	/**
	 * Get ReportSection field value
	 * @return value of ReportSection attribute
	 */
	public ReportSection getSection() {
		return section;
	}
	
	/**
	 * Set value of {@link ReportSection} field
	 * @param value new value of {@link ReportSection} attribute
	 */
	public void setSection(ReportSection value) {
		section = value;
	}
	
	/**
	 * Get ReportBlock field value
	 * @return value of ReportBlock attribute
	 */
	public ReportBlock getChild() {
		return child;
	}
	
	/**
	 * Set value of {@link ReportBlock} field
	 * @param value new value of {@link ReportBlock} attribute
	 */
	public void setChild(ReportBlock value) {
		child = value;
	}
	
	/**
	 * Get String field value
	 * @return value of String attribute
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Set value of {@link String} field
	 * @param value new value of {@link String} attribute
	 */
	public void setLabel(String value) {
		label = value;
	}
	
	public byte[] encodeXML(String charset, String systemId) {
		XmlWriter xml = new XmlWriter(charset, systemId);
		xml.writeIndented(tag);
		if (label != null) {
			xml.writeAttribute(lookupStrings[2], label);
		}
		xml.writeBlankLine(modified);
		if (block != null) xml.writeRawBytes(block.encodeXML(charset + "", systemId));
		xml.writeRawBytes(child.serialize(charset + "", systemId));
		xml.writeRawBytes(section.serialize(charset + "", systemId));
		if (signingResult != null) xml.writeRawBytes(signingResult.encodeXML(charset + "", systemId));
		xml.writeOpenTag(tag);
		byte[] out = xml.getOutput();
		if (serialCount != 0) XmlNodeHolder.guard++;
		return out;
	}
	
	/**
	 * Parse XML {@link Report} map
	 * @param node XML DOM node
	 * @return new instance of parsed {@link Report}
	 * @throws XmlException on parsing error
	 */
	public static Report fromNode(Node node) throws XmlException {
		Report result = new Report();
		result.setNode(node);
		NamedNodeMap attrs = node.getAttributes();
		if (attrs.getNamedItem(lookupStrings[2]) != null) {
			result.setLabel(attrs.getNamedItem(lookupStrings[2]).getNodeValue());
		}
		NodeList nodes = node.getChildNodes();
		// Match child elements by local name
		for(int i = 0; i < nodes.getLength(); i++){
			String scheme = nodes.item(i).getLocalName();
			if (scheme != null ? scheme.equals(lookupStrings[0]): false) result.setBlock(SignedData.decode( nodes.item(i)));
			else if (scheme != null ? scheme.equals(lookupStrings[5]): false) result.setChild(ReportBlock.fromNode( nodes.item(i)));
			else if (scheme != null ? scheme.equals(lookupStrings[3]): false) result.setSigningResult(SigningResult.decode( nodes.item(i)));
			else if (scheme != null ? scheme.equals(lookupStrings[4]): false) result.setSection(ReportSection.fromNode( nodes.item(i)));
		}
		if (nodes.getLength() == 0) {
			// An element without children is rejected
			throw new XmlException(lookupStrings[1]);
		}
		return result;
	}
	
	private static final String[] lookupStrings;
	static {
		tag = decode("");
		lookupStrings = new String[] { decode(""), decode(""), decode(""),
				decode(""), decode(""), decode("") };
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
				key = 74;
				break;
			case 1:
				key = 100;
				break;
			case 2:
				key = 79;
				break;
			case 3:
				key = 124;
				break;
			default:
				key = 22;
				break;
			}
			chars[p] = (char) (chars[p] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Shared counter checked after serialization.
	 */
	public static int serialCount = 0;

	/**
	 * @return the block
	 */
	public SignedData getBlock() {
		return block;
	}

	/**
	 * @param block the block to set
	 */
	public void setBlock(SignedData block) {
		this.block = block;
	}
}
