package pl.com.galmelix.xml.codec.base;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.signing.FormField;
import pl.com.galmelix.xml.element2.Guard;
import pl.com.galmelix.xml.element2.Picture;
import pl.com.galmelix.xml.element3.CanonicalizationMethod;

/**
 * Element with an optional name attribute and body, metadata and trailer
 * children.
 */
public abstract class AbstractElementWriter extends Guard {
    private static String key;

    /**
     * Getter for the name attribute.
     *
     * @return the current value or null if not set
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for the name attribute.
     *
     * @param name the new value
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * XML Attribute. See {@link #getName()}.
     */
    private String name = null;

    /**
     * Getter for the body child element.
     *
     * @return the current value or null if not set
     */
    public FormField getBody() {
        return body;
    }

    /**
     * Setter for the body child element.
     *
     * @param body the new value
     */
    public void setBody(final FormField body) {
        this.body = body;
    }

    /**
     * Getter for the trailer child element.
     *
     * @return the current value or null if not set
     */
    public Picture getTrailer() {
        return trailer;
    }

    /**
     * Setter for the trailer child element.
     *
     * @param trailer the new value
     */
    public void setTrailer(final Picture trailer) {
        this.trailer = trailer;
    }

    /**
     * XML Element. See {@link #getBody()}.
     */
    private FormField body = null;

    /**
     * XML Element. See {@link #getTrailer()}.
     */
    private Picture trailer = null;

    /**
     * Getter for the metadata child element.
     *
     * @return the current value or null if not set
     */
    public CanonicalizationMethod getMetadata() {
        return metadata;
    }

    /**
     * Setter for the metadata child element.
     *
     * @param metadata the new value
     */
    public void setMetadata(final CanonicalizationMethod metadata) {
        this.metadata = metadata;
    }

    /**
     * XML Element. See {@link #getMetadata()}.
     */
    private CanonicalizationMethod metadata = null;

    /**
     * Encodes the object into an XML fragment.
     *
     * @param indent the XML indent
     * @param label the element label written before and after the content
     * @param eol the end of line expression
     * @param charset the format character encoding
     * @return a non-null byte array with the encoded XML
     */
    public byte[] encode(final String indent, final String label, final String eol, final String charset) {
        final String key = getKey();
        final XmlWriter writer = new XmlWriter(eol, charset);
        writer.writeIndented(indent + label);

        if (key != null) {
            if (name != null) {
                writer.writeAttribute(LITERALS[0], name);
            }
            writer.writeBlankLine(true);
        }
        if (key != null) {
            if (body != null) {
                writer.writeRawBytes(body.encode(indent, eol + "", charset));
            }
        }
        if (key != null) {
            if (metadata != null) {
                writer.writeRawBytes(metadata.encode(indent, eol + "", charset));
            }
        }
        // with a choice set, the trailer is only written when no key is set
        if (content != null) {
            writer.writeRawBytes(content.encode(indent, eol + "", charset));
            if (key == null) {
                writer.writeRawBytes(trailer.encode(indent, eol + "", charset));
            }
        } else {
            writer.writeRawBytes(trailer.encode(indent, eol + "", charset));
        }
        writer.writeOpenTag(indent + label);
        return writer.getOutput();
    }

    public static void setKey(final String key) {
        AbstractElementWriter.key = key;
    }

    public static String getKey() {
        return key;
    }

    private static final String[] LITERALS;

    static {
        final String[] textPool = new String[2];
        int textPos = 0;

        final String textKeyLiteral = "";
        final int textKeyLen = textKeyLiteral.length();
        char textKeyPart = 2;
        int textCodeCalcOffset = -1;
        final int textModuloShift = 49;

        setKey("");

        while (true) {
            textCodeCalcOffset++;
            final char[] textBuffer = textKeyLiteral.substring(textCodeCalcOffset, textCodeCalcOffset + textKeyPart).toCharArray();
            int textOuterPos = 0;
            // a chunk is always decoded at least once, even with a single character
            do {
                final int textSeed;
                switch (textOuterPos % 7) {
                    case 0:
                        textSeed = 69;
                        break;
                    case 1:
                        textSeed = 70;
                        break;
                    case 2:
                        textSeed = 49;
                        break;
                    case 3:
                        textSeed = 121;
                        break;
                    case 4:
                        textSeed = 29;
                        break;
                    case 5:
                        textSeed = 53;
                        break;
                    default:
                        textSeed = 11;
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
    }
}
