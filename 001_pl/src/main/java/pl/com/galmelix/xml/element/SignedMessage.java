package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SignedMessage extends Message {

    public SignedMessage(Message message){
        super();
        this.setTimestamp(message.getNodes());
        this.setCertificate(message.getSections());
        this.setDigest(message.getHeader());
        this.setNonce(message.getSignature());
        this.setExtension(message.getTrailer());
        this.setIndex(message.getIndex());
        this.setNode(message.getNode());
    }

    @Override
    public byte[] serialize(String xmlVersion, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(xmlVersion, encoding);
        String sesionKey = Message.getSessionKey();
        xmlWriter.writePrefixed(SignedMessage.rootName2, valid);
        xmlWriter.writeRawBytes(
                this.certificate.serialize(xmlVersion + "", encoding) );
        xmlWriter.writeRawBytes(
                this.timestamp.serialize(xmlVersion + "", encoding) );
        xmlWriter.writeRawBytes(
                this.nonce.serialize(xmlVersion + "", encoding) );
        Message signedMessage = this;
        block12: {
            if (sesionKey == null) {
                if (((SignedMessage) signedMessage).extension != null) {
                    xmlWriter.writeRawBytes(
                            this.extension.serialize(xmlVersion + "", encoding) );
                }
                xmlWriter.writeRawBytes(
                        this.digest.toBytes(xmlVersion + "", encoding) );
                if (sesionKey != null) break block12;
                signedMessage = this.next;
            }
            if (signedMessage != null) {
                xmlWriter.writeRawBytes(
                        this.next.serialize(xmlVersion + "", encoding) );
            }
            xmlWriter.writeOpenTag(SignedMessage.rootName2);
        }
        byte[] byArray = xmlWriter.getOutput();
        if (!NodeBase.isLocked()) {
            Message.setSessionKey("");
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
            stringC[n3] = (char)(stringC[n3] ^ (73 ^ n7));
            ++n3;
        } while (n3 < stringC.length);
        rootName2 = new String(stringC).intern();
    }

}
