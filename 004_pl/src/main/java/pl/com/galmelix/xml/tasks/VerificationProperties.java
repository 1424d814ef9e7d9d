package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class VerificationProperties extends NodeHolder {

    public static final String ELEMENT_NAME;

    private TimeSource timeSource = null;

    private VerifyingCertificate verifyingCertificate = null;

    private VerifyOnCRL verifyOnCRL = null;

    public TimeSource getTimeSource() {
        return this.timeSource;
    }

    public void setTimeSource(TimeSource timeSource) {
        this.timeSource = timeSource;
    }

    public byte[] encodeXML(String namespace, String name) {
        final boolean disableAttr = DataObject.isDisabled();

        XmlWriter w = new XmlWriter(namespace, name);

        w.writePrefixed(VerificationProperties.strings[3], this.modified);
        w.writeRawBytes(this.timeSource.encodeXML(namespace + "", name));

        if (!disableAttr) {
            if (this.verifyingCertificate != null) {
                w.writeRawBytes(this.verifyingCertificate.encodeXML(namespace + "", name));
            }
        }

        if (this.verifyOnCRL != null) {
            w.writeRawBytes(this.verifyOnCRL.encodeXML(namespace + "", name));
        }

        w.writeOpenTag(VerificationProperties.strings[1]);

        return w.getOutput();
    }

    public static VerificationProperties decode(Node node) throws XmlException {
        final boolean enabled = DataObject.isEnabled();

        VerificationProperties instance = new VerificationProperties();

        instance.setNode(node);

        NodeList childs = node.getChildNodes();
        for (int i = 0; enabled && (i < childs.getLength()); i++) {
            if ((childs.item(i).getLocalName()) != null) {
                final String localName = childs.item(i).getLocalName();

                if (localName.equals(VerificationProperties.strings[0])) {
                    final TimeSource timeSource = TimeSource.decode(childs.item(i));

                    instance.setTimeSource(timeSource);
                } else {
                    if (childs.item(i).getLocalName().equals(VerificationProperties.strings[5])) {
                        final VerifyingCertificate verifyingCertificate = VerifyingCertificate
                                .decode(childs.item(i));

                        instance.setVerifyingCertificate(verifyingCertificate);
                    } else {
                        if (childs.item(i).getLocalName().equals(VerificationProperties.strings[4])) {
                            VerifyOnCRL verifyOnCRL = VerifyOnCRL.decode(childs.item(i));

                            instance.setVerifyOnCRL(verifyOnCRL);
                        }
                    }
                }
            }
        }

        if (childs.getLength() == 0) {
            throw new XmlException(VerificationProperties.strings[2]);
        }

        return instance;
    }

    public VerifyingCertificate getVerifyingCertificate() {
        return this.verifyingCertificate;
    }

    public void setVerifyingCertificate(VerifyingCertificate verifyingCertificate) {
        this.verifyingCertificate = verifyingCertificate;
    }

    public VerifyOnCRL getVerifyOnCRL() {
        return this.verifyOnCRL;
    }

    public void setVerifyOnCRL(VerifyOnCRL verifyOnCRL) {
        this.verifyOnCRL = verifyOnCRL;
    }


    private static final String[] strings;

    // Decodes the packed string table: each part is xored with a key and a seven-value cycle.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '\n';
        int pos = -1;
        outer:
        while (true) {
            int key = 117;
            pos++;
            String part = packed.substring(pos, pos + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 86;
                            break;
                        case 1:
                            mask = 45;
                            break;
                        case 2:
                            mask = 82;
                            break;
                        case 3:
                            mask = 105;
                            break;
                        case 4:
                            mask = 89;
                            break;
                        case 5:
                            mask = 102;
                            break;
                        default:
                            mask = 118;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += partLength) < packedLength) {
                            partLength = packed.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += partLength) < packedLength) {
                            partLength = packed.charAt(pos);
                            continue outer;
                        }
                        packed = "";
                        packedLength = ""
                                .length();
                        partLength = '\u000b';
                        pos = -1;
                        break;
                }
                key = 39;
                pos++;
                part = packed.substring(pos, pos + partLength);
                stage = 0;
            }
        }

        strings = decoded;
        ELEMENT_NAME = VerificationProperties.strings[1];
    }
}
