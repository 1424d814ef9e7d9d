package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class CopiedEnvelope extends Envelope {

    public static String rootName;

    public CopiedEnvelope(Envelope oldElement) {
        this.setContent(oldElement.getContent());
        this.setToken(oldElement.getToken());
        this.setTimestamp(oldElement.getTimestamp());
        this.setSignature(oldElement.getSignature());
        this.setCertificate(oldElement.getCertificate());
        this.setIndex(oldElement.getIndex());
        this.setNode(oldElement.getNode());
    }

    @Override
    public byte[] serialize(String privateKey, String caCert) {
        XmlWriter writer = new XmlWriter(privateKey, caCert);
        XmlNodeBase[] registry = Envelope.getRegistry();
        writer.writePrefixed(rootName, valid);
        writer.writeRawBytes(token.serialize(privateKey + "", caCert));
        writer.writeRawBytes(content.serialize(privateKey + "", caCert));
        writer.writeRawBytes(signature.serialize(privateKey + "", caCert));
        if (registry != null) {
            if (certificate != null) {
                writer.writeRawBytes(certificate.serialize(privateKey + "", caCert));
            }
            writer.writeRawBytes(timestamp.encodeBytes(privateKey + "", caCert));
        }
        if (registry == null || child != null) {
            writer.writeRawBytes(child.serialize(privateKey + "", caCert));
        }
        writer.writeOpenTag(rootName);
        byte[] returnBytes = writer.getOutput();
        if (getTag() != null) {
            Envelope.setRegistry(new XmlNodeBase[4]);
        }
        return returnBytes;
    }

    static {
        // Decodes the root element name.
        char[] name = "".toCharArray();
        int j = 0;
        do {
            int mask;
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
            name[j] = (char) (name[j] ^ 111 ^ mask);
            j++;
        } while (j < name.length);
        rootName = new String(name).intern();
    }
}
