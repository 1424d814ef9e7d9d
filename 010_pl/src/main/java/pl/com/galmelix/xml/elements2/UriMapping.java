/*
 * Holds a map from source URIs to target URIs and converts it to and from XML by delegating each
 * pair to UriEntry. encode writes a prefixed start, then one encoded UriEntry per map entry, and
 * then the LABEL tag. fromXml collects the matching child entries into a new HashMap, and when an
 * entry has no source it derives one from the target through ByteUtils.toUriString. Labels and
 * messages are read from a string table that is built at class load.
 */
package pl.com.galmelix.xml.elements2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class UriMapping extends XmlNodeBase {
	private static final String[] strings = decodeStrings();

	public static final String LABEL = strings[0];

	/**
	 * The constructor sets this to an empty HashMap, and setMappings stores the given map itself.
	 */
	private Map<URI, URI> mappings = null;

	public Map<URI, URI> getMappings() {
		return mappings;
	}
	public void setMappings(Map<URI, URI> mappings) {
		this.mappings = mappings;
	}

	public UriMapping() {
		mappings = new HashMap<URI, URI>();
	}
	public byte[] encode(String algorithm, String provider) {
		XmlWriter zip = new XmlWriter(algorithm, provider);
		{
			zip.writePrefixed(strings[5], valid);
			UriEntry uriEntry;

			// Entries are written in the map's iteration order, which a HashMap leaves
			// unspecified.
			for (Map.Entry<URI, URI> e : mappings.entrySet()) {
				uriEntry = new UriEntry();
				uriEntry.setSourceUri(e.getKey());
				uriEntry.setTargetUri(e.getValue());
				zip.writeRawBytes(uriEntry.encode(algorithm, provider));
			}

			zip.writeOpenTag(LABEL);
		}

		return zip.getOutput();
	}

	public static UriMapping fromXml(Node node) throws XmlException {
		UriMapping result = new UriMapping();
		result.setNode(node);

		UriEntry uriEntry;
		URI sourceUri, targetUri;

		Map<URI, URI> mappings = new HashMap<URI, URI>();
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			if (node.getChildNodes().item(i).getLocalName() == null)
				continue;
			if (node.getChildNodes().item(i).getLocalName().equals(strings[1])) {
				uriEntry = UriEntry.fromXml(node.getChildNodes().item(i));
				sourceUri = uriEntry.getSourceUri();
				targetUri = uriEntry.getTargetUri();
				// A missing source is rebuilt from the target's string form, so a mapping always
				// has a non-null key.
				if (sourceUri == null)
					try {
						sourceUri = new URI(ByteUtils.toUriString(targetUri));
					} catch (URISyntaxException ex) {
						throw new XmlException(strings[4] + uriEntry + strings[2] + strings[0]);
					}

				// If two entries share a source URI, the later one replaces the earlier.
				mappings.put(sourceUri, targetUri);
			}
		}
		// Only a node with no children at all fails here, while unrelated children produce an
		// empty map.
		if (node.getChildNodes().getLength() == 0)
			throw new XmlException(strings[3]);
		result.setMappings(mappings);
		return result;
	}

	// Builds the string table from two packed blocks of length-prefixed, XOR-masked pieces.
	private static String[] decodeStrings() {
		String[] decoded = new String[6];
		// The second block starts at the count the first block returns, so both blocks together
		// fill the 6 slots.
		int count = unpack("", 13, 6, decoded, 0);
		unpack("", 42, 57, decoded, count);
		return decoded;
	}

	// Splits one packed block into pieces, unmasks each and stores them from the given index on.
	private static int unpack(String packed, int firstLength, int seed, String[] out, int index) {
		int start = 0;
		int length = firstLength;
		while (true) {
			char[] chars = packed.substring(start, start + length).toCharArray();
			int pos = 0;
			do {
				chars[pos] = (char) (chars[pos] ^ (seed ^ mask(pos)));
				pos++;
			} while (pos < chars.length);
			out[index++] = new String(chars).intern();
			int next = start + length;
			if (next >= packed.length())
				return index;
			length = packed.charAt(next);
			start = next + 1;
		}
	}

	/**
	 * The mask cycles with period 7, so position 10 gives 10 % 7 = 3, which returns 101.
	 */
	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 33;
			case 1:
				return 99;
			case 2:
				return 36;
			case 3:
				return 101;
			case 4:
				return 98;
			case 5:
				return 55;
			default:
				return 119;
		}
	}

}
