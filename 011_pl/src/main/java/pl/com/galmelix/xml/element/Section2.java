/*
 * Maps an XML element whose children can be Content, Body4, TextResource and Attribute elements,
 * in any order, to a Java object and back. parse reads every recognised child, stores the latest
 * one of each kind in its typed field, and also appends each one to items in document order.
 * serialize writes only from items, so the original order and any repeats survive a round trip.
 * The typed setters change only the fields, not items, so they have no effect on the serialized
 * output. Element names and the error message come from tagNames, which the static initialiser
 * builds.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends XmlNodeBase {
    /**
     * Holds tagNames[1], the tag serialize writes last.
     */
    public static final String key;

    private Content content = null;

    private Attribute attribute = null;

    private Body4 index2 = null;

    private TextResource binding = null;

    /**
     * Four slots that parse fills in document order, so a fifth recognised child overflows the
     * array. getItems returns this array itself, so changes made through it appear in serialize
     * output.
     */
    private Object[] items = new Object[4];

    public Object[] getItems() {
        return items;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public Body4 getIndex2() {
        return index2;
    }

    public void setIndex2(Body4 index) {
        this.index2 = index;
    }

    public TextResource getBinding() {
        return binding;
    }

    public void setBinding(TextResource binding) {
        this.binding = binding;
    }

    public byte[] serialize(String indent, String charset) {
        XmlWriter xw = new XmlWriter(indent, charset);
        xw.writePrefixed(tagNames[4], valid);
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                continue;
            }
            // Dispatch compares exact class names, so an instance of a subclass of any of these
            // types matches no branch and is left out of the output.
            if (items[i].getClass().getName().equals(Attribute.class.getName())) {
                xw.writeRawBytes(((Attribute) items[i]).serialize(indent, charset));
            } else if (items[i].getClass().getName().equals(TextResource.class.getName())) {
                // TextResource is the one child type written through getBytes rather than
                // serialize.
                xw.writeRawBytes(((TextResource) items[i]).getBytes(indent, charset));
            } else if (items[i].getClass().getName().equals(Content.class.getName())) {
                xw.writeRawBytes(((Content) items[i]).serialize(indent, charset));
            } else if (items[i].getClass().getName().equals(Body4.class.getName())) {
                xw.writeRawBytes(((Body4) items[i]).serialize(indent, charset));
            }
        }
        xw.writeOpenTag(tagNames[1]);
        return xw.getOutput();
    }

    public static pl.com.galmelix.xml.element.Section2 parse(final Node domNode) throws XmlException {
        pl.com.galmelix.xml.element.Section2 instance = new pl.com.galmelix.xml.element.Section2();
        instance.setNode(domNode);
        NodeList children = domNode.getChildNodes();
        // index counts recognised children only, while i counts every DOM node, text nodes
        // included.
        for (int i = 0, index = 0; i < children.getLength(); i++) {
            try {
                String tagName = children.item(i).getLocalName();
                // Non-element nodes have no local name and are skipped.
                if (tagName == null) {
                    continue;
                }
                tagName = children.item(i).getLocalName();
                if (tagName.equals(tagNames[0])) {
                    Content content = Content.parse(children.item(i));
                    instance.setContent(content);
                    // No break follows a match, so every child is read. When a tag repeats, the
                    // field keeps the later element while items holds both.
                    instance.items[index++] = content;
                } else if (children.item(i).getLocalName().equals(tagNames[5])) {
                    Body4 body4 = Body4.parse(children.item(i));
                    instance.setIndex2(body4);
                    instance.items[index++] = body4;
                } else if (children.item(i).getLocalName().equals(tagNames[2])) {
                    TextResource binding = TextResource.fromNode(children.item(i));
                    instance.setBinding(binding);
                    instance.items[index++] = binding;
                } else if (children.item(i).getLocalName().equals(tagNames[6])) {
                    Attribute attribute = Attribute.parse(children.item(i));
                    instance.setAttribute(attribute);
                    instance.items[index++] = attribute;
                }
            } catch (XmlException e) {
                throw wrapException(e);
            }
        }
        try {
            // Counts all child nodes, so whitespace-only content passes and returns an instance
            // with an empty items array.
            if (children.getLength() == 0) {
                throw new XmlException(tagNames[3]);
            }
            return instance;
        } catch (XmlException e) {
            throw wrapException(e);
        }
    }

    /**
     * Indexes 0, 2, 5 and 6 are the recognised child names, 3 is the empty-element message, and 4
     * and 1 are the tags written around the output.
     */
    private static final String[] tagNames;

    static {
        String[] obj = new String[7];

        int objIndex = 0;

        String source = "";
        int sourceLength = source.length();
        char buffer = 11;
        int i = -1;
        // the first block is decoded with key 72, the following one with key 38
        int xorKey = 72;
        boolean lastBlock = false;

        // Uses the same chunk walk as above: a chunk of buffer chars, then one char that gives the
        // next length, with the first chunk 11 chars long.
        while (true) {
            i++;
            String part = source.substring(i, i + buffer);
            char[] charChunk = part.toCharArray();
            int ix = 0;

            do {
                int mask;
                switch (ix % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                // For the first char of the first block the combined value is 72 ^ 99 = 43, and
                // the mask cycle repeats every seven chars.
                charChunk[ix] = (char) (charChunk[ix] ^ (xorKey ^ mask));
                ix++;
            } while (ix < charChunk.length);

            // obj has seven slots, one per name or message used above; more chunks than that would
            // throw here.
            obj[objIndex++] = new String(charChunk).intern();
            i += buffer;

            if (i < sourceLength) {
                buffer = source.charAt(i);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second block starts with a chunk length of 13 and key 38, and the loop ends
            // after it.
            source = "";
            sourceLength = source.length();
            buffer = 13;
            i = -1;
            xorKey = 38;
            lastBlock = true;
        }

        tagNames = obj;
        key = tagNames[1];
    }

    /**
     * Returns the exception unchanged, so each catch-and-rethrow passes the same XmlException
     * upward.
     */
    private static pl.com.galmelix.xml.XmlException wrapException(pl.com.galmelix.xml.XmlException ex) {
        return ex;
    }
}
