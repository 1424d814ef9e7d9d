/*
 * Holds the text content of a single element. parse checks the node's local name against tagName,
 * serializes the node's first child and stores the result as a string. serialize writes that
 * string between the prefixed tag and tagName. It falls back to the inherited serializeEmpty when
 * no value is held or when AbstractMessage's key table is not null. The static initializer builds
 * the string table once, using the same chunked XOR scheme as the other elements.
 */
package pl.com.galmelix.xml.elements;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.EngineConfig;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class TextValue extends EngineConfig
{
    public static final String tagName;
    private String value;

	private static final String[] strings;

    static
    {
        // The string table is packed as two runs of length-prefixed chunks,
        // each chunk XOR-masked with a run key and a position-dependent mask.
        String[] values = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first run starts with a 16-char chunk under key 102. The second run restarts at pos
        // -1 with key 55 and a first chunk of 45 chars.
        char chunkLength = '\u0010';
        int pos = -1;
        int key = 102;
        boolean lastRun = false;
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 76;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 116;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 86;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            }
            while (j < chars.length);
            values[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // values has four slots, so the two runs together must yield at most four chunks.
            if (lastRun) break;
            packed = "";
            packedLength = "".length();
            chunkLength = '-';
            pos = -1;
            key = 55;
            lastRun = true;
        }
        strings = values;
        tagName = strings[3];
    }

    @SuppressWarnings("all") public String getValue() { return value; }

    @SuppressWarnings("all") public void setValue(String value2) { value = value2; }

    public byte[] serialize(String prefix, String encoding)
    {
        boolean validated = AbstractMessage.getKeyTable() == null;

        // An element with no content leaves value null, so it round-trips through serializeEmpty.
        if (validated && value != null)
		{
			XmlWriter w = new XmlWriter(prefix, encoding);
			w.writePrefixed(strings[0], this.prefix);
			w.writeRaw(value);
			w.writeOpenTag(strings[3]);
			return w.getOutput();
		}

        return serializeEmpty();
    }

    public static TextValue parse(Node node) throws XmlException
    {
        // If the local name is null, as for a node built by a parser that is not namespace-aware,
        // this line throws NullPointerException.
        if (node.getLocalName().equals(strings[3]))
		{
			TextValue textValue = new TextValue();
			textValue.setNode(node);
			// Only the first child is read; any further siblings, such as mixed text and nested
			// elements, are ignored.
			Node child = node.getChildNodes().item(0);
			if (child != null)
			{
				String content = null;

				// The child's serialized bytes are decoded with the charset named by strings[1].
				// If the runtime rejects that name, the platform default charset is used instead.
				try {
					content =
							new String(XmlSerializer.serializeNode(child, true),
									strings[1]);
				} catch (UnsupportedEncodingException e) {
					content = new String(XmlSerializer.serializeNode(child, true));
				}
				textValue.setValue(content);
			}

			return textValue;
		}

        // Any other element name raises an exception instead of returning an empty value.
        throw new XmlException(strings[2]);
    }
}
