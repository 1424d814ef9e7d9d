package pl.com.galmelix.xml.elements2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element with an optional URI attribute, a {@link HeaderBlock3} child and a
 * {@link ChildParser} child.
 */
public class Guard extends BaseEndpoint {
    /**
     * XML element name.
     */
    public static final String ELEMENT_NAME;

    private static final String[] LITERALS;

    static {
        final String[] textPool = new String[6];
        int textPos = 0;

        String textKeyLiteral = "";
        int textKeyLen = textKeyLiteral.length();
        char textKeyPart = 4;
        int textCodeCalcOffset = -1;
        int textModuloShift = 115;
        boolean textSecondPool = false;

        while (true) {
            textCodeCalcOffset++;
            final char[] textBuffer = textKeyLiteral.substring(textCodeCalcOffset, textCodeCalcOffset + textKeyPart).toCharArray();
            int textOuterPos = 0;
            // a chunk is always decoded at least once, even with a single character
            do {
                final int textSeed;
                switch (textOuterPos % 7) {
                    case 0:
                        textSeed = 66;
                        break;
                    case 1:
                        textSeed = 37;
                        break;
                    case 2:
                        textSeed = 41;
                        break;
                    case 3:
                        textSeed = 56;
                        break;
                    case 4:
                        textSeed = 81;
                        break;
                    case 5:
                        textSeed = 80;
                        break;
                    default:
                        textSeed = 11;
                }
                textBuffer[textOuterPos] = (char) (textBuffer[textOuterPos] ^ (textModuloShift ^ textSeed));
                textOuterPos++;
            } while (textOuterPos < textBuffer.length);
            textPool[textPos++] = new String(textBuffer).intern();
            textCodeCalcOffset += textKeyPart;
            if (textCodeCalcOffset < textKeyLen) {
                textKeyPart = textKeyLiteral.charAt(textCodeCalcOffset);
                continue;
            }
            if (textSecondPool) {
                break;
            }
            // the remaining literals come from a second pool with its own key
            textSecondPool = true;
            textKeyLiteral = "";
            textKeyLen = textKeyLiteral.length();
            textKeyPart = 12;
            textCodeCalcOffset = -1;
            textModuloShift = 58;
        }
        LITERALS = textPool;
        ELEMENT_NAME = LITERALS[0];
    }

    /**
     * Class constructor.
     */
    public Guard() {
        super();
    }

    /**
     * Encodes the object into an XML fragment.
     *
     * @param indent the XML indent
     * @param charset the format character encoding
     * @param eol the end of line expression
     * @return a non-null byte array with the encoded XML
     */
    @Override
    public byte[] encode(final String indent, final String charset, final String eol) {
        final boolean enabled = Config.isEnabled();
        final XmlWriter writer = new XmlWriter(charset, eol);
        writer.writeIndented(indent + LITERALS[1]);

        if (enabled) {
            if (uri != null) {
                writer.writeAttribute(LITERALS[5], uri.toASCIIString());
            }
            writer.writeEmptyLine(emptyLine);

            writer.writeRawBytes(primary.encode(indent, charset + "", eol));

            writer.writeRawBytes(secondary.encode(indent, charset + "", eol));

            writer.writeOpenTag(indent + LITERALS[0]);
        }
        return writer.getOutput();
    }

    /**
     * Decodes the object from an XML DOM node.
     *
     * @param node XML DOM
     * @param depth current parsing depth
     * @return a non-null decoded object
     * @throws XmlException when the element cannot be decoded, e.g. the URI
     * attribute is not a valid URI
     */
    public static Guard fromNode(final Node node, final int depth) throws XmlException {
        final boolean enabled = Config.isEnabled();
        try {
            final Guard out = new Guard();
            out.setNode(node);
            out.setDepth(depth);
            final NamedNodeMap atts = node.getAttributes();
            Node current = atts.getNamedItem(LITERALS[2]);
            if (enabled) {
                if (current != null) {
                    out.setUri(new URI(atts.getNamedItem(LITERALS[2]).getNodeValue()));
                }
                current = node;
            }

            final NodeList children = current.getChildNodes();
            int ci = 0;
            do {
                if (ci >= children.getLength()) {
                    return out;
                }
                final String currentName = children.item(ci).getLocalName();
                if (!enabled) {
                    if (currentName.equals(LITERALS[3])) {
                        out.setSecondary(ChildParser.fromNode(children.item(ci), depth));
                    }
                } else if (currentName != null) {
                    if (currentName.equals(LITERALS[3])) {
                        out.setPrimary(HeaderBlock3.fromNode(children.item(ci), depth));
                    } else if (currentName.equals(LITERALS[4])) {
                        out.setSecondary(ChildParser.fromNode(children.item(ci), depth));
                    }
                }
                ci++;
            } while (enabled);
            return out;
        } catch (final URISyntaxException ex2) {
            throw new XmlException(ex2.getMessage(), ex2);
        }
    }
}
