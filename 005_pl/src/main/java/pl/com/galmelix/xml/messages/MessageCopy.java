/*
 * Variant of Message that is serialized under its own element name, extendedName, and used as the
 * next link of a chain. The constructor takes most parts of an existing Message, and serialize
 * writes them like Message.serialize but never writes a footer. After serializing it may set the
 * shared Message namespace, which switches later calls to the reduced layout.
 */
package pl.com.galmelix.xml.messages;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class MessageCopy extends Message {
    public static String extendedName;

    // decodes the element name used by this class
    static {
        // Each char is XORed with 15 ^ mask[index % 7], and the result is interned as
        // extendedName.
        char[] chars = "".toCharArray();
        int[] mask = {119, 39, 124, 28, 58, 62, 114};
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (15 ^ mask[index % 7]));
            index++;
        } while (index < chars.length);
        extendedName = new String(chars).intern();
    }

    /**
     * Takes signature, header, reference, timestamp, extension, index and node from message.
     * Footer and next are not taken, so they stay null.
     */
    public MessageCopy(Message message) {
        setSignature(message.getSignature());
        setHeader(message.getHeader());
        setReference(message.getReference());
        setTimestamp(message.getTimestamp());
        setExtension(message.getExtension());
        setIndex(message.getIndex());
        setNode(message.getNode());
    }

    /**
     * Header, signature and timestamp are written in both layouts. Only the full layout adds the
     * extension if present, reference, and next if present; in namespace mode next is always
     * written and must be non-null. If XmlNodeBase.getContext() is null afterwards, the namespace
     * becomes non-null.
     */
    @Override
    public byte[] serialize(String prefix, String indent) {
        XmlWriter xmlWriter = new XmlWriter(prefix, indent);
        String namespace = Message.getNamespace();
        xmlWriter.writePrefixed(extendedName, this.valid);
        xmlWriter.writeRawBytes(header.serialize(prefix + "", indent));
        xmlWriter.writeRawBytes(signature.serialize(prefix + "", indent));
        xmlWriter.writeRawBytes(timestamp.toBytes(prefix + "", indent));
        Message message = this;
        if (namespace == null) {
            if (extension != null) {
                xmlWriter.writeRawBytes(extension.toBytes(prefix + "", indent));
            }
            xmlWriter.writeRawBytes(reference.serialize(prefix + "", indent));
            message = next;
        }
        if (message != null) {
            xmlWriter.writeRawBytes(next.serialize(prefix + "", indent));
        }
        xmlWriter.writeOpenTag(extendedName);
        byte[] toByteArray = xmlWriter.getOutput();
        if (XmlNodeBase.getContext() == null) {
            Message.setNamespace("");
        }
        return toByteArray;
    }
}
