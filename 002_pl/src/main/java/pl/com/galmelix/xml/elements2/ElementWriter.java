package pl.com.galmelix.xml.elements2;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element with an optional header and an optional footer child.
 */
public class ElementWriter extends XmlElement {
    /**
     * XML element name.
     */
    public static final String ELEMENT_NAME;

    /**
     * Child element.
     */
    protected HeaderBlock3 header;

    /**
     * Child element.
     */
    protected FooterBlock2 footer;

    private static final String[] LITERALS;

    static {
        final String[] textPool = new String[2];
        int textPos = 0;

        final String textKeyLiteral = "";
        final int textKeyLen = textKeyLiteral.length();
        char textKeyPart = 12;
        int textCodeCalcOffset = -1;
        final int textModuloShift = 92;

        while (true) {
            textCodeCalcOffset++;
            final char[] textBuffer = textKeyLiteral.substring(textCodeCalcOffset, textCodeCalcOffset + textKeyPart).toCharArray();
            int textOuterPos = 0;
            // a chunk is always decoded at least once, even with a single character
            do {
                final int textSeed;
                switch (textOuterPos % 7) {
                    case 0:
                        textSeed = 41;
                        break;
                    case 1:
                        textSeed = 70;
                        break;
                    case 2:
                        textSeed = 58;
                        break;
                    case 3:
                        textSeed = 93;
                        break;
                    case 4:
                        textSeed = 88;
                        break;
                    case 5:
                        textSeed = 19;
                        break;
                    default:
                        textSeed = 12;
                }
                textBuffer[textOuterPos] = (char) (textBuffer[textOuterPos] ^ (textModuloShift ^ textSeed));
                textOuterPos++;
            } while (textOuterPos < textBuffer.length);
            textPool[textPos++] = new String(textBuffer).intern();
            textCodeCalcOffset += textKeyPart;
            if (textCodeCalcOffset >= textKeyLen) {
                break;
            }
            textKeyPart = textKeyLiteral.charAt(textCodeCalcOffset);
        }
        LITERALS = textPool;
        ELEMENT_NAME = LITERALS[1];
    }

    /**
     * Class constructor.
     */
    public ElementWriter() {
        super();
        header = null;
        footer = null;
    }

    /**
     * Encodes the object into an XML fragment.
     *
     * @param indent the XML indent
     * @param eol the end of line expression
     * @param charset the format character encoding
     * @return a non-null byte array with the encoded XML
     */
    public byte[] encode(final String indent, final String eol, final String charset) {
        final boolean enabled = Config.isEnabled();
        final XmlWriter writer = new XmlWriter(eol, charset);
        writer.writeIndented(indent + LITERALS[0]);

        if (enabled) {
            if (header != null) {
                writer.writeRawBytes(header.encode(indent, eol + "", charset));
            }
        }
        if (footer != null) {
            writer.writeRawBytes(footer.encode(indent, eol + "", charset));
        }

        writer.writeOpenTag(indent + LITERALS[1]);
        return writer.getOutput();
    }
}
