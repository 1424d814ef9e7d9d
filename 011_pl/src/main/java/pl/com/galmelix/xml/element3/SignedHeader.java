/*
 * Builds and reads an envelope element whose body is key info or encrypted data followed by a text
 * payload. sign writes an optional prefixed header, then either the encrypted data or the key
 * info, then the payload, and ends with the tag held in tagName. parse fills a new instance from a
 * DOM node's children, matched by local name. Both depend on TextElement.isNotSuppressed(): when
 * it is false, sign writes only key info and payload, and parse reads no children.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.AbstractEnvelope;
import pl.com.galmelix.xml.element.EncodedDataElement;
import pl.com.galmelix.xml.element.UriResource;

public class SignedHeader extends AbstractEnvelope {
	/**
	 * Set from the same table entry that sign writes as its closing tag.
	 */
	public static final String tagName;
	private TextElement payload = null;
	private static final String[] strings;

	public TextElement getPayload() {
		return payload;
	}

	public void setPayload(TextElement payload) {
		this.payload = payload;
	}

    public byte[] sign(String nsPrefix, String charsetName) {
        boolean debug = TextElement.isNotSuppressed();
    	XmlWriter writer = new XmlWriter(nsPrefix, charsetName);
    	if(debug)
		{
			// Only this branch writes the prefixed header, and here encrypted data takes
			// precedence over key info when both are set.
			writer.writePrefixed(strings[0], valid);
			if(getEncryptedData() != null) {
				writer.writeRawBytes(getEncryptedData().encrypt(nsPrefix + "", charsetName));
			} else
				writer.writeRawBytes(getKeyInfo().getBytes(nsPrefix + "", charsetName));
		} else
			writer.writeRawBytes(getKeyInfo().getBytes(nsPrefix + "", charsetName));
		// The payload must have been set before sign is called, because it is serialized here in
		// either branch.
		writer.writeRawBytes(payload.serialize(nsPrefix + "", charsetName));
    	writer.writeOpenTag(strings[4]);
    	return writer.getOutput();
    }

    public static SignedHeader parse(Node node) throws XmlException {
        boolean dbg = TextElement.isNotSuppressed();
    	SignedHeader header1 = new SignedHeader();
    	header1.setNode(node);
    	NodeList content = node.getChildNodes();
		for (int i = 0; i < content.getLength(); i++) {
			// When the flag is false the loop exits at the first child, so the returned header has
			// only its node set.
			if(!dbg)
				break;
			// Text and other nodes without a local name are skipped, and a repeated element name
			// overwrites the value stored earlier.
			if(content.item(i).getLocalName() != null) {
				if(content.item(i).getLocalName().equals(strings[1])) {
					UriResource resource = UriResource.fromNode(content.item(i));
					header1.setKeyInfo(resource);
				} else
				if(content.item(i).getLocalName().equals(strings[5]))
				{
					EncodedDataElement encodedDataElement = EncodedDataElement.fromNode(content.item(i));
					header1.setEncryptedData(encodedDataElement);
				} else
				if(content.item(i).getLocalName().equals(strings[3]))
				{
					TextElement textElement = TextElement.parse(content.item(i));
					header1.setPayload(textElement);
				}
			}
		} if(content.getLength() == 0)
            throw new XmlException(strings[2]);
		return header1;
	}

	// decodes the string table from two packed strings
	static {
		String[] as = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = '\r';
        int pos = -1;
        int seed = 62;
        boolean lastPacked = false;
        while (true) {
            pos++;
            // Each segment is XORed char by char with seed ^ a mask that cycles every 7 positions,
            // and the char after a segment gives the next segment's length. When the first packed
            // string ends, a second one is decoded with its own seed and length.
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (seed ^ mask));
                n++;
            } while (n < chars.length);
            as[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastPacked)
                break;
            packed = "";
            packedLength = packed.length();
            partLength = '\r';
            pos = -1;
            seed = 85;
            lastPacked = true;
        }
        strings = as;
        tagName = strings[4];
	}
}
