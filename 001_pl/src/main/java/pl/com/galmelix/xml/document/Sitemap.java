package pl.com.galmelix.xml.document;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

/**
 * Represents a sitemap document.
 * It holds a list of URLs and a header.
 * 
 */
public class Sitemap extends NodeBase {
	
	private XmlUri header = null;
	private List<SitemapUrl> urls = new ArrayList<SitemapUrl>();
	
	
	/**
	 * Header of the document
	 * 
	 * @return Header URI
	 */
	public XmlUri getHeader() {
		return header;
	}
	
	/**
	 * Set document header
	 * 
	 * @param value Header URI
	 */
	public void setHeader(XmlUri value) {
		header = value;
	}
	
	/**
	 * List of document URLs
	 * 
	 * @return Document URLs
	 */
	public List<SitemapUrl> getUrls() {
		return urls;
	}
	
	/**
	 * Set document URLs
	 * 
	 * @param value Document URLs
	 */
	public void setUrls(List<SitemapUrl> value) {
		urls = value;
	}

	/**
	 * Parses a sitemap document
	 * 
	 * @param element Document element
	 * @return Parsed document object
	 * @throws XmlEngineException Error parsing document object
	 */
	public static Sitemap parse(Node element) throws XmlEngineException {
		Sitemap ret = new Sitemap();
		String[] shared = getSharedStrings();
		ret.setNode(element);
	
		NodeList subNodes = element.getChildNodes();

		if (shared == null) {
			for (int i = 0; i < subNodes.getLength(); i++) {
				if (subNodes.item(i).getLocalName() == null) continue;

				if (subNodes.item(i).getLocalName().equals(names[1])) {
					SitemapUrl url = SitemapUrl.parse(subNodes.item(i));
					ret.urls.add(url);
				}
				if (subNodes.item(i).getLocalName().equals(names[2])) ret.setHeader(XmlUri.fromNode(subNodes.item(i)));
			}

			if (subNodes.getLength() == 0) throw new XmlEngineException(names[0]);

			return ret;
		}

		// With shared strings set this loop only ends by an exception
		for (int i = 0;; i++) {
			boolean match = i == 0 || i < subNodes.getLength()
					? subNodes.item(i).getLocalName().equals(names[1])
					: subNodes.getLength() != 0;

			if (match) ret.setHeader(XmlUri.fromNode(subNodes.item(i)));
		}
	}

	private static String[] sharedStrings = null;
	private static final String[] names;
	
	static {		
		String[] decoded = new String[3];
		int idx = 0;
		setSharedStrings(null);

		String $s1 = "";
		int $len = $s1.length();
		int $delta = '9';
		char $rem = '[';
		int i = -1;
		while (true) {
			char[] $chars = $s1.substring(++i, i + $delta).toCharArray();

			int $i = 0;
			do {
				$chars[$i] = (char) ($chars[$i] ^ ($rem ^ keyAt($i)));
				$i++;
			} while ($i < $chars.length);

			decoded[idx++] = new String($chars).intern();
			if ((i += $delta) >= $len) break;

			$delta = $s1.charAt(i);
		}
		names = decoded;
	}

	// Per-position mask of the string table
	private static int keyAt(int index) {
		switch (index % 7) {
		case 0: return 30;
		case 1: return 68;
		case 2: return 54;
		case 3: return 102;
		case 4: return 22;
		case 5: return 72;
		default: return 93;
		}
	}
	
	public static void setSharedStrings(String[] strings) { sharedStrings = strings; }
	public static String[] getSharedStrings() { return sharedStrings; }

}
