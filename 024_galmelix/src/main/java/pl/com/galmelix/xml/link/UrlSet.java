/*
 * Parses a set element into Url entries and at most one Link, and owns the static flag that this
 * class, Url and SitemapBuilder all consult.
 */
package pl.com.galmelix.xml.link;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class UrlSet extends XmlNodeBase {
	
	private Link index2 = null;
	private List<Url> urls = new ArrayList<Url>();

	public Link getIndex2() {
		return index2;
	}
	public void setIndex(Link index) {
		this.index2 = index;
	}
	public List<Url> getUrls() {
		return urls;
	}
	public void setUrls(List<Url> urls) {
		this.urls = urls;
	}
	
	
	public static UrlSet parse(Node node) throws XmlException {
		// Children are matched only when the flag is clear at this point, and it is not read again
		// here. Yet each Url.parse can flip it when no table is set, so consecutive url children
		// alternate between being fully read and having their attributes and children skipped.
		boolean initialized = UrlSet.checkNotInitialized();
		UrlSet urlSet = new UrlSet();
		urlSet.setNode(node);
		NodeList entryNodes = node.getChildNodes();	
		
		for (int i = 0; i < entryNodes.getLength(); i++) {
			String name2 = (initialized == true) ? null : entryNodes.item(i).getLocalName();
			if (name2 == null) {
				continue;
			}
			
			if (name2.equals(strings[1])) {
				Node node2 = entryNodes.item(i);
				Url url2 = Url.parse(node2);
				urlSet.urls.add(url2);
			}
			
			// Runs for every named child, including one matched above, and reads the local name
			// again; a later strings[2] child replaces the earlier Link.
			if (entryNodes.item(i).getLocalName().equals(strings[2])) {
				Node node2 = entryNodes.item(i);
				Link index2 = Link.parse(node2);
				urlSet.setIndex(index2);
			}
		}
		// Only a node with no child nodes at all is rejected; children matching neither name are
		// ignored.
		if (entryNodes.getLength() == 0) {
			throw new XmlException(strings[0]);
		}
		return urlSet;
	}

	private static String[] strings;
	private static boolean initialized;
	
	static {
		initialize("", '9');
	}
	
	// Decodes the name table used while parsing
	private static boolean initialize(String s, char step) {
		int len = s.length();
		int i = -1;
		// Inverts the flag each time it runs, so from the field's default false it becomes true.
		setInitialized(!isInitialized());
		int index2 = 0;
		strings = new String[3];
		while (true) {
			i++;
			char[] chars = s.substring(i, i + step).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] ^= 5 ^ 
					(
						(j%7 == 0) ? 'K' :
						(j%7 == 1) ? '.' : 
						(j%7 == 2) ? '\033' : 
						(j%7 == 3) ? 'D' : 
						(j%7 == 4) ? '\t' : 
						(j%7 == 5) ? 'D' : 
						'\037'
					);
			}
			String s2 = (new String(chars)).intern();
			strings[index2] = s2;
			index2++;
			i += step;
			
			if (i >= len) {
				return true;
			} else {
				step = s.charAt(i);
			}
		}
	}
	
	public static void setInitialized(boolean initialized) {
		UrlSet.initialized = initialized;
	}
	
	public static boolean isInitialized() {
		return initialized;
	}
	
	public static boolean checkNotInitialized() {
		if ( !UrlSet.isInitialized() ) {
			return true;
		}
		return false;
	}
	
}
