package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class NamedUri {

	final public static String elementName;

	private String name;

	private URI uri;

	private static final String[] strings;

	static {
		strings = new String[6];
		int count = 0;

		// two packed blocks, each a sequence of length-prefixed parts
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0004';
		int pos = -1;
		int seed = 16;
		boolean lastBlock = false;

		while (true) {
			pos ++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();

			for (int i = 0; i < chars.length; i ++) {
				int key;
				switch (i % 7) {
					case 0: key = 0x06; break;
					case 1: key = 0x35; break;
					case 2: key = 0x5a; break;
					case 3: key = 0x14; break;
					case 4: key = 0x60; break;
					case 5: key = 0x21; break;
					default: key = 0x7c; break;
				}

				chars[i] ^= seed ^ key;
			}

			strings[count ++] = new String(chars).intern();

			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}

			if (lastBlock) {
				break;
			}

			packed = "";
			packedLength = packed.length();
			partLength = '\u0003';
			pos = -1;
			seed = 11;
			lastBlock = true;
		}

		elementName = strings[1];
	}

	public NamedUri(String name, URI uri) {
		this.name = name;
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public boolean sameUriAs(NamedUri namedUri) {
		return hasUri(namedUri.uri);
	}

	public boolean hasUri(URI uri) {
		return this.uri.equals(uri);
	}

	public Integer indexOf(List<NamedUri> list) {
		int[] flags = CryptoException.getCache();

		for (int i = 0; i < list.size(); i ++) {
			boolean same = list.get(i).sameUriAs(this);

			if (flags == null) {
				return same ? 1 : 0;
			}

			if (same) {
				return i;
			}
		}

		return null;
	}

	public byte[] toXmlBytes(String encoding) {
		XmlWriter wr = new XmlWriter("", encoding);

		wr.writePrefixed(strings[2], true);

		wr.writePrefixed(strings[0], false);
		wr.writeEscaped(name);

		wr.writeOpenTag(strings[3]);

		// write uri

		pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();
		uri.setValue(this.uri.toASCIIString());

		wr.writeRawBytes(uri.encodeXML("", encoding));

		wr.writeOpenTag(elementName);

		return wr.getOutput();
	}

	public static NamedUri fromXml(Node node) {
		String _name = null;
		int[] flags = CryptoException.getCache();
		URI uri = null;

		NodeList childTags = node.getChildNodes();
		for (int i = 0; i < childTags.getLength(); i ++) {
			try {
				String tagName = childTags.item(i).getLocalName();

				if (flags == null) {
					return null;
				}

				if (tagName == null) {
					continue;
				}

				if (tagName.equals(strings[3])) {
					Node valueNode = childTags.item(i).getChildNodes().item(0);
					_name = XmlSerializer.passThrough(valueNode.getNodeValue());
				} else if (tagName.equals(strings[4])) {
					try {
						uri = pl.com.galmelix.xml.tasks.URI.decode(childTags.item(i)).toURI();
					} catch (Exception e) {
						// an undecodable uri element is skipped
					}
				} else if (tagName.equals(strings[5])) {
					String voidType = XmlSerializer.passThrough(childTags.item(i).getChildNodes()
							.item(0).getNodeValue());
					uri = new File(voidType).toURI();
				}
			} catch (XmlException e) {
				// ignore this child
			}
		}

		if (_name != null && uri != null) {
			NamedUri namedUri = new NamedUri(_name, uri);

			return namedUri;
		}

		return null;
	}

}
