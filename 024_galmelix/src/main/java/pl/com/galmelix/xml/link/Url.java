/*
 * Builds a Url from a DOM element: attributes give the last-modified text, the location URI and
 * the priority, and child elements give the change frequency and the extension. Attributes are
 * read, and children matched by name, only while the UrlSet flag is set. At the end the flag is
 * inverted when XmlNodeBase has no table, so the flag a later parse sees depends on earlier calls.
 */
package pl.com.galmelix.xml.link;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.elements3.SuffixCipher;

public class Url extends XmlNodeBase {
	
	/**
	 * Holds entry 3 of the name table, assigned in the static block right after initialize fills
	 * it.
	 */
	public static final String elementName;

	private String priority = null;
	private URI location = null;
	private String lastModified = null;
	private DigestMethod changeFrequency = null;
	private SuffixCipher extension = null;
	
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public URI getLocation() {
		return location;
	}
	public void setLocation(URI location) {
		this.location = location;
	}
	public String getLastModified() {
		return lastModified;
	}
	public void setLastModified(String timeStamp) {
		this.lastModified = timeStamp;
	}
	public DigestMethod getChangeFrequency() {
		return changeFrequency;
	}
	public void setChangeFrequency(DigestMethod changeFrequency) {
		this.changeFrequency = changeFrequency;
	}
	public SuffixCipher getExtension() {
		return extension;
	}
	public void setExtension(SuffixCipher extension) {
		this.extension = extension;
	}
	
	public static Url parse(Node node) throws XmlException {
		Url url = new Url();
		boolean initialized = UrlSet.isInitialized();
		url.setNode(node);
		NamedNodeMap map2 = node.getAttributes();
		Node node2 = map2.getNamedItem(strings[10]);
		if (initialized) {
			if (node2 != null) {
				url.setLastModified(map2.getNamedItem(strings[4]).getNodeValue());
			}
			node2 = map2.getNamedItem(strings[1]);
			if (node2 != null) {
				String s = map2.getNamedItem(strings[7]).getNodeValue();
				// When the value contains strings[6], every occurrence of strings[8] is removed
				// before the URI is built.
				if (s.contains(strings[6])) {
					s = s.replace(strings[8], "");
				} 
				try {
					url.setLocation(new URI(s));
				} catch (URISyntaxException e) {
					// When the text is not a valid URI, the four-argument URI constructor takes
					// the raw text as the path, quoting characters that are illegal there instead
					// of rejecting them; any failure of that is wrapped in XmlException.
					try {
						String temp = map2.getNamedItem(strings[7]).getNodeValue();
						url.setLocation(new URI(null, null, temp, null));
					} catch (Exception e2) {
						throw new XmlException(e2.getMessage(), e2);
					}
				}
			}
			if ((node2 = map2.getNamedItem(strings[2])) != null) {
				url.setPriority(map2.getNamedItem(strings[11]).getNodeValue());
			} 
			// Resetting node2 to the element makes the loop walk the element's own children; with
			// the flag clear node2 still holds the attribute looked up first, and every child is
			// skipped because names are forced to null.
			node2 = node;
		}
			
		NodeList entryNodes = node2.getChildNodes();
		for (int i = 0; i < entryNodes.getLength(); i++) {
			String name = (initialized) ? entryNodes.item(i).getLocalName() : null; 
			if (name == null) {
				continue;
			}
			
			// Only strings[9] and strings[5] children are used; other named children are ignored,
			// and a later match replaces an earlier value.
			if (name.equals(strings[9])) {
				Node changeFrequencyNode = entryNodes.item(i);
				DigestMethod changeFrequency = DigestMethod.parse(changeFrequencyNode);
				url.setChangeFrequency(changeFrequency);
			} else if (entryNodes.item(i).getLocalName().equals(strings[5])) {
				Node priorityNode = entryNodes.item(i);
				url.setExtension(SuffixCipher.fromNode(priorityNode));
			}
		}	
		// This check runs after the loop, so an element with no child nodes is rejected even when
		// its attributes were already read.
		if (entryNodes.getLength() == 0) {
			throw new XmlException(strings[0]);
		}
		// Flips the shared flag when no table has been set
		if (XmlNodeBase.getTable() == null) {
			UrlSet.setInitialized(!initialized);
		}
		
		return url;
	}
	
	
	private static String[] strings;
	
	static {
		initialize("", '0');
		elementName = strings[3];
	}
	
	// Decodes the element and attribute names used while parsing
	private static boolean initialize(String s, char step) {
		int len = s.length();
		int i = -1;
		int index2 = 0;
		strings = new String[12];
		
		// Same segment layout as the other name tables, with this class's own seven-entry key; the
		// second pass starts with a segment length of 8.
		while (true) {
				
			i += 1;
			char[] chars = s.substring(i, i + step).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] ^= 82 ^ 
					(
						(j%7 == 0) ? 'k' :
						(j%7 == 1) ? '?' : 
						(j%7 == 2) ? '\\' : 
						(j%7 == 3) ? '/' : 
						(j%7 == 4) ? '+' : 
						(j%7 == 5) ? '`' : 
						'I'
					);
			}
			String s2 = (new String(chars)).intern();
			strings[index2] = s2;
			index2 += 1;
			i += step;
			
			if (i >= len) {
				s = "";
				len = s.length();
				step = '\b';
				i = -1;
				
				while (true) {
					i++;
					chars = s.substring(i, i + step).toCharArray();
					for (int j = 0; j < chars.length; j++) {
						chars[j] ^= 100 ^ 
							(
								(j%7 == 0) ? 'k' :
								(j%7 == 1) ? '?' : 
								(j%7 == 2) ? '\\' : 
								(j%7 == 3) ? '/' : 
								(j%7 == 4) ? '+' : 
								(j%7 == 5) ? '`' : 
								'I'
							);
					}
					s2 = (new String(chars)).intern();
					strings[index2] = s2;
					index2++;
					i += step;
					
					if (i >= len) {
						return true;
					} else {
						step = s.charAt(i);
					}
				}
			} else {
				step = s.charAt(i);
			}
			
		}
	}
	
	
}
