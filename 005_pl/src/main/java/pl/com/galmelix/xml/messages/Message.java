/*
 * Models a message element with header, footer, signature, timestamp, extension, reference and a
 * chained next message, and maps it between a DOM node and indented bytes. parse dispatches each
 * child by its local name to the matching element parser and setter, and serialize writes the same
 * parts in a fixed order, recursing into next. The static namespace field is shared state that
 * Envelope and MessageCopy also read: null selects the full layout and any non-null value a
 * reduced one. In namespace mode serialize sets the shared XmlNodeBase context, and
 * MessageCopy.serialize sets the namespace when that context is null, so the order of serialize
 * calls changes which layout later calls use.
 */
package pl.com.galmelix.xml.messages;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.CodeElement;
import pl.com.galmelix.xml.elements.ItemElement;
import pl.com.galmelix.xml.elements.Theme;
import pl.com.galmelix.xml.model.Batch;
import pl.com.galmelix.xml.model.DescriptionElement;
import pl.com.galmelix.xml.model.ReferenceElement;

public class Message extends XmlNodeBase {
    public static String rootName;

    /**
     * These fields are package-private, so MessageCopy.serialize reads them directly.
     */
    DescriptionElement header = null;

    /**
     * Next message in the chain. It is set only with a MessageCopy and serialized recursively
     * after this message's own parts.
     */
    Message next = null;

    Batch extension = null;

    ReferenceElement footer = null;

    Theme signature = null;

    CodeElement timestamp = null;

    /**
     * Shared by all instances and subclasses. It is read at the start of every parse and serialize
     * in this package.
     */
    private static String namespace;

    ItemElement reference = null;

    /**
     * Names by position: 0 and 6 surround rootName in the parse error, 1 to 5 are child element
     * names checked in parse, and 7 is rootName.
     */
    private static final String[] strings;

    // decodes the element names used by this class
    static {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int chunkLength = 24;
        // Resets the shared namespace to null when the class loads, before the name table is
        // built.
        setNamespace((String) null);
        int key = 126;
        int position = 0;
        boolean lastPart = false;
        int[] mask = {119, 125, 28, 121, 54, 29, 26};
        // Decodes chunk by chunk, XORing each char with key ^ mask[index % 7]. The char after a
        // chunk holds the next chunk's length.
        while (true) {
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < data.length()) {
                chunkLength = data.charAt(position);
                position++;
            } else if (!lastPart) {
                data = "";
                chunkLength = 5;
                key = 101;
                position = 0;
                lastPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
        rootName = strings[7];
    }

    public CodeElement getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(CodeElement timestamp) {
        this.timestamp = timestamp;
    }

    public ItemElement getReference() {
        return this.reference;
    }

    public void setReference(ItemElement reference) {
        this.reference = reference;
    }

    public Message getNext() {
        return this.next;
    }

    public void setNext(MessageCopy messageCopy) {
        this.next = messageCopy;
    }

    public ReferenceElement getFooter() {
        return this.footer;
    }

    public void setFooter(ReferenceElement footer) {
        this.footer = footer;
    }

    /**
     * Writes rootName through writePrefixed, then the header. Without a namespace, it adds the
     * footer if present, then signature, timestamp, the extension if present, reference, and next
     * if present. With a namespace, message stays this, so the next branch always runs and next is
     * written right after the header.
     */
    public byte[] serialize(String prefix, String indent) {
        String namespace = getNamespace();
        XmlWriter xmlWriter = new XmlWriter(prefix, indent);
        xmlWriter.writePrefixed(rootName, this.valid);
        xmlWriter.writeRawBytes(header.serialize(prefix + "", indent));
        Message message = this;
        if (namespace == null) {
            if (footer != null) {
                xmlWriter.writeRawBytes(footer.serialize(prefix + "", indent));
            }
            xmlWriter.writeRawBytes(signature.serialize(prefix + "", indent));
            xmlWriter.writeRawBytes(timestamp.toBytes(prefix + "", indent));
            if (extension != null) {
                xmlWriter.writeRawBytes(extension.toBytes(prefix + "", indent));
            }
            xmlWriter.writeRawBytes(reference.serialize(prefix + "", indent));
            message = next;
        }
        if (message != null) {
            xmlWriter.writeRawBytes(next.serialize(prefix + "", indent));
        }
        xmlWriter.writeOpenTag(rootName);
        byte[] toByteArray = xmlWriter.getOutput();
        // In namespace mode the shared context is set after the bytes are taken.
        // MessageCopy.serialize checks this context to decide whether to set the namespace.
        if (namespace != null) {
            XmlNodeBase.setContext("");
        }
        return toByteArray;
    }

    public Theme getSignature() {
        return this.signature;
    }

    public void setSignature(Theme signature) {
        this.signature = signature;
    }

    public DescriptionElement getHeader() {
        return this.header;
    }

    public void setHeader(DescriptionElement header) {
        this.header = header;
    }

    /**
     * Builds a Message from a DOM element. Any exception, including a null local name on the first
     * child in namespace mode, becomes an XmlException with the message strings[0] + rootName +
     * strings[6].
     */
    public static Message parse(Node node) throws XmlException {
        String namespace = getNamespace();
        try {
            Message message = new Message();
            message.setNode(node);
            NodeList childNodes = node.getChildNodes();
            int i = 0;
            do {
                if (i >= childNodes.getLength()) {
                    return message;
                }
                String localName = childNodes.item(i).getLocalName();
                if (namespace != null) {
                    // with a namespace set only the first child is examined
                    if (localName.equals(strings[1])) {
                        message.setNext((MessageCopy) MessageCopy.parse(childNodes.item(i)));
                    }
                } else if (localName != null) {
                    if (localName.equals(strings[1])) {
                        message.setHeader(DescriptionElement.parse(childNodes.item(i)));
                    } else if (childNodes.item(i).getLocalName().equals(strings[3])) {
                        message.setFooter(ReferenceElement.parse(childNodes.item(i)));
                    } else if (childNodes.item(i).getLocalName().equals(strings[5])) {
                        message.setSignature(Theme.parse(childNodes.item(i)));
                    } else if (childNodes.item(i).getLocalName().equals(strings[2])) {
                        message.setTimestamp(CodeElement.parse(childNodes.item(i)));
                    } else if (childNodes.item(i).getLocalName().equals(Batch.elementName)) {
                        message.setExtension(Batch.fromNode(childNodes.item(i)));
                    } else if (childNodes.item(i).getLocalName().equals(strings[4])) {
                        message.setReference(ItemElement.parse(childNodes.item(i)));
                    } else if (childNodes.item(i).getLocalName().equals(MessageCopy.extendedName)) {
                        message.setNext((MessageCopy) MessageCopy.parse(childNodes.item(i)));
                    }
                }
                i++;
            } while (namespace == null);
            return message;
        } catch (Exception e) {
            throw new XmlException(strings[0] + rootName + strings[6]);
        }
    }

    public Batch getExtension() {
        return this.extension;
    }

    public void setExtension(Batch extension) {
        this.extension = extension;
    }

    /**
     * Changes the layout for every later parse and serialize in Envelope, Message and MessageCopy,
     * not just for one instance.
     */
    public static void setNamespace(String str) {
        namespace = str;
    }

    public static String getNamespace() {
        return namespace;
    }
}
