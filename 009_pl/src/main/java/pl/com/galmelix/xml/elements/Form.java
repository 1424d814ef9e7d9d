/*
 * Maps a form element to and from XML. parse walks the child nodes of a DOM node and turns the
 * matching elements into one DigestParser header and a list of Part2 parts. serialize writes a
 * line, then the header's bytes, then each part's bytes, and finally the tag from strings[4]
 * through an XmlWriter. The static initializer builds the tag-name string table once, when the
 * class loads, so it is ready before either method runs. A header must be set before serialize is
 * called, because its compute method is invoked without a null check.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Form extends AbstractXmlNode
{
    public static final String tagName;
    private static final long serialVersionUID = -3621910850605219451L;
    /**
     * Set by parse or setHeader. It stays null if no matching child was found, and then serialize
     * throws NullPointerException.
     */
    @SuppressWarnings("all") private DigestParser header = null;               // tag header
    /**
     * Raw list of Part2 objects in document order. getParts returns this same list, so a caller's
     * changes show up in later serialization.
     */
    @SuppressWarnings("all") private ArrayList parts = new ArrayList();        // tag part

	private static final String[] strings;

    static
    {
        // The string table is packed as two runs of length-prefixed chunks,
        // each chunk XOR-masked with a run key and a position-dependent mask.
        String[] values = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first chunk only; each later chunk's length is read from the char just
        // before that chunk in the packed text.
        char chunkLength = '\u0011';
        // Starts at -1 so the pos++ at the top of the loop lands on 0 for the first chunk. For
        // later chunks the same step moves past the length char.
        int pos = -1;
        int key = 118;
        boolean lastRun = false;
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                // The mask cycles with the index inside the chunk. For example, index 9 takes case
                // 2 (mask 112), and 118 ^ 112 gives 6 as the XOR value for that char.
                switch (j % 7)
                {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 14;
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
            // The loop exits after the second run ends. values has five slots, so the two runs
            // together must not yield more than five chunks.
            if (lastRun) break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\t';
            pos = -1;
            key = 16;
            lastRun = true;
        }
        strings = values;
        tagName = strings[4];
    }

    @SuppressWarnings("all") public ArrayList getParts() { return parts; }

    public DigestParser getHeader()
    {
        return header;
    }

    @SuppressWarnings("all") public void setHeader(DigestParser digest)
	{
		header = digest;
	}

    @SuppressWarnings("all") public Part2[] getPartArray()
    {
        Part2[] tagParts = new Part2[parts.size()];
        // Every element of the raw list must be a Part2, or toArray throws ArrayStoreException.
        tagParts = (Part2[]) parts.toArray(tagParts);
        return tagParts;
    }

    @SuppressWarnings("all") public void addPart(Part2 part2) {
		parts.add(part2);
	}

    @SuppressWarnings("all") public byte[] serialize(String prefix, String encoding)
    {
        XmlWriter w = new XmlWriter(prefix, encoding);
        w.writeLine(strings[0], valid);

        boolean validated = SecurityAccessChecksFactory.checkD();

        w.writeRawBytes(header.compute(prefix + "", encoding));

        Part2[] tagParts = getPartArray();
        for (int i = 0; i < tagParts.length; i++)
        {
            w.writeRawBytes(tagParts[i].serialize(prefix + "", encoding));
            // When checkD reports false, output stops after the first part and the closing tag is
            // not written.
            if (!validated) return w.getOutput();
        }
        w.writeOpenTag(strings[4]);

        return w.getOutput();
    }

    @SuppressWarnings("all") public static Form parse(Node node) throws XmlException
    {
        boolean validated = SecurityAccessChecksFactory.checkE();

        Form form = new Form();
        form.setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            if (validated) break;

            String nodeName = children.item(i).getLocalName();
            // getLocalName returns null for nodes that are not elements, such as text, so those
            // children are skipped.
            if (nodeName == null) continue;

            if (nodeName.equals(strings[3]))
			{
				Part2 part = null;
				part = Part2.parse(children.item(i));
				form.parts.add(part);
			}
			else
            {
                if (nodeName.equals(strings[1]))
                    form.setHeader(DigestParser.parse(children.item(i)));
            }
        }

        // This counts raw child nodes, not parsed parts, so a node that holds only whitespace text
        // still passes.
        if (children.getLength() == 0)
            throw new XmlException(strings[2]);

        return form;
    }
}
