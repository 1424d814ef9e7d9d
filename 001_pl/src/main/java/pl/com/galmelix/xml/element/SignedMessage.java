/*
 * Wraps an existing message as a signed element: the constructor takes over the source's parts and
 * DOM node, and serialize writes them under the element name rootName2. The serialize path depends
 * on the parent class's shared strict flag. A call can clear that flag afterwards, so later calls
 * may take a different path. rootName2 is decoded once in the static initializer.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.Message;

public class SignedMessage extends Message {

    /**
     * Copies head, info, meta, trailer, footer, index and node from the source through matching
     * getter and setter pairs; a null source throws NullPointerException.
     */
    public SignedMessage(Message message){
        super();
        this.setHead(message.getHead());
        this.setInfo(message.getInfo());
        this.setMeta(message.getMeta());
        this.setTrailer(message.getTrailer());
        this.setFooter(message.getFooter());
        this.setIndex(message.getIndex());
        this.setNode(message.getNode());
    }

    @Override
    public byte[] serialize(String xmlVersion, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(xmlVersion, encoding);
        // Strict mode maps to a null marker, which selects the full path below.
        String sesionKey = Message.isStrict() ? null : "";
        xmlWriter.writePrefixed(SignedMessage.rootName2, valid);
        xmlWriter.writeRawBytes(
                getInfo().encodeBytes(xmlVersion + "", encoding) );
        xmlWriter.writeRawBytes(
                getHead().encodeXML(xmlVersion + "", encoding) );
        xmlWriter.writeRawBytes(
                getTrailer().encodeXML(xmlVersion + "", encoding) );
        Message signedMessage = this;
        block12: {
            if (sesionKey == null) {
                if (((SignedMessage) signedMessage).getFooter() != null) {
                    xmlWriter.writeRawBytes(
                            getFooter().encodeXML(xmlVersion + "", encoding) );
                }
                xmlWriter.writeRawBytes(
                        getMeta().encodeXML(xmlVersion + "", encoding) );
                if (sesionKey != null) break block12;
                // Moves to the child so that the test below serializes it recursively only when
                // one exists.
                signedMessage = getChild();
            }
            if (signedMessage != null) {
                xmlWriter.writeRawBytes(
                        getChild().serialize(xmlVersion + "", encoding) );
            }
            xmlWriter.writeOpenTag(SignedMessage.rootName2);
        }
        byte[] byArray = xmlWriter.getOutput();
        // When NodeBase is unlocked, serializing turns strict mode off for every later call.
        if (!NodeBase.isLocked()) {
            Message.setStrict(false);
        }
        return byArray;
    }

    public static String rootName2;

    static {
        SignedMessage.readKeys();
    }

    // Decodes the element name.
    private static void readKeys() {
        char[] stringC = "".toCharArray();
        int n3 = 0;
        do {
            int n7;
            switch (n3 % 7) {
                case 0: {
                    n7 = 23;
                    break;
                }
                case 1: {
                    n7 = 101;
                    break;
                }
                case 2: {
                    n7 = 22;
                    break;
                }
                case 3: {
                    n7 = 72;
                    break;
                }
                case 4: {
                    n7 = 66;
                    break;
                }
                case 5: {
                    n7 = 28;
                    break;
                }
                default: {
                    n7 = 3;
                }
            }
            // A fixed key of 73 is XORed with the table entry for each index mod 7; for example,
            // index 0 uses 73 ^ 23 = 94.
            stringC[n3] = (char)(stringC[n3] ^ (73 ^ n7));
            ++n3;
        } while (n3 < stringC.length);
        // Set during static initialisation, before any constructor, serialize or Message.parse can
        // read it.
        rootName2 = new String(stringC).intern();
    }

}
