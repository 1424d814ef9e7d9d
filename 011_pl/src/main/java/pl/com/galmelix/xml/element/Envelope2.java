/*
 * Maps one XML element to an Envelope2 object and back: it holds a label attribute, three child
 * elements and a Result header. fromNode reads a DOM node's label attribute and dispatches
 * recognised children by local name to their own parsers. encode writes the element out, with the
 * children in a fixed order followed by the header. Both paths, and getHeader, branch on the
 * static flags AbstractEnvelope.isEnabled() and isDisabled().
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.archive.ArchiveSettings;
import pl.com.galmelix.crypto.library.archive.Status;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Result;

public class Envelope2 extends XmlNodeBase
{

    public static final String TAG_NAME;
    private BlockElement credentials;
    private HeaderParser details;
    private Payload2 options;
    /**
     * Read only by getHeader, which takes the header's description and code from this object's
     * mode.
     */
    private ArchiveSettings cipher;
    private String label;
    /**
     * Cached by getHeader; while isDisabled() is false it is rebuilt on every read, so a value
     * given to setHeader lasts only until the next getHeader call.
     */
    private Result header;
    private static final String strings[];

    static 
    {
        // Decodes the string table: each packed source holds length-prefixed chunks,
        // every character XORed with a position key and a per-source mask.
        String table[] = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\n';
        int position = -1;
        int mask = 117;
        boolean lastSource = false;
        while (true)
        {
            position++;
            char chars[] = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int key;
                switch (index % 7)
                {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 113;
                    break;
                case 4:
                    key = 111;
                    break;
                case 5:
                    key = 28;
                    break;
                default:
                    key = 13;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (mask ^ key));
                index++;
            }
            while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastSource)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\t';
            position = -1;
            mask = 125;
            lastSource = true;
        }
        strings = table;
        // TAG_NAME comes from entry 4 of the decoded table, which is also the final tag that
        // encode writes.
        TAG_NAME = strings[4];
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public Result getHeader()
    {
        // When not disabled, the header is always rebuilt from the cipher. When disabled, a
        // non-null cached header is returned unchanged. Otherwise one is built from the cipher,
        // or, if no cipher is set, from a fixed description with Status.NONE's code.
        boolean disabled = AbstractEnvelope.isDisabled();
        if (!disabled || header == null)
        {
            if (disabled && cipher == null)
            {
                header = new Result(strings[8], Status.NONE.getCode());
            } else
            {
                header = new Result(cipher.getMode().getDescription(), cipher.getMode().getCode());
            }
        }
        return header;
    }

    public void setHeader(Result header)
    {
        this.header = header;
    }

    public void setCipher(ArchiveSettings cipher)
    {
        this.cipher = cipher;
    }

    public BlockElement getCredentials()
    {
        return credentials;
    }

    public void setCredentials(BlockElement credentials)
    {
        this.credentials = credentials;
    }

    public HeaderParser getDetails()
    {
        return details;
    }

    public void setDetails(HeaderParser details)
    {
        this.details = details;
    }

    public Payload2 getOptions()
    {
        return options;
    }

    public void setOptions(Payload2 options)
    {
        this.options = options;
    }

    public static Envelope2 fromNode(Node node)
        throws XmlException
    {
        Envelope2 envelope = new Envelope2();
        boolean enabled = AbstractEnvelope.isEnabled();
        envelope.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        Node parent = attributes.getNamedItem(strings[1]);
        // Only in this branch is the label read, and only when the attribute is present. The
        // children scanned are then the element's own.
        if (!enabled)
        {
            if (parent != null)
            {
                envelope.setLabel(attributes.getNamedItem(strings[1]).getNodeValue());
            }
            parent = node;
        }
        NodeList childNodes = parent.getChildNodes();
        int i = 0;
        do
        {
            // The loop ends once every child has been examined or when the enabled flag is set. An
            // element with no child nodes at all fails with XmlException rather than returning an
            // empty envelope.
            if (enabled || i >= childNodes.getLength())
            {
                if (childNodes.getLength() == 0)
                {
                    throw new XmlException(strings[6]);
                }
                return envelope;
            }
            String localName;
            // Nodes without a local name, such as text or comment nodes, are skipped, and so are
            // unrecognised names.
            if (null != childNodes.item(i).getLocalName() && (localName = childNodes.item(i).getLocalName()) != null)
            {
                // A repeated child name calls its setter again, so the last occurrence wins.
                if (localName.equals(strings[7]))
                {
                    envelope.setDetails(HeaderParser.parse(childNodes.item(i)));
                } else
                if (localName.equals(strings[0]))
                {
                    envelope.setCredentials(BlockElement.parse(childNodes.item(i)));
                } else
                if (localName.equals(strings[3]))
                {
                    envelope.setOptions(Payload2.fromNode(childNodes.item(i)));
                }
            }
            i++;
        } while (true);
    }

    public byte[] encode(String indent, String encoding)
    {
        XmlWriter writer = new XmlWriter(indent, encoding);
        // The label attribute follows the opening element name. Then come credentials, details,
        // options and the header, in that order, each encoded at the same indent. The first three
        // must have been set before encode is called.
        writer.writeIndented(strings[2]);
        writer.writeAttribute(strings[5], label);
        writer.writeBlankLine(valid);
        writer.writeRawBytes(credentials.encode(indent + "", encoding));
        writer.writeRawBytes(details.encode(indent + "", encoding));
        writer.writeRawBytes(options.encode(indent + "", encoding));
        // Going through getHeader rather than the field means a header is built here from the
        // cipher if none is cached yet.
        writer.writeRawBytes(getHeader().encodeXML(indent + "", encoding));
        // The output ends with TAG_NAME, written after all child bytes.
        writer.writeOpenTag(strings[4]);
        return writer.getOutput();
    }
}
