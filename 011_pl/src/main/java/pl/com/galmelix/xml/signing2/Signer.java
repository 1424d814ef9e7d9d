package pl.com.galmelix.xml.signing2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public abstract class Signer extends XmlElement {
    public static final String DEFAULT_MODE;

    protected String passphrase = null;

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public static Signer create(String algorithm) {
        Signer signer = null;
        boolean testMode = SignatureBase.isTestMode();
        boolean matches = algorithm.equalsIgnoreCase(NAMES[0]);

        // without test mode only the token signer can be chosen
        if (testMode) {
            if (matches) {
                try {
                    signer = new XPathFilter(NAMES[2]);
                    signer.setPassphrase(algorithm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return signer;
            }

            matches = algorithm.equalsIgnoreCase(NAMES[4]);
            if (matches) {
                try {
                    signer = new XPathFilter(null);
                    signer.setPassphrase(algorithm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return signer;
            }

            matches = algorithm.equalsIgnoreCase(NAMES[9]);
            if (matches) {
                try {
                    signer = new TransformedXmlSigner(null);
                    signer.setPassphrase(algorithm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return signer;
            }

            matches = algorithm.equalsIgnoreCase(NAMES[5]);
            if (matches) {
                try {
                    signer = new PlainXmlSigner(null);
                    signer.setPassphrase(algorithm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return signer;
            }

            matches = CanonicalizationMethods.isSupported(algorithm);
            if (matches) {
                signer = new DigestSigner();
                signer.setPassphrase(algorithm);
                return signer;
            }

            matches = algorithm.equalsIgnoreCase(NAMES[7]);
        }

        if (matches) {
            signer = new TokenSigner();
            signer.setPassphrase(algorithm);
        }

        return signer;
    }

    public abstract byte[] sign(String signerTop, String signerBottom);

    public abstract byte[] signWithKey(String bottomMacro, String signerTop, String signerBottom);

    public static Signer fromXml(Node node) throws XmlException {
        Signer signer = null;
        String sigMode = node.getAttributes().getNamedItem(NAMES[8]).getNodeValue();

        signer = Signer.create(sigMode);

        boolean testMode = SignatureBase.isTestMode();
        signer.setNode(node);

        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            String localName = list.item(i).getLocalName();

            if (!testMode) {
                // without test mode only the first child is looked at
                if (localName.equals(XPathFilter.getTagName())) {
                    signer = PlainXmlSigner.fromNode(list.item(i));
                    signer.setPassphrase(sigMode);
                    signer.setNode(node);
                    return signer;
                }
                break;
            }

            if (localName == null) {
                continue;
            }

            if (localName.equals(XPathFilter.getTagName()) && !list.item(i).getNamespaceURI().equalsIgnoreCase(NAMES[3])) {
                signer = XPathFilter.createFromNode(list.item(i));
                signer.setPassphrase(sigMode);
                signer.setNode(node);
                return signer;
            }

            if (list.item(i).getLocalName().equals(XPathFilter.getTagName()) && list.item(i).getNamespaceURI().equalsIgnoreCase(NAMES[9])) {
                signer = TransformedXmlSigner.fromNode(list.item(i));
                signer.setPassphrase(sigMode);
                signer.setNode(node);
                return signer;
            }

            if (list.item(i).getLocalName().equals(PlainXmlSigner.getFormName()) && list.item(i).getNamespaceURI().equalsIgnoreCase(NAMES[1])) {
                signer = PlainXmlSigner.fromNode(list.item(i));
                signer.setPassphrase(sigMode);
                signer.setNode(node);
                return signer;
            }
        }

        return signer;
    }

    protected String iv = null;

    public String getIv() {
        return this.iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    private static final String[] NAMES;

    static {
        // decodes the string table; the second block uses another key
        String[] names = new String[10];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '5';
        int position = -1;
        int key = 106;
        boolean lastBlock = false;

        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            names[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\t';
            position = -1;
            key = 33;
            lastBlock = true;
        }

        NAMES = names;
        DEFAULT_MODE = NAMES[6];
    }
}
