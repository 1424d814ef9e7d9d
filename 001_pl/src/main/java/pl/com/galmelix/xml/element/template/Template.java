/*
 * Template is a model element that holds a label, header, settings group, footer, body and
 * inherited content, and converts them to and from XML. serialize writes these parts through an
 * XmlWriter, and CompositeSignature.getDepth() decides which parts are emitted. parseNode builds
 * an instance from a DOM node by sending each child, by its local name, to the parser of the
 * matching part, and CompositeSignature.getLimit() chooses the walk. Both methods look up names in
 * lookupStrings, which the static initializer fills once; tagName is entry 2 of that array.
 */
package pl.com.galmelix.xml.element.template;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Fragment;
import pl.com.galmelix.xml.element2.ModelElement;
import pl.com.galmelix.xml.element2.NodeGroup;

/**
 * A template - label, header, settings, footer and body.
 * 
 */

public class Template extends ModelElement
{

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -8665451621654089573L;

    /**
     * Tag name of this element.
     */
    public final static String tagName;

    /**
     * Label.
     */
    private String label = null;

    /**
     * Header.
     */
    private SimpleEnvelope header = null;

    /**
     * Settings.
     */
    private NodeGroup settings = null;

    /**
     * Footer.
     */
    private SecureEnvelope footer = null;

    /**
     * Element body.
     */
    private CompositeSignature body = null;

    /**
     * Get label.
     * 
     * @return instance
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Set label.
     * 
     * @param label
     *            instance
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * Get header.
     * 
     * @return instance
     */
    public SimpleEnvelope getHeader()
    {
        return header;
    }

    /**
     * Set header.
     * 
     * @param header
     *            instance
     */
    public void setHeader(SimpleEnvelope header)
    {
        this.header = header;
    }

    /**
     * Get settings.
     * 
     * @return instance
     */
    public NodeGroup getSettings()
    {
        return settings;
    }

    /**
     * Set settings.
     * 
     * @param settings
     *            instance
     */
    public void setSettings(NodeGroup settings)
    {
        this.settings = settings;
    }

    /**
     * Get footer.
     * 
     * @return instance
     */
    public SecureEnvelope getFooter()
    {
        return footer;
    }

    /**
     * Set footer.
     * 
     * @param footer
     *            instance
     */
    public void setFooter(SecureEnvelope footer)
    {
        this.footer = footer;
    }

    /**
     * Get body.
     * 
     * @return instance
     */
    public CompositeSignature getBody()
    {
        return body;
    }

    /**
     * Set body.
     * 
     * @param body
     *            instance
     */
    public void setBody(CompositeSignature body)
    {
        this.body = body;
    }

    /**
     * Serialize this instance to a byte array, assuming a certain prefix and
     * encoding.
     * 
     * @param prefix
     *            prefix used in tags
     * @param encoding
     *            character encoding
     * @return encoded bytes
     */
    public byte[] serialize(String prefix, String encoding)
    {
        // The depth is read once and drives both blocks below: zero emits the label, header,
        // settings, footer and body, while nonzero skips them so that only content and the final
        // tag write remain.
        int limit = CompositeSignature.getDepth();

        XmlWriter writer = new XmlWriter(prefix, encoding);
        writer.writeIndented(lookupStrings[0]);

        if (limit == 0)
        {
            if (this.label != null)
            {
                writer.writeAttribute(lookupStrings[3], label);
            }
            writer.writeBlankLine(valid);
            // With depth zero, header, footer and body are encoded without a null check, so all
            // three must be set before serializing; label and settings are optional.
            writer.writeRawBytes(header.encode(prefix + "", encoding));
        }
        if (limit == 0)
        {
            if (this.settings != null)
            {
                writer.writeRawBytes(this.settings.serialize(prefix + "",
                        encoding));
            }
            // Parts are written in the fixed order header, settings, footer, body, content, while
            // parseNode accepts the children in any order.
            writer.writeRawBytes(footer.encode(prefix + "", encoding));
            writer.writeRawBytes(body.encode(prefix + "", encoding));
        }
        if (this.content != null)
        {
            // content is inherited from ModelElement and is written whenever it is set, whatever
            // the depth.
            writer.writeRawBytes(content.toBytes(prefix + "", encoding));
        }
        writer.writeOpenTag(lookupStrings[2]);

        byte[] bytes = writer.getOutput();
        // Only on the nonzero-depth path is the shared NodeBase lock state set from isUnlocked,
        // after the bytes have already been taken from the writer.
        if (limit != 0)
            NodeBase.setLocked(NodeBase.isUnlocked());
        return bytes;
    }

    /**
     * Parse an instance from document tree node.
     * 
     * @param node
     *            document tree node
     * @return parsed object
     * @throws XmlException
     *             XML engine exception (lower level)
     */
    public static Template parseNode(Node node) throws XmlException
    {

        // Create object.
        Template obj = new Template();
        obj.setNode(node);

        // Parse attributes.
        NamedNodeMap atts = node.getAttributes();

        // A nonzero flag takes the dispatch loop that returns the object; zero falls through to
        // the second walk below.
        int flag = CompositeSignature.getLimit();

        Node value = atts.getNamedItem(lookupStrings[5]);
        if (flag != 0)
        {
            // The presence of the attribute named by entry 5 gates the read, but the label's value
            // comes from the attribute named by entry 3.
            if (value != null)
            {
                obj.setLabel(atts.getNamedItem(lookupStrings[3]).getNodeValue());
            }
            // On the nonzero path, children come from the element itself; with flag zero, value is
            // still the attribute node found above.
            value = node;
        }

        // Walk through child nodes and parse
        // them.
        int index = 0;

        NodeList children = value.getChildNodes();

        if (flag != 0)
        {
            while (index < children.getLength())
            {
                String localName = children.item(index).getLocalName();
                // Text and comment nodes have a null local name in DOM, so they are skipped here.
                if (localName != null)
                {
                    // Each recognized child replaces whatever an earlier child of the same name
                    // set, so with two header children the last one wins.
                    if (localName.equals(lookupStrings[9]))
                    {

                        SimpleEnvelope child = SimpleEnvelope.fromNode(children.item(index));
                        obj.setHeader(child);
                    } else if (children.item(index).getLocalName().equals(lookupStrings[1]))
                    {

                        NodeGroup child3 = NodeGroup.parseNode(children.item(index));
                        obj.setSettings(child3);
                    } else if (children.item(index).getLocalName().equals(lookupStrings[8]))
                    {

                        Fragment child8 = Fragment.fromNode(children.item(index));
                        obj.setContent(child8);
                    } else if (children.item(index).getLocalName().equals(lookupStrings[6]))
                    {

                        SecureEnvelope child2 = SecureEnvelope.fromNode(children.item(index));
                        obj.setFooter(child2);
                    } else if (children.item(index).getLocalName().equals(lookupStrings[4]))
                    {

                        CompositeSignature child9 = CompositeSignature.fromNode(children.item(index));
                        obj.setBody(child9);
                    }
                }

                index++;
            }

            // The check runs after the walk, so only an element with no children fails; one whose
            // children are all unrecognized returns with every part left null.
            if (children.getLength() == 0)
            {
                throw new XmlEngineException(lookupStrings[7]);
            }

            return obj;
        }

        // Walk used when the flag is not set; it has no exit of its own.
        boolean first = true;
        while (true)
        {
            boolean matches;
            // On the first pass item(index) is read with no length check; later, while in range, a
            // child matching entry 9 is parsed as the body.
            if (first || index < children.getLength())
            {
                matches = children.item(index).getLocalName().equals(lookupStrings[9]);
            } else
            {
                // Past the last child, matches is true whenever the list is non-empty.
                matches = children.getLength() != 0;
            }
            if (matches)
            {
                obj.setBody(CompositeSignature.fromNode(children.item(index)));
            }
            index++;
            first = false;
        }
    }

    /**
     * Ten names used above as tag and attribute names, filled by the static block; entry 2 also
     * becomes tagName.
     */
    private final static String[] lookupStrings;
    
    static
    {
        
        String[] array = new String[10];
        int index = 0;
        String s1 = "";
        int L1 = "".length();
        int len = 22;
        int start = -1;
        int key = 61;
        boolean secondPart = false;
        
        while (true)
        {
            // start begins at -1, so the first piece starts at 0 and covers chars 0 to 21; start
            // then moves to 22, and this increment skips the length char read there.
            start++;
            String str = s1.substring(start, start + len);
            char[] cs = str.toCharArray();
            int k = 0;

            do
            {
                // Each char is XORed with key XOR one of seven table values chosen by k mod 7; for
                // k = 0 the mask is 61 ^ 116 = 73 in the first part and 119 ^ 116 = 3 in the
                // second.
                cs[k] = (char) (cs[k] ^ (key ^ new int[] { 116, 30, 79, 31,
                        5, 71, 46 }[k % 7]));
                k++;
            } while (k < cs.length);
            str = new String(cs).intern();

            array[index++] = str;
            start += len;
            if (start < L1)
            {
                // The char right after a piece gives the length of the next piece.
                len = s1.charAt(start);
            } else if (!secondPart)
            {
                // Once the first source is used up, the loop restarts once on the second source
                // with length 13 and key 119; the secondPart flag then ends the loop.
                s1 = "";
                L1 = "".length();
                len = 13;
                start = -1;
                key = 119;
                secondPart = true;
            } else
            {
                break;
            }
        }
        lookupStrings = array;
        // tagName is set after the array is complete, because it reads entry 2.
        tagName = lookupStrings[2];
    }

}
