package pl.com.galmelix.xml.config;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.embedded.Document2;
import pl.com.galmelix.xml.tasks.embedded.SignatureTask2;

/**
 * Group of header requests and record requests.
 */
public class ItemGroup extends XmlNodeHolder {
	/**
	 * XML local name (without namespace prefix) of the group root element
	 */
	public static final String rootTag;
	
	/**
	 * Parsed header requests
	 */
	private ArrayList headers = new ArrayList();
	
	/**
	 * Parsed record requests
	 */
	private ArrayList footers = new ArrayList();
	
	/**
	 * Construct empty item.
	 */
	public ItemGroup() {
		super();
	}
	
	/**
	 * Get array of headers
	 * @return array of headers
	 */
	public Document2[] getHeaderArray() {
		Document2[] a = new Document2[headers.size()];
		return (Document2[]) headers.toArray(a);
	}
	
	/**
	 * Get list of headers
	 * @return list of headers
	 */
	public ArrayList getHeaders() {
		return headers;
	}
	
	/**
	 * Get array of footers
	 * @return array of footers
	 */
	public SignatureTask2[] getFooterArray() {
		SignatureTask2[] a = new SignatureTask2[footers.size()];
		return (SignatureTask2[]) footers.toArray(a);
	}
	
	/**
	 * Get list of footers
	 * @return list of footers
	 */
	public ArrayList getFooters() {
		return footers;
	}
	
	/**
	 * Create XML loop
	 * 
	 * @param charset character set passed to the XML writer
	 * @param systemId identifier passed to the XML writer
	 * @return serialized bytes
	 */
	public byte[] serialize(String charset, String systemId) {
		XmlWriter xml = new XmlWriter(charset, systemId);
		xml.writePrefixed(rootTag, active);
		
		// Write headers, then footers
		if (getHeaders().size() > 0) {
			Document2[] hdr = getHeaderArray();
			for (int i = 0; i < hdr.length; i++) {
				xml.writeRawBytes(hdr[i].toBytes(charset + "", systemId));
			}
		}
		if (getFooters().size() > 0) {
			SignatureTask2[] ftr = getFooterArray();
			for (int i = 0; i < ftr.length; i++) {
				xml.writeRawBytes(ftr[i].serialize(charset + "", systemId));
			}
		}
		
		// Close tag and finish XML loop
		xml.writeOpenTag(rootTag);
		return xml.getOutput();
	}

	/**
	 * Parse XML loop fragment
	 * 
	 * @param node XML item map encoded as w3c {@link Node}
	 * @return new item
	 * @throws Exception when the node has no children
	 */
	public static ItemGroup fromNode(Node node) throws Exception {
		ItemGroup item = new ItemGroup();
		item.setNode(node);
		NodeList nodes = node.getChildNodes();
		
		// Match child elements by local name
		for(int i = 0; i < nodes.getLength(); i++){
			String scheme = nodes.item(i).getLocalName();
			if (scheme != null ? scheme.equals(lookupStrings[2]): false) {
				Document2 header;
				header = Document2.parse(nodes.item(i));
				item.headers.add(header);
			} else if (scheme != null ? scheme.equals(lookupStrings[0]) : false) {
				SignatureTask2 footer = SignatureTask2.decode(nodes.item(i));
				item.footers.add(footer);
			}
		}
		
		if (nodes.getLength() == 0) {
			// An element without children is rejected
			throw new Exception(lookupStrings[1]);
		}
		
		return item;
	}
	
	private static final String[] lookupStrings;
	static {
		rootTag = decode("");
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
				key = 68;
				break;
			case 1:
				key = 7;
				break;
			case 2:
				key = 26;
				break;
			case 3:
				key = 62;
				break;
			default:
				key = 10;
				break;
			}
			chars[p] = (char) (chars[p] ^ key);
		}
		return new String(chars).intern();
	}
}
