/*
 * Parses and serializes an element carrying one text value. parse checks the node's local name
 * against table entry 2, keeps the node and sets the header from its first child's value, and
 * throws XmlException built from entry 1 for any other name. serialize hands entry 0, the same
 * string published as namespace, to the inherited serializeWith. The table is filled by the static
 * block at class load.
 */
package pl.com.galmelix.xml.signature2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class SignatureValue extends AbstractSerializer
    {

	public byte[] serialize(String prefix, String encoding)
	    {
		return serializeWith(strings8[0], prefix, encoding);
	    }

	public static final String namespace;
	private static final String[] strings8;

	public static SignatureValue parse(Node source) throws XmlException
	    {
		SignatureValue document = null;
		String name = source.getLocalName();
		if (name.equals(strings8[2]))
		    {
			document = new SignatureValue();
			document.setNode(source);
			// Reads only the first child, so an element without children cannot be parsed here.
			document.setHeader(DomSerializer.identity(source.getChildNodes().item(0).getNodeValue()));
		    }
		else
			throw new XmlException(strings8[1]);
		return document;
	    }

	// Each packed segment is preceded by its length; its characters are masked with a rotating key.
	static
	    {
		String[] values = new String[3];
		int z = 0;
		String data = "";
		int strCount = "".length();
		// Length of the first segment; later lengths come from the data, one char before each
		// segment.
		char segmentLength = '\f';
		int index = -1;
		while (true)
		    {
			++index;
			char[] chars = data.substring(index, index + segmentLength).toCharArray();
			int x = 0;
			do
			    {
				int mask;
				switch (x%7)
				    {
					case 0:
						mask = 79;
						break;

					case 1:
						mask = 110;
						break;

					case 2:
						mask = 2;
						break;

					case 3:
						mask = 11;
						break;

					case 4:
						mask = 42;
						break;

					case 5:
						mask = 22;
						break;
					default:
						mask = 100;
				    }

				// XOR with 87 ^ mask, where mask repeats every seven positions, so applying the
				// same step again restores the char.
				chars[x] = (char) (chars[x] ^ (87 ^ mask));
			    }
			while (++x < chars.length);

			values[z++] = new String(chars).intern();
			if ((index += segmentLength) >= strCount)
				break;
			segmentLength = data.charAt(index);
		    }
		strings8 = values;
		namespace = strings8[0];
	    }
    }
