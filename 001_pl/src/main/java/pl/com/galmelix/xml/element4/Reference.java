/*
 * Reads and writes an element that wraps one XadesSignature. fromNode scans a DOM node's children,
 * parses the first matching child element into a XadesSignature, stores it as the owner and marks
 * it enveloping. encode later writes a prefixed start tag, the owner's serialized bytes and a tag
 * named from elementName. The owner must be set, by parsing or by setOwner, before encode runs,
 * and the static initializer fills LABELS and elementName when the class loads.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.XadesSignature;

public class Reference extends NodeBase {
    public static final String elementName;
    private XadesSignature owner = null;
    private static final String[] LABELS;

    public XadesSignature getOwner() {
        return this.owner;
    }

    public void setOwner(final XadesSignature owner) {
        this.owner = owner;
    }

    public byte[] encode(final String prefix, final String ns, final String xm) {
        final XmlWriter xmlWriter = new XmlWriter(ns, xm);
        xmlWriter.writePrefixed(prefix + Reference.LABELS[0], this.valid);
        // The owner's bytes go in raw between the two tags. A null ns reaches serialize as the
        // text "null", because String.valueOf maps null to that.
        xmlWriter.writeRawBytes(this.owner.serialize(new StringBuilder(String.valueOf(ns)).toString(), xm));
        xmlWriter.writeOpenTag(new StringBuilder(String.valueOf(prefix)).append(Reference.elementName).toString());
        return xmlWriter.getOutput();
    }

    public static Reference fromNode(final Node node, final int index) throws XmlEngineException {
        final Reference reference = new Reference();
        reference.setNode(node);
        reference.setIndex(index);
        final NodeList childNodes = node.getChildNodes();
        try {
            for (int n = 0; n < childNodes.getLength(); n++) {
                final String localName = childNodes.item(n).getLocalName();
                // Non-element children such as text have no local name and are skipped.
                if (localName == null) {
                    continue;
                }
                if (localName.equals(Reference.LABELS[3])) {
                    final XadesSignature parse;
                    try {
                        parse = XadesSignature.parse(childNodes.item(n));
                    } catch (XmlEngineException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        throw new XmlEngineException(ex.getMessage());
                    }
                    reference.setOwner(parse);
                    parse.setEnveloping(true);
                    // Returning here means only the first matching child is used and any later
                    // ones are ignored.
                    return reference;
                }
            }
            // A node with no children at all fails. Children without a match return a Reference
            // whose owner stays null.
            if (childNodes.getLength() == 0) {
                throw new XmlEngineException(Reference.LABELS[2]);
            }
            return reference;
        }
        catch (XmlEngineException ex) {
            // wrapException hands back the same object, so the caught exception is rethrown
            // unchanged.
            throw wrapException(ex);
        }
    }

    private static XmlEngineException wrapException(final XmlEngineException ex) {
        return ex;
    }

    static {
        // Decodes the label table from two encoded sources, each a run of length-prefixed parts
        final String[] decoded = new String[4];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        char partLength = '\u0010';
        int position = -1;
        int key = 28;
        boolean lastSource = false;
        while (true) {
            position++;
            final char[] chars = source.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 54;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 28;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                // Each char is XORed with key combined with a mask that repeats every seven
                // positions.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            // The char after a part holds the next part's length. Once the first source is spent,
            // the second is loaded with its own key and length, and the loop ends after that one.
            if (position < sourceLength) {
                partLength = source.charAt(position);
                continue;
            }
            if (lastSource) {
                break;
            }
            source = "";
            sourceLength = source.length();
            partLength = '-';
            position = -1;
            key = 47;
            lastSource = true;
        }
        LABELS = decoded;
        elementName = LABELS[1];
    }
}
