/*
 * Holds one URI value and an optional URI key, and converts them to and from XML. parse scans the
 * child elements, reading one kind through UriElement into the value and another through
 * KeyWrapper into the key. serialize writes the value element first and writes the key element
 * only when a key is set. Element names and error text come from STRINGS, set by the static
 * initializer. UriMap builds one of these for each entry and supplies a key when parse leaves it
 * null.
 */
package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class UriPair extends XmlNodeBase
{
    public static final String TYPE_NAME;

	/**
	 * null means the key is absent. The constructor sets this explicitly, and UriMap later derives
	 * a key from the value.
	 */
	private URI key;

	/**
	 * serialize dereferences this field, so it must be set before serializing.
	 */
	private URI value;

	private static final String[] STRINGS;

    public UriPair()
    {
		key = null;
    }

	public URI getKey()
	{
		return this.key;
	}

	public void setKey(URI key)
	{
		this.key = key;
	}

	public URI getValue()
	{
		return this.value;
	}

	public void setValue(URI value)
	{
		this.value = value;
	}

	@Override
	public byte[] serialize(String encoding, String nl)
	{
		XmlWriter writer = new XmlWriter(encoding, nl);

		writer.writePrefixed(UriPair.TYPE_NAME, valid);
		{
			UriElement uriElement = new UriElement();
			// toASCIIString percent-encodes non-ASCII characters, so the output is pure ASCII; for
			// example, é becomes %C3%A9.
			uriElement.setUri(this.value.toASCIIString());

			writer.writeRawBytes(uriElement.toBytes(encoding, nl));

			// When the key is null, no key element is written, so parsing the output back yields a
			// null key again.
			if (this.key != null)
			{
				KeyWrapper keyElement = new KeyWrapper();
				keyElement.setUri(this.key.toASCIIString());

				writer.writeRawBytes(keyElement.toBytes(encoding, nl));
			}
		}
        writer.writeOpenTag(UriPair.TYPE_NAME);

        return writer.getOutput();
	}

	public static UriPair parse(Node node) throws XmlException
	{
		UriPair result = new UriPair();

		NodeList children = node.getChildNodes();

		for (int i=0; i<children.getLength(); i++)
		{
			String localName = children.item(i).getLocalName();

			if (localName == null)
			{
				continue;
			}

			// If several matching children appear, each one overwrites the last, so the final one
			// wins.
			if (localName.equals(STRINGS[5]))
			{
				UriElement uriElement = UriElement.fromNode(children.item(i));
				try
				{
					result.setValue(uriElement.toUri());
				}
				catch (URISyntaxException e)
				{
					// A value that is not a valid URI becomes an XmlException whose message
					// includes the element.
					throw new XmlException(STRINGS[7] + uriElement + STRINGS[4] + STRINGS[8]);
				}
			}
			else if (children.item(i).getLocalName().equals(STRINGS[6]))
			{
				KeyWrapper keyWrapper = KeyWrapper.fromNode(children.item(i));
				try
				{
					// A key that cannot be parsed as a URI is reported the same way as an invalid
					// value.
					result.setKey(keyWrapper.toKey());
				}
				catch (URISyntaxException e)
				{
					throw new XmlException(STRINGS[1] + keyWrapper + STRINGS[0] + STRINGS[3]);
				}
			}
		}

		// The count includes text nodes, so only an element with no children at all is rejected,
		// and this happens after the loop has already run.
		if (children.getLength() == 0)
		{
			throw new XmlException(STRINGS[2]);
		}

		return result;
	}

	// Decodes the packed string table used by this class
	static
    {
        // Nine entries are filled across two passes, and TYPE_NAME is taken from index 3.
        String[] strings = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 6;
		int position = -1;
		int seed = 3;
		boolean lastPart = false;

		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int j = 0;
			do
			{
				// Same scheme as UriMap's table, but with this class's own seven-position key and
				// seeds.
				chars[j] ^= (seed ^ (j % 7 == 0 ? 4 : j % 7 == 1 ? 36 : j % 7 == 2 ? 22 : j % 7 == 3 ? 121 : j % 7 == 4 ? 107 : j % 7 == 5 ? 29 :28));
				j++;
			}
			while (j < chars.length);
			strings[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 42;
			position = -1;
			seed = 95;
		}

		STRINGS = strings;
		TYPE_NAME = STRINGS[3];
    }
}
