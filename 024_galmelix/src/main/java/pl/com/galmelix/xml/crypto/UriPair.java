/*
 * Holds one source-to-target URI pair and converts it to and from XML. serialize writes the target
 * as a FileLocation and the source, only when it is set, as a UriNode. parse walks the child
 * elements, matches their local names against the names table, and converts each match to a URI.
 * Element names and message fragments come from a static table that is built once when the class
 * loads.
 */
package pl.com.galmelix.xml.crypto;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Represents mapping between source URI and mapped URI
 *
 */
public class UriPair extends XmlNodeBase
{
	public static final String elementName;
	/**
	 * Null means no source. serialize then omits the source child, and UriMap.parse fills the
	 * source in from the target.
	 */
	private URI source = null;
	private URI target;

	/**
	 * @return the source
	 */
	public URI getSource()
	{
		return source;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(URI source)
	{
		this.source = source;
	}

	/**
	 * @return the target
	 */
	public URI getTarget()
	{
		return target;
	}

	/**
	 * @param target
	 *            the target to set
	 */
	public void setTarget(URI target)
	{
		this.target = target;
	}

	/**
	 * Writes the target before the optional source and closes with names[3], the same entry as
	 * elementName.
	 */
	public byte[] serialize(String namespace, String prefix)
	{
		XmlWriter w = new XmlWriter(namespace, prefix);
		w.writePrefixed(names[8], this.valid);
		FileLocation t = new FileLocation();
		t.setHeader(this.target.toASCIIString());
		w.writeRawBytes(t.decodeBytes(namespace, prefix));
		if (this.source != null) {
			UriNode uriNode = new UriNode();
			uriNode.setHeader(this.source.toASCIIString());
			w.writeRawBytes(uriNode.toBytes(namespace, prefix));
		}
		w.writeOpenTag(names[3]);
		return w.getOutput();
	}

	public static UriPair parse(Node node) throws XmlException
	{
		// Constructing zero object
		UriPair out = new UriPair();
		NodeList childs = node.getChildNodes();
		for (int i = 0; i < childs.getLength(); i++) {
			String localName = childs.item(i).getLocalName();
			if (localName == null)
				continue;
			// If a name repeats, the last matching child wins because each match overwrites the
			// field.
			if (localName.equals(names[0])) {
				FileLocation f = FileLocation.parseLocation(childs.item(i));
				try {
					out.setTarget(f.toUri());
				} catch (URISyntaxException e) {
					// A bad URI syntax is rethrown as an XmlException that includes the parsed
					// child.
					throw new XmlException(names[4] + f + names[1] + names[3]);
				}
			} else if (localName.equals(names[6])) {
				UriNode us = UriNode.fromNode(childs.item(i));
				try {
					out.setSource(us.toUri());
				} catch (URISyntaxException e) {
					throw new XmlException(names[7] + us + names[5] + names[3]);
				}
			}
		}
		// As in UriMap, only a node with no children at all is rejected. An element with only text
		// children returns a pair with both fields null.
		if (childs.getLength() == 0)
			throw new XmlException(names[2]);
		return out;
	}

	private static final String[] names;

	/**
	 * Built the same way as UriMap's table, filling nine entries. At slot 0 of the first pass the
	 * mask is 29 ^ 56 = 37, and the second pass uses salt 114.
	 */
	static
	{
		String[] t = new String[9];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 3;
		int salt = 29;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int slot = j % 7;
				int key;
				if (slot == 0) {
					key = 56;
				} else if (slot == 1) {
					key = 28;
				} else if (slot == 2) {
					key = 25;
				} else if (slot == 3) {
					key = 70;
				} else if (slot == 4) {
					key = 123;
				} else if (slot == 5) {
					key = 43;
				} else {
					key = 2;
				}
				chars[j] = (char) (chars[j] ^ (salt ^ key));
				j++;
			} while (j < chars.length);
			t[index++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// the remaining entries are packed in a second string with another salt
			secondPart = true;
			packed = "";
			packedLength = "".length();
			chunkLength = 42;
			salt = 114;
			pos = -1;
		}
		names = t;
		elementName = names[3];
	}
}
