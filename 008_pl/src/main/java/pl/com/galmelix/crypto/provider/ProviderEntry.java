/*
 * Pairs a provider name with a URL and converts the pair to and from an XML fragment. Two entries
 * count as the same location when their URL paths are equal. toXml writes the name and only the
 * URL path, and fromXml rebuilds the URL from a file path, so a round trip keeps the path but not
 * any host or query. Tag names come from lookupStrings, decoded once in the static initializer;
 * entryTag exposes the one that toXml closes with.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderEntry {
	public final static String entryTag;

	private final static String[] lookupStrings;

	private String name;
	private URL url;

	static {
		// decode the lookup strings from two length-prefixed encoded blocks
		String[] decoded = new String[6];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int segmentLength = 8;
		int pos = -1;
		int key = 108;
		boolean lastSource = false;
		while (true) {
			pos++;
			char[] buf = source.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mod = index % 7;
				buf[index] ^= key ^ (mod == 0 ? 57 : mod == 1 ? 36 : mod == 2 ? 105
						: mod == 3 ? 118 : mod == 4 ? 115 : mod == 5 ? 84 : 121);
				index++;
			} while (index < buf.length);
			decoded[count++] = new String(buf).intern();
			pos += segmentLength;
			if (pos < sourceLength) {
				segmentLength = source.charAt(pos);
				continue;
			}
			if (lastSource)
				break;
			// continue with the second encoded block
			lastSource = true;
			source = "";
			sourceLength = source.length();
			segmentLength = 3;
			pos = -1;
			key = 96;
		}
		lookupStrings = decoded;
		entryTag = lookupStrings[1];
	} // static

	public ProviderEntry(String name, URL url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public boolean isSameLocationAs(ProviderEntry pe) {
		return hasSamePath(pe.url);
	} // public boolean isSameLocationAs(ProviderEntry pe) 

	public boolean hasSamePath(URL remoteURL) {
		int conditionalFlowVar = KeyCertInfo.getFlowGuard();
		// Only the path parts are compared, so URLs with different protocols or hosts but the same
		// path count as the same location.
		boolean samePath = url.getPath().equals(remoteURL.getPath());

		if(conditionalFlowVar == 0) {
			if(samePath)
				return true;
			return false;
		}
		return samePath;
	} // public boolean hasSamePath(URL remoteURL) 

	// index of the first entry with the same path, or null; a non-zero flow guard skips the search
	public Integer indexIn(List<ProviderEntry> listEntry) {
		// found works as a flag that stops the scan at the first match.
		int i = 0, guard = 0, found = 0;
		guard = KeyCertInfo.getFlowGuard();

		while((i < listEntry.size()) && (guard == 0) && (found == 0)) {
			found = (listEntry.get(i).isSameLocationAs(this)) ? 1 : 0;
			i++;
		}

		// i has already moved past the match, hence i-1: a match at position 2 leaves i at 3 and
		// returns 2. Null comes back when nothing matches or the list is empty.
		return (found != 0) ? new Integer(i-1) : null;
	} // public Integer indexIn(List<ProviderEntry> listEntry) 

	public byte[] toXml(String tag) {
		new PublicProvider();
		XmlWriter xw = new XmlWriter("", tag);

		// The entry gets two child elements, the escaped name under lookupStrings[3] and the
		// escaped URL path under lookupStrings[4], and is closed with entryTag.
		xw.writeValue(lookupStrings[0], true);
		xw.writeValue(lookupStrings[3],false);
		xw.writeEscaped(name);
		xw.writeElement(lookupStrings[3]);
		xw.writeValue(lookupStrings[4], false);
		String path = url.getPath();
		xw.writeEscaped(path);
		xw.writeElement(lookupStrings[4]);
		xw.writeElement(lookupStrings[1]);

		return xw.toByteArray();
	}

	public static ProviderEntry fromXml(Node node) {
		String name = null;
		int guard = KeyCertInfo.getFlowGuard();
		String path = null;
		NodeList list = node.getChildNodes();
		try {
			// Looking for the name and path tags in children
			for (int i = 0; guard == 0 && i < list.getLength(); i++) {
				try {
					// Text nodes and other nodes without a local name return null here and are
					// skipped.
					String tag = list.item(i).getLocalName();
					if (tag == null)
						continue;
					if (tag.equals(lookupStrings[5])) {
						// The value comes from the tag's first child node; a later child with the
						// same tag overwrites the earlier value.
						name = DomSerializer.identity(
								list.item(i).getChildNodes().item(0).getNodeValue());
					} else if (tag.equals(lookupStrings[2])) {
						path = DomSerializer
								.passThrough(list.item(i).getChildNodes().item(0).getNodeValue());
					}
				} catch (XmlException ex) {
					// a child that cannot be read is skipped
				}
			} // for
			if (guard != 0)
				return null;
			// Both name and path are required; a missing one gives null rather than an exception.
			if (name == null)
				return null;
			if (path == null)
				return null;
			// File.toURI resolves a relative path against the working directory before it becomes
			// a URL.
			return new ProviderEntry(name, new File(path).toURI().toURL());
		} catch (Exception ex) {
			// Any other failure, such as a matching element with no child node, also gives null.
			return null;
		}
	}
}
