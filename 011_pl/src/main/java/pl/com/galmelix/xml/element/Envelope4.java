/*
 * Holds the parts of an envelope element and writes them out as XML bytes. serialize opens the
 * root, adds attributes, appends each child's own serializeAs bytes in a fixed order and then
 * finishes the root. A flag read from AbstractEnvelope at the start of serialize selects a reduced
 * mode that writes the three required children and skips the optional ones. Both the private
 * string table used for attribute names and the public static names are built once by the static
 * initializer through decode.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public abstract class Envelope4 extends XmlNodeBase {

    /**
     * Each of these five is assigned in the static initializer from one fixed slot of the decoded
     * string table.
     */
    public static final String elementName;
    public static final String attributeName;
    public static final String namespaceUri;
    public static final String rootName;
    public static final String schemaLocation;

    private String          label;
    private Credentials     credentials;
    private BodyBlock       session;
    private Body            token;
    private EncodedDataElement header;
    private NameResource    stamp;
    private ValueResource   signature;
    private Parameters      params;
    private Body2           body;
    private String          text;

    /**
     * Decoded string table; serialize takes its two attribute names from slots 3 and 5.
     */
    private static final String[] strings;

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Body2 getBody() {
        return body;
    }

    public void setBody(Body2 body) {
        this.body = body;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public EncodedDataElement getHeader() {
        return header;
    }

    public void setHeader(EncodedDataElement header) {
        this.header = header;
    }

    public BodyBlock getSession() {
        return session;
    }

    public void setSession(BodyBlock session) {
        this.session = session;
    }

    public Body getToken() {
        return token;
    }

    public void setToken(Body token) {
        this.token = token;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public NameResource getStamp() {
        return stamp;
    }

    public void setStamp(NameResource stamp) {
        this.stamp = stamp;
    }

    public ValueResource getSignature() {
        return signature;
    }

    public void setSignature(ValueResource signature) {
        this.signature = signature;
    }

    public Parameters getParams() {
        return params;
    }

    public void setParams(Parameters params) {
        this.params = params;
    }

    /**
     * Builds the XML bytes for this element under the given root name and passes namespace and
     * location on to every child's serializeAs. credentials, session and token are serialized
     * without a null check, so they must be set before calling.
     */
    public byte[] serialize(String root, String namespace, String location) {
        // When this flag is set, the label attribute and all optional children are left out.
        boolean ncs = AbstractEnvelope.flagged();
        XmlWriter writer = new XmlWriter(namespace, location);
        writer.writeIndented(root);
        // attribute starts as the label and is replaced by text only when the flag is clear, so in
        // that mode the null check below tests text.
        String attribute = this.label;
        if (!ncs) {
            if (attribute != null) {
                writer.writeAttribute(strings[3], this.label);
            }
            attribute = this.text;
        }
        if (attribute != null) {
            writer.writeAttribute(strings[5], "" + this.text);
        }
        writer.writeBlankLine(valid);
        // The three required children are always written, in this order, before any optional one.
        writer.writeRawBytes(credentials.serializeAs(namespace, location));
        writer.writeRawBytes(session.serializeAs(namespace, location));
        writer.writeRawBytes(token.serializeAs(namespace, location));
        // Optional children follow in the order params, stamp, signature, header; each is written
        // only when it is set and the flag is clear.
        if (!ncs) {
            if (params != null) {
                writer.writeRawBytes(params.serializeAs(namespace, location));
            }
        }
        if (!ncs) {
            if (stamp != null) {
                writer.writeRawBytes(stamp.serializeAs(namespace, location));
            }
        }
        if (!ncs) {
            if (signature != null) {
                writer.writeRawBytes(signature.serializeAs(namespace, location));
            }
        }
        if (!ncs) {
            if (header != null) {
                writer.writeRawBytes(header.serializeAs(namespace, location));
            }
        }
        // With the flag clear, a missing body or a body with a null value ends the element at
        // once; with the flag set, body and its value are read without these checks.
        if (!ncs) {
            if (body == null) {
                writer.writeOpenTag(root);
                return writer.getOutput();
            }
        }
        String bodyValue = body.getValue();
        if (!ncs) {
            if (bodyValue == null) {
                writer.writeOpenTag(root);
                return writer.getOutput();
            }
            bodyValue = body.getValue();
        }
        // A body whose value is the empty string is left out, but the root is still finished the
        // same way.
        if (!bodyValue.isEmpty()) {
            writer.writeRawBytes(body.serializeAs(namespace, location));
        }
        writer.writeOpenTag(root);
        return writer.getOutput();
    }

    // XOR-decodes one length-prefixed part of the encoded constant data
    private static String decode(String part, int key) {
        // Each character is XORed with the key combined with a mask that cycles through seven
        // values by index, so a second pass with the same key gives back the input. For key 98 at
        // index 8, 8 % 7 is 1, the mask is 64, and the character is XORed with 98 ^ 64 = 34.
        char[] chars = part.toCharArray();
        int index = 0;
        // The do-while touches index 0 before testing the length, so part must hold at least one
        // character.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 33;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 121;
                    break;
                case 4:
                    mask = 46;
                    break;
                case 5:
                    mask = 36;
                    break;
                default:
                    mask = 19;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interning lets equal decoded names share one String instance.
        return new String(chars).intern();
    }

    static {
        // Seven slots; count advances once per decoded part, across both blocks.
        String[] decoded = new String[7];
        int count = 0;
        // the constants are stored in two encoded blocks of length-prefixed parts
        String encoded = "";
        int encodedLength = "".length();
        int partLength = 10;
        // position starts at -1 because each pass first steps over a length character; for a
        // block's first part that step lands on index 0, so that part's length comes from
        // partLength rather than from a prefix.
        int position = -1;
        int key = 98;
        boolean secondBlock = false;
        while (true) {
            position++;
            decoded[count++] = decode(encoded.substring(position, position + partLength), key);
            position += partLength;
            // If characters remain, the one right after the part gives the next part's length;
            // otherwise the loop switches to the second block with its own first length and key,
            // and stops once that block also ends.
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
            } else if (!secondBlock) {
                encoded = "";
                encodedLength = "".length();
                partLength = 6;
                position = -1;
                key = 24;
                secondBlock = true;
            } else {
                break;
            }
        }
        // The public constants take fixed slots of the table, so changing the order of the encoded
        // parts changes which name each constant holds.
        strings = decoded;
        elementName = strings[1];
        rootName = strings[0];
        schemaLocation = strings[2];
        attributeName = strings[6];
        namespaceUri = strings[4];
    }
}
