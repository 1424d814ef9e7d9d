/*
 * Chooses and builds concrete signer objects from an algorithm name or from an XML element, and
 * holds the passphrase and IV that subclasses use when producing signed output. create maps a name
 * to a signer type by comparing it against entries of a string table that the static initializer
 * builds at class load. fromXml reads the mode attribute, calls create, then may swap in a signer
 * parsed from a child element. Which branches are reachable depends on SignatureBase.isTestMode(),
 * which both factories read on every call. Subclasses supply sign and signWithKey, which return
 * the produced bytes.
 */
package pl.com.galmelix.xml.signing2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature.NullSigner;
import pl.com.galmelix.xml.signature.XPathNodeFilter;
import pl.com.galmelix.xml.signature.XmlSealer;
import pl.com.galmelix.xml.signature.XmlUnsealer;

public abstract class Signer extends AbstractXmlNode {
    /**
     * Blank final assigned only at the end of the static initializer, after NAMES is built, since
     * its value is an entry of that table.
     */
    public static final String DEFAULT_MODE;

    /**
     * Null until set; subclasses read the field directly and skip writing it when it is null.
     */
    protected String passphrase = null;

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    /**
     * Returns a new signer with its algorithm name set to the given text, or null when no branch
     * matches. In test mode the checks run in a fixed order and the first case-insensitive match
     * wins, so a name equal to several entries gets the earliest; supported canonicalization names
     * give a DigestSigner. Outside test mode only the first comparison counts, leading to a
     * NullSigner or null. The argument must not be null, as equalsIgnoreCase is called on it.
     */
    public static pl.com.galmelix.xml.signature.Signer create(String algorithm) {
        pl.com.galmelix.xml.signature.Signer signer = null;
        boolean testMode = SignatureBase.isTestMode();
        boolean matches = algorithm.equalsIgnoreCase(NAMES[0]);

        // without test mode only the token signer can be chosen
        if (testMode) {
            if (matches) {
                // A constructor failure is printed and swallowed; the method then returns null for
                // this name instead of trying later branches.
                try {
                    signer = new XPathNodeFilter(NAMES[2]);
                    signer.setAlgorithmName(algorithm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return signer;
            }

            matches = algorithm.equalsIgnoreCase(NAMES[4]);
            if (matches) {
                try {
                    signer = new XPathNodeFilter(null);
                    signer.setAlgorithmName(algorithm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return signer;
            }

            matches = algorithm.equalsIgnoreCase(NAMES[9]);
            if (matches) {
                try {
                    signer = new XmlSealer(null);
                    signer.setAlgorithmName(algorithm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return signer;
            }

            matches = algorithm.equalsIgnoreCase(NAMES[5]);
            if (matches) {
                try {
                    signer = new XmlUnsealer(null);
                    signer.setAlgorithmName(algorithm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return signer;
            }

            matches = CanonicalizationMethods.isSupported(algorithm);
            if (matches) {
                signer = new pl.com.galmelix.xml.signature.DigestSigner();
                signer.setAlgorithmName(algorithm);
                return signer;
            }

            // In test mode this last comparison alone decides whether the NullSigner below is
            // built.
            matches = algorithm.equalsIgnoreCase(NAMES[7]);
        }

        // Outside test mode this sees the result of the first comparison; in test mode it sees the
        // result of the comparison just above.
        if (matches) {
            signer = new NullSigner();
            signer.setAlgorithmName(algorithm);
        }

        return signer;
    }

    public abstract byte[] sign(String signerTop, String signerBottom);

    public abstract byte[] signWithKey(String bottomMacro, String signerTop, String signerBottom);

    /**
     * Builds a signer from an element whose mode attribute names the algorithm. The factory result
     * is kept unless a child element selects a more specific type; that parsed signer then
     * replaces it and is given the same algorithm name and the outer element, since the child
     * parser is handed only the child.
     */
    public static pl.com.galmelix.xml.signature.Signer fromXml(Node node) throws XmlException {
        pl.com.galmelix.xml.signature.Signer signer = null;
        String sigMode = node.getAttributes().getNamedItem(NAMES[8]).getNodeValue();

        signer = Signer.create(sigMode);

        boolean testMode = SignatureBase.isTestMode();
        signer.setNode(node);

        NodeList list = node.getChildNodes();
        // Returns on the first child that matches; if none does, the signer from create is
        // returned.
        for (int i = 0; i < list.getLength(); i++) {
            String localName = list.item(i).getLocalName();

            if (!testMode) {
                // without test mode only the first child is looked at
                if (localName.equals(XPathNodeFilter.getElementName())) {
                    // A matching first child is parsed as an XmlUnsealer whatever its namespace;
                    // any other first child ends the loop.
                    signer = XmlUnsealer.fromNode(list.item(i));
                    signer.setAlgorithmName(sigMode);
                    signer.setNode(node);
                    return signer;
                }
                break;
            }

            // Text and comment nodes report a null local name and are skipped.
            if (localName == null) {
                continue;
            }

            // The checks run in this order, so an element with the filter name in any namespace
            // other than entry 3 is taken here before the sealer check below can see it.
            if (localName.equals(XPathNodeFilter.getElementName()) && !list.item(i).getNamespaceURI().equalsIgnoreCase(NAMES[3])) {
                signer = XPathNodeFilter.createFromNode(list.item(i));
                signer.setAlgorithmName(sigMode);
                signer.setNode(node);
                return signer;
            }

            if (list.item(i).getLocalName().equals(XPathNodeFilter.getElementName()) && list.item(i).getNamespaceURI().equalsIgnoreCase(NAMES[9])) {
                signer = XmlSealer.createFromNode(list.item(i));
                signer.setAlgorithmName(sigMode);
                signer.setNode(node);
                return signer;
            }

            // This check compares the local name with the unsealer's namespace value rather than
            // with an element name.
            if (list.item(i).getLocalName().equals(XmlUnsealer.getNamespace()) && list.item(i).getNamespaceURI().equalsIgnoreCase(NAMES[1])) {
                signer = XmlUnsealer.fromNode(list.item(i));
                signer.setAlgorithmName(sigMode);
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

    /**
     * Indexes into this table are fixed positions used by both factories.
     */
    private static final String[] NAMES;

    static {
        // decodes the string table; the second block uses another key
        String[] names = new String[10];
        // Each entry is a run of characters whose length is given by the character just before it;
        // the first run's length is the initial chunkLength. position starts at -1 so the
        // increment at the top of the loop steps over each length character.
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
                // Each character is XORed with the block key combined with one of seven masks
                // chosen by its index mod 7; applying the same XOR twice restores the input, so
                // the mask cycle must match the one used to build the data.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            names[count++] = new String(chars).intern();
            position += chunkLength;
            // While data remains, the character at position holds the next run's length.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // After the first block the loop restarts once on a second block with its own key and
            // starting length; lastBlock stops it after that block.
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
