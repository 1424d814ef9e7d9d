/*
 * Parses and serializes an element holding one text value. parse accepts a node only if its local
 * name equals a string-table entry, keeps the node and takes the header from its first child's
 * value, and otherwise throws XmlException. serialize passes the inherited serializeWith the entry
 * that is also published as namespace. The static block builds the table once, at class load.
 */
package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class EncryptedValue extends AbstractSerializer
    {

	public byte[] serialize(String prefix, String encoding)
	    {
		return serializeWith(strings7[2], prefix, encoding);
	    }
	
	public static final String namespace;
	private static final String[] strings7;
	
	public static EncryptedValue parse(Node source) throws XmlException
	    {
		EncryptedValue document = null;
		String name = source.getLocalName();
		if (name.equals(strings7[1]))
		    {
			document = new EncryptedValue();
			document.setNode(source);
			// Only the first child's value is read, so the node needs at least one child; any
			// later children are ignored.
			document.setHeader(DomSerializer.identity(source.getChildNodes().item(0).getNodeValue()));
		    }
		else
		    throw new XmlException(strings7[0]);
		return document;
	    }
	
	// Each packed segment is preceded by its length; its characters are masked with a rotating key.
	static
	    {
		String[] values = new String[3];
		int z = 0;
		String data = "";
		int strCount = "".length();
		// Length of the first segment; each later length is the data char just before its segment.
		char segmentLength = '#';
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
						mask = 6;
						break;

					case 1:
						mask = 8;
						break;

					case 2:
						mask = 97;
						break;

					case 3:
						mask = 3;
						break;

					case 4:
						mask = 58;
						break;

					case 5:
						mask = 76;
						break;
					default:
						mask = 78;
				    }

				// The key for position x is 67 ^ mask, with mask chosen by x % 7, so positions 0
				// and 7 share a key.
				chars[x] = (char) (chars[x] ^ (67 ^ mask));
			    }
			while (++x < chars.length);

			values[z++] = new String(chars).intern();
			if ((index += segmentLength) >= strCount)
				break;
			segmentLength = data.charAt(index);
		    }
		strings7 = values;
		namespace = strings7[2];
	    }
    }
