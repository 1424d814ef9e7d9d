/*
 * Converts between a DOM element that holds a set of URI pairs and a Map<URI, URI>, and writes
 * that map back out as XML bytes. parse walks the element's children, hands each matching child to
 * UriPair.parse, fills in any missing key from the pair's value, and stores the result. serialize
 * does the reverse: it wraps each map entry in a UriPair and places that pair's bytes between the
 * writePrefixed and writeOpenTag calls. Element names and message text come from STRINGS, which
 * the static initializer fills before either method can run.
 */
package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class UriMap extends XmlNodeBase
{
    public static final String TYPE_NAME;

	/**
	 * Keys are unique, so among duplicate keys only the last one put survives. setMappings stores
	 * the caller's map reference as it is.
	 */
	private Map<URI, URI> mappings;

	private static final String[] STRINGS;

    public UriMap()
    {
        mappings = new HashMap<URI, URI>();
    }

	public Map<URI, URI> getMappings()
	{
		return this.mappings;
	}

	public void setMappings(Map<URI, URI> mappings)
	{
		this.mappings = mappings;
	}

	public byte[] serialize(String encoding, String nl)
	{
		XmlWriter writer = new XmlWriter(encoding, nl);

		writer.writePrefixed(STRINGS[4], valid);
        // Each entry becomes its own UriPair element, so the output follows HashMap iteration
        // order rather than the order of the source document.
        for (Map.Entry<URI, URI> pair: mappings.entrySet())
        {
            UriPair map = new UriPair();

            map.setKey(pair.getKey());
            map.setValue(pair.getValue());

            writer.writeRawBytes(map.serialize(encoding, nl));
        }
        writer.writeOpenTag(UriMap.TYPE_NAME);

        return writer.getOutput();
	}

	public static UriMap parse(Node node) throws XmlException
	{
		UriMap result = new UriMap();
		result.setNode(node);

		NodeList children = node.getChildNodes();
		Map<URI, URI> mappings = new HashMap<URI, URI>();

		for (int i=0; i<children.getLength(); i++)
		{
			String localName = children.item(i).getLocalName();

			// Nodes that have no local name, such as the text between elements, are skipped.
			if (localName == null)
			{
				continue;
			}

			if (localName.equals(STRINGS[1]))
			{
				UriPair uriMapping = UriPair.parse(children.item(i));
				URI key = uriMapping.getKey();
				URI value = uriMapping.getValue();

				// A pair without a key is keyed by its value, converted through
				// ByteUtils.toUriString. If that string is not a valid URI, the whole parse fails
				// with an XmlException.
				if (key == null)
				{
					try
					{
						key = new URI(ByteUtils.toUriString(value));
					}
					catch (URISyntaxException e)
					{
						throw new XmlException(STRINGS[2] + uriMapping + STRINGS[0] + STRINGS[5]);
					}
				}

				mappings.put(key, value);
			}
		}

		result.setMappings(mappings);

		// The raw child count includes text nodes, so an element that holds only whitespace passes
		// this check. Only an element with no children at all is rejected.
		if (children.getLength() == 0)
		{
			throw new XmlException(STRINGS[3]);
		}

		return result;
	}

	// Decodes the packed string table used by this class
	static
    {
        // Fills the table one chunk at a time, in order, and assigns both final fields only at the
        // end of this block.
        String[] strings = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 6;
		int position = -1;
		int seed = 92;
		boolean lastPart = false;

		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int j = 0;
			do
			{
				// Each character is XORed with the seed combined with a key that repeats every
				// seven positions.
				chars[j] ^= (seed ^ (j % 7 == 0 ? 89 : j % 7 == 1 ? 120 : j % 7 == 2 ? 70 : j % 7 == 3 ? 46 : j % 7 == 4 ? 107 : j % 7 == 5 ? 50 :76));
				j++;
			}
			while (j < chars.length);
			strings[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < packedLength)
			{
				// The character that follows a chunk gives the length of the next chunk.
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			// The second pass runs over a different source with its own seed and starting length,
			// and continues filling the same array.
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 13;
			position = -1;
			seed = 99;
		}

		STRINGS = strings;
		TYPE_NAME = STRINGS[5];
    }
}
