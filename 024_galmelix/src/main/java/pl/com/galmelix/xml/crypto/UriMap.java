package pl.com.galmelix.xml.crypto;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter2;

/**
 * Represents URIs mapping
 *
 */
public class UriMap extends XmlNodeBase
{
	public static final String elementName;
	private Map<URI, URI> mappings = null;

	public UriMap()
	{
		super();
		this.mappings = new HashMap<URI, URI>();
	}

	/**
	 * @return the mappings
	 */
	public Map<URI, URI> getMappings()
	{
		return mappings;
	}

	/**
	 * @param mappings
	 *            the mappings to set
	 */
	public void setMappings(Map<URI, URI> mappings)
	{
		this.mappings = mappings;
	}

	@Override
	public byte[] serialize(String namespace, String prefix)
	{
		XmlWriter2 writer = new XmlWriter2(namespace, prefix);
		writer.writeLine(names[3], this.valid);
		for (Map.Entry<URI, URI> i : this.mappings.entrySet()) {
			UriPair pair = new UriPair();
			pair.setSource(i.getKey());
			pair.setTarget(i.getValue());
			writer.writeRawBytes(pair.serialize(namespace, prefix));
		}
		writer.writeStartTag(names[0]);
		return writer.toByteArray();
	}

	public static UriMap parse(Node node) throws XmlException
	{
		UriMap uriMap = new UriMap();
		uriMap.setNode(node);
		NodeList childs = node.getChildNodes();
		Map<URI, URI> mappings = new HashMap<URI, URI>();
		for (int i = 0; i < childs.getLength(); i++) {
			String localName = childs.item(i).getLocalName();
			if (localName == null)
				continue;
			if (localName.equals(names[2])) {
				UriPair pair = UriPair.parse(childs.item(i));
				URI source = pair.getSource();
				URI target = pair.getTarget();
				if (source == null)
					try {
						source = new URI(ByteUtils.toUriString(target));
					} catch (URISyntaxException e) {
						throw new XmlException(names[5] + pair + names[4] + names[0]);
					}
				mappings.put(source, target);
			}
		}
		if (childs.getLength() == 0)
			throw new XmlException(names[1]);
		uriMap.setMappings(mappings);
		return uriMap;
	}

	private static final String[] names;

	static
	{
		String[] t = new String[6];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 13;
		int salt = 7;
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
					key = 121;
				} else if (slot == 1) {
					key = 124;
				} else if (slot == 2) {
					key = 65;
				} else if (slot == 3) {
					key = 8;
				} else if (slot == 4) {
					key = 106;
				} else if (slot == 5) {
					key = 22;
				} else {
					key = 59;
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
			chunkLength = 6;
			salt = 47;
			pos = -1;
		}
		names = t;
		elementName = names[0];
	}
}
