/*
 * Represents one XML entry that pairs an optional source URI with a required target URI, and
 * converts it to bytes and back from a DOM node. encode appends a prefixed start, the source as a
 * nested UriElement when one is set, the target as a ResourceElement, and then a LABEL tag.
 * fromXml picks matching child elements by local name, turns each into a URI and rethrows syntax
 * errors as XmlException. Labels and messages are read from a string table that is built once at
 * class load.
 */
package pl.com.galmelix.xml.elements2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.UriElement;

public class UriEntry extends XmlNodeBase {
	/**
	 * Every label and message below is an index into this table, so those indices must follow the
	 * order in which decodeStrings fills it.
	 */
	private static final String[] strings = decodeStrings();

	public static final String LABEL = strings[3];

	/**
	 * null means there is no source, and encode then leaves out the nested element.
	 */
	private URI sourceUri = null;
	/**
	 * encode calls toASCIIString on this without a null check, so it must be set before encoding.
	 */
	private URI targetUri;

	public URI getSourceUri() {
		return sourceUri;
	}
	public void setSourceUri(URI sourceUri) {
		this.sourceUri = sourceUri;
	}
	public URI getTargetUri() {
		return targetUri;
	}
	public void setTargetUri(URI targetUri) {
		this.targetUri = targetUri;
	}

	/**
	 * Nested elements are encoded with the same algorithm and provider, and their bytes are
	 * appended as they are.
	 */
	public byte[] encode(String algorithm, String provider) {
		XmlWriter zip = new XmlWriter(algorithm, provider);
		zip.writePrefixed(LABEL, valid);
		
		if (sourceUri != null) {
			UriElement digest = new UriElement();
			digest.setKeyName(sourceUri.toASCIIString());
			zip.writeRawBytes(digest.encode(algorithm, provider));
		}
		
		ResourceElement resElem = new ResourceElement();
		resElem.setValue(targetUri.toASCIIString());
		zip.writeRawBytes(resElem.loadBytes(algorithm, provider));
		zip.writeOpenTag(LABEL);
		return zip.getOutput();
	}

	public static UriEntry fromXml(Node node) throws XmlException {
		UriEntry result = new UriEntry();

		// Children without a local name, such as text nodes, are skipped and unmatched names are
		// ignored; a repeated name overwrites the earlier value.
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			if (node.getChildNodes().item(i).getLocalName() == null)
				continue;
			if (node.getChildNodes().item(i).getLocalName().equals(strings[8])) {
				ResourceElement resElem = ResourceElement.parseResource(node.getChildNodes().item(i));
				try {
					result.setTargetUri(resElem.toUri());
				} catch (URISyntaxException ex) {
					// The element's string form is embedded in the message, and the cause is not
					// chained.
					throw new XmlException(strings[2] + resElem + strings[1] + strings[0]);
				}
			} else
				if (node.getChildNodes().item(i).getLocalName().equals(strings[7])) {
					UriElement digestElem = UriElement.fromNode(node.getChildNodes().item(i));
					try {
						result.setSourceUri(digestElem.toUri());
					} catch (URISyntaxException ex) {
						throw new XmlException(strings[5] + digestElem + strings[4] + strings[3]);
					}
				}
		}
		// This runs after the loop, so it rejects only a node with no children at all; a node with
		// only unrelated children yields an entry whose URIs are both null.
		if (node.getChildNodes().getLength() == 0)
			throw new XmlException(strings[6]);
		return result;
	}

	// Builds the string table from two packed blocks of length-prefixed, XOR-masked pieces.
	private static String[] decodeStrings() {
		String[] decoded = new String[9];
		// The first block fills the table from index 0, and its returned count is where the second
		// block continues.
		int count = unpack("", 14, 26, decoded, 0);
		unpack("", 12, 36, decoded, count);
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
				// XOR with seed and the position's mask undoes the masking, because applying XOR
				// twice restores the value.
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
	 * The mask repeats every 7 positions, so position 8 gives 8 % 7 = 1, which returns 96.
	 */
	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 64;
			case 1:
				return 96;
			case 2:
				return 75;
			case 3:
				return 62;
			case 4:
				return 117;
			case 5:
				return 66;
			default:
				return 53;
		}
	}

}
