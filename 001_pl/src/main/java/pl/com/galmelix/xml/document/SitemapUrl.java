package pl.com.galmelix.xml.document;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.signature.DigestMethod;
import pl.com.galmelix.xml.signature.XmlElementSealer;

/**
 * Represents a document entry of a sitemap
 * 
 */
public class SitemapUrl extends NodeBase {
	

	private String title = null;
	private URI location = null;
	private String lastModified = null;
	private DigestMethod extension = null;
	private XmlElementSealer extra = null;
	
	/**
	 * Defines document title.
	 * 
	 * @return Document title
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Set document title
	 * 
	 * @param value Document title
	 */
	public void setTitle(String value) {
		title = value;
	}
	
	/**
	 * Defines document location.
	 * 
	 * @return Document URI
	 */
	public URI getLocation() {
		return location;
	}
	
	/**
	 * Set document URI
	 * 
	 * @param value Document URI
	 */
	public void setLocation(URI value) {
		location = value;
	}
	
	/**
	 * Modification date of this document
	 * 
	 * @return Modification date of this document
	 */
	public String getLastModified() {
		return lastModified;
	}
	
	/**
	 * Set modification date
	 * 
	 * @param value Modification date of this document
	 */
	public void setLastModified(String value) {
		lastModified = value;
	}
	
	/**
	 * Document extension element
	 * 
	 * @return Extension element
	 */
	public DigestMethod getExtension() {
		return extension;
	}
	
	/**
	 * Set document extension
	 * 
	 * @param value Extension element
	 */
	public void setExtension(DigestMethod value) {
		extension = value;
	}
	
	/**
	 * Get extra element stored in sitemap
	 * 
	 * @return Extra XML element
	 */
	public XmlElementSealer getExtra() {
		return extra;
	}

	/**
	 * Set extra element
	 * 
	 * @param value Extra XML element
	 */
	public void setExtra(XmlElementSealer value) {
		extra = value;
	}
	

	/**
	 * Parse document entry
	 * 
	 * @param element URL element
	 * @return Sitemap URL object
	 * @throws XmlEngineException Error parsing object
	 */
	public static SitemapUrl parse(Node element) throws XmlEngineException {
		SitemapUrl ret = new SitemapUrl();
		String[] shared = Sitemap.getSharedStrings();
		ret.setNode(element);

		NamedNodeMap attrs = element.getAttributes();
	
		Node node = attrs.getNamedItem(names[8]);

		if (shared == null) {
			if (node != null) {
				ret.setLastModified(attrs.getNamedItem(names[1]).getNodeValue());
			}

			node = attrs.getNamedItem(names[9]);

			if (node != null) {
				String togo = attrs.getNamedItem(names[11]).getNodeValue();
				
				if (togo.contains(names[6])) 
					togo = togo.replace(names[5], "");

				
				try {
					ret.setLocation(new URI(togo));
				} catch (URISyntaxException e) {
					try {
						ret.setLocation(
								new URI(null, null, attrs.getNamedItem(names[11]).getNodeValue(), null));
					} catch (Exception e2) {
						throw new XmlEngineException(e2.getMessage(), e2);
					}
				}
			}

			node = attrs.getNamedItem(names[4]);

			if (node != null) ret.setTitle(attrs.getNamedItem(names[2]).getNodeValue());

			NodeList subNodes = element.getChildNodes();

			for (int i = 0; i < subNodes.getLength(); i++) {
				if (subNodes.item(i).getLocalName() == null) continue;

				if (subNodes.item(i).getLocalName().equals(names[7])) {
					ret.setExtension(DigestMethod.parse(subNodes.item(i)));
					continue;
				}

				if (subNodes.item(i).getLocalName().equals(names[10]))
					ret.setExtra(XmlElementSealer.parseElement(subNodes.item(i)));
			}

			if (subNodes.getLength() == 0) throw new XmlEngineException(names[0]);

			return ret;
		}

		NodeList subNodes = node.getChildNodes();

		// With shared strings set this loop only ends by an exception
		for (int i = 0;; i++) {
			boolean match = i == 0 || i < subNodes.getLength()
					? subNodes.item(i).getLocalName().equals(names[7])
					: subNodes.getLength() != 0;

			if (match) ret.setExtra(XmlElementSealer.parseElement(subNodes.item(i)));
		}
	}

	private static final String[] names;

	static {
		String[] decoded = new String[12];
		int idx = 0;

		String $s1 = "";
		int $len = $s1.length();
		int $delta = '0';
		int $rem = '$';
		boolean second = false;
		int i = -1;
		while (true) {
			char[] $chars = $s1.substring(++i, i + $delta).toCharArray();

			int $i = 0;
			do {
				$chars[$i] = (char) ($chars[$i] ^ ($rem ^ keyAt($i)));
				$i++;
			} while ($i < $chars.length);

			decoded[idx++] = new String($chars).intern();
			if ((i += $delta) < $len) {
				$delta = $s1.charAt(i);
				continue;
			}
			if (second) break;

			// The remaining strings come from a second table with another mask
			second = true;
			$s1 = "";
			$len = $s1.length();
			$delta = 11;
			$rem = 53;
			i = -1;
		}
		names = decoded;
	}

	// Per-position mask of the string table
	private static int keyAt(int index) {
		switch (index % 7) {
		case 0: return 18;
		case 1: return 67;
		case 2: return 88;
		case 3: return 4;
		case 4: return 14;
		case 5: return 28;
		default: return 101;
		}
	}

	
	public static final String tagName = names[3];	
	
}
