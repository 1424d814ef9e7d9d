/*
 * Holds one XML element made of a TextValue, a Header4, a ListItem, an optional Group, an
 * ElementReader and an optional nested message, and converts it between a DOM node and bytes.
 * parse walks the node's children, matches each local name against decoded names and stores each
 * match through the setters. serialize writes the same parts back in a fixed order inside the root
 * element. Element names and error text come from a string table that the static initializer
 * decodes once, and that initializer also clears the shared static session key. Both parse and
 * serialize branch on that key, and the paths described here assume it is null.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.ElementReader;
import pl.com.galmelix.xml.element2.Header4;
import pl.com.galmelix.xml.element2.ListItem;

public class Message extends NodeBase {
    /**
     * Optional part that serialize writes only when non-null, whereas certificate, timestamp,
     * nonce and digest are dereferenced unconditionally and must be set before serialize runs.
     */
    Group extension = null;
    /**
     * Nested message that serialize writes after the digest when non-null; parse fills it from a
     * child whose local name equals SignedMessage.rootName2.
     */
    Message next = null;
    TextValue certificate = null;
    Header4 timestamp = null;
    ListItem nonce = null;
    ElementReader digest = null;

    /**
     * Static, so it is shared by every Message and read by Request too; readKeys0 resets it to
     * null during class initialisation, and any non-null value moves serialize and parse off their
     * normal paths.
     */
    private static String sessionKey = null;
    public Message() {
    }

    /**
     * Accessor names do not follow the fields: this returns timestamp, getSections returns
     * certificate, getSignature nonce, getHeader digest, getFooter next and getTrailer extension.
     */
    public Header4 getNodes() {
        return this.timestamp;
    }

    public void setTimestamp(Header4 timestamp_) {
        this.timestamp = timestamp_;
    }

    public TextValue getSections() {
        return this.certificate;
    }

    public void setCertificate(TextValue certificate_) {
        this.certificate = certificate_;
    }

    public ListItem getSignature() {
        return this.nonce;
    }

    public void setNonce(ListItem nonce_) {
        this.nonce = nonce_;
    }

    public ElementReader getHeader() {
        return this.digest;
    }

    public void setDigest(ElementReader digest_) {
        this.digest = digest_;
    }

    public Message getFooter() {
        return this.next;
    }

    public void setNext(SignedMessage next_) {
        this.next = next_;
    }

    /**
     * With a null session key the output is the prefixed root, then certificate, timestamp and
     * nonce, then extension if present, digest, next if present, and finally rootName through
     * writeOpenTag; each child serializes with the same version and encoding, and its bytes are
     * copied in raw.
     */
    public byte[] serialize(String xmlVersion, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(xmlVersion, encoding);
        xmlWriter.writePrefixed(rootName, valid);
        xmlWriter.writeRawBytes(
                this.certificate.serialize(xmlVersion + "", encoding) );
        String sessionKey = Message.getSessionKey();
        xmlWriter.writeRawBytes(
                this.timestamp.serialize(xmlVersion + "", encoding) );
        xmlWriter.writeRawBytes(
                this.nonce.serialize(xmlVersion + "", encoding) );
        Message message = this;
        block12: {
            // On the normal path both optional parts are checked here, and message moves to next
            // so that the test below writes the nested message only when one exists.
            if (sessionKey == null) {
                if (message.extension != null) {
                    xmlWriter.writeRawBytes(
                            this.extension.serialize(xmlVersion + "", encoding) );
                }
                xmlWriter.writeRawBytes(
                        this.digest.toBytes(xmlVersion + "", encoding) );
                if (sessionKey != null) break block12;
                message = this.next;
            }
            if (message != null) {
                xmlWriter.writeRawBytes(
                        this.next.serialize(xmlVersion + "", encoding) );
            }
            xmlWriter.writeOpenTag(rootName);
        }
        byte[] byArray = xmlWriter.getOutput();
        // Only when a session key is set does serialization also update NodeBase's lock flag from
        // isUnlocked.
        if (sessionKey != null) {
            NodeBase.setLocked(NodeBase.isUnlocked());
        }
        return byArray;
    }

    /**
     * Returns its argument unchanged; parse's outer handler then catches the rethrown exception
     * and replaces it with an XmlException.
     */
    private static Exception unwrap(Exception exception) {
        {
            return exception;
        }
    }

    /**
     * The loop alternates between a bounds check (bl true) and matching child n (bl false), so
     * each child is visited once and the message is returned when n reaches the child count.
     */
    public static Message parse(Node node) throws XmlException {
        String string = Message.getSessionKey();
        try {
            Message message = new Message();
            message.setNode( node);
            NodeList nodeList = node.getChildNodes();
            int n = 0;
            boolean bl = string == null;
            while (true) {
                block25: {
                    String string2;
                    block26: {
                        if (bl) {
                            if (n < nodeList.getLength()) {
                                bl = false;
                                continue;
                            }
                            if (string == null) return message;
                        } else {
                            try {
                                string2 = nodeList.item(n).getLocalName();
                                if (string != null) break block26;
                                // Children with no local name, such as text nodes, are skipped.
                                if (string2 == null) break block25;
                            } catch (Exception exception) {
                                throw Message.unwrap(exception);
                            }
                        }
                        string2 = nodeList.item(n).getLocalName();
                    }
                    boolean bl2;
                    block27: {
                        // Names are tried in a fixed sequence and the first match wins; a matched
                        // part is stored and the loop advances, so a repeated element overwrites
                        // the earlier one and an unknown name matches nothing and is ignored.
                        bl2 = string2.equals(keys[5]);
                        if (string != null) break block27;
                        if (bl2) {
                            // Example: for children [element named keys[5], whitespace text,
                            // element named keys[4]], n=0 calls setCertificate, n=1 is skipped for
                            // its null local name, n=2 calls setTimestamp, and at n=3 the count is
                            // reached and parse returns.
                            TextValue textValue = TextValue.parse(
                                    nodeList.item(n));
                            message.setCertificate( textValue);
                            if (string == null) break block25;
                        }
                        bl2 = nodeList.item(n).getLocalName().equals(keys[4]);
                    }
                    block28: {
                        if (string != null) break block28;
                        if (bl2) {
                            Header4 header4 = Header4.parse(nodeList.item(n));
                            message.setTimestamp( header4);
                            if (string == null) break block25;
                        }
                        bl2 = nodeList.item(n).getLocalName().equals(keys[0]);
                    }
                    block29: {
                        if (string != null) break block29;
                        if (bl2) {
                            ListItem listItem = ListItem.parse(
                                    nodeList.item(n));
                            message.setNonce( listItem);
                            if (string == null) break block25;
                        }
                        bl2 = nodeList.item(n).getLocalName().equals(Group.rootName);
                    }
                    block30: {
                        if (string != null) break block30;
                        if (bl2) {
                            Group group = Group.parse(nodeList.item(n));
                            message.setExtension( group);
                            if (string == null) break block25;
                        }
                        bl2 = nodeList.item(n).getLocalName().equals(keys[6]);
                    }
                    block31: {
                        if (string != null) break block31;
                        if (bl2) {
                            ElementReader elementReader = ElementReader.parse(
                                    nodeList.item(n));
                            message.setDigest( elementReader);
                            if (string == null) break block25;
                        }
                        bl2 = nodeList.item(n).getLocalName().equals(SignedMessage.rootName2);
                    }
                    if (bl2) {
                        // The nested parse result is cast to SignedMessage; a ClassCastException
                        // here, like any other failure, ends in the catch below.
                        message.setNext((SignedMessage) SignedMessage.parse(
                                nodeList.item(n)));
                    }
                }
                ++n;
                bl = true;
            }
        } catch (Exception exception) {
            // Any failure from a child parser or from this loop becomes an XmlException whose text
            // wraps rootName in decoded strings; the original exception is not attached.
            throw new XmlException(keys[3] + rootName + keys[2]);
        }
    }

    /**
     * Decoded names: indices 0, 4, 5 and 6 select child elements in parse, 2 and 3 frame the parse
     * error, and 1 becomes rootName.
     */
    private static String[] keys;
    public static String rootName;

    public Group getTrailer() {
        return this.extension;
    }

    public void setExtension(Group extension_) {
        this.extension = extension_;
    }

    /**
     * Changes the key seen by every Message and Request; setting it back to null restores the
     * normal serialize and parse paths.
     */
    public static void setSessionKey(String sesionKey) {
        sessionKey = sesionKey;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    // Decodes the string table from two encoded blobs of length-prefixed parts.
    private static void readKeys0() {
        // n4 counts decoded parts and also indexes this array, so each decoded part takes the next
        // slot.
        String[] stringArray = new String[7];
        int n4 = 0;
        String string = "";
        int length = ""
                .length();
        // Length and key for the first part; each later part's length is read from the character
        // right after the previous part.
        int partLength = 11;
        int key = 28;
        int pos = -1;
        boolean secondBlob = false;
        // Clears the shared session key while the class initialises, so it starts out null.
        setSessionKey((String)null);
        while (true) {
            // Steps past the length character, or from -1 to 0 at the start, before the part is
            // sliced.
            ++pos;
            char[] stringC = string.substring(pos, pos + partLength).toCharArray();
            int n7 = 0;
            do {
                int n5;
                switch (n7 % 7) {
                    case 0: {
                        n5 = 84;
                        break;
                    }
                    case 1: {
                        n5 = 118;
                        break;
                    }
                    case 2: {
                        n5 = 110;
                        break;
                    }
                    case 3: {
                        n5 = 13;
                        break;
                    }
                    case 4: {
                        n5 = 48;
                        break;
                    }
                    case 5: {
                        n5 = 13;
                        break;
                    }
                    default: {
                        n5 = 7;
                    }
                }
                // Each character is XORed with key XOR the table entry for its index mod 7, so the
                // mask repeats every seven characters; for example, index 0 of a first-blob part
                // uses 28 ^ 84 = 72.
                stringC[n7] = (char)(stringC[n7] ^ (key ^ n5));
                ++n7;
            } while (n7 < stringC.length);
            stringArray[n4++] = new String(stringC).intern();
            pos += partLength;
            // If characters remain, the one at pos gives the next part's length, and the increment
            // at the top of the loop then moves past it.
            if (pos < length) {
                partLength = string.charAt(pos);
                continue;
            }
            // The second blob starts with its own length 19 and key 8; once it is exhausted the
            // loop ends.
            if (secondBlob) break;
            secondBlob = true;
            string = "";
            length = ""
                    .length();
            partLength = 19;
            key = 8;
            pos = -1;
        }
        keys = stringArray;
        // rootName is valid only after this runs, and the static initializer runs it before parse
        // or serialize can be used.
        Message.rootName = keys[1];
    }

    static {
        Message.readKeys0();
    }
}
