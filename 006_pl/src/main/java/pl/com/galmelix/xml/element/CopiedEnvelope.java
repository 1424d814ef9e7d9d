/*
 * Wraps an already built model envelope by taking over its parts, then writes them out as one
 * element under a static root name. serialize opens that element, then writes signature,
 * attachment and timestamp, then extension and security only when an encoding is set, then the
 * parent, and finishes with the root name. The static initializer builds the root name once,
 * before any instance can serialize.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlWriter;

/**
 * The copied envelope on 002's built {@link pl.com.galmelix.xml.model.Envelope} (this part's own
 * {@code Envelope} stays out), as 024's twin {@code CompactEnvelope}: token, content, signature, certificate,
 * timestamp and child are the twin's signature, attachment, time stamp, extension, security and parent; the
 * registry switch is the twin's encoding.
 */
public class CopiedEnvelope extends pl.com.galmelix.xml.model.Envelope {

    public static String rootName;

    /**
     * Takes over the part references from the given envelope, including its index and node.
     */
    public CopiedEnvelope(pl.com.galmelix.xml.model.Envelope oldElement) {
        this.setAttachment(oldElement.getAttachment());
        this.setSignature(oldElement.getSignature());
        this.setSecurity(oldElement.getSecurity());
        this.setTimestamp(oldElement.getTimestamp());
        this.setExtension(oldElement.getExtension());
        this.setIndex(oldElement.getIndex());
        this.setNode(oldElement.getNode());
    }

    @Override
    public byte[] serialize(String privateKey, String caCert) {
        XmlWriter writer = new XmlWriter(privateKey, caCert);
        // The encoding is read once here, so clearing it at the end of this call does not change
        // what this call writes.
        String registry = getEncoding();
        writer.writePrefixed(rootName, dirty);
        // Concatenating an empty string turns a null key into the text "null" before it is passed
        // to each part.
        writer.writeRawBytes(getSignature().serialize(privateKey + "", caCert));
        writer.writeRawBytes(getAttachment().serialize(privateKey + "", caCert));
        writer.writeRawBytes(getTimestamp().toBytes(privateKey + "", caCert));
        // When an encoding is set, the extension is optional and is skipped when null, but
        // security is always written.
        if (registry != null) {
            if (getExtension() != null) {
                writer.writeRawBytes(getExtension().toBytes(privateKey + "", caCert));
            }
            writer.writeRawBytes(getSecurity().serialize(privateKey + "", caCert));
        }
        if (registry == null || getParent() != null) {
            writer.writeRawBytes(getParent().serialize(privateKey + "", caCert));
        }
        writer.writeOpenTag(rootName);
        byte[] returnBytes = writer.getOutput();
        // Clearing the encoding happens after the output is captured, so it affects only later
        // calls.
        if (token()) {
            setEncoding("");
        }
        return returnBytes;
    }

    static {
        // Decodes the root element name.
        char[] name = "".toCharArray();
        int j = 0;
        do {
            int mask;
            // The mask cycles with period seven by position; for example, j = 8 gives case 1 and
            // mask 117.
            switch (j % 7) {
            case 0:
                mask = 109;
                break;
            case 1:
                mask = 117;
                break;
            case 2:
                mask = 15;
                break;
            case 3:
                mask = 8;
                break;
            case 4:
                mask = 39;
                break;
            case 5:
                mask = 108;
                break;
            default:
                mask = 123;
                break;
            }
            // Each character is XORed with 111 and with the mask for its position.
            name[j] = (char) (name[j] ^ 111 ^ mask);
            j++;
        } while (j < name.length);
        rootName = new String(name).intern();
    }
}
